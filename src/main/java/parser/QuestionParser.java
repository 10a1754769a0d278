package parser;

import android.text.TextUtils;

import com.es.es_edu.entity.CareerPlanEntity;
import com.es.es_edu.entity.CareerPlanQuestionEntity;

import java.util.List;

/**
 * Career-plan test replies of /ESEduMobileURL/MyZone/CareerPlan.ashx ({"children": [..]}, keys
 * = the entity property names).
 */
public class QuestionParser {

    /** getMyTestResList: [{id, titleId, titleName, explan, addDate, code}]. */
    public static List<CareerPlanEntity> parseCareerPlanList(String json) {
        return JsonBeans.list(JsonBeans.array(json, "children"), obj -> new CareerPlanEntity(
                obj.getString("id"), obj.getString("titleId"), obj.getString("titleName"),
                obj.optString("explan"), obj.optString("addDate"), obj.optString("code")));
    }

    /**
     * getTestQuestionList: [{id, name, optionA, optionB, optionATag, optionBTag, questionTypeID,
     * questionIndex, tag, titleId}]; a question of another test than titleId is left out.
     */
    public static List<CareerPlanQuestionEntity> parseQuestions(String json, String titleId) {
        return JsonBeans.list(JsonBeans.array(json, "children"), obj -> {
            String owner = obj.optString("titleId");
            if (!TextUtils.isEmpty(owner) && !TextUtils.isEmpty(titleId) && !owner.equals(titleId)) {
                return null;
            }
            return new CareerPlanQuestionEntity(obj.getString("id"), obj.getString("name"),
                    obj.optString("optionA"), obj.optString("optionB"), obj.optString("optionATag"),
                    obj.optString("optionBTag"), obj.optString("questionTypeID"),
                    obj.optString("questionIndex"), obj.optString("tag"));
        });
    }

    public static List<CareerPlanQuestionEntity> parse(String json, String titleId) {
        return parseQuestions(json, titleId);
    }
}
