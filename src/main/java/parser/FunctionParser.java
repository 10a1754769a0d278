package parser;

import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.entity.HomeMsg_Entity;
import com.es.es_edu.service.Fct_Service;

import java.util.ArrayList;
import java.util.List;

/**
 * The functions of the app (getNewSysFunction): the "children" list read by
 * Fct_Service.getHomeList, as the HomeMsg_Entity items AllFunctionActivity reads (name, tag
 * name, position, isGuestShow). position 999 keeps them all; another value keeps those whose
 * Position is that value.
 */
public class FunctionParser {

    public static List parseFunctionList(String json, int position) {
        List<HomeMsg_Entity> list = new ArrayList<>();
        try {
            for (FctEntity fct : Fct_Service.getHomeList(json)) {
                if (position == 999 || String.valueOf(position).equals(fct.getPosition())) {
                    HomeMsg_Entity item = new HomeMsg_Entity(fct.getId(), fct.getName(), "", "", "0",
                            fct.getType(), "", fct.getImgUrl(), fct.getId(), fct.getTags(), fct.getPosition(), false);
                    item.setIsGuestShow(fct.getIsGuestShow());
                    list.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
