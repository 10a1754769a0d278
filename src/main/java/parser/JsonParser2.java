package parser;

import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.entity.me.HealthEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies of the mental-health test service (ashx/getbaseinfo.ashx, ashx/submitdata.ashx): an
 * object {"status", "message", "data": [..]}, object keys = the entity property names.
 */
public class JsonParser2 {

    /** mhttemplate: the tests, data [{id, name, code, finish}]. */
    public static List parseTestList(String json) {
        return JsonBeans.list(JsonBeans.array(json, "data"), obj -> {
            Test_Entity test = option(obj);
            test.setFinish(obj.optBoolean("finish"));
            return test;
        });
    }

    private static Test_Entity option(JSONObject obj) throws Exception {
        return new Test_Entity(obj.getString("id"), obj.getString("name"), obj.optString("code"),
                false);
    }

    /**
     * mhttemplateinfo: the questions, data [{id, qtListId, qtIndex, qtName, qtType,
     * listOptions: [{id, name, code}]}].
     */
    public static List parseQuestionList(String json) {
        return JsonBeans.list(JsonBeans.array(json, "data"), obj -> {
            HealthEntity qt = JsonBeans.fill(new HealthEntity(), obj);
            qt.setListOptions(JsonBeans.list(obj.optJSONArray("listOptions"), JsonParser2::option));
            return qt;
        });
    }

    /**
     * fmhttemplateinfo: the scoring rules, data [{id, qtType, qtName, ruleIndex (question numbers,
     * comma-joined), listRule: ["&gt;10", ..]}].
     */
    public static List parseRuleList(String json) {
        return JsonBeans.list(JsonBeans.array(json, "data"), obj -> {
            HealthEntity rule = JsonBeans.fill(new HealthEntity(), obj);
            List<String> rules = new ArrayList<>();
            JSONArray array = obj.optJSONArray("listRule");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    rules.add(array.optString(i));
                }
            }
            rule.setListRule(rules);
            return rule;
        });
    }

    /** submitdata: the "message" shown to the user ("" when unreadable). */
    public static String parseMessage(String json) {
        try {
            return new JSONObject(json).optString("message");
        } catch (Exception e) {
            return "";
        }
    }
}
