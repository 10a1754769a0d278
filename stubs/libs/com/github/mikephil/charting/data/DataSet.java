// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0, served only by JitPack, not here):
// a data set that holds its entries.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> extends BaseDataSet<T> {

    protected List<T> mEntries;

    public DataSet(List<T> entries, String label) {
        super(label);
        mEntries = entries == null ? new ArrayList<T>() : entries;
    }

    public List<T> getEntries() {
        return mEntries;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mEntries.get(index);
    }
}
