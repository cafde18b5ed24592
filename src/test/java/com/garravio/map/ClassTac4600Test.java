package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ClassTac4600Test extends CellServerTest {

    private static void search(ClassTac4600 a, String ecgi) {
        ((EditText) a.findViewById(R.id.txtEcgi)).setText(ecgi);
        a.findViewById(R.id.btnSearch).performClick();
    }

    @Test
    public void locatesLteCellFromEcgiThroughServer() throws Exception {
        ClassTac4600 a = Robolectric.setupActivity(ClassTac4600.class);
        View root = a.getWindow().getDecorView();
        search(a, "46000A041AF3FD01");
        ToolsTest.await(() -> CellTests.lastMarker(root) != null);
        assertEquals("4600基站 : 46000A041AF3FD01\nTAC : 41025\neNodeBID : 183762177\nLat : 39.990464\nLng : 116.481488\n"
                + "北京市朝阳区酒仙桥路", ToolsTest.dialogMessage());
        assertEquals("TAC: 41025\r\neNodeBID: 183762177\r\n北京市朝阳区酒仙桥路", CellTests.lastMarker(root).getTitle());
    }

    @Test
    public void rejectsEmptyForeignAndShortEcgis() throws Exception {
        ClassTac4600 a = Robolectric.setupActivity(ClassTac4600.class);
        search(a, "");
        assertEquals("TAC/ECGI不得为空!", ToolsTest.dialogMessage());
        search(a, "12345");
        assertEquals("ECGI必须以460开头，如:4600125086016801", ToolsTest.dialogMessage());
        ShadowAlertDialog.reset();
        search(a, "1246000A041AF3FD01");
        assertEquals("ECGI必须以460开头，如:4600125086016801", ToolsTest.dialogMessage());
        ShadowAlertDialog.reset();
        search(a, "46001");
        ToolsTest.await(() -> ToolsTest.dialogMessage() != null);
        assertEquals("ECGI必须以460开头，如:4600125086016801", ToolsTest.dialogMessage());
    }

    @Test
    public void aSearchThatEndsAfterTheScreenIsLeftShowsNoDialog() throws Exception {
        ActivityController<ClassTac4600> screen = Robolectric.buildActivity(ClassTac4600.class).setup();
        ToolsTest.leaveDuring(screen, () -> search(screen.get(), "46000A041AF3FD01"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
