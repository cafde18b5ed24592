package com.garravio.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Wi-Fi page of CellularStatusActivity: the connected access point and the scanned hotspots,
 * refreshed every 3 s while started. Each accurate GPS fix sends the current scan to
 * WifiScanUploadReporter.
 */
public class WifiStatusFragment extends Fragment {
    private static final String[] HOTSPOT_HEADERS = {"SSID", "BSSID", "dBm", "信道", "频段"};
    private static final float[] HOTSPOT_WEIGHTS = {1.4f, 1.6f, 0.6f, 0.6f, 0.8f};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, 3000);
        }
    };
    private WifiManager wifiManager;
    private LocationClient locationClient;
    private TextView tvSsid, tvBssid, tvIp, tvSecurity, tvBand, tvChannel, tvFreq, tvLinkSpeed, tvRssi, tvSignalLabel,
            tvLastUpdate, tvPermissionHint, tvHotspotToggle;
    private View hotspotContainer;
    private CompactTableView hotspotTable;

    private final BDLocationListener uploadListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && wifiManager != null && getContext() != null && UploadRulePolicy.isAccurateGpsFix(
                    location.getLocType() == BDLocation.TypeGpsLocation, location.getRadius(),
                    location.getLatitude(), location.getLongitude())) {
                WifiScanUploadReporter.getInstance(getContext()).offer(location.getLatitude(), location.getLongitude(),
                        wifiManager.getConnectionInfo(), wifiManager.getScanResults());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_status, container, false);
        wifiManager = (WifiManager) view.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        tvSsid = view.findViewById(R.id.tv_wifi_ssid);
        tvBssid = view.findViewById(R.id.tv_wifi_ap_bssid);
        tvIp = view.findViewById(R.id.tv_wifi_ap_ip);
        tvSecurity = view.findViewById(R.id.tv_wifi_ap_security);
        tvBand = view.findViewById(R.id.tv_wifi_band);
        tvChannel = view.findViewById(R.id.tv_wifi_channel_info);
        tvFreq = view.findViewById(R.id.tv_wifi_freq);
        tvLinkSpeed = view.findViewById(R.id.tv_wifi_link_speed);
        tvRssi = view.findViewById(R.id.tv_wifi_rssi);
        tvSignalLabel = view.findViewById(R.id.tv_wifi_signal_label);
        tvLastUpdate = view.findViewById(R.id.tv_wifi_last_update);
        tvPermissionHint = view.findViewById(R.id.tv_wifi_permission_hint);
        tvHotspotToggle = view.findViewById(R.id.tv_wifi_hotspot_toggle_label);
        hotspotContainer = view.findViewById(R.id.container_wifi_hotspot);
        hotspotTable = view.findViewById(R.id.table_wifi_hotspots);
        view.findViewById(R.id.tv_wifi_hotspot_toggle).setOnClickListener(v -> {
            boolean expand = hotspotContainer.getVisibility() != View.VISIBLE;
            hotspotContainer.setVisibility(expand ? View.VISIBLE : View.GONE);
            tvHotspotToggle.setText(expand ? "收起 ▴" : "展开 ▾");
        });
        hotspotTable.setTable(HOTSPOT_HEADERS, HOTSPOT_WEIGHTS, Collections.emptyList());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (wifiManager != null) {
            wifiManager.startScan();
        }
        handler.post(refreshTask);
        if (hasLocationPermission()) {
            if (locationClient == null) {
                locationClient = new LocationClient(requireContext().getApplicationContext());
                locationClient.registerLocationListener(uploadListener);
                LocationClientOption option = new LocationClientOption();
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                option.setCoorType("bd09ll");
                option.setOpenGps(true);
                option.setScanSpan(3000);
                option.setIsNeedAddress(false);
                locationClient.setLocOption(option);
            }
            locationClient.start();
        }
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(refreshTask);
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onStop();
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void refresh() {
        if (wifiManager == null) {
            tvPermissionHint.setText("无法获取 WiFi 服务");
            return;
        }
        boolean permitted = hasLocationPermission();
        tvPermissionHint.setText(permitted ? "" : "需要位置信息权限才能读取 WiFi 名称与扫描结果");
        List<ScanResult> scans = permitted ? wifiManager.getScanResults() : null;
        if (scans == null) {
            scans = Collections.emptyList();
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        String bssid = info == null ? null : info.getBSSID();
        if (info == null || bssid == null || "02:00:00:00:00:00".equals(bssid)) {
            tvSsid.setText(wifiManager.isWifiEnabled() ? "未连接 WiFi" : "WiFi 已关闭");
            for (TextView tv : new TextView[]{tvBssid, tvIp, tvSecurity, tvBand, tvChannel, tvFreq, tvLinkSpeed, tvRssi, tvSignalLabel}) {
                tv.setText("");
            }
        } else {
            String security = "未知";
            for (ScanResult scan : scans) {
                if (bssid.equalsIgnoreCase(scan.BSSID)) {
                    security = scan.capabilities.isEmpty() || "[ESS]".equals(scan.capabilities) ? "开放" : scan.capabilities;
                }
            }
            int freq = info.getFrequency();
            int rssi = info.getRssi();
            tvSsid.setText(info.getSSID().replace("\"", ""));
            tvBssid.setText("BSSID " + bssid);
            tvIp.setText("IP " + Formatter.formatIpAddress(info.getIpAddress()));
            tvSecurity.setText("加密 " + security);
            tvBand.setText(band(freq));
            tvChannel.setText("信道 " + channel(freq));
            tvFreq.setText(freq + " MHz");
            tvLinkSpeed.setText("速率 " + info.getLinkSpeed() + " Mbps");
            tvRssi.setText(rssi + " dBm");
            tvSignalLabel.setText(rssi >= -50 ? "极好" : rssi >= -60 ? "良好" : rssi >= -70 ? "一般" : "较弱");
        }
        List<ScanResult> sorted = new ArrayList<>(scans);
        Collections.sort(sorted, (a, b) -> b.level - a.level);
        List<String[]> rows = new ArrayList<>();
        for (ScanResult scan : sorted) {
            rows.add(new String[]{scan.SSID, scan.BSSID, String.valueOf(scan.level),
                    String.valueOf(channel(scan.frequency)), band(scan.frequency)});
        }
        hotspotTable.setTable(HOTSPOT_HEADERS, HOTSPOT_WEIGHTS, rows);
        tvLastUpdate.setText("更新 " + new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date())
                + " · 热点 " + rows.size());
    }

    private static String band(int freqMhz) {
        return freqMhz >= 5925 ? "6GHz" : freqMhz >= 4900 ? "5GHz" : "2.4GHz";
    }

    /** 2484 MHz is channel 14; otherwise 5 MHz steps from each band's base. */
    private static int channel(int freqMhz) {
        if (freqMhz == 2484) {
            return 14;
        }
        return freqMhz >= 5925 ? (freqMhz - 5950) / 5 : freqMhz >= 4900 ? (freqMhz - 5000) / 5 : (freqMhz - 2407) / 5;
    }
}
