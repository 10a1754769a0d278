package parser;

import com.es.es_edu.entity.UserInfo_Entity;

import java.util.List;

/**
 * The service contacts of the user's area (getAreaServiceList): {"children": [{id, name, tel,
 * qq, memoImg ..}]}, keys = UserInfo_Entity property names.
 */
public class ContactParser {

    public static List parseContactList(String json) {
        return JsonBeans.list(JsonBeans.array(json, "children"), obj -> JsonBeans.fill(
                new UserInfo_Entity(obj.optString("id"), obj.optString("name"), false), obj));
    }
}
