// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0, served only by JitPack, not here):
// the settings every axis shares; only the members this app calls. Values are kept, not drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {

    protected ValueFormatter mAxisValueFormatter;
    protected final List<LimitLine> mLimitLines = new ArrayList<LimitLine>();
    protected int mGridColor = 0xFF808080;
    protected int mAxisLineColor = 0xFF808080;
    protected float mAxisLineWidth = 1f;
    protected int mLabelCount = 6;
    protected boolean mForceLabels = false;
    protected float mGranularity = 1f;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;
    protected boolean mCenterAxisLabels = false;
    protected boolean mDrawLimitLineBehindData = false;
    protected boolean mGridDashed = false;
    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    public float mAxisMaximum = 0f;
    public float mAxisMinimum = 0f;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public void setLabelCount(int count) {
        // The count is stored as given; the real axis clamps it to between 2 and 25, so a count of
        // 30 would be kept as 25 there.
        mLabelCount = count;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void addLimitLine(LimitLine l) {
        mLimitLines.add(l);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        mDrawLimitLineBehindData = enabled;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        // The three lengths are ignored here; the real axis builds a dash path effect from them
        // for its grid lines.
        mGridDashed = true;
    }

    public void setValueFormatter(ValueFormatter f) {
        mAxisValueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return mAxisValueFormatter;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }
}
