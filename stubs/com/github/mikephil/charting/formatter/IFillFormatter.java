// Stand-in for MPAndroidChart's IFillFormatter (the y value a data set's fill reaches down to).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

public interface IFillFormatter {
    float getFillLinePosition(LineDataSet dataSet, LineChart provider);
}
