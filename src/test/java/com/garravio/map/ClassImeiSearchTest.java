package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ClassImeiSearchTest extends CellServerTest {

    private static void search(ClassImeiSearch a, String imei) {
        ((EditText) a.findViewById(R.id.txtIMEIinput)).setText(imei);
        a.findViewById(R.id.btnIMEISearch).performClick();
    }

    @Test
    public void nonVipIsSentToTheVipGuideAndBadLengthsAreRefused() {
        ClassImeiSearch a = Robolectric.setupActivity(ClassImeiSearch.class);
        search(a, "12345");
        assertEquals("IMEI 应为 14 位或 15 位数字", ((EditText) a.findViewById(R.id.txtIMEIinput)).getError().toString());
        search(a, "868918041234562");
        assertEquals(ClassVipBuyGuide.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void looksUpTheModelByTacThroughServer() throws Exception {
        CellTests.vip(RuntimeEnvironment.getApplication());
        ClassImeiSearch a = Robolectric.setupActivity(ClassImeiSearch.class);
        search(a, "868918041234562");
        View card = a.findViewById(R.id.imeiResultCard);
        ToolsTest.await(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("HUAWEI", ((TextView) a.findViewById(R.id.txtshowManufacturer)).getText().toString());
        assertEquals("Mate 40 Pro", ((TextView) a.findViewById(R.id.txtshowModel)).getText().toString());
        assertEquals("2020", ((TextView) a.findViewById(R.id.txtshowVersion)).getText().toString());
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HUAWEI Mate 40 Pro", clip.getPrimaryClip().getItemAt(0).getText().toString());
        search(a, "868918041234563");
        ToolsTest.await(() -> ToolsTest.dialogMessage() != null);
        assertEquals("暂未查到该 IMEI 对应的机型数据，我们会继续补充数据，请稍后再试。", ToolsTest.dialogMessage());
    }
}
