package entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A radar chart group (labels = the axes, children = one series each) or one series of it
 * (name, values in axis order).
 */
public class RadarItem {

    private String name;
    private List<String> labels = new ArrayList<>();
    private List<Float> values = new ArrayList<>();
    private List<RadarItem> children = new ArrayList<>();

    public RadarItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getLabels() {
        return labels;
    }

    public List<Float> getValues() {
        return values;
    }

    public List<RadarItem> getChildren() {
        return children;
    }
}
