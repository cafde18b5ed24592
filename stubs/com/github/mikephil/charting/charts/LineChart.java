// Stand-in for MPAndroidChart's LineChart: a plain View that keeps its LineData and draws each
// data set as a polyline with its point circles and value labels, plus the left axis' limit lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] extraOffsets = new float[4];
    private Description description = new Description();
    private LineData data;
    private String noDataText = "";
    private int noDataTextColor = 0xFF000000;
    private boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true, pinchZoom, doubleTapToZoom = true,
            highlightPerTap = true, highlightPerDrag = true, drawGridBackground, drawBorders, autoScaleMinMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() { return data; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public void setDescription(Description description) { this.description = description; }
    public void setNoDataText(String text) { noDataText = text; }
    public void setNoDataTextColor(int color) { noDataTextColor = color; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { highlightPerDrag = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }
    public void setAutoScaleMinMaxEnabled(boolean enabled) { autoScaleMinMax = enabled; }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /** Recomputes the data's bounds; the next draw uses them. */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
    }

    /** The stand-in keeps no zoom or drag state, so fitting the screen is only a redraw. */
    public void fitScreen() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(12 * dp);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float left = extraOffsets[0] * dp, top = extraOffsets[1] * dp;
        float w = getWidth() - left - extraOffsets[2] * dp, h = getHeight() - top - extraOffsets[3] * dp;
        float xMin = xAxis.getAxisMinimum(data.getXMin()), xMax = xAxis.getAxisMaximum(data.getXMax());
        float yMin = axisLeft.getAxisMinimum(data.getYMin()), yMax = axisLeft.getAxisMaximum(data.getYMax());
        float sx = w / Math.max(xMax - xMin, 1e-6f), sy = h / Math.max(yMax - yMin, 1e-6f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (LimitLine line : axisLeft.getLimitLines()) {
            float y = top + h - (line.getLimit() - yMin) * sy;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth() * dp);
            paint.setPathEffect(line.getDash() == null ? null : new DashPathEffect(
                    new float[] {line.getDash()[0] * dp, line.getDash()[1] * dp}, line.getDash()[2]));
            canvas.drawLine(left, y, left + w, y, paint);
            paint.setPathEffect(null);
        }
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (Entry e : set.getEntries()) {
                float px = left + (e.getX() - xMin) * sx, py = top + h - (e.getY() - yMin) * sy;
                if (path.isEmpty()) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            if (set.getLineWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.getColor());
                paint.setStrokeWidth(set.getLineWidth() * dp);
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(set.getValueTextSize() * dp);
            for (Entry e : set.getEntries()) {
                float px = left + (e.getX() - xMin) * sx, py = top + h - (e.getY() - yMin) * sy;
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(px, py, set.getCircleRadius() * dp, paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(set.getCircleHoleColor());
                        canvas.drawCircle(px, py, set.getCircleHoleRadius() * dp, paint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    canvas.drawText(set.getValueFormatter() == null ? String.valueOf(e.getY())
                            : set.getValueFormatter().getPointLabel(e), px, py - set.getCircleRadius() * dp - 2 * dp, paint);
                }
            }
        }
    }
}
