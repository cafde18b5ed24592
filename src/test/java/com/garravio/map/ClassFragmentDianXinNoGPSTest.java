package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ClassFragmentDianXinNoGPSTest extends CellServerTest {
    private ClassFragmentDianXinNoGPS fragment;
    private FragmentActivity activity;
    private View root;

    private void open() {
        fragment = new ClassFragmentDianXinNoGPS();
        activity = CellularTests.host(fragment);
        root = fragment.getView();
    }

    private void search(String sid, String nid, String bid) throws InterruptedException {
        ((EditText) root.findViewById(R.id.txtSid)).setText(sid);
        ((EditText) root.findViewById(R.id.txtNid)).setText(nid);
        ((EditText) root.findViewById(R.id.txtBid)).setText(bid);
        View button = root.findViewById(R.id.btnSearch);
        button.performClick();
        ToolsTest.await(button::isEnabled);
    }

    @Test
    public void locatesCdmaStationThroughServerAndMarksIt() throws Exception {
        open();
        search("13824", "1", "1201");
        assertEquals("Sid : 13824\nNid : 1\nBid : 1201\n北京市东城区正义路", ShadowToast.getTextOfLatestToast());
        Marker m = CellTests.lastMarker(root);
        assertEquals("Sid: 13824\r\nNid: 1\r\nBid: 1201\r\n北京市东城区正义路", m.getTitle());
        LatLng bd = CoordinateConverter.gcjToBd(new LatLng(39.904989, 116.405285));
        assertEquals(bd.latitude, m.getPosition().latitude, 1e-9);
        assertEquals(bd.longitude, m.getPosition().longitude, 1e-9);
    }

    @Test
    public void emptyFieldsAndUnknownStations() throws Exception {
        open();
        search("13824", "1", "");
        assertEquals("NID/SID/BID不得为空", ShadowToast.getTextOfLatestToast());
        search("1", "2", "3");
        assertEquals("未找到该基站数据!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, CellTests.lastMarker(root));
    }

    @Test
    public void sidNidListIsOpenFromTheListButVipOnlyInTheMenu() {
        open();
        CellTests.pickTitleAction(root.findViewById(R.id.titilebar_DianXin), "实时SID-NID");
        assertEquals(ClassShowRegionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        fragment.onOptionsItemSelected(new RoboMenuItem().setTitle("实时SID-NID"));
        assertEquals("本功能仅对内部VIP赞助会员开放。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void cdmaActivityHostsTheTabWithABackButton() {
        CDMAActivity cdma = Robolectric.setupActivity(CDMAActivity.class);
        View titleBar = cdma.findViewById(R.id.titilebar_DianXin);
        ((ViewGroup) titleBar).getChildAt(0).performClick();
        assertTrue(cdma.isFinishing());
    }
}
