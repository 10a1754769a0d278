package hwparser;

import java.util.List;

import parser.JsonParser;

/**
 * One student's questions of a task (exam/Dstudent), read as parser.JsonParser.parseQuestions.
 */
public class HwJsonParser {

    public static List parseQuestionList(String json, boolean normalize) {
        return JsonParser.parseQuestions(json, normalize);
    }
}
