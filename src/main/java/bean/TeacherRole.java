package bean;

/**
 * One role a teacher holds in the score analysis (roleCheck), e.g. class teacher or grade head.
 */
public class TeacherRole {

    private String roleCode;
    private String roleName;
    private boolean selected;

    public TeacherRole(String roleCode, String roleName) {
        this.roleCode = roleCode;
        this.roleName = roleName;
    }

    public String getRoleCode() {
        return roleCode;
    }

    public String getRoleName() {
        return roleName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
