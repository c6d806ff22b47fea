// Stand-in for MPAndroidChart's ViewPortHandler: only the type handed to value formatters.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
