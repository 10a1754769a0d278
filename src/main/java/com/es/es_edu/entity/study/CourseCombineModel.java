/*
 * Serializable holder for a combination entry: a name, grade and unit order values and a score,
 * all as text, plus an int star count. With no constructor declared, new instances start with null
 * strings and a star count of 0 until the setters fill them.
 */
package com.es.es_edu.entity.study;

import java.io.Serializable;

public class CourseCombineModel implements Serializable {
    /**
     * A fixed id lets serialized instances still be read after compatible changes to the class.
     */
    private static final long serialVersionUID = -4338434522843322629L;
    private String combineName;
    private String gradeOrder;
    private String unitOrder;
    private String combineScore;
    private int starCount;

    public String getCombineName() {
        return combineName;
    }

    public String getCombineScore() {
        return combineScore;
    }

    public String getGradeOrder() {
        return gradeOrder;
    }

    public int getStarCount() {
        return starCount;
    }

    public String getUnitOrder() {
        return unitOrder;
    }

    public void setCombineName(String combineName) {
        this.combineName = combineName;
    }

    public void setCombineScore(String combineScore) {
        this.combineScore = combineScore;
    }

    public void setGradeOrder(String gradeOrder) {
        this.gradeOrder = gradeOrder;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public void setUnitOrder(String unitOrder) {
        this.unitOrder = unitOrder;
    }


}
