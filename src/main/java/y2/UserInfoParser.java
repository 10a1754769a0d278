package y2;

import com.es.es_edu.entity.UserInfo_Entity;

import java.util.List;

import parser.JsonBeans;

/**
 * Users whose password may be reset (getRestPwUserList): {"children": [{id, loginName, name,
 * memoImg, schoolName, gradeName, className, passWord, userType ..}]}, keys = UserInfo_Entity
 * property names.
 */
public class UserInfoParser {

    public static List parseUsers(String json) {
        return users(json);
    }

    static List<UserInfo_Entity> users(String json) {
        return JsonBeans.list(JsonBeans.array(json, "children"), obj -> JsonBeans.fill(
                new UserInfo_Entity(obj.optString("id"), obj.optString("name"), false), obj));
    }
}
