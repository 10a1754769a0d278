/*
 * Describes one question as shown to a user: two string ids, the question text and type, an
 * integer position and a flag for whether it has been answered. Values are stored exactly as they
 * are passed to the constructor or setters, with no validation.
 */
package com.es.es_edu.entity.edu_eval;

public class EduQT {
    private String id;
    private String qtID;
    private String question;
    private String qtType;
    private int postionID;
    /**
     * Under JavaBeans naming, the accessors isAnswered and setAnswered expose this flag as a
     * property called answered, not isAnswered.
     */
    private boolean isAnswered;

    public EduQT(String id, String qtID, String question, String qtType, int postionID, boolean isAnswered) {
        this.id = id;
        this.qtID = qtID;
        this.question = question;
        this.qtType = qtType;
        this.postionID = postionID;
        this.isAnswered = isAnswered;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQtID() {
        return qtID;
    }

    public void setQtID(String qtID) {
        this.qtID = qtID;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQtType() {
        return qtType;
    }

    public void setQtType(String qtType) {
        this.qtType = qtType;
    }

    public int getPostionID() {
        return postionID;
    }

    public void setPostionID(int postionID) {
        this.postionID = postionID;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }
}
