package y2;

import java.util.List;

/**
 * The service staff who handle forgotten passwords (getForgtPwServicerList): {"children": [{id,
 * name, tel, qq, memoImg ..}]}, keys = UserInfo_Entity property names.
 */
public class UserInfoJsonParser {

    public static List parseUserList(String json) {
        return UserInfoParser.users(json);
    }
}
