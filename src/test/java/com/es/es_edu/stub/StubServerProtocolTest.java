/*
 * Talks to the test server without any screen. Requests are JSONObjects sent through
 * NetUtils.PostDataToServer under the Children key, and replies go to the app's own parsers. The
 * login helper returns the sessionKey it sent, and later calls pass that key as tokenKey. homeMsg
 * and tags wrap the home-message and app-function requests. Tests cover login replies and
 * failures, demo accounts, expiry of the token at logout, unread counts against the since-times
 * sent, a parent with two children, billing state changed through StubServer.setPaid, and the chat
 * cursor.
 */
package com.es.es_edu.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.es.es_edu.entity.AliPayEntity;
import com.es.es_edu.entity.HomeMsg_Entity;
import com.es.es_edu.service.AliPay_Service;
import com.es.es_edu.service.Home_Service;
import com.es.es_edu.testing.AppTest;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.session.SaveSession;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/**
 * The stub server answers the app's own request code (NetUtils.PostDataToServer) with replies the
 * app's own parsers read (Home_Service, AliPay_Service); the keys LoginActivity reads through
 * UserInfo_Service are checked one by one with getString, as that parser does.
 */
public class StubServerProtocolTest extends AppTest {

    /**
     * getString throws JSONException for a missing key, so a key absent from the reply fails the
     * test with that exception before assertNotNull runs.
     */
    private static final String[] USER_INFO_KEYS = {"id", "loginName", "name", "userType", "memo",
            "provinceCode", "cityCode", "countyCode", "areaCode", "schoolID", "gradeID", "classID",
            "telphone", "IDNumber", "studentNo", "isMoreStudent", "mStudentLogin"};
    /**
     * An early since-time, so counts taken against it include items of all later dates.
     */
    private static final String OLD = "2014-01-01 12:00:00";

    private String post(String path, String action, JSONObject children) {
        // Each request is one action name plus the children object sent under Children; the reply
        // body comes back as a plain string.
        return NetUtils.PostDataToServer(serverBase() + path, action, children, "Children");
    }

    /** Logs in the way LoginActivity does; returns the sessionKey sent (the later tokenKey). */
    private String login(String path, String user, String pw, JSONObject[] userInfo) throws Exception {
        String key = CreateLoginInfo.CreateKey();
        JSONObject c = new JSONObject();
        c.put("userName", user);
        c.put("passWord", pw);
        c.put("ipAddress", "10.0.2.15");
        c.put("fromDevice", "Android客户端");
        c.put("deviceName", "robolectric");
        c.put("sessionKey", key);
        String reply = post(path, "LoginAction", c);
        // Only the first userinfo entry is read; userInfo is a one-element holder and is filled
        // only when the caller passes one.
        JSONObject item = new JSONObject(reply).getJSONArray("userinfo").getJSONObject(0);
        if (userInfo != null) {
            userInfo[0] = item;
        }
        return key;
    }

    private JSONObject homeMsg(String token, String userId, String since, String mStudentId, String chatDate)
            throws Exception {
        JSONObject c = new JSONObject();
        c.put("tokenKey", token);
        c.put("userId", userId);
        // All nine since-times get the same value, so every category is counted from one moment.
        for (String k : new String[] {"schoolNoticeTime", "schoolNewsTime", "bulletinTime", "leaveMsgTime",
                "suggestTime", "homeworkTime", "questionTime", "classNoticeTime", "accessTime"}) {
            c.put(k, since);
        }
        // mStudentId is sent only when a parent picks a child; without it the reply covers the
        // user alone.
        if (mStudentId != null) {
            c.put("mStudentId", mStudentId);
        }
        // An empty newChatDate asks for chat messages from the start; a cursor from getChatTime
        // restricts them to newer ones.
        c.put("newChatDate", chatDate);
        String reply = post("/ESEduMobileURL/MainHome/MainHomeYnSdjjy_1.ashx", "getHomeMsg", c);
        return new JSONObject(reply);
    }

    private static String unread(JSONObject home, String fnId) throws Exception {
        // The reply goes through Home_Service.getHomeList; null means no entry has that function
        // id, which is different from a count of "0".
        for (HomeMsg_Entity e : Home_Service.getHomeList(home.toString())) {
            if (e.getId().equals(fnId)) {
                return e.getUnReadCount();
            }
        }
        return null;
    }

    private List<String> tags(String token, String userId, int page) throws Exception {
        JSONObject c = new JSONObject();
        c.put("tokenKey", token);
        c.put("userId", userId);
        c.put("pageIndex", page);
        JSONObject reply = new JSONObject(post("/ESEduMobileURL/SysSetting/AppInfo.ashx", "getAppFunction", c));
        List<String> l = new ArrayList<>();
        JSONArray a = reply.getJSONArray("children");
        for (int i = 0; i < a.length(); i++) {
            // Tags is read with getString, so any child lacking it throws.
            l.add(a.getJSONObject(i).getString("Tags"));
        }
        // isGuest is added as the last element so that one list comparison covers both the tags
        // and the guest flag.
        l.add("isGuest=" + reply.getString("isGuest"));
        return l;
    }

    @Test
    public void teacherLogin_repliesEveryKeyTheAppReads_andItsOwnAddress() throws Exception {
        JSONObject[] info = new JSONObject[1];
        String key = login("/MobileURL/UnifyLogin.ashx", "t001", "123456", info);
        for (String k : USER_INFO_KEYS) {
            assertNotNull(k, info[0].getString(k));
        }
        assertEquals("张伟", info[0].getString("name"));
        assertEquals("2", info[0].getString("userType"));
        assertEquals("701", info[0].getString("classID"));
        // The login reply must leave an ASP.NET session cookie in SaveSession.
        assertTrue(SaveSession.cookiestr.startsWith("ASP.NET_SessionId="));
        // The regex keeps only the sessionKey value from the JSON recorded for the last
        // LoginAction; for example, text containing "sessionKey":"abc" yields abc, which must
        // equal the key the helper generated.
        assertEquals(key, StubServer.lastCall("LoginAction").sent.replaceAll(".*\"sessionKey\":\"([^\"]*)\".*", "$1"));

        // A second login with a bare body and no device fields; its reply must also name the app's
        // default server address and port.
        JSONObject c = new JSONObject().put("userName", "t001").put("passWord", "123456").put("sessionKey", "k");
        JSONObject reply = new JSONObject(post("/MobileURL/UnifyLogin.ashx", "LoginAction", c));
        assertEquals(app.getString(R.string.default_ip), reply.getString("serverIP"));
        assertEquals(app.getString(R.string.default_port), reply.getString("serverPort"));
    }

    @Test
    public void serverIsOneForTheWholeJvm_outsideRobolectricSandboxes() {
        // StubServer is not loaded by a Robolectric sandbox class loader, so one instance serves
        // every test on a single port.
        assertFalse(StubServer.class.getClassLoader().getClass().getName().contains("Sandbox"));
        assertEquals(serverPort(), StubServer.port());
    }

    @Test
    public void meTab_avatarNotSet() throws Exception {
        String key = login("/MobileURL/UnifyLogin.ashx", "s2023001", "123456", null);
        // The reply is a bare string, not JSON.
        assertEquals("head_img_empty", post("/ESEduMobileURL/MyZone/UserInfo.ashx", "getServerPayInfo",
                new JSONObject().put("tokenKey", key).put("userId", "30001").put("loginName", "s2023001")));
    }

    @Test
    public void wrongPasswordOrUnknownAccount_NONE_DATA() throws Exception {
        // A wrong password and an unknown account both get plain NONE_DATA; the same object is
        // reused with userName and passWord overwritten.
        JSONObject c = new JSONObject().put("userName", "t001").put("passWord", "654321").put("sessionKey", "k");
        assertEquals("NONE_DATA", post("/MobileURL/UnifyLogin.ashx", "LoginAction", c));
        c.put("userName", "nobody").put("passWord", "123456");
        assertEquals("NONE_DATA", post("/MobileURL/UnifyLogin.ashx", "LoginAction", c));
    }

    @Test
    public void guestAndDemoAccounts_logInOnLoginAshx() throws Exception {
        JSONObject[] info = new JSONObject[1];
        // Each pair is a login name and its expected userType, and every account uses
        // DEMO_PASSWORD.
        String[][] accounts = {{"guest", "6"}, {"teacher1", "2"}, {"student1f", "4"}};
        for (String[] a : accounts) {
            String key = login("/ESEduMobileURL/Login.ashx", a[0], "DEMO_PASSWORD", info);
            assertEquals(a[1], info[0].getString("userType"));
            List<String> home = tags(key, info[0].getString("id"), 1);
            // The flag is true only for guest; for teacher1, for example, the last tag must read
            // isGuest=false.
            assertEquals("isGuest=" + a[0].equals("guest"), home.get(home.size() - 1));
        }
        // After the loop, info holds the last account, student1f.
        assertEquals("false", info[0].getString("isMoreStudent"));
    }

    @Test
    public void tokenKeyIsTheLoginSessionKey_untilLogout() throws Exception {
        JSONObject[] info = new JSONObject[1];
        // An unknown token is refused before any login happens.
        assertEquals("OVERDUE_KEY", post("/ESEduMobileURL/SysSetting/AppInfo.ashx", "getAppFunction",
                new JSONObject().put("tokenKey", "not-a-session").put("userId", "20001").put("pageIndex", 1)));
        String key = login("/MobileURL/UnifyLogin.ashx", "t001", "123456", info);
        // Page 1 lists eight function tags, and setting appears only on a later page.
        assertEquals(List.of("notice", "news", "bulletin", "myleavemsg", "mysuggest", "myhomework", "myquestion",
                "classnotice", "isGuest=false"), tags(key, "20001", 1));
        assertTrue(tags(key, "20001", 5).contains("setting"));

        // After LogoutAction the same key is refused again with OVERDUE_KEY.
        post("/ESEduMobileURL/Login.ashx", "LogoutAction", new JSONObject().put("tokenKey", key).put("userId", "20001"));
        assertEquals("OVERDUE_KEY", post("/ESEduMobileURL/SysSetting/AppInfo.ashx", "getAppFunction",
                new JSONObject().put("tokenKey", key).put("userId", "20001").put("pageIndex", 1)));
    }

    @Test
    public void homeMsg_countsItemsNewerThanTheTimesSent() throws Exception {
        String key = login("/MobileURL/UnifyLogin.ashx", "t001", "123456", null);
        JSONObject home = homeMsg(key, "20001", OLD, null, "");
        assertEquals("3", unread(home, "1"));          // 3 school notices
        assertEquals("1", unread(home, "4"));          // a parent's leave message to him
        assertEquals("1", unread(home, "8"));          // class notices of 701/702 not written by him
        List<HomeMsg_Entity> pages = Home_Service.getFcnStatus(home.toString());
        assertEquals("1", pages.get(0).getPageIndex());
        // A fncCount of 8 equals the number of tags that page 1 of getAppFunction lists for this
        // teacher.
        assertEquals("8", pages.get(0).getFncCount());
        // The billing status is parsed from the same home reply; this teacher needs no payment.
        List<AliPayEntity> pay = AliPay_Service.getPayStatus(home.toString());
        assertEquals("freeUse", pay.get(0).getPayStatus());

        JSONObject later = homeMsg(key, "20001", "2025-10-09 12:00:00", null, "");
        assertEquals("1", unread(later, "1"));         // only the 2025-10-10 notice is newer
        // A since-time after every notice gives "0", so the entry is still present with a zero
        // count.
        assertEquals("0", unread(homeMsg(key, "20001", "2030-01-01 00:00:00", null, ""), "1"));
    }

    @Test
    public void parentWithTwoChildren_listsBoth_andCountsForTheChosenOne() throws Exception {
        String key = login("/MobileURL/UnifyLogin.ashx", "p002", "123456", null);
        JSONObject c = new JSONObject().put("tokenKey", key).put("userId", "40002");
        JSONArray kids = new JSONObject(post("/ESEduMobileURL/SysSetting/ChooseUser.ashx", "getStudentList", c))
                .getJSONArray("children");
        assertEquals(2, kids.length());
        assertEquals("李明", kids.getJSONObject(0).getString("Name"));
        assertEquals("八年级(1)班", kids.getJSONObject(1).getString("ClassName"));
        // This request names the user with userID and returns a bare true.
        assertEquals("true", post("/ESEduMobileURL/MyClass/GetClassInfo.ashx", "hasMoreStudent",
                new JSONObject().put("tokenKey", key).put("userID", "40002").put("userType", "4")));

        // The chosen child changes the counts: 30001 is in class 701 and 30004 in class 801.
        assertEquals("2", unread(homeMsg(key, "40002", OLD, "30001", ""), "6"));   // homework of 701
        assertEquals("1", unread(homeMsg(key, "40002", OLD, "30004", ""), "6"));   // homework of 801
        assertEquals("2", unread(homeMsg(key, "40002", OLD, "30001", ""), "9"));   // 李明's attendance
    }

    @Test
    public void billing_unpaidUntilATestSetsPaid() throws Exception {
        String key = login("/MobileURL/UnifyLogin.ashx", "p001", "123456", null);
        AliPayEntity pay = AliPay_Service.getPayStatus(homeMsg(key, "40001", OLD, null, "").toString()).get(0);
        assertEquals("true", pay.getIsOpenPay());
        assertEquals("needToPay", pay.getPayStatus());

        // setPaid changes the account on the server, so the next homeMsg reports the account as
        // paid with that expiry date.
        StubServer.setPaid("p001", true, "2026-08-31");
        pay = AliPay_Service.getPayStatus(homeMsg(key, "40001", OLD, null, "").toString()).get(0);
        assertEquals("alreadyPaid", pay.getPayStatus());
        assertEquals("2026-08-31", pay.getExpiringDate());
    }

    @Test
    public void chatMessages_onlyThoseNewerThanNewChatDate() throws Exception {
        String key = login("/MobileURL/UnifyLogin.ashx", "p002", "123456", null);
        JSONObject first = homeMsg(key, "40002", OLD, null, "");
        List<HomeMsg_Entity> chats = Home_Service.getFriendMsgList(first.toString());
        assertEquals(1, chats.size());
        assertEquals("20001", chats.get(0).getFriendID());
        assertEquals("2", chats.get(0).getUnReadCount());
        // getChatTime returns the cursor of the first reply; sending it as newChatDate must return
        // no messages, since none are newer.
        String next = Home_Service.getChatTime(first.toString());
        assertEquals(0, Home_Service.getFriendMsgList(homeMsg(key, "40002", OLD, null, next).toString()).size());
    }
}
