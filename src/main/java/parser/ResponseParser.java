package parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import bean.ResultStatus;
import entity.ServerEntry;

/**
 * Reads the status of a score-analysis reply and the server list of the unify login (action 7).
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
        List<ServerEntry> list = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).optJSONArray("ServerList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    ServerEntry entry = new ServerEntry();
                    entry.setUrl(array.getJSONObject(i).getString("ServiceUrl"));
                    list.add(entry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static String parseSiteName(String json) {
        try {
            return new JSONObject(json).optString("SiteName");
        } catch (Exception e) {
            return "";
        }
    }
}
