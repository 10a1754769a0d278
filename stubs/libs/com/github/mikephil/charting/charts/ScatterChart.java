// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0, served only by JitPack, not here):
// a scatter chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ScatterData;

/**
 * Constants only; MPAndroidChart's enum also carries shape identifier strings.
 */
public class ScatterChart extends BarLineChartBase<ScatterData> {

    public enum ScatterShape { SQUARE, CIRCLE, TRIANGLE, CROSS, X, CHEVRON_UP, CHEVRON_DOWN }

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScatterChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
