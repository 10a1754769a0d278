/*
 * Turns the exam-score reply into StudentExamEntity objects, each holding the StudentScoreEntity
 * list built by the inner JsonBeans.list call.
 */
package parser;

import com.es.es_edu.entity.StudentExamEntity;
import com.es.es_edu.entity.StudentScoreEntity;

import java.util.List;

/**
 * The student's exams with course scores (GetLimitScore): {"children": [{examId, examName,
 * fullMark, scores: [{courseName, score}]}]}.
 */
public class ExamParser {

    public static List parseExams(String json) {
        return JsonBeans.list(JsonBeans.array(json, "children"), obj -> {
            // A missing "scores" array gives an empty list. A score missing courseName or score is
            // skipped on its own, but a missing examId or examName drops the whole exam.
            List<StudentScoreEntity> scores = JsonBeans.list(obj.optJSONArray("scores"),
                    s -> new StudentScoreEntity(s.getString("courseName"), s.getString("score")));
            return new StudentExamEntity(obj.getString("examId"), obj.getString("examName"),
                    obj.optString("fullMark"), scores, false);
        });
    }
}
