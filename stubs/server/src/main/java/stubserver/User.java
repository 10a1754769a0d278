package stubserver;

import java.util.ArrayList;
import java.util.List;

/** One account of the seed (admin, teacher, student, parent, guest). */
public class User {
    public String id = "";
    public String loginName = "";
    public String password = "";
    public String name = "";
    /** "1" admin, "2" teacher, "3" student, "4" parent, "5" academic staff, "6" guest. */
    public String userType = "";
    public String schoolId = "";
    /** Students: their class. Others: empty (see State.classOf). */
    public String classId = "";
    public String tel = "";
    public String idNumber = "";
    public String studentNo = "";
    public String sex = "";
    public String email = "";
    public String memo = "";
    /** Parents: ids of their children (students). */
    public final List<String> children = new ArrayList<>();
    /** Billing: only a test's Java call (StubServer.setPaid) sets this. */
    public boolean paid;
    public String payExpiring = "";

    public boolean is(String type) {
        return userType.contains(type);
    }

    @Override
    public String toString() {
        return loginName + "(" + id + ",type " + userType + ")";
    }
}
