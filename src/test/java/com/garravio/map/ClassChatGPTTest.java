package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClassChatGPTTest {

    @Test
    public void opensTheConfiguredPageAndShowsTheLoginPassword() {
        ToolsTest.prefs(RuntimeEnvironment.getApplication()).edit().putString("cAndroidChatGPTPassword", "pw123").commit();
        ClassChatGPT activity = Robolectric.setupActivity(ClassChatGPT.class);
        WebView web = activity.findViewById(R.id.wv_browser);
        assertEquals(activity.getString(R.string.sChatGPTURLConfig), shadowOf(web).getLastLoadedUrl());
        ToolsTest.menu(activity, R.id.titlebar_chatgpt, "获取登录密码");
        assertEquals("登录密码 pw123", ToolsTest.toast());
        ToolsTest.menu(activity, R.id.titlebar_chatgpt, "ChatGPT使用技巧");
        assertEquals(activity.getString(R.string.sChatGPTHelpURLConfig), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
