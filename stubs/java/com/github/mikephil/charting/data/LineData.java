// Stand-in for MPAndroidChart's LineData: the data sets a LineChart draws.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;
    private boolean highlightEnabled;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public LineData(ILineDataSet... dataSets) {
        this(new ArrayList<>(Arrays.asList(dataSets)));
    }

    /** getDataSetCount */
    public int d() {
        return dataSets.size();
    }

    /** getDataSetByIndex */
    public ILineDataSet a(int index) {
        return dataSets.get(index);
    }

    /** getDataSets */
    public List<ILineDataSet> i() {
        return dataSets;
    }

    /** notifyDataChanged: nothing is cached here, the chart reads the sets when it draws. */
    public void b() {
    }

    /** setHighlightEnabled */
    public void a(boolean enabled) {
        highlightEnabled = enabled;
    }

    /** setValueTextColor, on every set */
    public void b(int color) {
        for (ILineDataSet set : dataSets) {
            ((LineDataSet) set).d(color);
        }
    }

    /** setValueTextSize, on every set */
    public void a(float size) {
        for (ILineDataSet set : dataSets) {
            ((LineDataSet) set).a(size);
        }
    }
}
