package com.garravio.map;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ClassPhoneNameCheckTest extends ToolsTest {

    @Test
    public void twoFactorCheckIsRefusedByTheServerWithoutPoints() throws Exception {
        ClassPhoneNameCheck activity = Robolectric.setupActivity(ClassPhoneNameCheck.class);
        SuperTextView card = activity.findViewById(R.id.superTextView_phone_name_search_result_Info);
        ((EditText) activity.findViewById(R.id.tv_name_input)).setText("张三");
        activity.findViewById(R.id.btn_phone_name_search).performClick();
        assertEquals("请同时输入姓名和手机号码", toast());

        ((EditText) activity.findViewById(R.id.tv_mobile_input)).setText("13800138000");
        activity.findViewById(R.id.btn_phone_name_search).performClick();
        await(() -> !card.getRightString().equals("核验中"));
        assertEquals("核验失败:核验余量不足，请先续费", toast());
        assertEquals("核验失败", card.getRightString());
        assertEquals("13800138000", card.getLeftTopString());
        assertEquals("张三", card.getLeftBottomString());
    }

    @Test
    public void threeFactorCheckIsRefusedForAnInvalidIdCard() throws Exception {
        ClassPhoneNameIdcardCheck activity = Robolectric.setupActivity(ClassPhoneNameIdcardCheck.class);
        SuperTextView card = activity.findViewById(R.id.superTextView_phone_name_idcard_search_result_Info);
        ((EditText) activity.findViewById(R.id.tv_name_input)).setText("张三");
        ((EditText) activity.findViewById(R.id.tv_mobile_input)).setText("13800138000");
        ((EditText) activity.findViewById(R.id.tv_idcard_input)).setText("11010119900307123");
        activity.findViewById(R.id.btn_phone_name_idcard_search).performClick();
        assertEquals("请同时输入姓名、手机号和身份证号码", toast());

        // 18 characters, but the check character is wrong
        ((EditText) activity.findViewById(R.id.tv_idcard_input)).setText("110101199003071234");
        activity.findViewById(R.id.btn_phone_name_idcard_search).performClick();
        await(() -> !card.getRightString().equals("核验中"));
        assertEquals("核验失败:身份证号码无效", toast());
        assertEquals("张三 13800138000", card.getLeftTopString());
        assertEquals("110101199003071234", card.getLeftBottomString());
    }
}
