// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0, served only by JitPack, not here):
// the settings every data set shares; only the members this app calls. Values are kept, not drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataSet<T extends Entry> implements IDataSet<T> {

    protected List<Integer> mColors = new ArrayList<Integer>();
    protected List<Integer> mValueColors = new ArrayList<Integer>();
    private String mLabel = "DataSet";
    protected YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    protected boolean mHighlightEnabled = true;
    protected ValueFormatter mValueFormatter;
    protected boolean mDrawValues = true;
    protected boolean mDrawIcons = true;
    protected float mValueTextSize = 17f;

    public BaseDataSet(String label) {
        mColors.add(0xFF8CEAFF);
        mValueColors.add(0xFF000000);
        mLabel = label;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(int... colors) {
        mColors = new ArrayList<Integer>();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setDrawIcons(boolean enabled) {
        mDrawIcons = enabled;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    /**
     * Null is stored here, whereas the library ignores a null formatter and its getter returns a
     * default formatter when none is set; this stub's getter returns null instead.
     */
    public void setValueFormatter(ValueFormatter f) {
        mValueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueTextColor(int color) {
        mValueColors.clear();
        mValueColors.add(color);
    }

    /**
     * The size is kept as given, whereas the library converts it from dp to pixels.
     */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }
}
