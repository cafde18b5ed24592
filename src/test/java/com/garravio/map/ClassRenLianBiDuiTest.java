package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class ClassRenLianBiDuiTest extends ToolsTest {

    @Test
    public void vipComparesTwoPicturesOfOneFaceThroughTheServer() throws Exception {
        ClassRenLianBiDui activity = Robolectric.setupActivity(ClassRenLianBiDui.class);
        // an interrupted permission request comes back with no results
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        prefs(activity).edit().putBoolean("cIsVip", true).commit();
        SuperTextView card = activity.findViewById(R.id.superTextView_renlian_bidui_result_Info);
        File face = picture("face.jpg");
        pick(activity, R.id.btnRenLianSelectImg1, face);
        activity.findViewById(R.id.btnRenlianStartCompare).performClick();
        assertEquals("请选取两张照片后再比对", toast());

        pick(activity, R.id.btnRenLianSelectImg2, face);
        activity.findViewById(R.id.btnRenlianStartCompare).performClick();
        await(() -> !card.getLeftTopString().equals("待比对"));
        assertEquals("同一人", card.getLeftTopString());
        assertEquals("100.00 %", card.getRightString());
    }

    @Test
    public void nonVipIsSentToTheGuide() {
        ClassRenLianBiDui activity = Robolectric.setupActivity(ClassRenLianBiDui.class);
        activity.findViewById(R.id.btnRenlianStartCompare).performClick();
        assertEquals(ClassVipBuyGuide.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
