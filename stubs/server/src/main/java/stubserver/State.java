package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The servers' data, in memory, loaded from the seed file. Accounts are {@link User}s; everything
 * else is a table: every top-level array of objects in the seed ("schools", "grades", "classes",
 * "subjects", "teaching", "functions", "notice", "chat", ...) becomes {@code table(name)}, a list
 * of JSONObject rows that handlers read and change. A table not in the seed starts empty.
 * Top-level strings of the seed are settings ({@code setting("functionsDate")}).
 */
public class State {
    public final List<User> users = new ArrayList<>();
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, String> settings = new HashMap<>();
    /** tokenKey (the sessionKey sent at login) -> user id. */
    private final Map<String, String> sessions = new HashMap<>();

    public static State load(Path seed) throws IOException {
        try {
            return parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException("bad seed " + seed + ": " + e.getMessage(), e);
        }
    }

    private static State parse(String text) throws org.json.JSONException {
        State s = new State();
        JSONObject root = new JSONObject(text);
        Iterator<String> keys = root.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            Object v = root.get(k);
            if (k.equals("users")) {
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.length(); i++) {
                    s.users.add(user(a.getJSONObject(i)));
                }
            } else if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                List<JSONObject> rows = s.table(k);
                for (int i = 0; i < a.length(); i++) {
                    rows.add(a.getJSONObject(i));
                }
            } else {
                s.settings.put(k, String.valueOf(v));
            }
        }
        return s;
    }

    private static User user(JSONObject o) throws org.json.JSONException {
        User u = new User();
        u.id = o.getString("id");
        u.loginName = o.getString("loginName");
        u.password = o.getString("password");
        u.name = o.getString("name");
        u.userType = o.getString("userType");
        u.schoolId = o.optString("schoolId", "");
        u.classId = o.optString("classId", "");
        u.tel = o.optString("tel", "");
        u.idNumber = o.optString("idNumber", "");
        u.studentNo = o.optString("studentNo", "");
        u.sex = o.optString("sex", "");
        u.email = o.optString("email", "");
        u.memo = o.optString("memo", "");
        JSONArray c = o.optJSONArray("children");
        for (int i = 0; c != null && i < c.length(); i++) {
            u.children.add(c.getString(i));
        }
        return u;
    }

    // ---- accounts and sessions ----

    public User user(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public List<User> usersByLogin(String loginName) {
        List<User> l = new ArrayList<>();
        for (User u : users) {
            if (u.loginName.equals(loginName)) {
                l.add(u);
            }
        }
        return l;
    }

    public void openSession(String tokenKey, User u) {
        if (tokenKey != null && !tokenKey.isEmpty()) {
            sessions.put(tokenKey, u.id);
        }
    }

    public void closeSession(String tokenKey) {
        sessions.remove(tokenKey);
    }

    public User userByToken(String tokenKey) {
        String id = tokenKey == null ? null : sessions.get(tokenKey);
        return id == null ? null : user(id);
    }

    public List<User> childrenOf(User parent) {
        List<User> l = new ArrayList<>();
        for (String id : parent.children) {
            User c = user(id);
            if (c != null) {
                l.add(c);
            }
        }
        return l;
    }

    /** A parent's child by id (the app's mStudentId), else the first child; a student himself; else null. */
    public User studentOf(User u, String mStudentId) {
        if (u == null) {
            return null;
        }
        if (u.userType.equals("3")) {
            return u;
        }
        if (u.is("4")) {
            List<User> kids = childrenOf(u);
            for (User k : kids) {
                if (k.id.equals(mStudentId)) {
                    return k;
                }
            }
            return kids.isEmpty() ? null : kids.get(0);
        }
        return null;
    }

    // ---- tables ----

    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Row of a table whose "id" is {@code id}, or null. */
    public JSONObject row(String table, String id) {
        for (JSONObject r : table(table)) {
            if (r.optString("id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** Next free numeric id of a table (1 + the largest numeric "id"). */
    public String nextId(String table) {
        long max = 0;
        for (JSONObject r : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(r.optString("id")));
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not count
            }
        }
        return String.valueOf(max + 1);
    }

    public String setting(String key) {
        return settings.getOrDefault(key, "");
    }

    // ---- school structure ----

    public JSONObject school(User u) {
        return u == null ? null : row("schools", u.schoolId);
    }

    public JSONObject clazz(String classId) {
        return row("classes", classId);
    }

    public JSONObject grade(String gradeId) {
        return row("grades", gradeId);
    }

    public String gradeIdOfClass(String classId) {
        JSONObject c = clazz(classId);
        return c == null ? "" : c.optString("gradeId");
    }

    /**
     * Classes a user belongs to: a student's own class; a parent's children's classes; a
     * teacher's head-teacher class and the classes he teaches ("teaching" rows); admins and
     * academic staff: every class of their school.
     */
    public List<String> classIdsOf(User u) {
        Set<String> ids = new LinkedHashSet<>();
        if (u == null) {
            return new ArrayList<>();
        }
        if (u.userType.equals("3")) {
            ids.add(u.classId);
        } else if (u.is("4")) {
            for (User k : childrenOf(u)) {
                ids.add(k.classId);
            }
        }
        if (u.is("2")) {
            for (JSONObject c : table("classes")) {
                if (c.optString("headTeacherId").equals(u.id)) {
                    ids.add(c.optString("id"));
                }
            }
            for (JSONObject t : table("teaching")) {
                if (t.optString("teacherId").equals(u.id)) {
                    ids.add(t.optString("classId"));
                }
            }
        }
        if (u.is("1") || u.is("5")) {
            for (JSONObject c : table("classes")) {
                JSONObject g = grade(c.optString("gradeId"));
                if (g != null && g.optString("schoolId").equals(u.schoolId)) {
                    ids.add(c.optString("id"));
                }
            }
        }
        ids.remove("");
        return new ArrayList<>(ids);
    }

    /** The one class the login reply names: a student's, a parent's (first) child's, a head teacher's, else the first. */
    public String mainClassId(User u) {
        if (u.userType.equals("3")) {
            return u.classId;
        }
        if (u.is("4")) {
            List<User> kids = childrenOf(u);
            return kids.isEmpty() ? "" : kids.get(0).classId;
        }
        for (JSONObject c : table("classes")) {
            if (c.optString("headTeacherId").equals(u.id)) {
                return c.optString("id");
            }
        }
        List<String> ids = classIdsOf(u);
        return ids.isEmpty() || u.is("1") || u.is("5") ? "" : ids.get(0);
    }

    /**
     * Whether a content row (notice, homework, chat...) is meant for this user: rows with
     * "toUserId" go to that user (or to the parent of that student); rows with "classId" to that
     * class's members; other rows to the whole school ("schoolId", or every school when empty).
     * A user's own rows ("authorId") are not meant for him.
     */
    public boolean isFor(JSONObject row, User u, User student) {
        if (row.optString("authorId").equals(u.id)) {
            return false;
        }
        String to = row.optString("toUserId");
        if (!to.isEmpty()) {
            return to.equals(u.id) || (student != null && to.equals(student.id));
        }
        String cls = row.optString("classId");
        if (!cls.isEmpty()) {
            if (student != null) {
                return cls.equals(student.classId);
            }
            return classIdsOf(u).contains(cls);
        }
        String sch = row.optString("schoolId");
        return sch.isEmpty() || sch.equals(u.schoolId);
    }

    /** Billing status of a student or parent (a parent counts as paid when he or the chosen child is). */
    public boolean isPaid(User u, User student) {
        return u.paid || (student != null && student.paid);
    }
}
