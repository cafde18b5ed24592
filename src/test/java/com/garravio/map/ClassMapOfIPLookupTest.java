package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ClassMapOfIPLookupTest extends ToolsTest {

    @Test
    public void marksTheServersPlaceOfTheIpAndOpensItsStreetView() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("ip", "36.110.1.2");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ClassMapOfIPLookup.class).putExtra("bundle", bundle);
        ClassMapOfIPLookup activity = Robolectric.buildActivity(ClassMapOfIPLookup.class, start).setup().get();
        assertEquals("IP : 36.110.1.2\n运营商 : 电信\nLat : 39.921\nLng : 116.443\n参考地址 : 北京市朝阳区\n参考范围 : 2000米，IP能精确到市一级，但是到区县街道级会有较大误差",
                dialogAfter(activity.findViewById(R.id.btnSearch)));
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        Marker marker = (Marker) map.getOverlays().get(map.getOverlays().size() - 1);
        assertEquals(39.921, marker.getPosition().latitude, 1e-9);
        assertEquals(116.443, map.getCenter().longitude, 1e-9);

        menu(activity, R.id.titilebar_ip, "IP街景");
        Intent streetView = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassBaidu_quanjing.class.getName(), streetView.getComponent().getClassName());
        assertEquals(39.921, streetView.getDoubleExtra("lat", 0), 1e-9);
        assertEquals("北京市朝阳区", streetView.getStringExtra("address"));
    }

    @Test
    public void reportsARegionOnlyAnUnknownAndAMalformedAddress() throws Exception {
        ClassMapOfIPLookup activity = Robolectric.setupActivity(ClassMapOfIPLookup.class);
        EditText input = activity.findViewById(R.id.txtIPaddress);
        input.setText("223.104.1.1");
        assertEquals("IP : 223.104.1.1\n归属地：上海市 (该IP不支持地图精确定位)", dialogAfter(activity.findViewById(R.id.btnSearch)));
        input.setText("8.8.8.8");
        assertEquals("未查到该IP地址!", dialogAfter(activity.findViewById(R.id.btnSearch)));
        input.setText("");
        assertEquals("IP地址格式错误，支持ipv4格式，如：192.168.1.1或ipv6格式，如：2001:0db8:85a3:0000:0000:8a2e:0370:7334",
                dialogAfter(activity.findViewById(R.id.btnSearch)));
    }

    @Test
    public void aLookupThatEndsAfterTheScreenIsLeftShowsNoDialog() throws Exception {
        ActivityController<ClassMapOfIPLookup> screen = Robolectric.buildActivity(ClassMapOfIPLookup.class).setup();
        ((EditText) screen.get().findViewById(R.id.txtIPaddress)).setText("8.8.8.8");
        leaveDuring(screen, () -> screen.get().findViewById(R.id.btnSearch).performClick());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }
}
