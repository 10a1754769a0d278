package data;

import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.entity.mark.PaperEntity;
import com.es.es_edu.entity.mark.PaperQuestionEntity;
import com.es.es_edu.entity.mark.PaperTaskEntity;
import com.es.es_edu.entity.mark.PositionEntity;
import com.es.es_edu.entity.mark.ReMarkPaperEntity;
import com.es.es_edu.entity.mark.SubMarkQuestionEntity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import parser.JsonBeans;

/**
 * Reads the replies of the marking server (/phoneinterface/&lt;name&gt;.edu): an object
 * {"code": "true" | "false", "msg": text, "data": ..}, and the marking-system entry of the
 * school server's GetIP (getYjxtIP): {"userId", "password", "serverIp", "isReadPaper"}.
 * Object keys are the entities' property names (see JsonBeans).
 */
public class PaperDataStore {

    private static JSONObject reply(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The call succeeded: "code" is "true". */
    public static boolean isSuccess(String json) {
        return "true".equals(reply(json).optString("code"));
    }

    public static boolean isValid(String json) {
        return isSuccess(json);
    }

    /** The server's message ("msg"). */
    public static String getMessage(String json) {
        return reply(json).optString("msg");
    }

    public static String getErrorMessage(String json) {
        return getMessage(json);
    }

    /** markingStatistic: "data" is the number of papers this user has marked. */
    public static String getValue(String json) {
        return reply(json).optString("data");
    }

    public static String getStatisticCount(String json) {
        return getValue(json);
    }

    /** doPhoneLogin: code ("true" = logged in) and msg as a one-element list. */
    public static List parseMsgList(String json) {
        JSONObject obj = reply(json);
        List<MarkMsgEntity> list = new ArrayList<>();
        list.add(new MarkMsgEntity(obj.optString("status"), obj.optString("code"),
                obj.optString("msg")));
        return list;
    }

    public static String getUserId(String json) {
        return reply(json).optString("userId");
    }

    public static String getPassword(String json) {
        return reply(json).optString("password");
    }

    /** The marking server's address, e.g. "http://127.0.0.1:8090". */
    public static String getServerIp(String json) {
        return reply(json).optString("serverIp");
    }

    /** "true" when the user reads papers on line (web page) instead of marking here. */
    public static String getReadFlag(String json) {
        return reply(json).optString("isReadPaper");
    }

    /** doLoadPermission: data [{pid, name, banner, list: [{pid, type, name, url, banner, tm}]}]. */
    public static List parsePapers(String json) {
        return JsonBeans.list(JsonBeans.array(json, "data"), obj -> new PaperEntity(
                obj.optString("pid"), obj.optString("name"), obj.optString("banner"),
                JsonBeans.list(obj.optJSONArray("list"), task -> new PaperTaskEntity(
                        task.optString("pid"), task.optString("type"), task.optString("name"),
                        task.optString("url"), task.optString("banner"), task.optString("tm")))));
    }

    /** pickThePaper: data {sid, rtype, tinfo, paper (the answer-sheet image, Base64)}; null without data. */
    public static PaperEntity parsePaper(String json) {
        JSONObject data = reply(json).optJSONObject("data");
        if (data == null) {
            return null;
        }
        return new PaperEntity(data.optString("sid"), data.optString("rtype"),
                data.optString("tinfo"), data.optString("paper"));
    }

    /**
     * initMarking: data {turn, pernname, allowpicmarking, minmark, maxmark, minterval, maxtcount,
     * view, turnid, timeinterval, shortcuts, keyboardmarks, paperwidth, paperHeight, treedes,
     * isNormal, subQuestionList: [{subid, subname, minmark, maxmark, minterval, mintcount,
     * maxtcount, ul_x, ul_y, br_x, br_y, pre_posList: [{x, y}] (where a score given by button is shown)}]};
     * null without data.
     */
    public static PaperQuestionEntity parseQuestion(String json) {
        JSONObject data = reply(json).optJSONObject("data");
        if (data == null) {
            return null;
        }
        PaperQuestionEntity question = JsonBeans.fill(new PaperQuestionEntity(), data);
        question.setSubQuestionList(JsonBeans.list(data.optJSONArray("subQuestionList"),
                sub -> {
                    SubMarkQuestionEntity entity = JsonBeans.fill(
                            new SubMarkQuestionEntity(sub.optString("subid"), 0f), sub);
                    entity.setPre_posList(JsonBeans.list(sub.optJSONArray("pre_posList"),
                            pos -> new PositionEntity((float) pos.optDouble("x", 0),
                                    (float) pos.optDouble("y", 0))));
                    return entity;
                }));
        return question;
    }

    public static PaperQuestionEntity parsePaperQuestion(String json) {
        return parseQuestion(json);
    }

    /** pickBackMarkList_P: the papers marked before, data [{sid, score, maxScore, markTime, paperIndexName}]. */
    public static List<PaperEntity> parsePaperList(String json) {
        return JsonBeans.list(JsonBeans.array(json, "data"), obj -> new PaperEntity(
                obj.optString("sid"), obj.optString("score"), obj.optString("maxScore"),
                obj.optString("markTime"), obj.optString("paperIndexName")));
    }

    /**
     * pickupBackPaperA: data {sid, tinfo, rtype, totalScore, base64Img, tagsJsonArr (the marks, a
     * JSON array as text), qtScoreList: [{subid, currentscore}]}; null without data.
     */
    public static ReMarkPaperEntity parseReMarkPaper(String json) {
        JSONObject data = reply(json).optJSONObject("data");
        if (data == null) {
            return null;
        }
        List<SubMarkQuestionEntity> scores = JsonBeans.list(data.optJSONArray("qtScoreList"),
                sub -> new SubMarkQuestionEntity(sub.optString("subid"),
                        (float) sub.optDouble("currentscore", 0)));
        String tags = data.optString("tagsJsonArr", "[]");
        return new ReMarkPaperEntity(data.optString("sid"), data.optString("tinfo"),
                data.optString("rtype"), data.optString("totalScore"), scores,
                tags.isEmpty() ? "[]" : tags, new ArrayList<>(), data.optString("base64Img"),
                false);
    }

    /** submitBackMarkScore: the server's message about the stored scores. */
    public static String parseSubmitResult(String json) {
        return getMessage(json);
    }

    /**
     * submitMarkScore succeeded: the device keeps nothing per paper (the next paper is picked
     * from the server), so there is nothing to drop; the reply's message is returned.
     */
    public static String clear(String json) {
        return getMessage(json);
    }
}
