package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of the app: {@code POST <path>?action=NAME} with body {@code {"Children": {...}}}
 * (NetUtils.PostDataToServer). {@link #children} is the object under "Children" (or under the one
 * top-level key, whatever its name, or the body itself). Query parameters other than action are
 * in {@link #query}; plain readers ({@link #str}) look in the children first, then the query.
 */
public class Request {
    public final String method;
    public final String path;
    public final String action;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final String body;
    /** The body as sent (an uploaded file is not text). */
    public final byte[] bodyBytes;
    public final JSONObject children;
    public final State state;
    private final HttpExchange exchange;

    Request(HttpExchange ex, byte[] bodyBytes, String body, State state) {
        this.bodyBytes = bodyBytes;
        this.exchange = ex;
        this.method = ex.getRequestMethod();
        this.path = ex.getRequestURI().getPath();
        this.body = body;
        this.state = state;
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String part : q.split("&")) {
                int eq = part.indexOf('=');
                String k = decode(eq < 0 ? part : part.substring(0, eq));
                String v = eq < 0 ? "" : decode(part.substring(eq + 1));
                query.put(k, v);
            }
        }
        this.action = query.getOrDefault("action", "");
        this.children = unwrap(body);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static JSONObject unwrap(String body) {
        String t = body == null ? "" : body.trim();
        if (!t.startsWith("{")) {
            return new JSONObject();
        }
        try {
            JSONObject o = new JSONObject(t);
            if (o.optJSONObject("Children") != null) {
                return o.getJSONObject("Children");
            }
            if (o.length() == 1) {
                Iterator<String> it = o.keys();
                JSONObject inner = o.optJSONObject(it.next());
                if (inner != null) {
                    return inner;
                }
            }
            return o;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    // ---- reading the sent keys ----

    public boolean has(String key) {
        return children.has(key) || query.containsKey(key);
    }

    /** Text of a sent key ("" when absent). With several keys, the first one present (e.g. "userId", "userID"). */
    public String str(String... keys) {
        for (String k : keys) {
            if (children.has(k) && !children.isNull(k)) {
                return String.valueOf(children.opt(k));
            }
            if (query.containsKey(k)) {
                return query.get(k);
            }
        }
        return "";
    }

    public int num(String key, int def) {
        try {
            return Integer.parseInt(str(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean flag(String key) {
        return str(key).trim().equalsIgnoreCase("true");
    }

    // ---- who is calling ----

    public String token() {
        return str("tokenKey");
    }

    /** The user whose login sessionKey is the sent tokenKey, or null. */
    public User user() {
        return state.userByToken(token());
    }

    /** The calling user; a tokenKey that no login sent ends the call with "OVERDUE_KEY". */
    public User requireUser() {
        User u = user();
        if (u == null) {
            throw new Reject("OVERDUE_KEY");
        }
        return u;
    }

    /** The student a call is about: the student himself, or the parent's child named by mStudentId (else his first child). */
    public User student(User u) {
        return state.studentOf(u, str("mStudentId"));
    }

    // ---- the server itself ----

    /** The address the app reached this server on (handed out as serverIP / serverPort). */
    public String localIp() {
        return exchange.getLocalAddress().getAddress().getHostAddress();
    }

    public String localPort() {
        return String.valueOf(exchange.getLocalAddress().getPort());
    }

    /** "http://ip:port" of this server. */
    public String baseUrl() {
        return "http://" + localIp() + ":" + localPort();
    }

    /** This server's address of a file it serves from dir (a path ending in "/"): the file's name is its last segment. */
    public String fileUrl(String dir, String name) {
        return baseUrl() + dir + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The name of the file a file address asks for: its last path segment. */
    public String fileName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
