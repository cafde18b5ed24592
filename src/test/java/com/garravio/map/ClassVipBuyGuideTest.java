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
public class ClassVipBuyGuideTest {

    @Test
    public void opensShopAndThisDevicesActivationPage() {
        ClassVipBuyGuide activity = Robolectric.setupActivity(ClassVipBuyGuide.class);
        String imei = ((TextView) activity.findViewById(R.id.tv_vip_imei)).getText().toString();

        activity.findViewById(R.id.btnVipBuyYes).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(activity.getString(R.string.sBuyActiveCodeURLConfig), shop.getDataString());

        activity.findViewById(R.id.btnVipBuyActive).performClick();
        assertEquals(activity.getString(R.string.sVipActiveURLConfig) + "?userid=" + imei + "&usertype=android",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
