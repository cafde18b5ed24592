package com.garravio.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shared steps of the 工模路测 / cellular status tests: SIMs, cells and GPS fixes in Robolectric's shadows. */
final class CellularTests {
    private CellularTests() {
    }

    /** Grants phone and location permissions and drops the upload reporters built for an earlier test's app. */
    static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ReflectionHelpers.setStaticField(CellChangeUploadReporter.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiScanUploadReporter.class, "instance", null);
        return app;
    }

    static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** SIM 1 of China Mobile (46000) and SIM 2 of China Telecom (46011), each camped on the given cells. */
    static void sims(Context context, List<CellInfo> slot1, List<CellInfo> slot2) {
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setMcc("460").setMnc("00")
                        .setCarrierName("中国移动").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setMcc("460").setMnc("11")
                        .setCarrierName("中国电信").buildSubscriptionInfo()));
        // Robolectric's telephony shadows share one cell list, so both subscriptions read all cells;
        // SIM operators come from the subscriptions.
        TelephonyManager base = context.getSystemService(TelephonyManager.class);
        List<CellInfo> all = new ArrayList<>(slot1);
        all.addAll(slot2);
        shadowOf(base).setAllCellInfo(all);
        shadowOf(base).setTelephonyManagerForSubscriptionId(1, base);
        shadowOf(base).setTelephonyManagerForSubscriptionId(2, base);
    }

    static CellInfo lte(String mnc, boolean registered, int tac, int ci, int rsrp) {
        return CellInfoLteBuilder.newBuilder().setRegistered(registered)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc(mnc).setTac(tac).setCi(ci)
                        .setPci(101).setEarfcn(1850).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRsrq(-11).setRssnr(13).build())
                .build();
    }

    static CellInfo nr(String mnc, boolean registered, int tac, long nci, int ssRsrp) {
        return CellInfoNrBuilder.newBuilder().setRegistered(registered)
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc("460").setMnc(mnc).setTac(tac).setNci(nci)
                        .setPci(320).setNrarfcn(504990).build())
                .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(ssRsrp).setSsRsrq(-10).setSsSinr(15).build())
                .build();
    }

    /** An accurate GPS fix, delivered to every location listener. */
    static void gpsFix(Context context, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }
}
