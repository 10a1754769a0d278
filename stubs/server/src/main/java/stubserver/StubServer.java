package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import stubserver.handlers.NoticeHandlers;
import stubserver.handlers.ShellHandlers;

/**
 * Stand-in for the school's servers (JDK HttpServer, one process, state in memory from
 * seed.json). Standalone: {@code java stubserver.StubServer [port [seed.json]]} (port 8090 by
 * default, the app's R.string.default_port). Tests: {@link #start(int)} once per JVM (idempotent),
 * {@link #reset()} before each test.
 *
 * <p>Handlers: each area has a class with {@code static void register(Registry r)}; add it to
 * {@link #MODULES}. The raw TCP upload socket whose port GetUpLoadPort hands out
 * ({@link UploadSocket}) is started beside the HTTP server in {@link #start(int)}, on a free port.
 */
public final class StubServer {

    /** Every area's handlers. One line per area. */
    private static final List<Consumer<Registry>> MODULES = List.of(
            stubserver.handlers.AddressBookHandlers::register,
            stubserver.handlers.EvaluationHandlers::register,
            stubserver.handlers.LeaveMsgHandlers::register,
            stubserver.handlers.MarkingHandlers::register,
            stubserver.handlers.MeHandlers::register,
            stubserver.handlers.MyClassHandlers::register,
            stubserver.handlers.ResourceHandlers::register,
            stubserver.handlers.StudentLifeHandlers::register,
            stubserver.handlers.ScoreAnalysisHandlers::register,
            stubserver.handlers.ServiceHandlers::register,
            ShellHandlers::register,
            NoticeHandlers::register,
            stubserver.handlers.HomeworkHandlers::register,
            stubserver.handlers.HomeworkRestHandlers::register,
            stubserver.handlers.FrameHandlers::register);

    public static final int DEFAULT_PORT = 8090;

    private static final Object LOCK = new Object();
    private static HttpServer server;
    private static UploadSocket uploads;
    private static int port;
    private static Registry registry;
    private static State state;
    private static Path seedPath;
    private static boolean log = Boolean.getBoolean("stubserver.log");
    private static final List<Call> calls = new ArrayList<>();

    /** One call the server answered (for tests). */
    public static final class Call {
        public final String path;
        public final String action;
        /** The sent Children object as JSON text. */
        public final String sent;
        public final String reply;

        Call(String path, String action, String sent, String reply) {
            this.path = path;
            this.action = action;
            this.sent = sent;
            this.reply = reply;
        }

        @Override
        public String toString() {
            return path + "?action=" + action;
        }
    }

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        if (args.length > 1) {
            System.setProperty("stubserver.seed", args[1]);
        }
        log = !"false".equals(System.getProperty("stubserver.log"));
        start(p);
        System.out.println("stub server on http://127.0.0.1:" + p + ", upload socket on port " + uploads.port()
                + " (seed " + seedPath + "); Ctrl-C stops it");
    }

    /**
     * Starts the server on {@code port} unless it already runs in this JVM (then nothing happens).
     * When the port is taken (another test run on this machine), it retries for
     * -Dstubserver.bindWaitSeconds (default 120) before failing.
     */
    public static void start(int p) throws IOException {
        synchronized (LOCK) {
            if (server != null) {
                if (p != port) {
                    throw new IllegalStateException("stub server already runs on port " + port + ", not " + p);
                }
                return;
            }
            seedPath = findSeed();
            state = State.load(seedPath);
            registry = new Registry();
            for (Consumer<Registry> m : MODULES) {
                m.accept(registry);
            }
            long until = System.currentTimeMillis() + 1000L * Long.getLong("stubserver.bindWaitSeconds", 120);
            HttpServer s = null;
            while (s == null) {
                try {
                    s = HttpServer.create(new InetSocketAddress("0.0.0.0", p), 50);
                } catch (BindException e) {
                    if (System.currentTimeMillis() > until) {
                        throw new BindException("port " + p + " is in use (another stub server or test run?)");
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                }
            }
            s.createContext("/", StubServer::serve);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            port = p;
            uploads = new UploadSocket(Integer.getInteger("stubserver.uploadPort", 0));
        }
    }

    public static void stop() {
        synchronized (LOCK) {
            if (server != null) {
                server.stop(0);
                server = null;
                uploads.close();
                uploads = null;
            }
        }
    }

    public static boolean isRunning() {
        synchronized (LOCK) {
            return server != null;
        }
    }

    public static int port() {
        return port;
    }

    /** Back to the seed: fresh data, no sessions, no paid users, empty call log. */
    public static void reset() throws IOException {
        synchronized (LOCK) {
            state = State.load(seedPath != null ? seedPath : findSeed());
            calls.clear();
            if (uploads != null) {
                uploads.clear();
            }
        }
    }

    /** The upload socket (its port is GetUpLoadPort's reply; its files are the uploads received). */
    public static UploadSocket uploads() {
        return uploads;
    }

    /** The live data (use under {@link #withState} when the server may be serving). */
    public static State state() {
        return state;
    }

    /** Runs {@code c} on the live data while no call is being served. */
    public static void withState(Consumer<State> c) {
        synchronized (LOCK) {
            c.accept(state);
        }
    }

    /** Billing: the only way to make a student or parent paid. */
    public static void setPaid(String loginName, boolean paid, String expiringDate) {
        synchronized (LOCK) {
            List<User> us = state.usersByLogin(loginName);
            if (us.isEmpty()) {
                throw new IllegalArgumentException("no user " + loginName);
            }
            for (User u : us) {
                u.paid = paid;
                u.payExpiring = paid ? expiringDate : "";
            }
        }
    }

    /** Calls answered since the last reset, oldest first. */
    public static List<Call> calls() {
        synchronized (LOCK) {
            return new ArrayList<>(calls);
        }
    }

    /** The latest call of an action, or null. */
    public static Call lastCall(String action) {
        synchronized (LOCK) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).action.equals(action)) {
                    return calls.get(i);
                }
            }
            return null;
        }
    }

    /** Waits (at most timeoutMs) until a call of {@code action} has been answered; returns it or null. */
    public static Call awaitCall(String action, long timeoutMs) throws InterruptedException {
        long until = System.currentTimeMillis() + timeoutMs;
        Call c;
        while ((c = lastCall(action)) == null && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        return c;
    }

    private static Path findSeed() {
        String prop = System.getProperty("stubserver.seed");
        if (prop != null && !prop.isEmpty()) {
            return Paths.get(prop);
        }
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path p = dir.resolve("stubs/server/seed.json");
            if (Files.isRegularFile(p)) {
                return p;
            }
            dir = dir.getParent();
        }
        throw new IllegalStateException("stubs/server/seed.json not found above " + Paths.get("").toAbsolutePath()
                + " (set -Dstubserver.seed=...)");
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            byte[] sent = ex.getRequestBody().readAllBytes();
            String body = new String(sent, StandardCharsets.UTF_8);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            String sid = cookie != null && cookie.startsWith("ASP.NET_SessionId=")
                    ? cookie.substring("ASP.NET_SessionId=".length()) : UUID.randomUUID().toString().replace("-", "");
            ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + sid + "; path=/; HttpOnly");
            int status = 200;
            String reply;
            synchronized (LOCK) {
                Request req = new Request(ex, sent, body, state);
                Registry.RawHandler raw = registry.findRaw(req.path);
                if (raw != null) {
                    calls.add(new Call(req.path, req.action, req.children.toString(), "(raw)"));
                    raw.handle(req, ex);
                    return;
                }
                Handler h = registry.find(req.path, req.action);
                if (h == null) {
                    status = registry.knowsPath(req.path) ? 200 : 404;
                    reply = status == 200 ? "NONE_ACTION" : "no handler for " + req.path;
                } else {
                    try {
                        reply = h.handle(req);
                    } catch (Reject r) {
                        reply = r.reply;
                    } catch (Exception e) {
                        e.printStackTrace();
                        status = 500;
                        reply = "stub server error: " + e;
                    }
                }
                if (reply == null) {
                    reply = "";
                }
                calls.add(new Call(req.path, req.action, req.children.toString(), reply));
                if (log) {
                    System.out.println(req.method + " " + req.path + "?action=" + req.action + " " + req.children
                            + "\n  -> " + status + " " + (reply.length() > 300 ? reply.substring(0, 300) + "..." : reply));
                }
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }
}
