package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ClassFragmentYiDongLianTongTest extends CellServerTest {
    private ClassFragmentYiDongLianTong fragment;
    private FragmentActivity activity;
    private View root;

    private void open() {
        fragment = new ClassFragmentYiDongLianTong();
        activity = CellularTests.host(fragment);
        root = fragment.getView();
    }

    private void search(String lac, String cid) throws InterruptedException {
        ((EditText) root.findViewById(R.id.txtLat)).setText(lac);
        ((EditText) root.findViewById(R.id.txtLng)).setText(cid);
        View button = root.findViewById(R.id.btnSearch);
        button.performClick();
        ToolsTest.await(button::isEnabled);
    }

    @Test
    public void locatesCellByLacCidThroughServerAndMarksIt() throws Exception {
        open();
        search("4301", "28657");
        assertEquals("Lac : 4301\nCid : 28657\n北京市东城区东长安街", ShadowToast.getTextOfLatestToast());
        Marker m = CellTests.lastMarker(root);
        assertEquals("Lac: 4301\r\nCid: 28657\r\n北京市东城区东长安街", m.getTitle());
        LatLng bd = CoordinateConverter.gcjToBd(new LatLng(39.908722, 116.397499));
        assertEquals(bd.latitude, m.getPosition().latitude, 1e-9);
        assertEquals(bd.longitude, m.getPosition().longitude, 1e-9);
        assertEquals(15f, CellTests.map(root).getZoom(), 0);
    }

    @Test
    public void inputRulesHexCoordinatesAndUnknownCells() throws Exception {
        open();
        search("", "28657");
        assertEquals("LAC/CI或LAT/LNG不得为空", ShadowToast.getTextOfLatestToast());
        search("10CD", "6FF1");
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("您输入的LAC或CID有误"));
        ((CheckBox) root.findViewById(R.id.chkBox16)).setChecked(true);
        search("10CD", "6FF1");
        assertEquals("Lac : 10CD\nCid : 6FF1\n北京市东城区东长安街", ShadowToast.getTextOfLatestToast());
        search("1", "2");
        assertEquals("未找到该基站!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        search("39.9", "116.4");
        assertEquals("纬度:39.9\r\n经度:116.4", CellTests.lastMarker(root).getTitle());
    }

    @Test
    public void toolsListOpensScreensAndKeepsNavigationForVips() {
        open();
        View titleBar = root.findViewById(R.id.titilebar_YiDongLianTong);
        CellTests.pickTitleAction(titleBar, "CDMA基站查询");
        assertEquals(CDMAActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        CellTests.pickTitleAction(titleBar, "基站导航");
        assertEquals(ClassVipBuyGuide.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipRoutesFromOwnPositionToFoundCell() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CellTests.vip(app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.3);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ToolsTest.await(() -> CellTests.map(root).getMyLocationData() != null);
        search("4301", "28657");
        CellTests.pickTitleAction(root.findViewById(R.id.titilebar_YiDongLianTong), "基站导航");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("基站导航", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String geo = shadowOf(activity).getNextStartedActivity().getDataString();
        assertNotNull(geo);
        // the route ends at the marker's position, the server's point converted like the marker
        LatLng end = CoordinateConverter.gcjToBd(new LatLng(39.908722, 116.397499));
        assertTrue(geo, geo.startsWith("geo:" + end.latitude + "," + end.longitude));
    }
}
