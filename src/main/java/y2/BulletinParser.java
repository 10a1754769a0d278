package y2;

import com.es.es_edu.entity.Bulletin_Entity;
import com.es.es_edu.service.Bulletin_Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Service-centre articles (getServiceArticleList): the "children" list read by
 * Bulletin_Service.getBulletinList. An unreadable reply gives an empty list.
 */
public class BulletinParser {

    public static List<Bulletin_Entity> parseBulletinList(String json) {
        try {
            return Bulletin_Service.getBulletinList(json);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
