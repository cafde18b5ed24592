// Stand-in for MPAndroidChart's LimitLine (a labelled horizontal line at a value).
package com.github.mikephil.charting.components;

public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition { RIGHT_TOP }

    private final float limit;
    private final String label;
    private int lineColor = 0xFF000000;
    private float lineWidth = 1f;
    private float[] dash;
    private LimitLabelPosition labelPosition;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() { return limit; }
    public String getLabel() { return label; }
    public void setLineColor(int color) { lineColor = color; }
    public int getLineColor() { return lineColor; }
    public void setLineWidth(float width) { lineWidth = width; }
    public float getLineWidth() { return lineWidth; }
    public void enableDashedLine(float lineLength, float spaceLength, float phase) { dash = new float[] {lineLength, spaceLength, phase}; }
    public float[] getDash() { return dash; }
    public void setLabelPosition(LimitLabelPosition position) { labelPosition = position; }
}
