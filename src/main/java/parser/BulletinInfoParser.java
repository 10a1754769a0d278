package parser;

import com.es.es_edu.service.Bulletin_Service;

import java.util.ArrayList;
import java.util.List;

/**
 * An article with its status (getServiceArticleDetail): the "bulletins" reply read by
 * Bulletin_Service.getBulletinDetailInfo. An unreadable reply gives an empty list.
 */
public class BulletinInfoParser {

    public static List parse(String json) {
        try {
            return Bulletin_Service.getBulletinDetailInfo(json);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }
}
