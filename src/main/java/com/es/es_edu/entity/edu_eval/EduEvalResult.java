/*
 * Holds one answer record as four strings: a question id paired with an answer id, a result and a
 * question type. The constructor fills all four, and each setter replaces one value with no
 * checking, so null or empty values pass through unchanged.
 */
package com.es.es_edu.entity.edu_eval;

public class EduEvalResult {
    private String qtID;
    private String answerID;
    private String result;
    private String qtType;
    public EduEvalResult(String qtID, String answerID, String result, String qtType) {
        this.qtID = qtID;
        this.answerID = answerID;
        this.result = result;
        this.qtType = qtType;
    }

    public String getQtID() {
        return qtID;
    }

    public void setQtID(String qtID) {
        this.qtID = qtID;
    }

    public String getAnswerID() {
        return answerID;
    }

    public void setAnswerID(String answerID) {
        this.answerID = answerID;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getQtType() {
        return qtType;
    }

    public void setQtType(String qtType) {
        this.qtType = qtType;
    }
}
