package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * (path, action) -> handler. Paths are matched without case (the app spells some paths in
 * different cases), actions exactly. Register with action {@code null} to take every action of a
 * path (REST-style paths, or a path that is called without {@code ?action=}).
 *
 * <pre>
 *   r.register("/ESEduMobileURL/Login.ashx", "LogoutAction", req -> { ... return "success"; });
 * </pre>
 */
public class Registry {

    /** For replies that are not text (images, APK downloads): the handler writes the exchange itself. */
    @FunctionalInterface
    public interface RawHandler {
        void handle(Request req, HttpExchange exchange) throws Exception;
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, RawHandler> rawHandlers = new HashMap<>();
    private final Set<String> paths = new HashSet<>();

    private static String key(String path, String action) {
        return path.toLowerCase(Locale.ROOT) + "?" + (action == null ? "*" : action);
    }

    public Registry register(String path, String action, Handler h) {
        if (handlers.put(key(path, action), h) != null) {
            throw new IllegalStateException("registered twice: " + key(path, action));
        }
        paths.add(path.toLowerCase(Locale.ROOT));
        return this;
    }

    /** Same handler for several actions of one path. */
    public Registry register(String path, String[] actions, Handler h) {
        for (String a : actions) {
            register(path, a, h);
        }
        return this;
    }

    /** A path ending in "/" is a directory: the handler serves every file in it (by {@link Request#fileName}). */
    public Registry registerRaw(String path, RawHandler h) {
        rawHandlers.put(path.toLowerCase(Locale.ROOT), h);
        paths.add(path.toLowerCase(Locale.ROOT));
        return this;
    }

    Handler find(String path, String action) {
        Handler h = handlers.get(key(path, action == null ? "" : action));
        return h != null ? h : handlers.get(key(path, null));
    }

    RawHandler findRaw(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        RawHandler h = rawHandlers.get(p);
        return h != null ? h : rawHandlers.get(p.substring(0, p.lastIndexOf('/') + 1));
    }

    boolean knowsPath(String path) {
        return paths.contains(path.toLowerCase(Locale.ROOT));
    }
}
