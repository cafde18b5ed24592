// Stand-in for the Tencent MID library's Util (device identifiers and checks).
package com.tencent.mid.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class Util {
    public static boolean isEmpty(final String s) {
        return s == null || s.trim().length() == 0;
    }

    /** A mid is valid when it is set and is not the "0" placeholder. */
    public static boolean isMidValid(final String mid) {
        return !isEmpty(mid) && !"0".equals(mid.trim());
    }

    public static String getImei(final Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (final Throwable e) {
            return null; // no permission or no telephony
        }
    }

    public static String getImsi(final Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (final Throwable e) {
            return null;
        }
    }

    public static String getWifiMacAddress(final Context context) {
        try {
            return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getMacAddress();
        } catch (final Throwable e) {
            return null;
        }
    }
}
