package stubserver.handlers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Paging;
import stubserver.Registry;
import stubserver.Request;
import stubserver.State;
import stubserver.StubServer;
import stubserver.Times;
import stubserver.User;

/**
 * Main frame: the all-functions hall (AllFunctionActivity), pay status, packages, signed Alipay
 * orders and the order list (ui/onlinepay), the app-version check and APK download
 * (MainCheckAppUpdate, UpdateAppService), and the WeChat unified order of the pay demo
 * (wxpay.HttpClient). Tables: payorders, paysetmeals, payproducts, appversions, wxorders.
 * Billing stays unpaid: no call here marks anybody paid (only StubServer.setPaid does).
 */
public final class FrameHandlers {

    private FrameHandlers() {
    }

    private static final String CHECK = "/ESEduMobileURL/SysSetting/Check.ashx";
    public static final String APK_PATH = "/ESEduMobileURL/APK/EsEdu.apk";
    /** The keys ConfigPayActivity sends with GetSignOrder and saveUserOrder. */
    private static final String VALIDATE_KEY = "VALIDATE_KEY_PLACEHOLDER";
    private static final String ENCODE_KEY = "ENCODE_KEY_PLACEHOLDER";
    private static final String NOTIFY_VALIDATE_KEY = "123456";
    /** wxpay.WxPayHelper's API key placeholder, with which the demo signs its unified order. */
    private static final String WX_API_KEY = "YOUR_API_KEY";

    public static void register(Registry r) {
        r.register("/ESEduMobileURL/SysSetting/AppInfo.ashx", "getNewSysFunction", FrameHandlers::allFunctions);
        r.register(CHECK, "getPayStatusInfo", FrameHandlers::payStatus);
        r.register(CHECK, "getPaySetMeal", FrameHandlers::setMeal);
        r.register(CHECK, "GetSignOrder", FrameHandlers::signOrder);
        r.register("/MobileURL/NotifyClient.ashx", "saveUserOrder", FrameHandlers::saveUserOrder);
        r.register("/ESEduMobileURL/SysSetting/Validate.ashx", "getOrderList", FrameHandlers::orderList);
        r.register("/ESEduMobileURL/SysSetting/CheckVersion.ashx", "checkVersion", FrameHandlers::checkVersion);
        r.registerRaw(APK_PATH, FrameHandlers::apk);
        r.register("/pay/unifiedorder", (String) null, FrameHandlers::wxUnifiedOrder);
    }

    // ---- all-functions hall ----

    /** {tokenKey, userId, pageIndex 999} -> every function of the user's five pages, once per tag. */
    static String allFunctions(Request req) throws Exception {
        User u = req.requireUser();
        if (req.state.school(u) == null) {
            return "NO_CORRESPONDING_SCHOOL";
        }
        Set<String> tags = new LinkedHashSet<>();
        JSONArray items = new JSONArray();
        for (int page = 1; page <= 5; page++) {
            for (JSONObject f : ShellHandlers.functionsFor(req.state, u, page)) {
                if (!tags.add(f.optString("tags"))) {
                    continue;
                }
                JSONObject o = new JSONObject();
                o.put("ID", f.optString("id"));
                o.put("Name", f.optString("name"));
                o.put("Tags", f.optString("tags"));
                o.put("Type", String.valueOf(page));
                o.put("ImgUrl", f.optString("imgUrl"));
                o.put("Position", String.valueOf(items.length() + 1));
                o.put("GuestShow", f.optBoolean("guestShow") ? "true" : "false");
                items.put(o);
            }
        }
        return new JSONObject().put("children", items).put("isGuest", ShellHandlers.isGuest(u) ? "true" : "false")
                .toString();
    }

    // ---- pay status ----

    private static boolean payer(User u) {
        return u.userType.equals("3") || u.userType.equals("4");
    }

    /** The user's orders, newest first. */
    private static List<JSONObject> ordersOf(State s, User u) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : s.table("payorders")) {
            if (o.optString("userId").equals(u.id)) {
                l.add(o);
            }
        }
        return Paging.newestFirst(l);
    }

    private static boolean succeeded(JSONObject order) {
        String st = order.optString("tradeStatus");
        return st.equals("TRADE_SUCCESS") || st.equals("TRADE_FINISHED");
    }

    /**
     * {tokenKey, userId} -> {"Children":{checkServerIP, checkStatus, isOpenPay, payStatus,
     * startDate, endDate}, "UserType"}. Dates: those of the user's last paid order.
     */
    static String payStatus(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        User student = req.student(u);
        JSONObject pay = ShellHandlers.payInfo(s, u, student);
        String start = "";
        String end = "";
        for (JSONObject o : ordersOf(s, u)) {
            if (succeeded(o)) {
                start = o.optString("newStartDate");
                end = o.optString("newEndDate");
                break;
            }
        }
        if (payer(u) && s.isPaid(u, student)) {
            end = pay.optString("expiringDate");
        }
        JSONObject c = new JSONObject();
        c.put("checkServerIP", req.baseUrl());
        c.put("checkStatus", "true");
        c.put("isOpenPay", pay.optString("isOpenPay"));
        c.put("payStatus", pay.optString("payStatus"));
        c.put("startDate", start);
        c.put("endDate", end);
        return new JSONObject().put("Children", c).put("UserType", u.userType).toString();
    }

    /** {tokenKey, userId, loginName, productUrl, subAction} -> {"setMeal":[...], "product":[...]} or "false". */
    static String setMeal(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        if (!payer(u) || s.table("paysetmeals").isEmpty()) {
            return "false";
        }
        JSONArray meals = new JSONArray();
        for (JSONObject m : s.table("paysetmeals")) {
            meals.put(new JSONObject().put("ID", m.optString("id")).put("Name", m.optString("name"))
                    .put("UnitName", m.optString("unitName")).put("Type", m.optString("type"))
                    .put("TypeName", m.optString("typeName")).put("Price", m.optString("price"))
                    .put("AddDate", m.optString("addDate")));
        }
        JSONArray products = new JSONArray();
        for (JSONObject p : s.table("payproducts")) {
            products.put(new JSONObject().put("ID", p.optString("id")).put("Name", p.optString("name"))
                    .put("Descript", p.optString("descript")).put("TypeId", p.optString("typeId"))
                    .put("AddDate", p.optString("addDate")));
        }
        return new JSONObject().put("setMeal", meals).put("product", products).toString();
    }

    private static JSONObject mealOfType(State s, String type) {
        for (JSONObject m : s.table("paysetmeals")) {
            if (m.optString("type").equals(type)) {
                return m;
            }
        }
        return null;
    }

    /**
     * {tokenKey, userId, validateKey, encodeKey, typeID, typeName} -> an Alipay order string
     * (k="v"&...) for that package and user, with out_trade_no, notify_url (this server) and
     * sign; the order is stored as WAIT_BUYER_PAY. "false" for wrong keys or package,
     * "userInfoNotFull" for a user with no class.
     */
    static String signOrder(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        if (!req.str("validateKey").equals(VALIDATE_KEY) || !req.str("encodeKey").equals(ENCODE_KEY)) {
            return "false";
        }
        JSONObject meal = mealOfType(s, req.str("typeID"));
        if (meal == null || !meal.optString("typeName").equals(req.str("typeName")) || !payer(u)) {
            return "false";
        }
        if (s.mainClassId(u).isEmpty()) {
            return "userInfoNotFull";
        }
        JSONObject product = s.table("payproducts").isEmpty() ? new JSONObject() : s.table("payproducts").get(0);
        String orderId = "ES" + Times.now().replaceAll("\\D", "") + s.nextId("payorders");
        JSONObject order = new JSONObject();
        order.put("id", s.nextId("payorders"));
        order.put("orderId", orderId);
        order.put("userId", u.id);
        order.put("tradeNo", "");
        order.put("productId", product.optString("id"));
        order.put("productName", meal.optString("name"));
        order.put("productDescript", product.optString("descript"));
        order.put("totalPrice", meal.optString("price"));
        order.put("typeId", meal.optString("type"));
        order.put("siteCode", "alipay");
        order.put("addDate", Times.now());
        order.put("tradeStatus", "WAIT_BUYER_PAY");
        order.put("newStartDate", "");
        order.put("newEndDate", "");
        s.table("payorders").add(order);

        Map<String, String> p = new LinkedHashMap<>();
        p.put("partner", "2088000000000000");
        p.put("seller_id", "pay@school.example");
        p.put("out_trade_no", orderId);
        p.put("subject", product.optString("name", meal.optString("name")));
        p.put("body", meal.optString("name") + " " + u.loginName);
        p.put("total_fee", meal.optString("price"));
        p.put("notify_url", req.baseUrl() + "/MobileURL/es_alipay_notify.aspx");
        p.put("service", "mobile.securitypay.pay");
        p.put("payment_type", "1");
        p.put("_input_charset", "utf-8");
        p.put("it_b_pay", "30m");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append("=\"").append(e.getValue()).append('"');
        }
        String content = sb.toString();
        String sign = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest((content + ENCODE_KEY).getBytes(StandardCharsets.UTF_8)));
        return content + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
    }

    /**
     * {tokenKey, userId, orderId, serverIP, totalFee, setMealId, setMealName, mStudentId,
     * validateKey} after the payer's app says paid: notes the client's report on the user's order
     * ("success"). The order's state and the user's pay state change only when the payment
     * platform notifies this server, which no stand-in does.
     */
    static String saveUserOrder(Request req) throws Exception {
        User u = req.requireUser();
        if (!req.str("validateKey").equals(NOTIFY_VALIDATE_KEY)) {
            return "false";
        }
        for (JSONObject o : req.state.table("payorders")) {
            if (o.optString("orderId").equals(req.str("orderId")) && o.optString("userId").equals(u.id)
                    && o.optString("totalPrice").equals(req.str("totalFee"))) {
                o.put("clientReportDate", Times.now());
                return "success";
            }
        }
        return "false";
    }

    /**
     * Validate.ashx {tokenKey, userID, firstRecordId, isLoadNew, pageSize, loadCount} ->
     * {"OrderInfo":[...], "UserInfo":{userId, loginName, name}}, the user's orders newest first.
     */
    static String orderList(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        if (s.school(u) == null) {
            return "userInfoNotFull";
        }
        JSONArray a = new JSONArray();
        for (JSONObject o : Paging.page(ordersOf(s, u), req, r -> r.optString("orderId"))) {
            JSONObject j = new JSONObject();
            j.put("OrderID", o.optString("orderId"));
            j.put("TradeNo", o.optString("tradeNo"));
            j.put("ProductID", o.optString("productId"));
            j.put("ProductName", o.optString("productName"));
            j.put("ProductDescript", o.optString("productDescript"));
            j.put("OrderTotalPrice", o.optString("totalPrice"));
            j.put("OrderTypeId", o.optString("typeId"));
            j.put("SiteCode", o.optString("siteCode"));
            j.put("GmtCreateDate", o.optString("addDate"));
            j.put("TradeStatus", o.optString("tradeStatus"));
            j.put("NewStartDate", o.optString("newStartDate"));
            j.put("NewEndDate", o.optString("newEndDate"));
            a.put(j);
        }
        JSONObject user = new JSONObject().put("userId", u.id).put("loginName", u.loginName).put("name", u.name);
        return new JSONObject().put("OrderInfo", a).put("UserInfo", user).toString();
    }

    // ---- app version ----

    /** The newest row of table appversions (by addDate), or null. */
    public static JSONObject latestVersion(State s) {
        List<JSONObject> l = Paging.newestFirst(s.table("appversions"));
        return l.isEmpty() ? null : l.get(0);
    }

    /** "1.10" > "1.9": dotted numbers compared part by part. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * {tokenKey, versionName} -> {"children":[{versionCode, apkUrl, flag}]}: the newest version;
     * flag "true" when it is newer than the one the app runs.
     */
    static String checkVersion(Request req) throws Exception {
        JSONObject v = latestVersion(req.state);
        JSONArray a = new JSONArray();
        if (v != null) {
            boolean newer = compareVersions(v.optString("versionCode"), req.str("versionName")) > 0;
            a.put(new JSONObject().put("versionCode", v.optString("versionCode"))
                    .put("apkUrl", req.baseUrl() + APK_PATH).put("flag", newer ? "true" : "false"));
        }
        return new JSONObject().put("children", a).toString();
    }

    /** The APK bytes of a version: a fixed header, then bytes derived from its versionCode and size. */
    public static byte[] apkBytes(JSONObject version) {
        int size = Math.max(16, version.optInt("size", 65536));
        byte[] b = new byte[size];
        byte[] head = ("PK\u0003\u0004EsEdu-" + version.optString("versionCode")).getBytes(StandardCharsets.ISO_8859_1);
        int seed = version.optString("versionCode").hashCode();
        for (int i = 0; i < size; i++) {
            b[i] = i < head.length ? head[i] : (byte) (seed * 31 + i * 7);
        }
        return b;
    }

    /** The newest version's APK bytes (for tests), or null. */
    public static byte[] latestApk() {
        JSONObject v = latestVersion(StubServer.state());
        return v == null ? null : apkBytes(v);
    }

    /** For tests: adds a row given as JSON text to a table of the live data. */
    public static void addRow(String table, String json) {
        StubServer.withState(s -> {
            try {
                s.table(table).add(new JSONObject(json));
            } catch (Exception e) {
                throw new IllegalArgumentException(json, e);
            }
        });
    }

    /** GET the newest version's APK, with its length (UpdateAppService shows progress from it). */
    static void apk(Request req, HttpExchange ex) throws Exception {
        JSONObject v = latestVersion(req.state);
        if (v == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] b = apkBytes(v);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
        ex.close();
    }

    // ---- WeChat unified order (pay demo) ----

    private static Map<String, String> xmlFields(String xml) {
        Map<String, String> m = new LinkedHashMap<>();
        Matcher mt = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(xml == null ? "" : xml);
        while (mt.find()) {
            m.put(mt.group(1), mt.group(2));
        }
        return m;
    }

    private static String md5Upper(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString().toUpperCase(Locale.ROOT);
    }

    /** WeChat's MD5 sign of every field but sign, in name order, with the API key. */
    static String wxSign(Map<String, String> fields) throws Exception {
        StringBuilder sb = new StringBuilder();
        fields.keySet().stream().filter(k -> !k.equals("sign")).sorted()
                .forEach(k -> sb.append(k).append('=').append(fields.get(k)).append('&'));
        return md5Upper(sb.append("key=").append(WX_API_KEY).toString());
    }

    /**
     * XML unified order -> XML answer: return_code FAIL for a wrong sign or a repeated
     * out_trade_no, else SUCCESS with a prepay_id; the order is stored unpaid (NOTPAY).
     */
    static String wxUnifiedOrder(Request req) throws Exception {
        Map<String, String> f = xmlFields(req.body);
        String fail = null;
        if (!f.containsKey("sign") || !wxSign(f).equals(f.get("sign"))) {
            fail = "签名错误";
        } else if (f.getOrDefault("out_trade_no", "").isEmpty() || f.getOrDefault("total_fee", "").isEmpty()) {
            fail = "缺少参数";
        } else {
            for (JSONObject o : req.state.table("wxorders")) {
                if (o.optString("outTradeNo").equals(f.get("out_trade_no"))) {
                    fail = "商户订单号重复";
                }
            }
        }
        if (fail != null) {
            return "<xml><return_code>FAIL</return_code><return_msg>" + fail + "</return_msg></xml>";
        }
        String prepayId = "wx" + Times.now().replaceAll("\\D", "") + req.state.nextId("wxorders");
        req.state.table("wxorders").add(new JSONObject().put("id", req.state.nextId("wxorders"))
                .put("outTradeNo", f.get("out_trade_no")).put("prepayId", prepayId)
                .put("totalFee", f.get("total_fee")).put("body", f.getOrDefault("body", ""))
                .put("tradeState", "NOTPAY").put("addDate", Times.now()));
        String nonce = md5Upper(prepayId).substring(0, 16);
        Map<String, String> r = new LinkedHashMap<>();
        r.put("return_code", "SUCCESS");
        r.put("return_msg", "OK");
        r.put("appid", f.getOrDefault("appid", ""));
        r.put("mch_id", f.getOrDefault("mch_id", ""));
        r.put("nonce_str", nonce);
        r.put("result_code", "SUCCESS");
        r.put("prepay_id", prepayId);
        r.put("trade_type", f.getOrDefault("trade_type", "APP"));
        r.put("sign", wxSign(r));
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : r.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }
}
