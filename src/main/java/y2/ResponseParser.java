package y2;

import com.es.es_edu.entity.SignUpEntity;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.service.ExamErrorService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import bean.ResultStatus;
import entity.ServerEntry;
import parser.JsonBeans;

/**
 * Reads reply status and simple lists: the status of a score-analysis reply, the server list of
 * the unify login (action 7), the error-exam detail (through ExamErrorService) and the on-line
 * sign-up replies of /ESEduMobileURL/Sign/SignUp.ashx ({"children": [..]}).
 */
public class ResponseParser {

    /** The reply's "status" as a one-element list; null when the reply is no JSON object. */
    public static List<ResultStatus> parseStatus(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            List<ResultStatus> list = new ArrayList<>();
            list.add(new ResultStatus(obj.optString("status")));
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /** Unify login 7: {"SiteName": .., "ServerList": [{"ServiceUrl": "host:port", "NodeName": ..}]}. */
    public static List<ServerEntry> parseServerEntries(String json) {
        return JsonBeans.list(JsonBeans.array(json, "ServerList"), obj -> {
            ServerEntry entry = new ServerEntry();
            entry.setUrl(obj.getString("ServiceUrl"));
            return entry;
        });
    }

    public static String parseSiteName(String json) {
        try {
            return new JSONObject(json).optString("SiteName");
        } catch (Exception e) {
            return "";
        }
    }

    /** Error exams: "ok" ("true" when the list follows). */
    public static String getStatus(String json) {
        try {
            return ExamErrorService.getStatus(json);
        } catch (Exception e) {
            return "";
        }
    }

    /** Error exams: the message in "json" when "ok" is not "true". */
    public static String getMessage(String json) {
        try {
            return ExamErrorService.getErrorMsg(json);
        } catch (Exception e) {
            return "";
        }
    }

    /** Error exams: the questions of "json" (ExamErrorService.getErrExamDetail keys). */
    public static List parseErrorExams(String json) {
        try {
            return ExamErrorService.getErrExamDetail(json);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

    /**
     * getSignUpList: {"children": [{id, title, content, accepter, count, isLimit ("true"/"false"),
     * startDate, endDate, status}]}.
     */
    public static List parseSignUpList(String json) {
        return JsonBeans.list(JsonBeans.array(json, "children"), item -> new SignUpEntity(
                item.getString("id"), item.getString("title"), item.optString("content"),
                item.optString("accepter"), item.optString("count"), item.optString("isLimit"),
                item.optString("startDate"), item.optString("endDate"), item.optString("status")));
    }

    /** getUserInfo: {"children": [{id, name, gradeName, className, schoolName ..}]}, keys = UserInfo_Entity property names. */
    public static List parseUserInfo(String json) {
        return JsonBeans.list(JsonBeans.array(json, "children"), item -> JsonBeans.fill(
                new UserInfo_Entity(item.optString("id"), item.optString("name"), false), item));
    }
}
