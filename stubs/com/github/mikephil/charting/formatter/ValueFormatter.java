// Stand-in for MPAndroidChart's ValueFormatter (turns axis values and points into label text).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;

public abstract class ValueFormatter {
    public String getAxisLabel(float value, AxisBase axis) {
        return String.valueOf(value);
    }

    public String getPointLabel(Entry entry) {
        return String.valueOf(entry.getY());
    }
}
