package com.garravio.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.GnssStatus;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Polar sky plot of the visible satellites: azimuth around the circle (north up), elevation from
 * the rim (0°) to the centre (90°). Each dot is coloured by C/N₀; satellites used in the fix are
 * filled, the others drawn as rings.
 */
public class SatelliteSkyView extends View {

    static final class Satellite {
        final int constellationType;
        final int svid;
        final float azimuthDeg;
        final float elevationDeg;
        final float cn0DbHz;
        final boolean usedInFix;

        Satellite(int constellationType, int svid, float azimuthDeg, float elevationDeg, float cn0DbHz, boolean usedInFix) {
            this.constellationType = constellationType;
            this.svid = svid;
            this.azimuthDeg = azimuthDeg;
            this.elevationDeg = elevationDeg;
            this.cn0DbHz = cn0DbHz;
            this.usedInFix = usedInFix;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Satellite> satellites = new ArrayList<>();

    public SatelliteSkyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    static String shortName(int constellationType) {
        switch (constellationType) {
            case GnssStatus.CONSTELLATION_GPS: return "GPS";
            case GnssStatus.CONSTELLATION_GLONASS: return "GLONASS";
            case GnssStatus.CONSTELLATION_BEIDOU: return "北斗";
            case GnssStatus.CONSTELLATION_GALILEO: return "Galileo";
            case GnssStatus.CONSTELLATION_QZSS: return "QZSS";
            case GnssStatus.CONSTELLATION_SBAS: return "SBAS";
            case GnssStatus.CONSTELLATION_IRNSS: return "IRNSS";
            default: return "未知";
        }
    }

    void setSatellites(List<Satellite> list) {
        satellites.clear();
        satellites.addAll(list);
        invalidate();
    }

    /** Strong (≥35 dB-Hz) green, usable (≥25) amber, weak red. */
    private static int cn0Color(float cn0) {
        return cn0 >= 35f ? 0xFF16A34A : cn0 >= 25f ? 0xFFF59E0B : 0xFFDC2626;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - 12 * density;
        if (radius <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(0xFFCBD5E1);
        for (int ring = 1; ring <= 3; ring++) {
            canvas.drawCircle(cx, cy, radius * ring / 3f, paint);
        }
        canvas.drawLine(cx - radius, cy, cx + radius, cy, paint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10 * density);
        canvas.drawText("N", cx, cy - radius - 2 * density, paint);
        for (Satellite s : satellites) {
            double r = radius * (90f - Math.max(0f, Math.min(90f, s.elevationDeg))) / 90f;
            double a = Math.toRadians(s.azimuthDeg);
            float x = (float) (cx + r * Math.sin(a));
            float y = (float) (cy - r * Math.cos(a));
            paint.setColor(cn0Color(s.cn0DbHz));
            paint.setStyle(s.usedInFix ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            canvas.drawCircle(x, y, 5 * density, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF334155);
            canvas.drawText(String.valueOf(s.svid), x, y - 7 * density, paint);
        }
    }
}
