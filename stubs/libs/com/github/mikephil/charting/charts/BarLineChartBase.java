// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0, served only by JitPack, not here):
// what bar, candle and scatter charts share; only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mDrawGridBackground = false;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /**
     * The real chart sets separate x and y scale flags here; this stub keeps one flag for both.
     */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }
}
