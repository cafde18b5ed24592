package com.garravio.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * 基站图钉 Marker 工厂：在固定底图下方绘制带白色圆角文本框的基站图标。
 */
public final class CellMarkerFactory {

    private CellMarkerFactory() {
    }

    public static MarkerOptions create(Context context, LatLng position, String text, String tag) {
        // Null or empty text is shown as "-" so the box is never zero-width.
        String markerText = (text == null || text.length() == 0) ? "-" : text;
        Bitmap baseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pinlarge);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(spToPx(context, 10));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textWidth = textPaint.measureText(markerText);
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        int boxPaddingX = dpToPx(context, 5);
        int boxPaddingY = dpToPx(context, 2);
        int boxMarginTop = dpToPx(context, 1);
        int borderWidth = Math.max(1, dpToPx(context, 1));
        // Padding is added on each side; the text width is rounded up so glyphs are not clipped.
        int boxWidth = (int) Math.ceil(textWidth) + boxPaddingX * 2;
        int boxHeight = (int) Math.ceil(textHeight) + boxPaddingY * 2;
        // Wide enough for the pin or the text box plus its border on both sides, whichever is
        // larger.
        int markerWidth = Math.max(baseBitmap.getWidth(), boxWidth + borderWidth * 2);
        int markerHeight = baseBitmap.getHeight() + boxMarginTop + boxHeight;
        Bitmap markerBitmap = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerBitmap);

        canvas.drawBitmap(baseBitmap, (markerWidth - baseBitmap.getWidth()) / 2f, 0f, null);

        float boxLeft = (markerWidth - boxWidth) / 2f;
        float boxTop = baseBitmap.getHeight() + boxMarginTop;
        // Inset by half the stroke width so the centered border stays inside the bitmap.
        RectF boxRect = new RectF(
                boxLeft + borderWidth / 2f,
                boxTop + borderWidth / 2f,
                boxLeft + boxWidth - borderWidth / 2f,
                boxTop + boxHeight - borderWidth / 2f);
        float radius = dpToPx(context, 3);

        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(boxRect, radius, radius, fillPaint);

        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        canvas.drawRoundRect(boxRect, radius, radius, borderPaint);

        float textX = (markerWidth - textWidth) / 2f;
        // The baseline sits below the padding by -ascent, since ascent is negative.
        float textY = boxTop + boxPaddingY - fontMetrics.ascent;
        canvas.drawText(markerText, textX, textY, textPaint);

        // 图钉底尖落在基站原始经纬度，避免偏移。
        float anchorY = (float) baseBitmap.getHeight() / markerHeight;
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(markerBitmap);
        return new MarkerOptions()
                .position(position)
                .title(tag)
                .icon(descriptor)
                .anchor(0.5f, anchorY);
    }

    private static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static float spToPx(Context context, int sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
