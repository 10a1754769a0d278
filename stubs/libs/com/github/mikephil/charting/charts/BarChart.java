// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0, served only by JitPack, not here):
// a bar chart; only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {

    protected boolean mHighlightFullBarEnabled = false;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawBarShadow = false;
    private boolean mFitBars = false;
    private float mGroupFromX, mGroupSpace, mBarSpace;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BarData getBarData() {
        return mData;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBarEnabled = enabled;
    }

    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (getBarData() == null) {
            throw new RuntimeException("You need to set data for the chart before grouping bars.");
        }
        // The real chart hands these three values to BarData.groupBars, which moves each entry's x
        // so the bars of a group sit side by side; here they are only stored and the data is left
        // unchanged.
        mGroupFromX = fromX;
        mGroupSpace = groupSpace;
        mBarSpace = barSpace;
        notifyDataSetChanged();
    }
}
