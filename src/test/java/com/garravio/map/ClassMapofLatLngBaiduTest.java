package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassMapofLatLngBaiduTest {

    private static void mark(View root, String lat, String lng) throws InterruptedException {
        ShadowToast.reset();
        ((EditText) root.findViewById(R.id.txtLat)).setText(lat);
        ((EditText) root.findViewById(R.id.txtLng)).setText(lng);
        root.findViewById(R.id.btnSearch).performClick();
        ToolsTest.await(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void marksTypedCoordinatesInTheirSystem() throws Exception {
        ClassMapofLatLngBaidu a = Robolectric.setupActivity(ClassMapofLatLngBaidu.class);
        View root = a.getWindow().getDecorView();
        mark(root, "39.9", "east");
        assertEquals("经纬度输入错误!", ShadowToast.getTextOfLatestToast());
        // whole numbers are coordinates too
        mark(root, "39", "116");
        assertEquals("WGS84 GPS纬度:39.0\r\nWGS84 GPS经度:116.0", CellTests.lastMarker(root).getTitle());
        mark(root, "39.9", "116.4");
        Marker m = CellTests.lastMarker(root);
        assertEquals("WGS84 GPS纬度:39.9\r\nWGS84 GPS经度:116.4", m.getTitle());
        LatLng bd = CoordinateConverter.gcjToBd(CoordinateConverter.wgsToGcj(new LatLng(39.9, 116.4)));
        assertEquals(bd.latitude, m.getPosition().latitude, 1e-9);
        ((Spinner) root.findViewById(R.id.spinnerGPSType)).setSelection(1);
        mark(root, "39.9", "116.4");
        assertEquals(39.9, CellTests.lastMarker(root).getPosition().latitude, 0);
    }

    @Test
    public void showsOwnPositionInBothSystems() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ClassMapofLatLngBaidu a = Robolectric.setupActivity(ClassMapofLatLngBaidu.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TextView wgs = a.findViewById(R.id.lblGPS), bd = a.findViewById(R.id.lblBaidu09Gps);
        ToolsTest.await(() -> wgs.getText().toString().startsWith("本机GPS(WGS84):116.400000,39.900000")
                && bd.getText().toString().startsWith("本机GPS(BD09):116.4"));
        assertTrue(bd.getText().toString(), bd.getText().toString().matches("本机GPS\\(BD09\\):116\\.41\\d*,39\\.90\\d*"));
    }
}
