// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0, served only by JitPack, not here):
// a candle stick chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CandleData;

public class CandleStickChart extends BarLineChartBase<CandleData> {

    public CandleStickChart(Context context) {
        super(context);
    }

    public CandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandleStickChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
