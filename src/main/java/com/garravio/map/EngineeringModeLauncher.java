/*
 * Picks and opens a device diagnostic screen on a best-effort basis, returning a LaunchResult that
 * says which route worked. launch reads a lower-cased device fingerprint from Build fields and
 * builds an ordered list of explicit activity rows. Tables whose vendor or chipset keywords match
 * the fingerprint come first, then every table is appended again. Rows are tried once each until
 * one starts, then a dialer code chosen from the same fingerprint is tried, and then the device
 * info settings screen. No state is shared between calls, and every start failure is caught and
 * logged rather than thrown.
 */
package com.garravio.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Best-effort launcher for vendor engineering/diagnostic entries.
 * Tries known activities first, then falls back to a dialer code and the
 * device info settings.
 */
final class EngineeringModeLauncher {

    /**
     * Result type codes stored in LaunchResult.type. One of these four is always returned, so
     * callers can switch on it.
     */
    static final int TYPE_COMPONENT = 1;
    static final int TYPE_DIALER = 2;
    static final int TYPE_DEVICE_INFO = 3;
    static final int TYPE_FAILED = 4;

    private static final String TAG = "EngineeringMode";

    /**
     * Each row is {package, activity class, display label}. Indexes 0 and 1 form the explicit
     * component and the "package/class" key, and index 2 becomes LaunchResult.name on success.
     */
    private static final String[][] GENERIC_COMPONENTS = {
            {"com.android.phone", "com.android.phone.settings.RadioInfo", "Android 手机信息"},
            {"com.android.phone", "com.android.phone.RadioInfo", "Android 手机信息"},
            {"com.android.settings", "com.android.settings.RadioInfo", "Android 无线电信息"},
            {"com.android.settings", "com.android.settings.Settings$RadioInfoActivity", "Android 无线电信息"},
            {"com.android.settings", "com.android.settings.TestingSettings", "Android 测试模式"},
            {"com.android.settings", "com.android.settings.Settings$TestingSettingsActivity", "Android 测试模式"}
    };

    private static final String[][] MEDIATEK_COMPONENTS = {
            {"com.mediatek.engineermode", "com.mediatek.engineermode.EngineerMode", "MediaTek 工程模式"},
            {"com.mediatek.engineermode", "com.mediatek.engineermode.EngineerModeLauncher", "MediaTek 工程模式"},
            {"com.mediatek.engineermode", "com.mediatek.engineermode.Connectivity", "MediaTek 连接测试"}
    };

    private static final String[][] UNISOC_COMPONENTS = {
            {"com.sprd.engineermode", "com.sprd.engineermode.EngineeringMode", "紫光展锐工程模式"},
            {"com.sprd.engineermode", "com.sprd.engineermode.EngineerMode", "紫光展锐工程模式"},
            {"com.sprd.engineermode", "com.sprd.engineermode.MainActivity", "紫光展锐工程模式"},
            {"com.unisoc.engineermode", "com.unisoc.engineermode.EngineeringMode", "紫光展锐工程模式"}
    };

    private static final String[][] XIAOMI_COMPONENTS = {
            {"com.miui.cit", "com.miui.cit.CitLauncher", "小米 CIT 工程检测"},
            {"com.miui.cit", "com.miui.cit.CitLauncherActivity", "小米 CIT 工程检测"},
            {"com.miui.cit", "com.miui.cit.CitActivity", "小米 CIT 工程检测"},
            {"com.miui.cit", "com.miui.cit.activity.MainActivity", "小米 CIT 工程检测"},
            {"com.miui.cit", "com.miui.cit.TelephonyTest", "小米通信测试"}
    };

    private static final String[][] OPLUS_COMPONENTS = {
            {"com.oplus.engineermode", "com.oplus.engineermode.EngineerModeMain", "OPLUS 工程模式"},
            {"com.oplus.engineermode", "com.oplus.engineermode.engineermode.EngineerModeMain", "OPLUS 工程模式"},
            {"com.oppo.engineermode", "com.oppo.engineermode.EngineerModeMain", "OPPO 工程模式"},
            {"com.oppo.engineermode", "com.oppo.engineermode.EngineerMode", "OPPO 工程模式"},
            {"com.oneplus.factorymode", "com.oneplus.factorymode.EngineeringMode", "一加工程模式"},
            {"com.oneplus.factorymode", "com.oneplus.factorymode.MainActivity", "一加工程模式"},
            {"com.plus.engineermode", "com.plus.engineermode.EngineerModeMain", "一加工程模式"}
    };

    private static final String[][] VIVO_COMPONENTS = {
            {"com.bbk.engineermode", "com.bbk.engineermode.EngineModeMain", "vivo 工程模式"},
            {"com.bbk.engineermode", "com.bbk.engineermode.MainActivity", "vivo 工程模式"},
            {"com.bbk.engineermode", "com.bbk.engineermode.NetworkMode", "vivo 网络模式"},
            {"com.vivo.engineermode", "com.vivo.engineermode.EngineerMode", "vivo 工程模式"},
            {"com.vivo.engineermode", "com.vivo.engineermode.EngineeringMode", "vivo 工程模式"},
            {"com.vivo.setupwizard", "com.vivo.setupwizard.RealPhoneInfoActivity", "vivo 手机信息"}
    };

    private static final String[][] HUAWEI_COMPONENTS = {
            {"com.huawei.android.projectmenu", "com.huawei.android.projectmenu.ProjectMenuActivity", "华为 ProjectMenu"},
            {"com.huawei.android.projectmenu", "com.huawei.android.projectmenu.ProjectMenu", "华为 ProjectMenu"},
            {"com.android.settings", "com.android.settings.projectmenu.ProjectMenuActivity", "华为 ProjectMenu"}
    };

    private static final String[][] HONOR_COMPONENTS = {
            {"com.hihonor.android.projectmenu", "com.hihonor.android.projectmenu.ProjectMenuActivity", "荣耀 ProjectMenu"},
            {"com.hihonor.android.projectmenu", "com.hihonor.android.projectmenu.ProjectMenu", "荣耀 ProjectMenu"},
            {"com.android.settings", "com.android.settings.projectmenu.ProjectMenuActivity", "荣耀 ProjectMenu"}
    };

    private static final String[][] MEIZU_COMPONENTS = {
            {"com.meizu.engineermode", "com.meizu.engineermode.EngineerMode", "魅族工程模式"},
            {"com.meizu.engineermode", "com.meizu.engineermode.MainActivity", "魅族工程模式"},
            {"com.meizu.factorytest", "com.meizu.factorytest.MainActivity", "魅族硬件检测"}
    };

    private static final String[][] ZTE_NUBIA_COMPONENTS = {
            {"com.zte.engineermode", "com.zte.engineermode.EngineerMode", "中兴工程模式"},
            {"com.zte.engineer", "com.zte.engineer.EngineerMode", "中兴工程模式"},
            {"cn.nubia.engineermode", "cn.nubia.engineermode.MainActivity", "努比亚工程模式"},
            {"cn.nubia.factory", "cn.nubia.factory.MainActivity", "努比亚硬件检测"}
    };

    private static final String[][] LENOVO_COMPONENTS = {
            {"com.lenovo.engineermode", "com.lenovo.engineermode.EngineerMode", "联想工程模式"},
            {"com.motorola.android.engineermode", "com.motorola.android.engineermode.EngineerMode", "Motorola 工程模式"}
    };

    private static final String[][] TRANSSION_COMPONENTS = {
            {"com.transsion.engineermode", "com.transsion.engineermode.EngineerMode", "传音工程模式"},
            {"com.transsion.engineermode", "com.transsion.engineermode.MainActivity", "传音工程模式"}
    };

    private static final String[][] OTHER_CHINESE_COMPONENTS = {
            {"com.tct.engineermode", "com.tct.engineermode.EngineerMode", "TCL 工程模式"},
            {"com.tcl.engineermode", "com.tcl.engineermode.EngineerMode", "TCL 工程模式"},
            {"com.hisense.engineermode", "com.hisense.engineermode.EngineerMode", "海信工程模式"},
            {"com.yulong.android.engineermode", "com.yulong.android.engineermode.EngineerMode", "酷派工程模式"},
            {"com.gionee.engineermode", "com.gionee.engineermode.EngineerMode", "金立工程模式"}
    };

    private EngineeringModeLauncher() {
    }

    static LaunchResult launch(Context context) {
        // Without a context nothing can be started, so this returns at once with empty name and
        // detail and never reads the fingerprint.
        if (context == null) return new LaunchResult(TYPE_FAILED, "", "");

        String fingerprint = getDeviceIdentity();
        List<String[]> candidates = new ArrayList<>();
        // Tables whose keywords match the fingerprint go in first, so the device's own entries are
        // tried before any generic or unrelated vendor row.
        addDetectedVendorCandidates(candidates, fingerprint);
        addAll(candidates, GENERIC_COMPONENTS);
        // Chipset matching is plain substring search on the fingerprint, so any field containing
        // one of these fragments promotes the chipset table ahead of the vendor tables below.
        if (containsAny(fingerprint, "mediatek", "mtk", "mt67", "mt68", "dimensity", "helio"))
            addAll(candidates, MEDIATEK_COMPONENTS);
        if (containsAny(fingerprint, "unisoc", "spreadtrum", "sprd", "ums", "tiger"))
            addAll(candidates, UNISOC_COMPONENTS);

        // Every table is appended again whatever the fingerprint says, so detection only changes
        // the order. Nothing is left out, and the repeats are dropped by the key check in the
        // loop.
        addAll(candidates, XIAOMI_COMPONENTS);
        addAll(candidates, OPLUS_COMPONENTS);
        addAll(candidates, VIVO_COMPONENTS);
        addAll(candidates, HUAWEI_COMPONENTS);
        addAll(candidates, HONOR_COMPONENTS);
        addAll(candidates, MEIZU_COMPONENTS);
        addAll(candidates, ZTE_NUBIA_COMPONENTS);
        addAll(candidates, LENOVO_COMPONENTS);
        addAll(candidates, TRANSSION_COMPONENTS);
        addAll(candidates, OTHER_CHINESE_COMPONENTS);
        addAll(candidates, MEDIATEK_COMPONENTS);
        addAll(candidates, UNISOC_COMPONENTS);

        Set<String> tried = new HashSet<>();
        for (String[] candidate : candidates) {
            String key = candidate[0] + "/" + candidate[1];
            // A key seen before is skipped, so a component is started at most once even when it
            // sits in several tables. For example, the settings ProjectMenuActivity row is in two
            // tables. If only "honor" matches, that table's row comes first, and its label is the
            // one reported.
            if (!tried.add(key)) continue;
            // The first row whose start does not throw wins, and its key goes into detail. A row
            // can therefore count as opened without the list checking what the target screen
            // showed.
            if (startExplicitActivity(context, candidate[0], candidate[1])) {
                return new LaunchResult(TYPE_COMPONENT, candidate[2], key);
            }
        }

        // Try one device-detected dialer code first, then open the device info settings.
        String code = getPreferredDialCode(fingerprint);
        if (openDialer(context, code)) {
            return new LaunchResult(TYPE_DIALER, "拨号盘暗码", code);
        }
        if (startSettingsActivity(context, android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS)) {
            return new LaunchResult(TYPE_DEVICE_INFO, "设备信息", "");
        }
        // On total failure the dial code that was tried is still returned in detail, so the caller
        // can show it to the user to enter by hand.
        return new LaunchResult(TYPE_FAILED, "", code);
    }

    /**
     * The checks are independent, so a fingerprint matching several keyword groups adds several
     * tables, in the order of these lines.
     */
    private static void addDetectedVendorCandidates(List<String[]> result, String fp) {
        if (containsAny(fp, "xiaomi", "redmi", "poco", "miui", "hyperos")) addAll(result, XIAOMI_COMPONENTS);
        if (containsAny(fp, "oppo", "realme", "oneplus", "oplus")) addAll(result, OPLUS_COMPONENTS);
        if (containsAny(fp, "vivo", "iqoo", "bbk")) addAll(result, VIVO_COMPONENTS);
        if (containsAny(fp, "huawei", "harmony")) addAll(result, HUAWEI_COMPONENTS);
        if (containsAny(fp, "honor", "hihonor")) addAll(result, HONOR_COMPONENTS);
        if (containsAny(fp, "meizu", "flyme")) addAll(result, MEIZU_COMPONENTS);
        if (containsAny(fp, "zte", "nubia", "redmagic")) addAll(result, ZTE_NUBIA_COMPONENTS);
        if (containsAny(fp, "lenovo", "motorola", "moto")) addAll(result, LENOVO_COMPONENTS);
        if (containsAny(fp, "transsion", "tecno", "infinix", "itel")) addAll(result, TRANSSION_COMPONENTS);
        if (containsAny(fp, "tcl", "hisense", "coolpad", "yulong", "gionee"))
            addAll(result, OTHER_CHINESE_COMPONENTS);
    }

    private static void addAll(List<String[]> target, String[][] values) {
        for (String[] value : values) target.add(value);
    }

    /**
     * Any exception from resolving or starting the component is caught and turned into false, so a
     * missing package or a refused activity just moves launch to the next row.
     */
    private static boolean startExplicitActivity(Context context, String packageName, String className) {
        try {
            Intent intent = new Intent();
            intent.setClassName(packageName, className);
            addNewTaskFlagIfNeeded(context, intent);
            context.startActivity(intent);
            Log.i(TAG, "Opened component: " + packageName + "/" + className);
            return true;
        } catch (Exception e) {
            // A miss is the normal case for most rows, so it is logged at debug level with only
            // the exception class name.
            Log.d(TAG, "Unavailable component: " + packageName + "/" + className
                    + " (" + e.getClass().getSimpleName() + ")");
            return false;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place a call.
     * Uri.fromParts encodes the code, so '#' stays part of the number instead of starting a URI
     * fragment.
     */
    private static boolean openDialer(Context context, String code) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.fromParts("tel", code, null));
            addNewTaskFlagIfNeeded(context, intent);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Unable to open dialer", e);
            return false;
        }
    }

    /**
     * The settings action is started implicitly, so this fails only when no activity handles it or
     * the start throws.
     */
    private static boolean startSettingsActivity(Context context, String action) {
        try {
            Intent intent = new Intent(action);
            addNewTaskFlagIfNeeded(context, intent);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Unable to open settings fallback", e);
            return false;
        }
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when a non-Activity context such as an application
     * context starts an activity. An Activity context starts it in its own task, so there the flag
     * is left off.
     */
    private static void addNewTaskFlagIfNeeded(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * Fields are joined with a leading space and lower-cased with Locale.ROOT, so the lower-case
     * keywords match whatever the default locale is. For example, manufacturer "Acme" and model
     * "X1" with other fields empty give " acme x1". If every field is null or empty the result is
     * "", so no keyword matches.
     */
    private static String getDeviceIdentity() {
        StringBuilder sb = new StringBuilder();
        append(sb, Build.MANUFACTURER);
        append(sb, Build.BRAND);
        append(sb, Build.MODEL);
        append(sb, Build.DEVICE);
        append(sb, Build.PRODUCT);
        append(sb, Build.HARDWARE);
        append(sb, Build.BOARD);
        append(sb, Build.DISPLAY);
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    private static void append(StringBuilder sb, String value) {
        // Null or empty fields are skipped, so the result is never null and containsAny can call
        // contains on it.
        if (value != null && value.length() > 0) sb.append(' ').append(value);
    }

    /**
     * Plain substring test that returns true on the first hit and false when there are no needles.
     */
    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) if (value.contains(needle)) return true;
        return false;
    }

    /**
     * The first matching branch wins, so order matters. A fingerprint with both "oneplus" and
     * "oplus" gets the "oneplus" code, because that check comes first. With no match, the last
     * line gives the default code.
     */
    private static String getPreferredDialCode(String fp) {
        if (containsAny(fp, "huawei", "honor", "hihonor", "harmony")) return "*#*#2846579#*#*";
        if (containsAny(fp, "xiaomi", "redmi", "poco", "miui", "hyperos")) return "*#*#6484#*#*";
        if (containsAny(fp, "oneplus")) return "*#808#";
        if (containsAny(fp, "oppo", "oplus")) return "*#36446337#";
        if (containsAny(fp, "realme")) return "*#899#";
        if (containsAny(fp, "vivo", "iqoo", "bbk")) return "*#558#";
        if (containsAny(fp, "meizu", "flyme", "mediatek", "mtk")) return "*#*#3646633#*#*";
        if (containsAny(fp, "transsion", "tecno", "infinix", "itel")) return "*#9646633#";
        return "*#*#4636#*#*";
    }

    /**
     * Immutable result: type is one of the TYPE_ constants, name is the row label or a fixed text,
     * and detail is the component key, the dial code or empty.
     */
    static final class LaunchResult {
        final int type;
        final String name;
        final String detail;

        LaunchResult(int type, String name, String detail) {
            this.type = type;
            this.name = name;
            this.detail = detail;
        }
    }
}
