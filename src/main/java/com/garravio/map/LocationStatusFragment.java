/*
 * Shows the device's current location fix and GNSS satellite status, and lets the user copy either
 * one as text. onCreateView binds the views and gets the LocationManager. onResume registers a
 * location listener and a GNSS status callback, and onPause removes both, so updates arrive only
 * while the fragment is resumed. Each fix goes through updateWithLocation, which fills the
 * location fields, starts an address lookup and rebuilds the copy text. Each satellite status goes
 * through updateSatellites, which feeds the sky view, the table, the text list and the summary.
 * The two copy actions read the state those methods leave behind.
 */
package com.garravio.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.xuexiang.xui.widget.toast.XToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 定位状态 Fragment：展示位置信息与卫星状态。
 */
public class LocationStatusFragment extends Fragment {

    private TextView tvTitle;
    private TextView tvLastUpdate;
    private TextView tvLongitude;
    private TextView tvLatitude;
    private TextView tvProvider;
    private TextView tvAccuracy;
    private TextView tvAltitude;
    private TextView tvBearing;
    private TextView tvSpeed;
    private TextView tvAddress;
    private TextView tvLocationNotice;
    private TextView tvSatSummary;
    private TextView tvSatList;
    private TextView tvSatListToggle;
    private View satListContainer;
    private SatelliteSkyView satelliteSkyView;
    private CompactTableView satelliteTable;
    private ImageView ivCopyLocationData;
    private ImageView ivCopySatellite;

    private LocationManager locationManager;
    private GnssStatus.Callback gnssStatusCallback;
    /**
     * Plain-text block for the latest fix, built by updateWithLocation and read by
     * copyLocationData. While it is empty, copying only shows a no-data toast. Its last line holds
     * addressText, so the geocoder result can be swapped in later.
     */
    private String lastLocationCopyText = "";
    /** The address of the latest fix the geocoder has answered for, "未知" until then. */
    private String addressText = "未知";
    /**
     * Set by updateSatellites to whether the latest status listed any satellite. copySatelliteInfo
     * refuses to copy while it is false.
     */
    private boolean hasSatelliteData = false;
    /**
     * Satellite count from the latest status, shown in the list toggle label by both
     * updateSatellites and toggleSatelliteList.
     */
    private int satelliteCount = 0;

    /**
     * A single kept instance lets removeUpdates in stopLocationUpdates match what
     * startLocationUpdates registered. Provider enable and disable events are ignored, so the
     * display keeps its last values.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            updateWithLocation(location);
        }

        @Override public void onProviderDisabled(@NonNull String provider) {}
        @Override public void onProviderEnabled(@NonNull String provider) {}
    };

    /**
     * Binds the views, wires the three click handlers and obtains the LocationManager, while
     * updates start later, in onResume. Views that later code null-checks get guarded listeners
     * here, whereas tvTitle and the location value fields are used without checks.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_location_status, container, false);

        tvTitle = root.findViewById(R.id.tv_location_title);
        tvLastUpdate = root.findViewById(R.id.tv_location_last_update);
        tvLocationNotice = root.findViewById(R.id.tv_location_notice);
        tvLongitude = root.findViewById(R.id.tv_location_longitude);
        tvLatitude = root.findViewById(R.id.tv_location_latitude);
        tvProvider = root.findViewById(R.id.tv_location_provider);
        tvAccuracy = root.findViewById(R.id.tv_location_accuracy);
        tvAltitude = root.findViewById(R.id.tv_location_altitude);
        tvBearing = root.findViewById(R.id.tv_location_bearing);
        tvSpeed = root.findViewById(R.id.tv_location_speed);
        tvAddress = root.findViewById(R.id.tv_location_address);
        tvSatSummary = root.findViewById(R.id.tv_location_sat_summary);
        tvSatList = root.findViewById(R.id.tv_location_sat_list);
        tvSatListToggle = root.findViewById(R.id.tv_location_sat_list_toggle);
        satListContainer = root.findViewById(R.id.container_location_sat_list);
        satelliteSkyView = root.findViewById(R.id.view_satellite_sky);
        satelliteTable = root.findViewById(R.id.table_location_satellites);
        // The empty row list puts the column headers on screen before the first satellite status
        // arrives. updateSatellites passes the same headers and weights every time.
        if (satelliteTable != null) {
            satelliteTable.setTable(
                    new String[]{"系统", "SVID", "方位\n仰角", "C/N₀", "MHz", "定位"},
                    new float[]{1.35f, 0.72f, 0.95f, 0.82f, 1.02f, 0.72f},
                    Collections.emptyList());
        }

        ivCopyLocationData = root.findViewById(R.id.iv_copy_location_data);
        ivCopySatellite = root.findViewById(R.id.iv_copy_satellite);

        if (ivCopyLocationData != null) {
            ivCopyLocationData.setOnClickListener(v -> copyLocationData());
        }
        if (ivCopySatellite != null) {
            ivCopySatellite.setOnClickListener(v -> copySatelliteInfo());
        }
        if (tvSatListToggle != null) {
            tvSatListToggle.setOnClickListener(v -> toggleSatelliteList());
        }

        tvTitle.setText("定位与卫星");
        // Only fetches the service here; permission is not checked until startLocationUpdates.
        initLocation();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the listener and GNSS callback stay registered only while
        // resumed and are registered again on each return.
        startLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    private void initLocation() {
        Context context = getContext();
        if (context == null) return;
        // If the service is missing, locationManager stays null, and startLocationUpdates and
        // stopLocationUpdates return without doing anything.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null && tvLocationNotice != null) {
            tvLocationNotice.setText("定位服务不可用");
        }
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        Context context = getContext();
        if (context == null || locationManager == null) return;

        // Only fine location is checked. Without it, the texts say permission is needed and
        // nothing is registered, and the check runs again on the next onResume.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (tvLocationNotice != null) tvLocationNotice.setText("需要位置权限");
            if (tvLastUpdate != null) tvLastUpdate.setText("未授权");
            if (tvSatSummary != null) tvSatSummary.setText("授予位置权限后显示");
            if (tvSatList != null) tvSatList.setText("需要位置权限才能读取 GNSS 卫星状态");
            return;
        }

        try {
            // Shows a cached fix at once, preferring GPS and falling back to the network provider.
            // A SecurityException just skips this step.
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (last != null) updateWithLocation(last);
        } catch (SecurityException ignored) {}

        try {
            // Requests GPS updates at most every 2000 ms with no minimum distance, delivered on
            // the main looper so updateWithLocation can touch views. An IllegalArgumentException
            // here sends the same request to the network provider instead.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, listener, Looper.getMainLooper());
        } catch (IllegalArgumentException gpsUnavailable) {
            // GPS provider unavailable, fall back to network
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, listener, Looper.getMainLooper());
            } catch (Exception ignored) {}
        } catch (SecurityException ignored) {}

        // The callback is created once and reused, so the instance unregistered in
        // stopLocationUpdates is the one registered here.
        ensureGnssCallbacks();
        try {
            if (gnssStatusCallback != null) {
                locationManager.registerGnssStatusCallback(gnssStatusCallback, null);
            }
        } catch (SecurityException ignored) {}
    }

    private void stopLocationUpdates() {
        if (locationManager != null) {
            try {
                // Errors from removing the listener or unregistering the callback are swallowed,
                // so pausing never throws.
                locationManager.removeUpdates(listener);
            } catch (SecurityException ignored) {}
            if (gnssStatusCallback != null) {
                try {
                    locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
                } catch (Exception ignored) {}
            }
        }
    }

    private void ensureGnssCallbacks() {
        // Creates the callback lazily, and only when a LocationManager exists; later calls leave
        // it unchanged.
        if (locationManager != null && gnssStatusCallback == null) {
            gnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(@NonNull GnssStatus status) {
                    updateSatellites(status);
                }
            };
        }
    }

    /** This runs on the main thread; the address is looked up on another. */
    private void updateWithLocation(@Nullable Location location) {
        // Formats the fix, fills the value fields and rebuilds lastLocationCopyText from the same
        // strings, so the screen and the copy text agree.
        if (location == null) return;

        String provider = location.getProvider();
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        float accuracy = location.getAccuracy();
        // A missing altitude or bearing becomes NaN and is shown as a dash further down.
        double altitude = location.hasAltitude() ? location.getAltitude() : Double.NaN;
        float speed = location.getSpeed();
        float bearing = location.hasBearing() ? location.getBearing() : Float.NaN;
        long timestamp = location.getTime();

        String providerText;
        // TextUtils.equals tolerates a null provider, which falls to the unknown label along with
        // any other provider name.
        if (TextUtils.equals(provider, LocationManager.GPS_PROVIDER)) {
            providerText = "GPS";
        } else if (TextUtils.equals(provider, LocationManager.NETWORK_PROVIDER)) {
            providerText = "网络";
        } else {
            providerText = "未知";
        }

        Context context = getContext();
        // Geocoder.getFromLocation blocks and may use the network, so it runs on its own thread and
        // posts the address; the last one stays shown until then. The address is "未知" when there
        // is no geocoder backend, no result, an empty first line, or any exception.
        if (context != null && Geocoder.isPresent()) {
            new Thread(() -> {
                String found = "未知";
                try {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        String addressLine = addresses.get(0).getAddressLine(0);
                        if (!TextUtils.isEmpty(addressLine)) found = addressLine;
                    }
                } catch (Exception ignored) {}
                String address = found;
                tvAddress.post(() -> {
                    // The copy text still ends with the old addressText, so replacing that line
                    // swaps in the new address without rebuilding the rest. addressText is updated
                    // afterwards so the next replace finds this value.
                    lastLocationCopyText = lastLocationCopyText.replace("\n地址：" + addressText, "\n地址：" + address);
                    addressText = address;
                    tvAddress.setText("地址：" + address);
                });
            }).start();
        }

        // Coordinates are printed to six decimals, about a tenth of a metre of latitude.
        String lonText = String.format(Locale.getDefault(), "%.6f°", lon);
        String latText = String.format(Locale.getDefault(), "%.6f°", lat);
        String accText = String.format(Locale.getDefault(), "%.1f m", accuracy);
        String altText = Double.isNaN(altitude) ? "—" : String.format(Locale.getDefault(), "%.1f m", altitude);
        String bearingText = Float.isNaN(bearing) ? "—" : String.format(Locale.getDefault(), "%.1f°", bearing);
        // Location speed is in metres per second, and multiplying by 3.6 gives km/h, so 5 m/s
        // shows as 18.0 km/h.
        float speedKmh = speed * 3.6f;
        String speedText = String.format(Locale.getDefault(), "%.1f km/h", speedKmh);

        tvLongitude.setText(lonText);
        tvLatitude.setText(latText);
        tvProvider.setText(providerText);
        tvAccuracy.setText(accText);
        tvAltitude.setText(altText);
        tvBearing.setText(bearingText);
        tvSpeed.setText(speedText);
        // Shows the last known address right away; the background lookup replaces it when it
        // finishes.
        tvAddress.setText("地址：" + addressText);

        if (tvLocationNotice != null) {
            // Reads as good only when the fix reports an accuracy of at most 20 m. A fix at 12.5 m
            // reads good, while one at 35 m, or one with no accuracy value, reads low.
            tvLocationNotice.setText(location.hasAccuracy() && accuracy <= 20f ? "定位良好" : "定位精度较低");
        }

        // The address line is kept last because the geocoder post finds it by its prefix and
        // current value.
        lastLocationCopyText = "坐标类型：WGS-84\n经度：" + lonText
                + "\n纬度：" + latText
                + "\n定位方式：" + providerText
                + "\n精度：" + accText
                + "\n海拔：" + altText
                + "\n方位：" + bearingText
                + "\n速度：" + speedText
                + "\n地址：" + addressText;

        if (tvLastUpdate != null) {
            // The time shown is the fix's own timestamp, not its arrival time, so a cached
            // last-known fix shows its older time.
            SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            tvLastUpdate.setText("更新 " + fmt.format(new Date(timestamp)));
        }
    }

    /**
     * Walks the status twice. The first pass feeds the sky view, counts used satellites, sums C/N₀
     * and builds the monospaced text list. The second pass builds the table rows from the same
     * indices.
     */
    @SuppressLint("SetTextI18n")
    private void updateSatellites(@Nullable GnssStatus status) {
        // Returns before touching any state if a required view is missing, so the counts and the
        // copy flag keep their earlier values.
        if (tvSatSummary == null || tvSatList == null || satelliteSkyView == null || status == null) return;

        List<SatelliteSkyView.Satellite> skySatellites = new ArrayList<>();
        int usedCount = 0;
        int total = status.getSatelliteCount();
        float cn0Sum = 0f;
        int cn0Count = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("系统        SVID   方位   高度   C/N₀   频率(MHz)   定位\n");

        for (int i = 0; i < total; i++) {
            int type = status.getConstellationType(i);
            boolean used = status.usedInFix(i);
            int svid = status.getSvid(i);
            float cn0 = status.getCn0DbHz(i);
            float azimuth = status.getAzimuthDegrees(i);
            float elevation = status.getElevationDegrees(i);
            float frequencyMHz = 0f;
            // getCarrierFrequencyHz exists only from SDK 26. Below that, or with no reported
            // carrier, the column shows a dash. For example, 1575420000 Hz becomes 1575.42 MHz.
            if (Build.VERSION.SDK_INT >= 26) {
                float hz = status.getCarrierFrequencyHz(i);
                if (hz > 0f) frequencyMHz = hz / 1_000_000f;
            }

            if (used) usedCount++;
            // Only positive C/N₀ values count toward the average, so satellites without signal do
            // not pull it down: 30, 0 and 40 dB-Hz average to 35.0.
            if (cn0 > 0f) {
                cn0Sum += cn0;
                cn0Count++;
            }
            skySatellites.add(new SatelliteSkyView.Satellite(type, svid, azimuth, elevation, cn0, used));

            String freqText = frequencyMHz > 0f
                    ? String.format(Locale.getDefault(), "%8.2f", frequencyMHz)
                    : "       —";
            // Fixed widths keep the columns aligned in the text list, which copySatelliteInfo
            // copies exactly as shown.
            sb.append(String.format(Locale.getDefault(),
                    "%-10s  %3d   %3.0f°   %2.0f°   %4.1f   %s      %s\n",
                    SatelliteSkyView.shortName(type), svid, azimuth, elevation, cn0,
                    freqText, used ? "✓" : "—"));
        }

        satelliteCount = total;
        // An empty status clears the flag, so copying falls back to the no-data toast.
        hasSatelliteData = total > 0;
        satelliteSkyView.setSatellites(skySatellites);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            int type = status.getConstellationType(i);
            boolean used = status.usedInFix(i);
            int svid = status.getSvid(i);
            float cn0 = status.getCn0DbHz(i);
            float azimuth = status.getAzimuthDegrees(i);
            float elevation = status.getElevationDegrees(i);
            float frequencyMHz = 0f;
            if (Build.VERSION.SDK_INT >= 26) {
                float hz = status.getCarrierFrequencyHz(i);
                if (hz > 0f) frequencyMHz = hz / 1_000_000f;
            }
            rows.add(new String[]{
                    SatelliteSkyView.shortName(type),
                    String.valueOf(svid),
                    String.format(Locale.getDefault(), "%.0f°\n%.0f°", azimuth, elevation),
                    String.format(Locale.getDefault(), "%.1f", cn0),
                    frequencyMHz > 0f ? String.format(Locale.getDefault(), "%.1f", frequencyMHz) : "—",
                    used ? "✓" : "—"
            });
        }
        if (satelliteTable != null) satelliteTable.setTable(
                new String[]{"系统", "SVID", "方位\n仰角", "C/N₀", "MHz", "定位"},
                new float[]{1.35f, 0.72f, 0.95f, 0.82f, 1.02f, 0.72f},
                rows);
        // With no satellites, the summary and list show searching text, while the sky view and
        // table have already been given empty lists.
        if (total == 0) {
            tvSatSummary.setText("正在搜索卫星…");
            tvSatList.setText("尚未搜索到卫星");
        } else {
            float avgCn0 = cn0Count > 0 ? cn0Sum / cn0Count : 0f;
            tvSatSummary.setText(String.format(Locale.getDefault(), "可见 %d · 定位 %d · C/N₀ %.1f", total, usedCount, avgCn0));
            tvSatList.setText(sb.toString());
        }
        if (tvSatListToggle != null) {
            // Keeps the current expanded state and only refreshes the count in the label.
            boolean expanded = satListContainer != null && satListContainer.getVisibility() == View.VISIBLE;
            tvSatListToggle.setText("卫星详细列表（" + satelliteCount + "）  " + (expanded ? "收起 ▴" : "展开 ▾"));
        }
    }

    private void toggleSatelliteList() {
        if (satListContainer == null || tvSatListToggle == null) return;
        // expanded is the new state: a list that is not visible becomes visible, and a visible one
        // becomes gone.
        boolean expanded = satListContainer.getVisibility() != View.VISIBLE;
        satListContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
        tvSatListToggle.setText("卫星详细列表（" + satelliteCount + "）  " + (expanded ? "收起 ▴" : "展开 ▾"));
    }

    /**
     * 复制位置数据
     */
    private void copyLocationData() {
        // Builds a header, the stored copy text and the update-time line, then passes the result
        // to copyToClipboard.
        Context context = getContext();
        if (context == null) return;

        if (TextUtils.isEmpty(lastLocationCopyText)) {
            XToast.info(context, "暂无定位数据").show();
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("位置数据信息\n");
        sb.append("==================\n");
        sb.append(lastLocationCopyText).append("\n");

        if (tvLastUpdate != null && tvLastUpdate.getText() != null) {
            sb.append("\n").append(tvLastUpdate.getText().toString());
        }

        copyToClipboard(context, sb.toString(), "位置数据信息");
    }

    /**
     * 复制卫星列表信息
     */
    @SuppressLint("SetTextI18n")
    private void copySatelliteInfo() {
        // Copies the summary and list as they are displayed, skipping either one if blank, so the
        // clipboard matches the screen. The appended time comes from the last location fix, not
        // from the satellite status.
        Context context = getContext();
        if (context == null) return;

        if (!hasSatelliteData) {
            XToast.info(context, "暂无卫星信息").show();
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("卫星列表信息\n");
        sb.append("==================\n");

        if (tvSatSummary != null && tvSatSummary.getText() != null) {
            String summary = tvSatSummary.getText().toString();
            if (!TextUtils.isEmpty(summary) && !summary.trim().isEmpty()) {
                sb.append(summary).append("\n\n");
            }
        }

        if (tvSatList != null && tvSatList.getText() != null) {
            String satList = tvSatList.getText().toString();
            if (!TextUtils.isEmpty(satList) && !satList.trim().isEmpty()) {
                sb.append(satList);
            }
        }

        if (tvLastUpdate != null && tvLastUpdate.getText() != null) {
            sb.append("\n").append(tvLastUpdate.getText().toString());
        }

        copyToClipboard(context, sb.toString(), "卫星列表信息");
    }

    /**
     * 复制到剪贴板
     */
    private void copyToClipboard(@NonNull Context context, @NonNull String text, @NonNull String label) {
        // A null clipboard service does nothing and shows no toast. Any exception is logged, and
        // its message appears in an error toast.
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
                XToast.success(context, "复制成功").show();
            }
        } catch (Exception e) {
            Log.e("LocationStatusFragment", "copyToClipboard failed", e);
            XToast.error(context, "复制失败：" + e.getMessage()).show();
        }
    }
}
