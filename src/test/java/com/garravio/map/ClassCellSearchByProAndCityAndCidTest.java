package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ClassCellSearchByProAndCityAndCidTest extends CellServerTest {

    private static void search(ClassCellSearchByProAndCityAndCid a, String cid) {
        ((EditText) a.findViewById(R.id.editOnlyCid)).setText(cid);
        a.findViewById(R.id.btnOnlyCidSearch).performClick();
    }

    @Test
    public void nonVipIsSentToTheVipGuide() {
        ClassCellSearchByProAndCityAndCid a = Robolectric.setupActivity(ClassCellSearchByProAndCityAndCid.class);
        search(a, "28657");
        assertEquals(ClassVipBuyGuide.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void findsCellsByProvinceCityAndCidThroughServer() throws Exception {
        CellTests.vip(RuntimeEnvironment.getApplication());
        ClassCellSearchByProAndCityAndCid a = Robolectric.setupActivity(ClassCellSearchByProAndCityAndCid.class);
        assertEquals("北京", ((Spinner) a.findViewById(R.id.spinner_sheng)).getSelectedItem());
        assertEquals("北京", ((Spinner) a.findViewById(R.id.spinner_shi)).getSelectedItem());
        View root = a.getWindow().getDecorView();
        search(a, "28657");
        ToolsTest.await(() -> CellTests.lastMarker(root) != null);
        assertEquals("查询成功，共找到 1 条基站数据", ToolsTest.dialogMessage());
        Marker m = CellTests.lastMarker(root);
        assertEquals("Lac: 4301\r\nCid: 28657\r\n北京市东城区东长安街", m.getTitle());
        // where the 2G/3G/4G tab puts the same cell
        LatLng bd = CoordinateConverter.gcjToBd(new LatLng(39.908722, 116.397499));
        assertEquals(bd.latitude, m.getPosition().latitude, 1e-9);
        assertEquals(bd.longitude, m.getPosition().longitude, 1e-9);
    }

    @Test
    public void rejectsEmptyAndOverlongCidsAndReportsUnknownOnes() throws Exception {
        CellTests.vip(RuntimeEnvironment.getApplication());
        ClassCellSearchByProAndCityAndCid a = Robolectric.setupActivity(ClassCellSearchByProAndCityAndCid.class);
        search(a, "");
        assertEquals("请输入正确的基站代码，纯数字，15位以内", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        search(a, "1234567890123456");
        assertEquals("请输入正确的基站代码，纯数字，15位以内", ShadowToast.getTextOfLatestToast());
        search(a, "99999");
        ToolsTest.await(() -> "未找到该基站数据!".equals(ToolsTest.dialogMessage()));
    }

    @Test
    public void aSearchThatEndsAfterTheScreenIsLeftShowsNoDialog() throws Exception {
        CellTests.vip(RuntimeEnvironment.getApplication());
        ActivityController<ClassCellSearchByProAndCityAndCid> screen = Robolectric.buildActivity(ClassCellSearchByProAndCityAndCid.class).setup();
        ToolsTest.leaveDuring(screen, () -> search(screen.get(), "99999"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }
}
