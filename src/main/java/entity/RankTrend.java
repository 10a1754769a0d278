package entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A class's rank over the last exams, for one ranking (title, e.g. "年级" or "统考"); range is the
 * number of ranked classes, the lowest possible rank.
 */
public class RankTrend {

    private String title;
    private int range;
    private List<Float> points = new ArrayList<>();

    public RankTrend(String title, int range) {
        this.title = title;
        this.range = range;
    }

    public String getTitle() {
        return title;
    }

    public int getRange() {
        return range;
    }

    public List<Float> getPoints() {
        return points;
    }
}
