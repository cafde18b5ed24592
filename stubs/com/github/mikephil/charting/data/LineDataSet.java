// Stand-in for MPAndroidChart's LineDataSet (entries of one line with its drawing settings).
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class LineDataSet {
    public enum Mode { CUBIC_BEZIER }

    private List<Entry> entries;
    private final String label;
    private Mode mode;
    private float cubicIntensity, lineWidth = 1f, circleRadius = 4f, circleHoleRadius = 2f, valueTextSize = 10f;
    private int color = 0xFF000000, circleColor = 0xFF000000, circleHoleColor = 0xFFFFFFFF, valueTextColor = 0xFF000000;
    private boolean drawCircles = true, drawCircleHole = true, drawValues = true, drawFilled, highlightEnabled = true,
            drawHorizontalHighlight = true, drawVerticalHighlight = true;
    private IFillFormatter fillFormatter;
    private Drawable fillDrawable;
    private ValueFormatter valueFormatter;
    private float xMin, xMax, yMin, yMax;

    public LineDataSet(List<Entry> entries, String label) {
        this.label = label;
        setValues(entries);
    }

    public void setValues(List<Entry> values) {
        entries = values;
        notifyDataSetChanged();
    }

    public List<Entry> getEntries() { return entries; }
    public String getLabel() { return label; }

    /** Recomputes the x and y bounds after the entries changed. */
    public void notifyDataSetChanged() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (Entry e : entries) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    public float getXMin() { return xMin; }
    public float getXMax() { return xMax; }
    public float getYMin() { return yMin; }
    public float getYMax() { return yMax; }
    public void setMode(Mode mode) { this.mode = mode; }
    public void setCubicIntensity(float intensity) { cubicIntensity = intensity; }
    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    public void setLineWidth(float width) { lineWidth = width; }
    public float getLineWidth() { return lineWidth; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setCircleColor(int color) { circleColor = color; }
    public int getCircleColor() { return circleColor; }
    public void setCircleRadius(float radius) { circleRadius = radius; }
    public float getCircleRadius() { return circleRadius; }
    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }
    public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }
    public void setCircleHoleColor(int color) { circleHoleColor = color; }
    public int getCircleHoleColor() { return circleHoleColor; }
    public void setCircleHoleRadius(float radius) { circleHoleRadius = radius; }
    public float getCircleHoleRadius() { return circleHoleRadius; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public boolean isDrawValuesEnabled() { return drawValues; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public int getValueTextColor() { return valueTextColor; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public float getValueTextSize() { return valueTextSize; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setDrawHorizontalHighlightIndicator(boolean enabled) { drawHorizontalHighlight = enabled; }
    public void setDrawVerticalHighlightIndicator(boolean enabled) { drawVerticalHighlight = enabled; }
    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }
    public void setDrawFilled(boolean enabled) { drawFilled = enabled; }
    public void setFillFormatter(IFillFormatter formatter) { fillFormatter = formatter; }
    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }
}
