package network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import n5.ApiRequest;

/**
 * Runs REST requests (new ApiRequest(url, query, token, method, 0)) off the main thread and hands
 * each reply to its callback on the main thread: the text ("" on failure), or the bytes for an
 * image request. After cancel/cancelAll/shutdown no further reply is delivered.
 */
public class ApiClient {

    /** Implementations override the one they use. */
    public interface ApiCallback<T> {
        default void onResult(T result) {
        }

        default void onSuccess(T data) {
        }

        default void handleResult(T result) {
        }
    }

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;

    public void enqueue(final ApiRequest request, final ApiCallback callback) {
        try {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Object reply = request.fetch();
                handler.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        if (cancelled || callback == null) {
                            return;
                        }
                        callback.onResult(reply);
                        callback.onSuccess(reply);
                        callback.handleResult(reply);
                    }
                });
            }
        });
        } catch (RejectedExecutionException e) {
            // Client already cancelled or shut down: no reply is delivered.
        }
    }

    public void execute(ApiRequest request, ApiCallback callback) {
        enqueue(request, callback);
    }

    public void send(ApiRequest request, ApiCallback callback) {
        enqueue(request, callback);
    }

    public void request(ApiRequest request, ApiCallback callback) {
        enqueue(request, callback);
    }

    public void sendRequest(ApiRequest request, ApiCallback callback) {
        enqueue(request, callback);
    }

    public void cancelAll() {
        cancelled = true;
        executor.shutdownNow();
    }

    public void cancel() {
        cancelAll();
    }

    public void shutdown() {
        cancelAll();
    }
}
