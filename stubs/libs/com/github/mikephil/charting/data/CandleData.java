// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0, served only by JitPack, not here):
// the series of a candle chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

public class CandleData extends ChartData<ICandleDataSet> {

    public CandleData(ICandleDataSet... dataSets) {
        super(dataSets);
    }

    public CandleData(List<ICandleDataSet> dataSets) {
        super(dataSets);
    }
}
