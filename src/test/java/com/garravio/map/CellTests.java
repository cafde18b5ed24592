package com.garravio.map;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the cell / CDMA map screen tests. */
final class CellTests {
    private CellTests() {
    }

    static void vip(Context context) {
        context.getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE).edit().putBoolean("cIsVip", true).commit();
    }

    static BaiduMap map(View root) {
        return ((MapView) root.findViewById(R.id.bmapView)).getMap();
    }

    static Marker lastMarker(View root) {
        Marker last = null;
        for (Overlay o : map(root).getOverlays()) if (o instanceof Marker) last = (Marker) o;
        return last;
    }

    /** Opens the title bar's list (its right image action) and picks the row with this label. */
    static void pickTitleAction(View titleBar, String label) {
        ((ViewGroup) ((ViewGroup) titleBar).getChildAt(2)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        return null;
    }
}
