package com.garravio.map.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garravio.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobilePromotionDialogFragmentTest {
    private static final String DOC = "{\"schemaVersion\":2,\"enabled\":true,\"versionDate\":\"2026-05-01\",\"title\":\"新版上线\","
            + "\"content\":\"更快的基站查询\",\"delaySeconds\":90,\"linkUrl\":\"https://promo.example/detail\","
            + "\"images\":[\"https://img.example/1.png\",\"ftp://img.example/2.png\",\"https://img.example/3.png\"]}";

    private static MobilePromotionDialogFragment show(FragmentActivity host, MobilePromotionConfig config) {
        MobilePromotionDialogFragment d = MobilePromotionDialogFragment.newInstance(config);
        d.show(host.getSupportFragmentManager(), MobilePromotionDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    @Test
    public void showsThePromotionOpensItsLinkAndSuppressesItsVersion() {
        MobilePromotionConfig config = MobilePromotionConfig.parseEnabled(DOC);
        assertEquals(60, config.delaySeconds);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        MobilePromotionDialogFragment d = show(host, config);
        View v = d.requireView();
        assertEquals("新版上线", ((TextView) v.findViewById(R.id.mobile_promotion_title)).getText().toString());
        assertEquals("●  ○", ((TextView) v.findViewById(R.id.mobile_promotion_indicator)).getText().toString());
        TextView detail = v.findViewById(R.id.btn_mobile_promotion_detail);
        assertEquals("查看详情", detail.getText().toString());
        detail.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals("https://promo.example/detail", page.getDataString());
        assertNull(host.getSupportFragmentManager().findFragmentByTag(MobilePromotionDialogFragment.TAG));

        show(host, config).requireView().findViewById(R.id.btn_mobile_promotion_suppress).performClick();
        assertEquals("2026-05-01", host.getSharedPreferences("mobile_promotion_preferences", Context.MODE_PRIVATE)
                .getString("suppressed_version_date", null));
    }

    @Test
    public void refusesDocumentsItCannotShow() {
        assertNull(MobilePromotionConfig.parseEnabled(DOC.replace("\"schemaVersion\":2", "\"schemaVersion\":1")));
        assertNull(MobilePromotionConfig.parseEnabled(DOC.replace("\"enabled\":true", "\"enabled\":false")));
        assertNull(MobilePromotionConfig.parseEnabled(DOC.replace("2026-05-01", "2026-5-1")));
        assertNull(MobilePromotionConfig.parseEnabled(DOC.replace("新版上线", "").replace("更快的基站查询", "")));
    }
}
