/*
 * Holds one question-bank entry: identifiers, display names, ownership, date parts, file names and
 * usage counts, all as strings except a boolean delete flag. Two constructors fill it. A short one
 * sets only the name, the id and the collect and access counts, and a full one sets every field.
 * Accessors read and write fields directly with no validation or conversion, so numeric values
 * such as score and the counts stay as text, and any parsing falls to callers.
 */
package com.es.es_edu.entity.tiku;

public class TikuInfo {
    private String questionsName; //题目名称
    private String questionsID;//题目唯一标识
    /**
     * The position is stored as a string, so ordering by it compares text unless the caller parses
     * it first; for example, "10" sorts before "9" under String comparison.
     */
    private String questionsIndex;//题目排列位置
    private String areaID;//省、市标识
    private String questionsTypeID;//题型标识
    private String subjectID;//学科标识
    private String difficultLevelID;//难度级别标识
    private String testRangeID;//测试范围标识
    private String examinationPurposeID;//考察目的标识
    private String userID;//用户标识
    private String gradeID;//年级标识
    private String createDate;//创建时间
    private String fileName;//文件名
    private String pFileName;//图片文件名
    private String fromQuestonsID;//题目来源唯一标识
    private String abilityID;//能力标识
    private String tQuestonsID;//原题标识
    /**
     * The score is text, so a caller summing scores must parse each value and handle null, which
     * the short constructor leaves here.
     */
    private String score;//分值
    /**
     * Year, month and day are separate strings set independently of createDate, and nothing here
     * keeps them consistent with it.
     */
    private String year;//年份
    private String month;//月份
    private String day;//日期
    private String areaName;//省份名称
    private String questionsTypeName;//题目类型
    private String testRangeName;//测试范围
    private String difficultLevelName;//题目难度
    private String examinationPurposeName;//考察目的
    private String gradeName;//年级名称
    private String gradeClassName;//年级班级名称
    private String gradeClassID;//年级班级ID
    private String ebilityName;//能力名称
    private String testPaperName;//所属试卷
    private String knowledgePointName;//知识点名称
    private String subjectName;//学科名称
    private String loginName;//登录名
    private String userName;//用户名--昵称
    /**
     * This is a primitive boolean, so it defaults to false when the short constructor is used and
     * can never be null.
     */
    private boolean isDelete;//状态 true，无效
    /**
     * The download, collect and access counts are strings stored as given, so updating one means
     * parsing the current text, adding to it and writing it back through the setter.
     */
    private String downCount;//题库下载计数
    private String collectCount;//题目收集计数

    /**
     * These access-count accessors sit above the field they use; Java resolves fields regardless
     * of declaration order, so moving them changes nothing.
     */
    public String getAccessCount() {
        return accessCount;
    }

    public void setAccessCount(String accessCount) {
        this.accessCount = accessCount;
    }

    /**
     * This may return null if the setter or a constructor was given null, because there is no
     * default of zero.
     */
    public String getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(String collectCount) {
        this.collectCount = collectCount;
    }

    private String accessCount; //题目浏览计数


    /**
     * Sets only these four fields; every other string stays null and isDelete stays false, so
     * getters such as getScore or getAreaName return null for objects built this way.
     */
    public TikuInfo( String questionsName, String questionsID, String collectCount,String accessCount) {
        // This explicit call to Object's constructor is implicit anyway and has no effect on the
        // fields.
        super();
        this.questionsName = questionsName;
        this.questionsID = questionsID;
        // The parameter order is name, id, collect count, access count, and swapping the two count
        // arguments compiles silently because both are strings.
        this.collectCount=collectCount;
        this.accessCount=accessCount;
    }


    /**
     * Takes every field in declaration order, with accessCount last because it is declared after
     * the accessors. All parameters except isDelete are strings, so a misplaced argument compiles
     * without error and lands in the wrong field.
     */
    public TikuInfo(String questionsName, String questionsID,
                    String questionsIndex, String areaID, String questionsTypeID,
                    String subjectID, String difficultLevelID, String testRangeID,
                    String examinationPurposeID, String userID, String gradeID,
                    String createDate, String fileName, String pFileName,
                    String fromQuestonsID, String abilityID, String tQuestonsID,
                    String score, String year, String month, String day,
                    String areaName, String questionsTypeName,
                    String testRangeName, String difficultLevelName,
                    String examinationPurposeName, String gradeName,
                    String gradeClassName, String gradeClassID, String ebilityName,
                    String testPaperName, String knowledgePointName,
                    String subjectName, String loginName, String userName,
                    boolean isDelete, String downCount,String collectCount,String accessCount) {
        super();
        this.questionsName = questionsName;
        this.questionsID = questionsID;
        this.questionsIndex = questionsIndex;
        this.areaID = areaID;
        this.questionsTypeID = questionsTypeID;
        this.subjectID = subjectID;
        this.difficultLevelID = difficultLevelID;
        this.testRangeID = testRangeID;
        this.examinationPurposeID = examinationPurposeID;
        this.userID = userID;
        this.gradeID = gradeID;
        this.createDate = createDate;
        this.fileName = fileName;
        this.pFileName = pFileName;
        this.fromQuestonsID = fromQuestonsID;
        this.abilityID = abilityID;
        this.tQuestonsID = tQuestonsID;
        this.score = score;
        this.year = year;
        this.month = month;
        this.day = day;
        this.areaName = areaName;
        this.questionsTypeName = questionsTypeName;
        this.testRangeName = testRangeName;
        this.difficultLevelName = difficultLevelName;
        this.examinationPurposeName = examinationPurposeName;
        this.gradeName = gradeName;
        this.gradeClassName = gradeClassName;
        this.gradeClassID = gradeClassID;
        this.ebilityName = ebilityName;
        this.testPaperName = testPaperName;
        this.knowledgePointName = knowledgePointName;
        this.subjectName = subjectName;
        this.loginName = loginName;
        this.userName = userName;
        // The parameter shadows the field, hence the this qualifier; without it, the assignment
        // would write the parameter to itself and leave the field false.
        this.isDelete = isDelete;
        this.downCount = downCount;
        this.collectCount=collectCount;
        this.accessCount=accessCount;
    }


    /**
     * Both constructors set questionsName and questionsID, so these are the fields present
     * whichever constructor was used, though either may still be null if null was passed.
     */
    public String getQuestionsName() {
        return questionsName;
    }

    public void setQuestionsName(String questionsName) {
        this.questionsName = questionsName;
    }

    public String getQuestionsID() {
        return questionsID;
    }

    public void setQuestionsID(String questionsID) {
        this.questionsID = questionsID;
    }

    public String getQuestionsIndex() {
        return questionsIndex;
    }

    public void setQuestionsIndex(String questionsIndex) {
        this.questionsIndex = questionsIndex;
    }

    /**
     * The area, type, subject and similar IDs have matching name fields further down, and the
     * class does not link them, so setting an ID leaves its name unchanged.
     */
    public String getAreaID() {
        return areaID;
    }

    public void setAreaID(String areaID) {
        this.areaID = areaID;
    }

    public String getQuestionsTypeID() {
        return questionsTypeID;
    }

    public void setQuestionsTypeID(String questionsTypeID) {
        this.questionsTypeID = questionsTypeID;
    }

    public String getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(String subjectID) {
        this.subjectID = subjectID;
    }

    public String getDifficultLevelID() {
        return difficultLevelID;
    }

    public void setDifficultLevelID(String difficultLevelID) {
        this.difficultLevelID = difficultLevelID;
    }

    public String getTestRangeID() {
        return testRangeID;
    }

    public void setTestRangeID(String testRangeID) {
        this.testRangeID = testRangeID;
    }

    public String getExaminationPurposeID() {
        return examinationPurposeID;
    }

    public void setExaminationPurposeID(String examinationPurposeID) {
        this.examinationPurposeID = examinationPurposeID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getGradeID() {
        return gradeID;
    }

    public void setGradeID(String gradeID) {
        this.gradeID = gradeID;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The lowercase p after get matches the field name pFileName as written, and under JavaBeans
     * rules the property name is pFileName.
     */
    public String getpFileName() {
        return pFileName;
    }

    public void setpFileName(String pFileName) {
        this.pFileName = pFileName;
    }

    public String getFromQuestonsID() {
        return fromQuestonsID;
    }

    public void setFromQuestonsID(String fromQuestonsID) {
        this.fromQuestonsID = fromQuestonsID;
    }

    public String getAbilityID() {
        return abilityID;
    }

    public void setAbilityID(String abilityID) {
        this.abilityID = abilityID;
    }

    /**
     * Follows the same pattern as getpFileName: the t stays lowercase so the accessor name tracks
     * the field tQuestonsID.
     */
    public String gettQuestonsID() {
        return tQuestonsID;
    }

    public void settQuestonsID(String tQuestonsID) {
        this.tQuestonsID = tQuestonsID;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * Setting a display name here does not update the matching ID above, and a mismatch between
     * the two goes undetected.
     */
    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getQuestionsTypeName() {
        return questionsTypeName;
    }

    public void setQuestionsTypeName(String questionsTypeName) {
        this.questionsTypeName = questionsTypeName;
    }

    public String getTestRangeName() {
        return testRangeName;
    }

    public void setTestRangeName(String testRangeName) {
        this.testRangeName = testRangeName;
    }

    public String getDifficultLevelName() {
        return difficultLevelName;
    }

    public void setDifficultLevelName(String difficultLevelName) {
        this.difficultLevelName = difficultLevelName;
    }

    public String getExaminationPurposeName() {
        return examinationPurposeName;
    }

    public void setExaminationPurposeName(String examinationPurposeName) {
        this.examinationPurposeName = examinationPurposeName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getGradeClassName() {
        return gradeClassName;
    }

    public void setGradeClassName(String gradeClassName) {
        this.gradeClassName = gradeClassName;
    }

    public String getGradeClassID() {
        return gradeClassID;
    }

    public void setGradeClassID(String gradeClassID) {
        this.gradeClassID = gradeClassID;
    }

    public String getEbilityName() {
        return ebilityName;
    }

    public void setEbilityName(String ebilityName) {
        this.ebilityName = ebilityName;
    }

    public String getTestPaperName() {
        return testPaperName;
    }

    public void setTestPaperName(String testPaperName) {
        this.testPaperName = testPaperName;
    }

    public String getKnowledgePointName() {
        return knowledgePointName;
    }

    public void setKnowledgePointName(String knowledgePointName) {
        this.knowledgePointName = knowledgePointName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Named with get rather than is; JavaBeans accepts either prefix for a primitive boolean, so
     * the property read here is isDelete.
     */
    public boolean getIsDelete() {
        return isDelete;
    }

    /**
     * Writes the flag directly; nothing here removes or hides the entry, it only changes what
     * getIsDelete returns.
     */
    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * Returns the stored text as is, which is null when the object came from the short
     * constructor.
     */
    public String getDownCount() {
        return downCount;
    }

    public void setDownCount(String downCount) {
        this.downCount = downCount;
    }
}
