package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassUpgradeSoftTest {

    @Test
    public void showsThisVersionAndOpensTheDownloadPage() {
        ClassUpgradeSoft a = Robolectric.setupActivity(ClassUpgradeSoft.class);
        assertEquals("本机版本: 1.0", ((TextView) a.findViewById(R.id.tv_update_current_version)).getText().toString());
        a.findViewById(R.id.btn_update_manual_download).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(a.getString(R.string.sUpdateURLConfig), page.getDataString());
    }
}
