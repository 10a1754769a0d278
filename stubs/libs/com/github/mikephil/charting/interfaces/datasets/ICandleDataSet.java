// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0, served only by JitPack, not here):
// a data set of a candle chart.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.CandleEntry;

public interface ICandleDataSet extends IDataSet<CandleEntry> {
}
