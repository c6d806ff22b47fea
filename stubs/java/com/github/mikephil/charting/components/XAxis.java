// Stand-in for MPAndroidChart's XAxis: keeps its settings (the axis is not drawn).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
