package a3;

import com.es.es_edu.entity.tiku.TikuInfo;
import com.es.es_edu.service.tiku.TikuService;

import java.util.ArrayList;
import java.util.List;

/**
 * Question-bank lists, and a name/value pair of a pay order.
 * parse: recommended exams (RecommendTiKu), the {"rows": [..], "rp", "page", "row_count"} reply
 * read by TikuService.getTikuExamSearchList; an unreadable reply gives an empty list.
 */
public class TikuParser {

    private String name;
    private String value;

    public TikuParser(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public static List<TikuInfo> parse(String json) {
        try {
            return TikuService.getTikuExamSearchList(json);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
