package model;

/**
 * A class of a homework task and how many of its students have submitted.
 */
public class ClassItem {

    private String className;
    private int submittedCount;

    public ClassItem(String className, int submittedCount) {
        this.className = className;
        this.submittedCount = submittedCount;
    }

    public String getClassName() {
        return className;
    }

    public int getSubmittedCount() {
        return submittedCount;
    }
}
