package com.garravio.map;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassGeohashToLatlngTest {

    @Test
    public void showsAndMarksTheGeohashCentreInBd09() throws Exception {
        ClassGeohashToLatlng activity = Robolectric.setupActivity(ClassGeohashToLatlng.class);
        EditText geohash = activity.findViewById(R.id.edit_input_geohash);
        EditText lat = activity.findViewById(R.id.txtLat), lng = activity.findViewById(R.id.txtLng);
        geohash.setText("wx4g0ec1");
        geohash.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ToolsTest.await(() -> lat.length() > 0);
        // the cell's centre 39.9232006, 116.3907051 (WGS84) converted as GPS coordinates to BD-09
        assertEquals(39.930941, Double.parseDouble(lat.getText().toString()), 1e-6);
        assertEquals(116.403312, Double.parseDouble(lng.getText().toString()), 1e-6);
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        Marker marker = (Marker) map.getOverlays().get(0);
        assertEquals("wx4g0ec1中心点位置", marker.getTitle());
        assertEquals(39.930941, marker.getPosition().latitude, 1e-6);
    }

    @Test
    public void refusesAnEmptyOrMalformedGeohash() throws Exception {
        ClassGeohashToLatlng activity = Robolectric.setupActivity(ClassGeohashToLatlng.class);
        assertEquals("Geohash不得为空!", ToolsTest.dialogAfter(activity.findViewById(R.id.btnSearch)));
        // "a" is not in the geohash alphabet
        ((EditText) activity.findViewById(R.id.edit_input_geohash)).setText("wx4a");
        assertEquals("Geohash格式不正确!", ToolsTest.dialogAfter(activity.findViewById(R.id.btnSearch)));
    }
}
