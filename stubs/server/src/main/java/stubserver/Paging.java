package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * The app's list paging. Most lists send pageSize, loadCount (0-based page, +1 per footer pull),
 * firstRecordId (id of the top row shown, or "") and isLoadNewData ("true" on a header pull).
 */
public final class Paging {
    private Paging() {
    }

    /** Rows sorted newest first by their "addDate". */
    public static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> l = new ArrayList<>(rows);
        l.sort(Comparator.comparingLong((JSONObject r) -> Times.millis(r.optString("addDate"))).reversed());
        return l;
    }

    /**
     * The page a request asks for, from a list sorted newest first. Header pull (isLoadNewData
     * "true" with a firstRecordId): the rows above that row. Otherwise page loadCount of pageSize
     * rows, counted from the firstRecordId row when it is given and found (so rows added
     * meanwhile do not shift the pages), else from the top.
     */
    public static <T> List<T> page(List<T> newestFirst, Request req, Function<T, String> idOf) {
        int size = Math.max(1, req.num("pageSize", 10));
        int load = Math.max(0, req.num("loadCount", 0));
        String first = req.str("firstRecordId");
        int anchor = -1;
        for (int i = 0; !first.isEmpty() && i < newestFirst.size(); i++) {
            if (first.equals(idOf.apply(newestFirst.get(i)))) {
                anchor = i;
                break;
            }
        }
        if (req.flag("isLoadNewData") || req.flag("isLoadNew")) {
            return new ArrayList<>(newestFirst.subList(0, anchor < 0 ? Math.min(size, newestFirst.size()) : anchor));
        }
        return slice(newestFirst, Math.max(anchor, 0) + load * size, size);
    }

    /** Rows of page {@code pageIndex} (1-based) of {@code size} rows. */
    public static <T> List<T> pageOf(List<T> rows, int pageIndex, int size) {
        return slice(rows, Math.max(0, pageIndex - 1) * size, size);
    }

    public static <T> List<T> slice(List<T> rows, int from, int size) {
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
