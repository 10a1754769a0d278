package score;

import java.util.List;

/**
 * A student of the class with room to improve ("潜力优生"), with the region codes the student's own
 * analysis is opened with. scoreDetails are loaded when the row is expanded.
 */
public class PowerStudent {

    private String studentId;
    private String studentName;
    private String provinceCode;
    private String cityCode;
    private String areaCode;
    private boolean expanded;
    private List<StudentScoreDetail> scoreDetails;

    public PowerStudent(String studentId, String studentName, String provinceCode, String cityCode,
                        String areaCode) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.provinceCode = provinceCode;
        this.cityCode = cityCode;
        this.areaCode = areaCode;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<StudentScoreDetail> getScoreDetails() {
        return scoreDetails;
    }

    public void setScoreDetails(List<StudentScoreDetail> scoreDetails) {
        this.scoreDetails = scoreDetails;
    }
}
