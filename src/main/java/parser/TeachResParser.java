package parser;

import com.es.es_edu.entity.TeachRes_Entity;
import com.es.es_edu.service.TeachRes_Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended teaching resources (RecommendTeachRes): the "children" list read by
 * TeachRes_Service.getTeachResList. An unreadable reply gives an empty list.
 */
public class TeachResParser {

    public static List<TeachRes_Entity> parse(String json) {
        try {
            return TeachRes_Service.getTeachResList(json);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
