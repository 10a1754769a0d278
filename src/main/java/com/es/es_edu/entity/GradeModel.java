/*
 * Carries a selected stage, course and grade, with their classes and a server address, as one
 * Serializable bundle of plain fields.
 */
package com.es.es_edu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 老师选择出题使用的年级和班级
 */
public class GradeModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps data written earlier readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -3976580593403129536L;
    //服务器地址
    private String serverUrl;
    //学段
    private String studyAge;
    //科目id
    private String courseId;
    //科目名称
    private String courseName;
    //年级id
    private String gradeId;
    //年级名称
    private String gradeName;
    //班级列表
    private List<Class_Entity> classList;

    public List<Class_Entity> getClassList() {
        return classList;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getGradeId() {
        return gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getStudyAge() {
        return studyAge;
    }

    public void setClassList(List<Class_Entity> classList) {
        this.classList = classList;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setStudyAge(String studyAge) {
        this.studyAge = studyAge;
    }
}
