package y2;

import com.es.es_edu.entity.VideoRes_Entity;
import com.es.es_edu.service.VideoRes_Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended videos (RecommendVideoRes): the "children" list read by
 * VideoRes_Service.getClsVidist. An unreadable reply gives an empty list.
 */
public class VideoParser {

    public static List<VideoRes_Entity> parse(String json) {
        try {
            return VideoRes_Service.getClsVidist(json);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
