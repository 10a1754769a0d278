package stubserver.handlers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.Paging;
import stubserver.Registry;
import stubserver.Request;
import stubserver.State;
import stubserver.Times;
import stubserver.User;

/**
 * Address books and one-to-one chat (ui/addressbook: AddressBookActivity, AddressBookDetailActivity,
 * TchAdsBookActivity, tch/ChsWchAddBk, ComTch, TchResearch, TchinfoActivity; SendMsgActivity and
 * ContactServiceActivity). Reply keys are the ones AddressBookService, UserGroupService and
 * ContactChatService read.
 *
 * <p>Tables: "addrbook" (a user's common contacts: id, userId, contactId, addDate), "tchgroups"
 * (teacher groups of a school: id, name, schoolId, userId, and gradeId and/or subjectId: the
 * members are the teachers who teach in that grade / that subject), "chat" (id, fromId, toId,
 * content, typeId 1 text 2 image 3 video 4 audio, duration, fileName, addDate, isRead; the home
 * poll counts the unread ones).
 */
public final class AddressBookHandlers {

    private static final String BOOK = "/ESEduMobileURL/AddressBook/AddressBook.ashx";
    private static final String TCH = "/ESEduMobileURL/AddressBook/AddBkYnSdjjy.ashx";
    private static final String CHAT = "/ESEduMobileURL/AddressBook/ContactChat.ashx";

    private AddressBookHandlers() {
    }

    public static void register(Registry r) {
        r.register(BOOK, "getMyCommonContactList", AddressBookHandlers::commonList);
        r.register(BOOK, "getContactPersonList", req -> directory(req, false));
        r.register(BOOK, "delContactPerson", AddressBookHandlers::delContact);
        r.register(BOOK, "addContactPerson", AddressBookHandlers::addContact);
        r.register(BOOK, "showContactDetail", AddressBookHandlers::detail);
        r.register(BOOK, "getStudentTchList", AddressBookHandlers::studentTeachers);
        r.register(TCH, "getGroupList", AddressBookHandlers::groupList);
        r.register(TCH, "getTchGroupPerson", AddressBookHandlers::groupPersons);
        r.register(TCH, "comTchContactList", req -> directory(req, true));
        r.register(CHAT, "getChatRecodeList", AddressBookHandlers::chatHistory);
        r.register(CHAT, "sendNewMsg", AddressBookHandlers::sendMsg);
        r.register(CHAT, "getNewChatRecord", AddressBookHandlers::newChats);
    }

    // ---- people ----

    private static JSONObject person(User p) throws Exception {
        JSONObject o = new JSONObject();
        o.put("ID", p.id);
        o.put("Name", p.name);
        o.put("Telphone", p.tel);
        o.put("UserType", p.userType);
        o.put("Memo", p.memo);
        return o;
    }

    private static boolean sameSchool(User a, User b) {
        return !a.schoolId.isEmpty() && a.schoolId.equals(b.schoolId);
    }

    /** The common-list rows of a user. */
    private static List<JSONObject> commonRows(State s, User u) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject row : s.table("addrbook")) {
            if (row.optString("userId").equals(u.id)) {
                l.add(row);
            }
        }
        return l;
    }

    private static boolean isCommon(State s, User u, String contactId) {
        for (JSONObject row : commonRows(s, u)) {
            if (row.optString("contactId").equals(contactId)) {
                return true;
            }
        }
        return false;
    }

    /** {tokenKey, userId} -> {"children":[{ID (row), ContactID, MUserID, Name, Telphone, UserType, Memo}]}. */
    static String commonList(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONArray a = new JSONArray();
        for (JSONObject row : commonRows(s, u)) {
            User c = s.user(row.optString("contactId"));
            if (c == null) {
                continue;
            }
            JSONObject o = person(c);
            o.put("ID", row.optString("id"));
            o.put("ContactID", c.id);
            o.put("MUserID", u.id);
            a.put(o);
        }
        return a.length() == 0 ? "NONE_DATA" : new JSONObject().put("children", a).toString();
    }

    /**
     * The directory of one user type ("userTypeId" 2 teacher, 3 student, 4 parent), optionally
     * searched by name (isSearch, keyWords) and paged (pageSize, loadCount; isLoadnew "true" asks for
     * rows above firstRecordId, of which there are none in this fixed order). getContactPersonList
     * shows the caller's school; comTchContactList (a teacher's book) shows the school's teachers and
     * the students and parents of the teacher's classes, with class and grade names.
     */
    static String directory(Request req, boolean teacherBook) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        String type = req.str("userTypeId");
        String key = req.flag("isSearch") ? req.str("keyWords").trim() : "";
        List<String> myClasses = s.classIdsOf(u);
        List<User> rows = new ArrayList<>();
        for (User p : s.users) {
            if (p == u || !sameSchool(u, p) || !p.is(type) || !p.name.contains(key)) {
                continue;
            }
            if (teacherBook && !type.equals("2") && !myClasses.contains(classOf(s, p))) {
                continue;
            }
            rows.add(p);
        }
        List<User> page;
        if (req.flag("isLoadnew")) {
            page = new ArrayList<>();
            String first = req.str("firstRecordId");
            for (User p : rows) {
                if (p.id.equals(first)) {
                    break;
                }
                page.add(p);
            }
            if (first.isEmpty() || page.size() == rows.size()) {
                page.clear();
            }
        } else {
            int size = Math.max(1, req.num("pageSize", 10));
            page = Paging.slice(rows, Math.max(0, req.num("loadCount", 0)) * size, size);
        }
        JSONArray a = new JSONArray();
        for (User p : page) {
            JSONObject o = person(p);
            String states = isCommon(s, u, p.id) ? "isADD" : "";
            if (teacherBook) {
                JSONObject cls = s.clazz(classOf(s, p));
                JSONObject grade = cls == null ? null : s.grade(cls.optString("gradeId"));
                o.put("ClassName", cls == null ? "" : cls.optString("name"));
                o.put("GradeName", grade == null ? "" : grade.optString("name"));
            } else {
                o.remove("UserType");
                o.put("userType", p.userType);
            }
            o.put("States", states);
            a.put(o);
        }
        return a.length() == 0 ? "NONE_DATA" : new JSONObject().put("children", a).toString();
    }

    /** A student's class, a parent's first child's class, a head teacher's class, else "". */
    private static String classOf(State s, User p) {
        if (p.userType.equals("3") || p.is("4")) {
            return s.mainClassId(p);
        }
        for (JSONObject c : s.table("classes")) {
            if (c.optString("headTeacherId").equals(p.id)) {
                return c.optString("id");
            }
        }
        return "";
    }

    /**
     * {contactPersonIDs, contactID, delType}: "multiDel" removes the caller's common-list rows whose
     * ids are listed; "singleDel" (from the card) removes the row of that contact. "success" when a
     * row went.
     */
    static String delContact(Request req) {
        State s = req.state;
        User u = req.requireUser();
        boolean single = req.str("delType").equals("singleDel");
        Set<String> ids = new LinkedHashSet<>(Arrays.asList(
                (single ? req.str("contactID") : req.str("contactPersonIDs")).split(",")));
        int removed = 0;
        for (Iterator<JSONObject> it = s.table("addrbook").iterator(); it.hasNext();) {
            JSONObject row = it.next();
            if (row.optString("userId").equals(u.id)
                    && ids.contains(row.optString(single ? "contactId" : "id"))) {
                it.remove();
                removed++;
            }
        }
        return removed > 0 ? "success" : "NONE_DATA";
    }

    /** {loginName, contactID (one id or comma-joined), contactName, contacPhone}: adds the people of the school not yet on the list. */
    static String addContact(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        List<User> toAdd = new ArrayList<>();
        for (String id : req.str("contactID").split(",")) {
            User c = s.user(id.trim());
            if (c == null || c == u || !sameSchool(u, c)) {
                return "NONE_DATA";
            }
            if (!isCommon(s, u, c.id) && !toAdd.contains(c)) {
                toAdd.add(c);
            }
        }
        for (User c : toAdd) {
            JSONObject row = new JSONObject();
            row.put("id", s.nextId("addrbook"));
            row.put("userId", u.id);
            row.put("contactId", c.id);
            row.put("addDate", Times.now());
            s.table("addrbook").add(row);
        }
        return "success";
    }

    /** {contactID} -> {"children":[{ID, Name, Email, Telphone, Depart (school, and class for pupils), UserType, Memo, QQ, Chart}]}. */
    static String detail(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        User c = s.user(req.str("contactID"));
        if (c == null || !sameSchool(u, c)) {
            return "NONE_DATA";
        }
        JSONObject school = s.school(c);
        JSONObject cls = s.clazz(classOf(s, c));
        String depart = school == null ? "" : school.optString("name");
        if (cls != null && !c.userType.equals("2")) {
            depart += " " + cls.optString("name");
        }
        JSONObject o = person(c);
        o.put("Email", c.email);
        o.put("Depart", depart);
        o.put("QQ", "");
        o.put("Chart", "");
        return new JSONObject().put("children", new JSONArray().put(o)).toString();
    }

    /** Teachers of a class: its head teacher, then those who teach in it. */
    private static Set<User> teachersOf(State s, List<String> classIds) {
        Set<User> l = new LinkedHashSet<>();
        for (String id : classIds) {
            JSONObject c = s.clazz(id);
            User head = c == null ? null : s.user(c.optString("headTeacherId"));
            if (head != null) {
                l.add(head);
            }
        }
        for (JSONObject t : s.table("teaching")) {
            User tch = s.user(t.optString("teacherId"));
            if (tch != null && classIds.contains(t.optString("classId"))) {
                l.add(tch);
            }
        }
        return l;
    }

    /** {tokenKey, userId} -> the teachers of a student's class, or of a parent's children's classes. */
    static String studentTeachers(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONArray a = new JSONArray();
        if (u.userType.equals("3") || u.is("4")) {
            for (User t : teachersOf(s, s.classIdsOf(u))) {
                a.put(person(t));
            }
        }
        return a.length() == 0 ? "NONE_DATA" : new JSONObject().put("children", a).toString();
    }

    // ---- teacher groups ----

    /** {tokenKey, userId} -> the groups of the caller's school {"children":[{ID, Name, UserID, SchoolID}]}. */
    static String groupList(Request req) throws Exception {
        User u = req.requireUser();
        JSONArray a = new JSONArray();
        for (JSONObject g : req.state.table("tchgroups")) {
            if (g.optString("schoolId").equals(u.schoolId)) {
                JSONObject o = new JSONObject();
                o.put("ID", g.optString("id"));
                o.put("Name", g.optString("name"));
                o.put("UserID", g.optString("userId"));
                o.put("SchoolID", g.optString("schoolId"));
                a.put(o);
            }
        }
        return a.length() == 0 ? "NONE_DATA" : new JSONObject().put("children", a).toString();
    }

    /** {groupId} -> the group's teachers: those with a "teaching" row in its grade and/or of its subject. */
    static String groupPersons(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONObject g = s.row("tchgroups", req.str("groupId"));
        if (g == null || !g.optString("schoolId").equals(u.schoolId)) {
            return "NONE_DATA";
        }
        Set<User> members = new LinkedHashSet<>();
        for (JSONObject t : s.table("teaching")) {
            String grade = s.gradeIdOfClass(t.optString("classId"));
            if ((g.optString("gradeId").isEmpty() || g.optString("gradeId").equals(grade))
                    && (g.optString("subjectId").isEmpty() || g.optString("subjectId").equals(t.optString("subjectId")))) {
                User tch = s.user(t.optString("teacherId"));
                if (tch != null) {
                    members.add(tch);
                }
            }
        }
        JSONArray a = new JSONArray();
        for (User t : members) {
            a.put(person(t));
        }
        return a.length() == 0 ? "NONE_DATA" : new JSONObject().put("children", a).toString();
    }

    // ---- chat ----

    private static long num(JSONObject row) {
        try {
            return Long.parseLong(row.optString("id"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The messages between two users, oldest first. */
    private static List<JSONObject> conversation(State s, User a, String friendId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject m : s.table("chat")) {
            String from = m.optString("fromId");
            String to = m.optString("toId");
            if ((from.equals(a.id) && to.equals(friendId)) || (from.equals(friendId) && to.equals(a.id))) {
                l.add(m);
            }
        }
        l.sort((x, y) -> Long.compare(num(x), num(y)));
        return l;
    }

    /** One message as ContactChatService reads it; a message to the reader is marked read. */
    private static JSONObject message(State s, JSONObject m, User reader) throws Exception {
        User from = s.user(m.optString("fromId"));
        User to = s.user(m.optString("toId"));
        if (m.optString("toId").equals(reader.id)) {
            m.put("isRead", true);
        }
        JSONObject o = new JSONObject();
        o.put("ID", m.optString("id"));
        o.put("FriendsID", m.optString("toId"));
        o.put("FriendsName", to == null ? "" : to.name);
        o.put("UserID", m.optString("fromId"));
        o.put("UserName", from == null ? "" : from.name);
        o.put("UserHeadImg", from == null ? "" : from.memo);
        o.put("Content", m.optString("content"));
        o.put("AddDate", m.optString("addDate"));
        o.put("Duration", m.optString("duration"));
        o.put("Tags", m.optString("typeId", "1"));
        return o;
    }

    /**
     * {tokenKey, friendId, userId, firstRecordId, PageIndex, pageSize} -> the last pageSize messages
     * (older than firstRecordId when given), oldest first, the two head images, and the newest
     * message of the conversation as "newestFriendChat" (the poll asks for what came after it).
     */
    static String chatHistory(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        String friendId = req.str("friendId");
        User friend = s.user(friendId);
        if (friend == null) {
            return "NONE_DATA";
        }
        List<JSONObject> all = conversation(s, u, friendId);
        List<JSONObject> older = new ArrayList<>();
        long first = Long.MAX_VALUE;
        try {
            first = req.str("firstRecordId").isEmpty() ? Long.MAX_VALUE : Long.parseLong(req.str("firstRecordId"));
        } catch (NumberFormatException ignored) {
            // an unknown anchor counts as none
        }
        for (JSONObject m : all) {
            if (num(m) < first) {
                older.add(m);
            }
        }
        int size = Math.max(1, req.num("pageSize", 10));
        int pageIndex = Math.max(1, req.num("PageIndex", 1));
        int to = Math.max(0, older.size() - (pageIndex - 1) * size);
        List<JSONObject> page = older.subList(Math.max(0, to - size), to);
        if (page.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray a = new JSONArray();
        for (JSONObject m : page) {
            a.put(message(s, m, u));
        }
        JSONObject newest = all.get(all.size() - 1);
        JSONObject reply = new JSONObject();
        reply.put("selfHeadImgUrl", u.memo);
        reply.put("friendImgUrl", friend.memo);
        reply.put("children", a);
        reply.put("newestFriendChat", new JSONArray().put(new JSONObject()
                .put("ID", newest.optString("id")).put("AddDate", newest.optString("addDate"))));
        return reply.toString();
    }

    /**
     * {tokenKey, userId, friendId, content, typeId, duration, classId, fileName} -> "success". Text
     * keeps its content; a photo, video or voice message (sent after the socket upload) is stored as
     * the URL this server serves the uploaded file at, fileName being the socket's newname.
     */
    static String sendMsg(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        User friend = s.user(req.str("friendId"));
        String type = req.str("typeId");
        String content = type.equals("1") ? req.str("content") : req.str("fileName");
        if (friend == null || friend == u || content.trim().isEmpty()) {
            return "NONE_DATA";
        }
        JSONObject m = new JSONObject();
        m.put("id", s.nextId("chat"));
        m.put("fromId", u.id);
        m.put("toId", friend.id);
        m.put("content", type.equals("1") ? content : req.fileUrl(NoticeHandlers.UPLOADED_FILE, content));
        m.put("typeId", type);
        m.put("duration", req.str("duration"));
        m.put("fileName", req.str("fileName"));
        m.put("addDate", Times.now());
        m.put("isRead", false);
        s.table("chat").add(m);
        return "success";
    }

    /** Poll {tokenKey, userId, friendId, newestId} -> the friend's messages to the caller after newestId, oldest first. */
    static String newChats(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        String friendId = req.str("friendId");
        long after = 0;
        try {
            after = req.str("newestId").isEmpty() ? 0 : Long.parseLong(req.str("newestId"));
        } catch (NumberFormatException ignored) {
            // an unknown anchor counts as none
        }
        JSONArray a = new JSONArray();
        for (JSONObject m : conversation(s, u, friendId)) {
            if (num(m) > after && m.optString("fromId").equals(friendId)) {
                a.put(message(s, m, u));
            }
        }
        return a.length() == 0 ? "NONE_DATA" : new JSONObject().put("children", a).toString();
    }
}
