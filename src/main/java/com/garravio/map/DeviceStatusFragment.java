/*
 * Shows a device and system information page and lets the user copy each detail panel to the
 * clipboard. onCreateView looks up the views, wires the copy icons and three collapsible sections,
 * then either fills all text at once or first requests READ_PHONE_STATE and fills it in the
 * permission callback. bindDeviceInfo is the single fill path: it writes the header rows and the
 * identifiers block, then hands off to builders for hardware, battery and system text. Those
 * builders read Build fields, system services, the sticky battery broadcast and reflective system
 * calls, and fall back to placeholder strings on failure. The copy actions read back whatever the
 * panels currently show, so they depend on bindDeviceInfo having run first.
 */
package com.garravio.map;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.xuexiang.xui.widget.toast.XToast;

import java.lang.reflect.Method;

/**
 * 设备状态/系统信息页，含硬件/系统/设备标识折叠面板。
 */
public class DeviceStatusFragment extends Fragment {
    private TextView tvTitle;
    private TextView tvManufacturer;
    private TextView tvModel;
    private TextView tvAndroidVersion;
    private TextView tvSdkInt;
    /**
     * Body of the identifiers section, toggled directly by toggleSection, and also the target of
     * the permission hint appended after a denial.
     */
    private TextView tvMore;

    /**
     * Full-text panel bodies; the copy actions read their current text back, so before binding a
     * copy yields only the heading.
     */
    private TextView tvHardware;
    private TextView tvBattery;
    private TextView tvSystem;

    /**
     * Collapsible body; its starting visibility comes from the layout, and its title text is only
     * rewritten on the first toggle tap.
     */
    private View containerHardware;
    private TextView tvSectionHardware;

    private View containerSystem;
    private TextView tvSectionSystem;

    /**
     * Title for the section whose collapsible body is tvMore itself rather than a separate
     * container.
     */
    private TextView tvSectionMore;

    // 电池精简展示组件
    private TextView tvBatteryStatus;
    /**
     * Compact battery rows filled by bindBatterySummary, which dereferences them without null
     * checks; it runs only when tvBattery was found.
     */
    private TextView tvBatteryPercent;
    private TextView tvBatteryHealth;
    private TextView tvBatteryPower;
    private TextView tvBatteryVoltage;
    private TextView tvBatteryTemp;
    private TextView tvBatteryTechnology;
    private TextView tvBatteryCapacity;

    // 复制按钮
    private ImageView ivCopyHardware;
    /**
     * Copy icons; any that the layout lacks are skipped when listeners are wired.
     */
    private ImageView ivCopyBattery;
    private ImageView ivCopySystem;

    /**
     * Matched in onRequestPermissionsResult to recognise the phone-state request; results for any
     * other code are ignored there.
     */
    private static final int REQ_CODE_PHONE_STATE = 1001;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_device_status, container, false);

        // tvTitle is used below without a null check, and the four header rows are likewise
        // written unguarded in bindDeviceInfo.
        tvTitle = view.findViewById(R.id.tv_device_title);
        tvManufacturer = view.findViewById(R.id.tv_device_manufacturer);
        tvModel = view.findViewById(R.id.tv_device_model);
        tvAndroidVersion = view.findViewById(R.id.tv_device_android_version);
        tvSdkInt = view.findViewById(R.id.tv_device_sdk_int);
        tvMore = view.findViewById(R.id.tv_device_more);

        tvHardware = view.findViewById(R.id.tv_device_hardware);
        tvBattery = view.findViewById(R.id.tv_device_battery);
        tvSystem = view.findViewById(R.id.tv_device_system);

        // 电池精简视图
        tvBatteryStatus = view.findViewById(R.id.tv_device_battery_status);
        tvBatteryPercent = view.findViewById(R.id.tv_device_battery_percent);
        tvBatteryHealth = view.findViewById(R.id.tv_device_battery_health);
        tvBatteryPower = view.findViewById(R.id.tv_device_battery_power);
        tvBatteryVoltage = view.findViewById(R.id.tv_device_battery_voltage);
        tvBatteryTemp = view.findViewById(R.id.tv_device_battery_temp);
        tvBatteryTechnology = view.findViewById(R.id.tv_device_battery_technology);
        tvBatteryCapacity = view.findViewById(R.id.tv_device_battery_capacity);

        tvSectionHardware = view.findViewById(R.id.tv_section_hardware);
        tvSectionSystem = view.findViewById(R.id.tv_section_system);
        tvSectionMore = view.findViewById(R.id.tv_section_more);

        containerHardware = view.findViewById(R.id.container_device_hardware);
        containerSystem = view.findViewById(R.id.container_device_system);

        ivCopyHardware = view.findViewById(R.id.iv_copy_hardware);
        ivCopyBattery = view.findViewById(R.id.iv_copy_battery);
        ivCopySystem = view.findViewById(R.id.iv_copy_system);

        // 绑定复制按钮
        if (ivCopyHardware != null) {
            // The listener reads the panel text at click time, so the copied content always
            // matches what is currently on screen.
            ivCopyHardware.setOnClickListener(v -> copyHardwareInfo());
        }
        if (ivCopyBattery != null) {
            ivCopyBattery.setOnClickListener(v -> copyBatteryInfo());
        }
        if (ivCopySystem != null) {
            ivCopySystem.setOnClickListener(v -> copySystemInfo());
        }

        // The toggles are separate clickable views; each passes its title view and a base label so
        // toggleSection can rebuild the title text.
        View toggleHardware = view.findViewById(R.id.toggle_device_hardware);
        View toggleSystem = view.findViewById(R.id.toggle_device_system);
        View toggleMore = view.findViewById(R.id.toggle_device_more);

        if (toggleHardware != null) {
            toggleHardware.setOnClickListener(v -> toggleSection(containerHardware, tvSectionHardware, "硬件详细信息"));
        }
        if (toggleSystem != null) {
            toggleSystem.setOnClickListener(v -> toggleSection(containerSystem, tvSectionSystem, "系统详细信息"));
        }
        if (toggleMore != null) {
            // This section collapses tvMore itself, so hiding it also hides the permission hint
            // appended to it.
            toggleMore.setOnClickListener(v -> toggleSection(tvMore, tvSectionMore, "设备标识与蜂窝能力"));
        }

        tvTitle.setText("设备与系统信息");

        // 未授予电话权限时先申请，在授权结果回调中再绑定信息
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // The result arrives in this fragment's onRequestPermissionsResult; until then no info
            // is bound and the views keep their layout text.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQ_CODE_PHONE_STATE);
        } else {
            // Permission is already held, so the cellular type lookup is enabled on the first
            // bind.
            bindDeviceInfo(true);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes fall through with only the super call.
        if (requestCode == REQ_CODE_PHONE_STATE) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial, so the static info is still shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限允许后刷新一遍，拿到蜂窝模块类型
                bindDeviceInfo(true);
            } else {
                // 未授权时仍然展示其它静态信息，只在“更多”描述后补充提示
                bindDeviceInfo(false);
                // Runs after bindDeviceInfo(false) has just rewritten tvMore; in the reverse order
                // the rebind would erase the hint. Because every bind resets the text, repeated
                // denials never stack hints.
                if (tvMore != null) {
                    CharSequence old = tvMore.getText();
                    // A null text becomes an empty base so the concatenation never starts with
                    // "null".
                    String base = old == null ? "" : old.toString();
                    tvMore.setText(base
                            + "\n（提示：如需显示蜂窝模块类型，请在系统设置中为本应用开启“电话”权限。）");
                }
            }
        }
    }

    /**
     * Rewrites every text field from scratch, so a second call after the permission result
     * replaces rather than appends. The flag only gates the phone type lookup; all other fields
     * are read either way.
     */
    private void bindDeviceInfo(boolean hasPhonePermission) {
        tvManufacturer.setText("厂商：" + Build.MANUFACTURER);
        tvModel.setText("型号：" + Build.MODEL);
        tvAndroidVersion.setText("Android 版本：" + Build.VERSION.RELEASE);
        tvSdkInt.setText("SDK：" + Build.VERSION.SDK_INT);
        // “更多”区域展示设备标识与蜂窝模块能力
        StringBuilder more = new StringBuilder();
        // The last line of this block has no trailing newline, so the optional phone type line
        // supplies its own leading "\n".
        more.append("设备代号：").append(Build.DEVICE).append("\n");
        more.append("产品名：").append(Build.PRODUCT).append("\n");
        more.append("品牌：").append(Build.BRAND).append("\n");
        more.append("硬件：").append(Build.HARDWARE).append("\n");
        more.append("主板：").append(Build.BOARD);

        if (hasPhonePermission) {
            try {
                // The service lookup and getPhoneType sit inside the try, so any exception just
                // drops the phone type line and leaves the rest of the block intact.
                TelephonyManager tm = (TelephonyManager) requireContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    int type = tm.getPhoneType();
                    String typeDesc;
                    // Values outside the three handled constants, such as PHONE_TYPE_SIP, fall to
                    // the default and show 未知.
                    switch (type) {
                        case TelephonyManager.PHONE_TYPE_GSM:
                            typeDesc = "GSM 系统（支持 2G/3G/4G/5G）";
                            break;
                        case TelephonyManager.PHONE_TYPE_CDMA:
                            typeDesc = "CDMA 系统";
                            break;
                        case TelephonyManager.PHONE_TYPE_NONE:
                            typeDesc = "无蜂窝模块";
                            break;
                        default:
                            typeDesc = "未知";
                            break;
                    }
                    more.append("\n蜂窝模块类型：").append(typeDesc);
                }
            } catch (Exception ignore) {
            }
        }
        if (tvMore != null) {
            tvMore.setText(more.toString());
        }

        if (tvHardware != null) {
            tvHardware.setText(buildHardwareInfo());
        }
        // The summary is filled only when the full battery panel exists; the two read the sticky
        // broadcast separately, so their values can differ if the battery changes between reads.
        if (tvBattery != null) {
            tvBattery.setText(buildBatteryInfo());
            // 同步填充精简版电池视图
            bindBatterySummary();
        }
        if (tvSystem != null) {
            tvSystem.setText(buildSystemInfo());
        }
    }

    /**
     * 切换折叠面板显示，并同步更新标题文本。
     */
    private void toggleSection(View container, TextView titleView, String baseTitle) {
        // A missing container or title makes the toggle a no-op.
        if (container == null || titleView == null) return;
        // Visible becomes GONE with the 展开 suffix, inviting expansion; any other state, INVISIBLE
        // included, becomes VISIBLE with the 收起 suffix.
        boolean visible = container.getVisibility() == View.VISIBLE;
        container.setVisibility(visible ? View.GONE : View.VISIBLE);
        String suffix = visible ? "展开 ▾" : "收起 ▴";
        // The title is rebuilt from baseTitle every time, so repeated taps never stack suffixes.
        titleView.setText(baseTitle + "  " + suffix);
    }

    /**
     * 构建“硬件详细信息”内容：Build 字段、基带、序列号、屏幕、内存与存储。
     */
    private String buildHardwareInfo() {
        // A detached fragment yields 未知. Otherwise every line is "label\tvalue\n", and each
        // optional block (serial, screen, memory, storage) has its own try, so one failure removes
        // only that block.
        Context context = getContext();
        if (context == null) {
            return "未知";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("品牌").append("\t").append(safe(Build.BRAND)).append("\n");
        sb.append("型号").append("\t").append(safe(Build.MODEL)).append("\n");
        sb.append("硬件").append("\t").append(safe(Build.HARDWARE)).append("\n");

        // ABIs are joined with commas, e.g. "arm64-v8a,armeabi-v7a"; a null or empty array shows
        // unknown.
        sb.append("支持的ABI").append("\t").append(
                Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? TextUtils.join(",", Build.SUPPORTED_ABIS)
                        : "unknown").append("\n");
        sb.append("ID").append("\t").append(safe(Build.ID)).append("\n");
        sb.append("DISPLAY").append("\t").append(safe(Build.DISPLAY)).append("\n");
        sb.append("BOARD").append("\t").append(safe(Build.BOARD)).append("\n");
        sb.append("产品").append("\t").append(safe(Build.PRODUCT)).append("\n");
        sb.append("设备").append("\t").append(safe(Build.DEVICE)).append("\n");
        // getBasebandVersion catches all failures itself and returns unknown, so this line is
        // always appended.
        sb.append("基带").append("\t").append(getBasebandVersion()).append("\n");

        // 序列号（部分设备可能为 unknown）
        String serial = "unknown";
        // On API 26 and later getSerial is used; any throw, such as a SecurityException without
        // the needed permission, is absorbed and serial stays unknown.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
        } catch (Throwable ignored) {
        }
        sb.append("序列").append("\t").append(safe(serial)).append("\n");

        // 屏幕信息（屏幕尺寸、分辨率、显示分辨率、像素密度）
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();

                DisplayMetrics realMetrics = new DisplayMetrics();
                DisplayMetrics displayMetrics = new DisplayMetrics();

                // Real metrics cover the full panel, while getMetrics excludes system decoration
                // such as a navigation bar, so the display resolution can be smaller than the
                // screen resolution.
                display.getRealMetrics(realMetrics); // 屏幕分辨率（物理分辨率）
                display.getMetrics(displayMetrics);  // 显示分辨率

                int widthPixels = realMetrics.widthPixels;
                int heightPixels = realMetrics.heightPixels;
                int displayWidthPixels = displayMetrics.widthPixels;
                int displayHeightPixels = displayMetrics.heightPixels;

                // Each axis is pixels over physical dpi in float arithmetic, then the diagonal is
                // taken: 1080 x 2400 at 400 dpi on both axes gives 2.7 and 6.0 inches, sqrt(7.29 +
                // 36) = 6.58, printed as "6.58 inches".
                double screenSizeInches = Math.sqrt(
                        (double) (widthPixels / realMetrics.xdpi) * (widthPixels / realMetrics.xdpi) +
                                (double) (heightPixels / realMetrics.ydpi) * (heightPixels / realMetrics.ydpi)
                );

                // String.format uses the default locale, so the decimal separator follows the
                // device language.
                sb.append("屏幕尺寸").append("\t").append(String.format("%.2f inches", screenSizeInches)).append("\n");
                sb.append("屏幕分辨率").append("\t").append(widthPixels).append(" x ").append(heightPixels).append(" pixels").append("\n");
                sb.append("显示分辨率").append("\t").append(displayWidthPixels).append(" x ").append(displayHeightPixels).append(" pixels").append("\n");
                sb.append("屏幕像素密度").append("\t").append(realMetrics.densityDpi).append(" dpi").append("\n");

                float maxRefreshRate = display.getRefreshRate(); // 获取默认显示的刷新率
                // %.0f rounds the rate, so 59.94 prints as "60 Hz".
                sb.append("屏幕最高帧率").append("\t").append(String.format("%.0f Hz", maxRefreshRate)).append("\n");
            }
        } catch (Exception ignored) {
        }


        // 简易内存占用（使用 ActivityManager）
        try {
            // totalMem and availMem are bytes; used is their difference, printed as two GB figures
            // such as "5.12/7.50 GB".
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                long total = mi.totalMem;
                long avail = mi.availMem;
                long used = total - avail;
                sb.append("内存 已用/全部").append("\t")
                        .append(formatGb(used)).append("/").append(formatGb(total)).append(" GB").append("\n");
            }
        } catch (Exception ignored) {
        }

        // 简易存储占用（data 目录）
        try {
            // Total is block count times block size, and free counts only blocks available to
            // apps, so used also includes reserved blocks. For example, 30,000,000 blocks of 4096
            // bytes is 122,880,000,000 bytes, shown as 114.44.
            StatFs fs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            long block = fs.getBlockSizeLong();
            long totalBytes = fs.getBlockCountLong() * block;
            long freeBytes = fs.getAvailableBlocksLong() * block;
            long usedBytes = totalBytes - freeBytes;
            sb.append("存储 已用/全部").append("\t")
                    .append(formatGb(usedBytes)).append("/").append(formatGb(totalBytes)).append(" GB").append("\n");
        } catch (Exception ignored) {
        }

        // trim drops the trailing newline of whichever block was appended last, even when later
        // blocks failed.
        return sb.toString().trim();
    }

    /**
     * 构建“电池详细信息”内容：使用 BATTERY_CHANGED 广播，容量通过 PowerProfile 反射获取。
     */
    private String buildBatteryInfo() {
        StringBuilder sb = new StringBuilder();
        // Like the hardware builder, a detached fragment yields 未知.
        Context context = getContext();
        if (context == null) {
            return "未知";
        }
        sb.append("状态").append("\t");
        // A null receiver registers nothing and returns the last sticky ACTION_BATTERY_CHANGED
        // intent, a one-shot snapshot; a null result discards the builder and returns the fallback
        // text.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return "无法获取电池信息";
        }
        // The defaults feed the mappers: status -1 maps to 未知, and plugged 0 maps to 电池.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        int voltageMv = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        int tempTenth = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        String tech = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

        // Level is scaled to a percentage with a guard against a zero scale; level 3 of scale 5
        // gives "60.0 %", and the %% in the format prints a literal percent sign.
        float pct = scale > 0 ? (level * 100f / scale) : 0f;
        sb.append(getBatteryStatusString(status)).append("\n");
        // A null technology extra shows Li-ion, but an empty string is shown as is.
        sb.append("类型").append("\t").append(tech != null ? tech : "Li-ion").append("\n");
        sb.append("健康").append("\t").append(getBatteryHealthString(health)).append("\n");
        sb.append("电源").append("\t").append(getBatteryPluggedString(plugged)).append("\n");
        sb.append("百分比").append("\t").append(String.format("%.1f %%", pct)).append("\n");
        // Voltage arrives in millivolts, so 4123 prints as "4.1 V"; temperature arrives in tenths
        // of a degree, so 325 prints as "32.5 ℃".
        sb.append("电压").append("\t").append(String.format("%.1f V", voltageMv / 1000f)).append("\n");
        sb.append("温度").append("\t").append(String.format("%.1f ℃", tempTenth / 10f)).append("\n");

        // Any value of zero or below, including the -1 failure result, shows 未知.
        double capacityMah = getBatteryCapacityMah(context);
        if (capacityMah > 0) {
            sb.append("电池容量").append("\t").append(String.format("%.0f mAh", capacityMah));
        } else {
            sb.append("电池容量").append("\t").append("未知");
        }
        return sb.toString().trim();
    }

    /**
     * 构建“系统详细信息”内容：使用 Build/System 可读属性。
     */
    private String buildSystemInfo() {
        // No context is needed here, so unlike the other builders this one never returns 未知.
        StringBuilder sb = new StringBuilder();
        sb.append("SDK_INT").append("\t").append(Build.VERSION.SDK_INT).append("\n");
        sb.append("RELEASE").append("\t").append(safe(Build.VERSION.RELEASE)).append("\n");
        sb.append("VERSION NAME").append("\t").append(safe(Build.VERSION.CODENAME)).append("\n");
        sb.append("BOOTLOADER").append("\t").append(safe(Build.BOOTLOADER)).append("\n");
        // Name and version are joined with a space and trimmed, so a missing property leaves no
        // stray space; if both are missing the value is empty.
        sb.append("JAVA VM").append("\t").append((System.getProperty("java.vm.name", "") + " " + System.getProperty("java.vm.version", "")).trim()).append("\n");
        sb.append("OS ARCHITECTURE").append("\t").append(System.getProperty("os.arch", "unknown")).append("\n");
        sb.append("OS VERSION").append("\t").append(System.getProperty("os.version", "unknown")).append("\n");
        sb.append("RUNTIME VERSION").append("\t").append(System.getProperty("java.runtime.version", "unknown"));
        return sb.toString().trim();
    }

    /** 根据 BatteryManager.BATTERY_STATUS_* 返回中文状态描述。 */
    private String getBatteryStatusString(int status) {
        // Status -1, the default when the extra is absent, falls to 未知.
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "充电中";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "放电中";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "已充满";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "未充电";
            default:
                return "未知";
        }
    }

    /** 根据 BatteryManager.BATTERY_HEALTH_* 返回健康状态描述。 */
    private String getBatteryHealthString(int health) {
        // BATTERY_HEALTH_UNKNOWN, the default used by both callers, lands in the default branch.
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "过冷";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "报废";
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "良好";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "过热";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "过压";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "故障";
            default:
                return "未知";
        }
    }

    /** 根据 BatteryManager.BATTERY_PLUGGED_* 返回电源接入方式描述。 */
    private String getBatteryPluggedString(int plugged) {
        // Only an exact match of one source constant is named; 0 (on battery) and any other value
        // show 电池.
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "AC";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "USB";
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "无线";
            default:
                return "电池";
        }
    }

    /**
     * 尝试通过 PowerProfile 反射获取电池容量（mAh），仅作为信息参考。
     * 若不可用返回 -1。
     */
    private double getBatteryCapacityMah(Context context) {
        // Every failure, whether the class is missing, the constructor or method is absent, or
        // access is denied, is caught as a Throwable and ends in -1, as does a result that is not
        // a Number.
        try {
            // com.android.internal.os.PowerProfile
            Class<?> clazz = Class.forName("com.android.internal.os.PowerProfile");
            // A new instance is built on each call, and each bind calls this twice, once per
            // battery view.
            Object powerProfile = clazz.getConstructor(Context.class).newInstance(context);
            Method getBatteryCapacity = clazz.getMethod("getBatteryCapacity");
            Object value = getBatteryCapacity.invoke(powerProfile);
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            }
        } catch (Throwable ignored) {
        }
        return -1;
    }

    /**
     * Calls the static SystemProperties.get(key, default) through reflection, hence the null
     * receiver; an unset property returns the supplied default, and any failure keeps unknown.
     */
    private String getBasebandVersion() {
        String v = "unknown";
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class, String.class);
            Object res = get.invoke(null, "gsm.version.baseband", "unknown");
            // String.valueOf turns a null result into "null" rather than failing.
            v = String.valueOf(res);
        } catch (Throwable ignored) {
        }
        return v;
    }

    private String formatGb(long bytes) {
        // Divides by 2^30, so 8,589,934,592 bytes gives "8.00"; a negative input prints as
        // negative.
        double gb = bytes / (1024.0 * 1024.0 * 1024.0);
        return String.format("%.2f", gb);
    }

    private String safe(String s) {
        // Null and empty map to unknown; whitespace-only strings pass through unchanged.
        return TextUtils.isEmpty(s) ? "unknown" : s;
    }

    /**
     * 绑定电池精简视图
     */
    private void bindBatterySummary() {
        // Repeats the broadcast extraction of buildBatteryInfo, but returns quietly when detached
        // or without a sticky intent, leaving the compact rows as they were.
        Context context = getContext();
        if (context == null) return;
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) return;
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        int voltageMv = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        int tempTenth = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        String tech = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

        float pct = scale > 0 ? (level * 100f / scale) : 0f;
        double capacityMah = getBatteryCapacityMah(context);

        tvBatteryStatus.setText("状态  " + getBatteryStatusString(status));
        tvBatteryPercent.setText(String.format("%s  %.1f %%", "电量", pct));
        tvBatteryHealth.setText("健康  " + getBatteryHealthString(health));
        tvBatteryPower.setText("电源  " + getBatteryPluggedString(plugged));
        tvBatteryVoltage.setText(String.format("电压  %.1f V", voltageMv / 1000f));
        tvBatteryTemp.setText(String.format("温度  %.1f ℃", tempTenth / 10f));
        // Unlike the full panel, an empty technology string also falls back to Li-ion.
        tvBatteryTechnology.setText("类型  " + (TextUtils.isEmpty(tech) ? "Li-ion" : tech));
        // The same positive-only rule as the full panel turns -1 into 容量 未知.
        tvBatteryCapacity.setText(capacityMah > 0 ? String.format("容量  %.0f mAh", capacityMah) : "容量  未知");
    }

    /**
     * 复制硬件信息到剪贴板
     */
    private void copyHardwareInfo() {
        // Copies a heading, a rule line, then the panel text exactly as shown, including its tab
        // separators.
        Context context = getContext();
        if (context == null) return;
        StringBuilder sb = new StringBuilder();
        sb.append("硬件信息\n==================\n");
        if (tvHardware != null && tvHardware.getText() != null) {
            sb.append(tvHardware.getText().toString());
        }
        // The section name doubles as the clip label passed to copyToClipboard.
        copyToClipboard(context, sb.toString(), "硬件信息");
    }

    /**
     * 复制电池信息到剪贴板
     */
    private void copyBatteryInfo() {
        // Same pattern as the hardware copy, reading the full battery panel rather than the
        // compact rows.
        Context context = getContext();
        if (context == null) return;
        StringBuilder sb = new StringBuilder();
        sb.append("电池信息\n==================\n");
        if (tvBattery != null && tvBattery.getText() != null) {
            sb.append(tvBattery.getText().toString());
        }
        copyToClipboard(context, sb.toString(), "电池信息");
    }

    /**
     * 复制系统信息到剪贴板
     */
    private void copySystemInfo() {
        // Same pattern as the hardware copy, reading the system panel.
        Context context = getContext();
        if (context == null) return;
        StringBuilder sb = new StringBuilder();
        sb.append("系统信息\n==================\n");
        if (tvSystem != null && tvSystem.getText() != null) {
            sb.append(tvSystem.getText().toString());
        }
        copyToClipboard(context, sb.toString(), "系统信息");
    }

    /**
     * 复制到系统剪贴板
     */
    private void copyToClipboard(Context context, String content, String label) {
        // Any exception is logged and shown as an error toast; a null clipboard service does
        // nothing and shows no toast.
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(label, content);
                clipboard.setPrimaryClip(clip);
                // The success toast echoes the whole copied content after the prefix.
                XToast.success(context, "复制成功," + content).show();
            }
        } catch (Exception e) {
            Log.e("DeviceStatusFragment", "copyToClipboard failed", e);
            XToast.error(context, "复制失败：" + e.getMessage()).show();
        }
    }
}
