// Stand-in for MPAndroidChart's ILineDataSet: the element type of LineData (every set is a LineDataSet).
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
