package parser;

import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.service.Fct_Service;

import java.util.ArrayList;
import java.util.List;

/**
 * The functions of the app (getNewSysFunction): the "children" list read by
 * Fct_Service.getHomeList. position 999 keeps them all; another value keeps those whose
 * Position is that value.
 */
public class FunctionParser {

    public static List parseFunctionList(String json, int position) {
        List<FctEntity> list = new ArrayList<>();
        try {
            for (FctEntity fct : Fct_Service.getHomeList(json)) {
                if (position == 999 || String.valueOf(position).equals(fct.getPosition())) {
                    list.add(fct);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
