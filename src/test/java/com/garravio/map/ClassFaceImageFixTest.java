package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;

import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassFaceImageFixTest extends ToolsTest {

    @Test
    public void submitsAPngPictureAsJpegAndCopiesTheTaskId() throws Exception {
        ClassFaceImageFix activity = Robolectric.setupActivity(ClassFaceImageFix.class);
        SuperTextView card = activity.findViewById(R.id.superTextView_face_image_fix_result_Info);
        activity.findViewById(R.id.btn_face_fix_Start).performClick();
        assertEquals("请先选取照片后再提交任务", toast());

        pick(activity, R.id.btn_face_fix_image_select, picture("face.png"));
        activity.findViewById(R.id.btn_face_fix_Start).performClick();
        await(() -> !card.getLeftTopString().equals("正在提交..."));
        assertEquals("任务提交成功", card.getLeftTopString());
        String taskId = card.getLeftBottomString().replace("任务ID：", "");
        assertTrue(taskId, taskId.matches("FIX" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "[0-9A-F]{10}"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(taskId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void nonVipIsSentToTheGuideWhenTheFixIsForVipsOnly() {
        ClassFaceImageFix activity = Robolectric.setupActivity(ClassFaceImageFix.class);
        prefs(activity).edit().putBoolean("cIsFaceFixMustVip", true).commit();
        activity.findViewById(R.id.btn_face_fix_Start).performClick();
        assertEquals(ClassVipBuyGuide.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
