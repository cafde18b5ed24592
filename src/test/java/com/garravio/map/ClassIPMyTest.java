package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClassIPMyTest {

    private static ClassIPMy start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassIPMy.class).putExtra(ClassIPMy.EXTRA_START_URL, url);
        return Robolectric.buildActivity(ClassIPMy.class, intent).setup().get();
    }

    @Test
    public void opensTheRequestedCheckPageSwitchesLinesAndSendsOtherSchemesOut() {
        ClassIPMy activity = start(ClassIPMy.URL_IP_CHECK_FULL);
        WebView web = activity.findViewById(R.id.wv_browser);
        assertEquals(ClassIPMy.URL_IP_CHECK_FULL, shadowOf(web).getLastLoadedUrl());
        ToolsTest.menu(activity, R.id.titlebar_chatgpt, "线路3:IPCheck_简版");
        assertEquals(ClassIPMy.URL_IP_CHECK_SIMPLE, shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void opensTheIpv6TestForAnyOtherPage() {
        WebView web = start("https://example.org/").findViewById(R.id.wv_browser);
        assertEquals(ClassIPMy.URL_IPV6_TEST, shadowOf(web).getLastLoadedUrl());
    }
}
