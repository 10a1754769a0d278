/*
 * Carries one exam's identity and labels, fixed at construction, plus two values filled in later:
 * the list of classes taking part and a flag for loaded power-student data. classList starts as
 * null and powerStudentsLoaded as false until their setters run. Neither value can be read back
 * through a getter in this class.
 */
package entity;

import java.util.List;

import score.TeachClass;

/**
 * An exam of the teacher's score analysis. subjectSplit is true for exams scored separately for
 * arts and science classes.
 */
public class Exam {

    private String examId;
    private String examName;
    private String examType;
    private String gradeName;
    private String nameSuffix;
    private boolean subjectSplit;
    private List<TeachClass> classList;
    private boolean powerStudentsLoaded;

    public Exam(String examId, String examName, String examType, String gradeName, String nameSuffix,
                boolean subjectSplit) {
        this.examId = examId;
        this.examName = examName;
        this.examType = examType;
        this.gradeName = gradeName;
        this.nameSuffix = nameSuffix;
        this.subjectSplit = subjectSplit;
    }

    public String getExamId() {
        return examId;
    }

    public String getExamName() {
        return examName;
    }

    public String getExamType() {
        return examType;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public boolean isSubjectSplit() {
        return subjectSplit;
    }

    /**
     * Keeps the caller's list reference as given, so later changes the caller makes to that list
     * show through here.
     */
    public void setClassList(List<TeachClass> classList) {
        this.classList = classList;
    }

    public void setPowerStudentsLoaded(boolean powerStudentsLoaded) {
        this.powerStudentsLoaded = powerStudentsLoaded;
    }
}
