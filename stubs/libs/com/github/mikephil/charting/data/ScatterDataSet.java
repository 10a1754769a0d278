// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0, served only by JitPack, not here):
// the points of one scatter series; only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

public class ScatterDataSet extends BarLineScatterCandleBubbleDataSet<Entry> implements IScatterDataSet {

    private float mShapeSize = 15f;
    private ScatterChart.ScatterShape mShape = ScatterChart.ScatterShape.SQUARE;

    public ScatterDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setScatterShape(ScatterChart.ScatterShape shape) {
        mShape = shape;
    }

    public void setScatterShapeSize(float size) {
        mShapeSize = size;
    }
}
