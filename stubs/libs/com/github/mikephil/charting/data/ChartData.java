// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0, served only by JitPack, not here):
// the data sets a chart shows; only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected List<T> mDataSets;

    public ChartData(T... dataSets) {
        mDataSets = new ArrayList<T>(Arrays.asList(dataSets));
    }

    public ChartData(List<T> sets) {
        mDataSets = sets;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets == null ? 0 : mDataSets.size();
    }

    public void addDataSet(T d) {
        if (d == null) {
            return;
        }
        mDataSets.add(d);
    }

    /**
     * The cast throws for a set that does not extend BaseDataSet, whereas the library calls the
     * interface method instead.
     */
    public void setValueTextSize(float size) {
        for (IDataSet set : mDataSets) {
            ((BaseDataSet) set).setValueTextSize(size);
        }
    }

    public void setValueTextColor(int color) {
        for (IDataSet set : mDataSets) {
            ((BaseDataSet) set).setValueTextColor(color);
        }
    }

    public void setDrawValues(boolean enabled) {
        for (IDataSet set : mDataSets) {
            ((BaseDataSet) set).setDrawValues(enabled);
        }
    }
}
