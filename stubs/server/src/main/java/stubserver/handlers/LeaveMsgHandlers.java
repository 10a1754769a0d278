package stubserver.handlers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.Paging;
import stubserver.Registry;
import stubserver.Reject;
import stubserver.Request;
import stubserver.State;
import stubserver.Times;
import stubserver.User;

/**
 * Leave messages (留言), questions (提问) and suggestions (意见): the send and receive lists, adding
 * one, replying, deleting a reply or an item, the detail, and clearing the home unread state
 * (ui/myleavemsg, ui/myquestion, ui/mysuggest; MainHomeActivity.ClearMsg), plus the receiver
 * chooser of the three add screens (GetReceiverInfo.ashx).
 *
 * <p>Items are the rows of the tables "leavemsg", "question", "suggest" that the home poll counts
 * (id, title, content, addDate, authorId, toUserId, ip, unread); replies are rows of
 * "leavemsgReply", "questionReply", "suggestReply" (id, msgId, authorId, toUserId, content, addDate).
 *
 * <p>Reply keys are the ones the app's parsers read: list rows as MySuggest_Service (userID/userName
 * the author, addUser/addUserName the receiver, cCommentData the replies); the detail as
 * Main_MySuggest_Service.getJSONDetailMySuggest, whose rows Main_MySuggestDetailAdapter words from the
 * viewer's side: row 0 is the item (userID, userName, addUser and addUserName its author), each
 * further row a reply whose addUser is its author and whose userID, userName and addUserName name the
 * viewer's other party; receivers as ReceiverInfo_Service ("children" and "roles", each [{id, name}]).
 */
public final class LeaveMsgHandlers {

    private LeaveMsgHandlers() {
    }

    /** One module: its path, tables and actions. */
    private static final class Module {
        final String path;
        final String table;
        final String replies;

        Module(String path, String table) {
            this.path = path;
            this.table = table;
            this.replies = table + "Reply";
        }
    }

    private static final Module LEAVE_MSG = new Module("/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx", "leavemsg");
    private static final Module QUESTION = new Module("/ESEduMobileURL/MyQuestion/Main_MyQuestion.ashx", "question");
    private static final Module SUGGEST = new Module("/ESEduMobileURL/MySuggest/Main_MySuggest.ashx", "suggest");

    /** Role ids of the receiver chooser and their names. */
    private static final String[][] ROLES = {
            {"1", "管理员"}, {"5", "教务"}, {"2", "教师"}, {"3", "学生"}, {"4", "家长"},
    };

    public static void register(Registry r) {
        // list, add, reply, delete reply, delete, detail, clear unread
        register(r, LEAVE_MSG, "getMyLeaveMsgListInfo", "addMyLeaveMsgAction", "replyMyLeaveMsgAction",
                "delReplyMyLeaveMsgAction", "delMyLeaveMsgAction", "getLeaveMsgDetail", "clearUndreadLeaveMsg");
        register(r, QUESTION, "getMyQuestionListInfo", "addQuestionAction", "replyMyQuestionAction",
                "delReplyQuestionAction", "delMyQuestionAction", "getMyQuestionDetailInfo", "clearUndreadQuestion");
        register(r, SUGGEST, "getMySuggestListInfo", "addSuggestAction", "replySuggestAction",
                "delReplyMySuggestAction", "delMySuggestAction", "getSuggestDetail", "clearUndreadSuggest");
        r.register("/ESEduMobileURL/GetReceiverInfo.ashx", "getReceiverListInfo", LeaveMsgHandlers::receivers);
    }

    private static void register(Registry r, Module m, String list, String add, String reply, String delReply,
            String del, String detail, String clear) {
        r.register(m.path, list, req -> list(req, m));
        r.register(m.path, add, req -> add(req, m));
        r.register(m.path, reply, req -> reply(req, m));
        r.register(m.path, delReply, req -> delReply(req, m));
        r.register(m.path, del, req -> del(req, m));
        r.register(m.path, detail, req -> detail(req, m));
        r.register(m.path, clear, req -> clear(req, m));
    }

    // ---- lists ----

    /**
     * {tokenKey, userId, loginName, pageSize, loadCount, firstRecordId, isLoadNewData,
     * getListViewCount, getMethod "send"|"receive"}. getListViewCount (sent once after an add) asks
     * for that many rows from the top.
     */
    static String list(Request req, Module m) throws Exception {
        User u = req.requireUser();
        boolean send = req.str("getMethod").equals("send");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject row : req.state.table(m.table)) {
            if (row.optString(send ? "authorId" : "toUserId").equals(u.id)) {
                mine.add(row);
            }
        }
        mine = Paging.newestFirst(mine);
        int count = req.num("getListViewCount", 0);
        List<JSONObject> page = count > 0 && !req.flag("isLoadNewData")
                ? Paging.slice(mine, 0, count)
                : Paging.page(mine, req, r -> r.optString("id"));
        if (page.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray children = new JSONArray();
        for (JSONObject row : page) {
            children.put(listRow(req.state, m, row));
        }
        return new JSONObject().put("children", children).toString();
    }

    private static JSONObject listRow(State s, Module m, JSONObject row) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", row.optString("id"));
        o.put("title", row.optString("title"));
        o.put("content", row.optString("content"));
        o.put("userID", row.optString("authorId"));
        o.put("userName", name(s, row.optString("authorId")));
        o.put("addDate", row.optString("addDate"));
        o.put("addConDate", convertDate(row.optString("addDate")));
        o.put("addUser", row.optString("toUserId"));
        o.put("addUserName", name(s, row.optString("toUserId")));
        o.put("headImgUrl", "");
        JSONArray comments = new JSONArray();
        for (JSONObject c : repliesOf(s, m, row.optString("id"))) {
            JSONObject co = new JSONObject();
            co.put("cId", c.optString("id"));
            co.put("cContent", c.optString("content"));
            co.put("cAddUserId", c.optString("authorId"));
            co.put("cAddUser", name(s, c.optString("authorId")));
            co.put("cReceiverName", name(s, c.optString("toUserId")));
            co.put("c_ConvertDate", convertDate(c.optString("addDate")));
            comments.put(co);
        }
        o.put("cCommentData", comments);
        return o;
    }

    /** Replies of an item, oldest first. */
    private static List<JSONObject> repliesOf(State s, Module m, String msgId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : s.table(m.replies)) {
            if (c.optString("msgId").equals(msgId)) {
                l.add(c);
            }
        }
        l.sort((a, b) -> Long.compare(Times.millis(a.optString("addDate")), Times.millis(b.optString("addDate"))));
        return l;
    }

    // ---- add, reply, delete ----

    /** {tokenKey, title, content, userID, userName, receiverID, receiverName, ip}. */
    static String add(Request req, Module m) throws Exception {
        User u = req.requireUser();
        String content = req.str("content").trim();
        User to = req.state.user(req.str("receiverID"));
        if (content.isEmpty() || to == null || to.id.equals(u.id)) {
            return "false";
        }
        String title = req.str("title").trim();
        if (title.isEmpty()) {
            title = content.length() > 10 ? content.substring(0, 10) : content;
        }
        JSONObject row = new JSONObject();
        row.put("id", req.state.nextId(m.table));
        row.put("title", title);
        row.put("content", content);
        row.put("addDate", Times.now());
        row.put("authorId", u.id);
        row.put("toUserId", to.id);
        row.put("ip", req.str("ip"));
        row.put("unread", "1");
        req.state.table(m.table).add(row);
        return "success";
    }

    /**
     * Lists: {tokenKey, id, title, respondContent, userID, receiverId, ip}; the detail: {id, title,
     * respondContent, receiverID, receiverName, addUserId, ip}. The reply goes from the caller to the
     * other party of the item.
     */
    static String reply(Request req, Module m) throws Exception {
        User u = req.requireUser();
        JSONObject item = req.state.row(m.table, req.str("id"));
        String content = req.str("respondContent").trim();
        if (item == null || content.isEmpty()) {
            return "false";
        }
        String other = otherParty(item, u);
        JSONObject row = new JSONObject();
        row.put("id", req.state.nextId(m.replies));
        row.put("msgId", item.optString("id"));
        row.put("authorId", u.id);
        row.put("toUserId", other);
        row.put("content", content);
        row.put("addDate", Times.now());
        req.state.table(m.replies).add(row);
        return "success";
    }

    /** {tokenKey, mId (the reply), userId}: either side of the item may delete a reply. */
    static String delReply(Request req, Module m) throws Exception {
        User u = req.requireUser();
        JSONObject reply = req.state.row(m.replies, req.str("mId"));
        if (reply == null) {
            return "false";
        }
        JSONObject item = req.state.row(m.table, reply.optString("msgId"));
        if (item != null) {
            otherParty(item, u);
        } else if (!reply.optString("authorId").equals(u.id) && !reply.optString("toUserId").equals(u.id)) {
            return "NO_RIGHT";
        }
        req.state.table(m.replies).remove(reply);
        return "success";
    }

    /** {tokenKey, userId, loginName, operation "del", delId}: the author deletes his item and its replies. */
    static String del(Request req, Module m) throws Exception {
        User u = req.requireUser();
        JSONObject item = req.state.row(m.table, req.str("delId"));
        if (item == null) {
            return "false";
        }
        if (!item.optString("authorId").equals(u.id)) {
            return "NO_RIGHT";
        }
        req.state.table(m.table).remove(item);
        req.state.table(m.replies).removeIf(c -> c.optString("msgId").equals(item.optString("id")));
        return "success";
    }

    /** The author or receiver of an item gets the other one; anyone else is refused. */
    private static String otherParty(JSONObject item, User u) {
        if (item.optString("authorId").equals(u.id)) {
            return item.optString("toUserId");
        }
        if (item.optString("toUserId").equals(u.id)) {
            return item.optString("authorId");
        }
        throw new Reject("NO_RIGHT");
    }

    // ---- detail ----

    /** {tokenKey, userId, mId} (questions also loginName): the item, then its replies. */
    static String detail(Request req, Module m) throws Exception {
        User u = req.requireUser();
        JSONObject item = req.state.row(m.table, req.str("mId"));
        if (item == null) {
            return "NONE_DATA";
        }
        State s = req.state;
        String other = otherParty(item, u);
        String author = item.optString("authorId");
        JSONArray children = new JSONArray();
        children.put(detailRow(item.optString("id"), item, item.optString("content"), author, name(s, author),
                author, item.optString("addDate"), item.optString("ip"), "", "0"));
        for (JSONObject c : repliesOf(s, m, item.optString("id"))) {
            children.put(detailRow(c.optString("id"), item, c.optString("content"), other, name(s, other),
                    c.optString("authorId"), c.optString("addDate"), "", c.optString("id"), item.optString("id")));
        }
        return new JSONObject().put("children", children).toString();
    }

    private static JSONObject detailRow(String id, JSONObject item, String content, String userId, String userName,
            String addUser, String addDate, String ip, String replyId, String parentId) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("title", item.optString("title"));
        o.put("content", content);
        o.put("userID", userId);
        o.put("userName", userName);
        o.put("addDate", addDate);
        o.put("addUser", addUser);
        o.put("addUserName", userName);
        o.put("ip", ip);
        o.put("replyID", replyId);
        o.put("parentID", parentId);
        return o;
    }

    // ---- home unread state ----

    /** {tokenKey, userId, userName, loginName}: the caller's received items count as read. */
    static String clear(Request req, Module m) throws Exception {
        User u = req.requireUser();
        for (JSONObject row : req.state.table(m.table)) {
            if (row.optString("toUserId").equals(u.id)) {
                row.put("unread", "0");
            }
        }
        return "success";
    }

    // ---- receivers ----

    /**
     * {tokenKey, userId, pageSize, loadCount, firstRecordId, isLoadNewData, getListViewCount,
     * keyWords, selectedTypeId ("" or "0" = all roles), isSearch}. Who a user may write to: a student
     * or parent the teachers of his (children's) classes and the school's managers; a teacher the
     * school's managers and teachers and the students and parents of his classes; a manager everyone
     * of his school.
     */
    static String receivers(Request req) throws Exception {
        User u = req.requireUser();
        State s = req.state;
        List<User> all = receiversOf(s, u);
        if (all.isEmpty()) {
            return "NONE_DATA";
        }
        String type = req.str("selectedTypeId").trim();
        String key = req.flag("isSearch") ? req.str("keyWords").trim() : "";
        List<User> chosen = new ArrayList<>();
        for (User r : all) {
            if ((type.isEmpty() || type.equals("0") || r.is(type)) && r.name.contains(key)) {
                chosen.add(r);
            }
        }
        List<User> page = Paging.page(chosen, req, r -> r.id);
        if (page.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray children = new JSONArray();
        for (User r : page) {
            children.put(new JSONObject().put("id", r.id).put("name", r.name));
        }
        JSONArray roles = new JSONArray();
        for (String[] role : ROLES) {
            for (User r : all) {
                if (r.is(role[0])) {
                    roles.put(new JSONObject().put("id", role[0]).put("name", role[1]));
                    break;
                }
            }
        }
        return new JSONObject().put("children", children).put("roles", roles).toString();
    }

    private static List<User> receiversOf(State s, User u) {
        Set<User> set = new LinkedHashSet<>();
        boolean manager = u.is("1") || u.is("5");
        List<String> classes = s.classIdsOf(u);
        for (User r : s.users) {
            if (r == u || !r.schoolId.equals(u.schoolId) || r.is("6")) {
                continue;
            }
            boolean rManager = r.is("1") || r.is("5");
            if (manager || rManager) {
                set.add(r);
            } else if (r.is("2")) {
                // teachers: to a teacher all colleagues, to others the teachers of their classes
                if (u.is("2") || !java.util.Collections.disjoint(s.classIdsOf(r), classes)) {
                    set.add(r);
                }
            } else if (u.is("2") && (r.is("3") || r.is("4"))) {
                if (!java.util.Collections.disjoint(s.classIdsOf(r), classes)) {
                    set.add(r);
                }
            }
        }
        return new ArrayList<>(set);
    }

    // ---- helpers ----

    private static String name(State s, String userId) {
        User u = s.user(userId);
        return u == null ? "" : u.name;
    }

    /** A date as the lists show it beside an item or reply: 刚刚, N分钟前, N小时前, else "yyyy-MM-dd HH:mm". */
    private static String convertDate(String date) {
        long ago = System.currentTimeMillis() - Times.millis(date);
        if (ago < 60_000L) {
            return "刚刚";
        }
        if (ago < 3_600_000L) {
            return (ago / 60_000L) + "分钟前";
        }
        if (ago < 86_400_000L) {
            return (ago / 3_600_000L) + "小时前";
        }
        return date.length() >= 16 ? date.substring(0, 16) : date;
    }
}
