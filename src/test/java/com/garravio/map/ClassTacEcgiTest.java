package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ClassTacEcgiTest extends CellServerTest {

    /** Searches and waits for the dialog it ends with. */
    private static String search(ClassTacEcgi a, String tac, String ecgi) throws InterruptedException {
        ShadowAlertDialog.reset();
        ((EditText) a.findViewById(R.id.txtTac)).setText(tac);
        ((EditText) a.findViewById(R.id.txtEcgi)).setText(ecgi);
        a.findViewById(R.id.btnSearch).performClick();
        ToolsTest.await(() -> ToolsTest.dialogMessage() != null);
        return ToolsTest.dialogMessage();
    }

    @Test
    public void locatesCellFromTacAndEcgiThroughServer() throws Exception {
        ClassTacEcgi a = Robolectric.setupActivity(ClassTacEcgi.class);
        View root = a.getWindow().getDecorView();
        assertEquals("Tac : 41025\nECGI : 46000717821001\nLac : 41025\nCid : 183762177\n北京市朝阳区酒仙桥路",
                search(a, "41025", "46000717821001"));
        assertEquals("Lac: 41025\r\nCid: 46000717821001\r\n北京市朝阳区酒仙桥路", CellTests.lastMarker(root).getTitle());
    }

    @Test
    public void hexInputAndInputErrors() throws Exception {
        ClassTacEcgi a = Robolectric.setupActivity(ClassTacEcgi.class);
        assertEquals("TAC/ECGI不得为空!", search(a, "", "46000717821001"));
        assertEquals("ECGI必须以460开头，如:460009176a03", search(a, "41025", "12345"));
        assertEquals("您输入的LAC或CID有误!\r\n如需查询16进制基站，请选中Hex选项。", search(a, "41025", "4600071"));
        ((CheckBox) a.findViewById(R.id.chkBox16)).setChecked(true);
        assertEquals("Tac : A041\nECGI : 46000AF3FD01\nLac : 41025\nCid : 183762177\n北京市朝阳区酒仙桥路",
                search(a, "A041", "46000AF3FD01"));
        assertEquals("您输入的LAC或CID有误!\r\n如需查询16进制基站，请选中Hex选项。", search(a, "XYZ", "46000AF3FD01"));
    }

    @Test
    public void aSearchThatEndsAfterTheScreenIsLeftShowsNoDialog() throws Exception {
        ActivityController<ClassTacEcgi> screen = Robolectric.buildActivity(ClassTacEcgi.class).setup();
        ((EditText) screen.get().findViewById(R.id.txtTac)).setText("41025");
        ((EditText) screen.get().findViewById(R.id.txtEcgi)).setText("46000717821001");
        ToolsTest.leaveDuring(screen, () -> screen.get().findViewById(R.id.btnSearch).performClick());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
