// Stand-in for MPAndroidChart's AxisBase (the settings shared by the x and y axes).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true, drawAxisLine = true, forceLabels, limitLinesBehindData;
    private int gridColor, labelCount;
    private float[] gridDash;
    private float granularity = 1f;
    private Float axisMinimum, axisMaximum;
    private ValueFormatter valueFormatter;
    private final List<LimitLine> limitLines = new ArrayList<>();

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public void setGridColor(int color) { gridColor = color; }
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { gridDash = new float[] {lineLength, spaceLength, phase}; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public void setLabelCount(int count, boolean force) { labelCount = count; forceLabels = force; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public void setAxisMaximum(float max) { axisMaximum = max; }
    /** The set minimum, or the given fallback when none was set. */
    public float getAxisMinimum(float fallback) { return axisMinimum != null ? axisMinimum : fallback; }
    public float getAxisMaximum(float fallback) { return axisMaximum != null ? axisMaximum : fallback; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void addLimitLine(LimitLine line) { limitLines.add(line); }
    public void removeAllLimitLines() { limitLines.clear(); }
    public List<LimitLine> getLimitLines() { return limitLines; }
    public void setDrawLimitLinesBehindData(boolean behind) { limitLinesBehindData = behind; }
}
