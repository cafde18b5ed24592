package com.garravio.map;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ClassPhoneStatusSearchTest extends ToolsTest {

    /** Each of the three look-ups: a malformed input is refused on the spot, a good one goes to the server, which refuses it for want of points. */
    @Test
    public void looksUpThroughTheServerWhichRefusesWithoutPoints() throws Exception {
        check(ClassPhoneStatusSearch.class, R.id.tv_dstphone_input, R.id.btn_phone_status_search, R.id.superTextView_phone_status_search_result_Info,
                "1380013800", "请输入11位手机号码", "13800138000");
        check(ClassTelegramUsername.class, R.id.tv_dst_tg_username, R.id.btn_search, R.id.superTextView_search_result_Info,
                "@zhangsan_bj", "请输入5-32位的TG用户名（字母、数字或下划线，不含@）", "zhangsan_bj");
        check(WhatsApp.class, R.id.tv_dst_phone, R.id.btn_search, R.id.superTextView_search_result_Info,
                "", "请输入11位手机号码", "13912345678");
    }

    private void check(Class<? extends Activity> screen, int input, int search, int card, String bad, String badMessage, String good) throws Exception {
        Activity activity = Robolectric.setupActivity(screen);
        SuperTextView result = activity.findViewById(card);
        ((EditText) activity.findViewById(input)).setText(bad);
        activity.findViewById(search).performClick();
        assertEquals(badMessage, toast());

        ((EditText) activity.findViewById(input)).setText(good);
        activity.findViewById(search).performClick();
        await(() -> !result.getRightString().equals("查询中"));
        assertEquals("查询失败", result.getRightString());
        assertEquals(good, result.getLeftTopString());
        assertEquals("查询失败:查询余量不足，请先续费", toast());
    }
}
