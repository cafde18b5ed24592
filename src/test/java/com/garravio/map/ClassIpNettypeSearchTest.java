package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ClassIpNettypeSearchTest extends ToolsTest {

    @Test
    public void vipLooksUpTheCarrierAndNetworkTypeThenOpensTheMap() throws Exception {
        ClassIpNettypeSearch activity = Robolectric.setupActivity(ClassIpNettypeSearch.class);
        prefs(activity).edit().putBoolean("cIsVip", true).commit();
        SuperTextView result = activity.findViewById(R.id.superTextView_ip_nettype_result);
        EditText input = activity.findViewById(R.id.tv_ip_nettype_serach_input_ip);
        input.setText("117-136-5-6");
        activity.findViewById(R.id.btn_ip_nettype_search).performClick();
        await(() -> !result.getRightString().equals("-"));
        assertEquals("117.136.5.6", result.getLeftTopString());
        assertEquals("移动", result.getLeftBottomString());
        assertEquals("2G/3G/4G", result.getRightString());
        result.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassMapOfIPLookup.class.getName(), map.getComponent().getClassName());
        assertEquals("117.136.5.6", map.getBundleExtra("bundle").getString("ip"));

        // a range the server knows no carrier of
        input.setText("10.1.2.3");
        activity.findViewById(R.id.btn_ip_nettype_search).performClick();
        await(() -> !result.getRightString().equals("-"));
        assertEquals("未查到运营商,请重试", result.getLeftBottomString());
    }

    @Test
    public void refusesAMalformedAddressAndSendsNonVipToTheGuide() {
        ClassIpNettypeSearch activity = Robolectric.setupActivity(ClassIpNettypeSearch.class);
        EditText input = activity.findViewById(R.id.tv_ip_nettype_serach_input_ip);
        // a host name is no address
        input.setText("localhost");
        activity.findViewById(R.id.btn_ip_nettype_search).performClick();
        assertEquals("IP地址格式错误", toast());
        input.setText("1::2::3");
        activity.findViewById(R.id.btn_ip_nettype_search).performClick();
        assertEquals("IP地址格式错误", toast());
        input.setText("117.136.5.6");
        activity.findViewById(R.id.btn_ip_nettype_search).performClick();
        assertEquals(ClassVipBuyGuide.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
