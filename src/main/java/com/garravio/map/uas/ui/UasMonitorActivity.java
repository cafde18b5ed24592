package com.garravio.map.uas.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.garravio.map.R;
import com.garravio.map.uas.domain.UasOperationModels.FlightStatus;
import com.garravio.map.uas.domain.UasOperationModels.FlightStatusCN;
import com.garravio.map.uas.domain.UasOperationModels.OperationIdFrame;
import com.garravio.map.uas.domain.UasOperationModels.RiskLevel;
import com.garravio.map.uas.domain.UasOperationModels.UasTrack;
import com.garravio.map.uas.parser.CompositeRemoteIdParser;
import com.garravio.map.uas.parser.ParseException;
import com.garravio.map.uas.parser.UasDetectionRules;
import com.garravio.map.uas.radio.DemoRadioProvider;
import com.garravio.map.uas.radio.ExternalReceiverRadioProvider;
import com.garravio.map.uas.radio.RadioProvider;
import com.garravio.map.uas.radio.RawFrame;
import com.garravio.map.uas.radio.ScanConfig;
import com.garravio.map.uas.radio.WifiBleRadioProvider;
import com.garravio.map.uas.storage.UasLogStore;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;
import com.xuexiang.xui.widget.toast.XToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 无人机监测: runs one radio provider (Wi-Fi/BLE Remote ID, the external USB receiver or the demo), decodes each
 * frame with CompositeRemoteIdParser, keeps one track per aircraft, logs every frame to UasLogStore and shows the
 * scan status, the drone list and the map markers. Embedded in the sixth tab by UasMonitorFragment.
 */
public class UasMonitorActivity extends FragmentActivity implements RadioProvider.Listener {
    private static final String[] SOURCES = {"Wi-Fi/蓝牙 Remote ID", "外接USB接收机", "演示数据"};
    private static final String[] CATEGORY = {"微型", "轻型", "小型", "中型", "大型"};
    private static final String[] CATEGORY_WEIGHT = {"空机 < 0.25 kg", "空机 ≤ 4 kg", "空机 ≤ 15 kg", "起飞 ≤ 150 kg", "起飞 > 150 kg"};
    private static final String DIALOG_TAG = "uas_detail";
    private static final int HISTORY_FRAMES = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CompositeRemoteIdParser parser = new CompositeRemoteIdParser();
    private final Map<String, UasTrack> tracks = new HashMap<>();
    // Remote ID tracks start under the radio's temporary id and move to the decoded id; old ids point here.
    private final Map<String, String> aliases = new HashMap<>();
    private final Map<String, RawFrame> latestRadio = new HashMap<>();
    private final List<Overlay> markers = new ArrayList<>();
    private UasLogStore logStore;
    private RadioProvider provider;
    private int source;
    private Location observer;
    private String detailId;
    private boolean renderPosted;

    private MapView mapView;
    private BaiduMap baiduMap;
    private LinearLayout listContainer;
    private SuperTextView stvSource;
    private TextView tvScanTitle, tvScanStatus, tvTotal, tvFreshTime;
    private ImageView ivWifi, ivBt, ivGps;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UasMonitorActivity.class));
    }

    private final LocationListener locationListener = location -> observer = location;

    private final Runnable render = () -> {
        renderPosted = false;
        render();
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            render();
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.drone_detect_index);
        TitleBar titleBar = findViewById(R.id.titleBar_drone_monitor);
        titleBar.setTitle(getString(R.string.drone_monitor));
        mapView = findViewById(R.id.bmapView_drone);
        baiduMap = mapView.getMap();
        listContainer = findViewById(R.id.linnearLayout_drone_neibour_main);
        stvSource = findViewById(R.id.superTextView_drone);
        tvScanTitle = findViewById(R.id.tv_drone_scan_title);
        tvScanStatus = findViewById(R.id.tv_drone_scan_status_right);
        tvTotal = findViewById(R.id.tv_drone_detect_total_number);
        tvFreshTime = findViewById(R.id.tv_drone_detect_fresh_time);
        ivWifi = findViewById(R.id.iv_drone_status_wifi);
        ivBt = findViewById(R.id.iv_drone_status_bt);
        ivGps = findViewById(R.id.iv_drone_status_gps);
        stvSource.setOnClickListener(v -> new AlertDialog.Builder(this).setTitle("数据源")
                .setItems(SOURCES, (d, which) -> startSource(which)).show());
        logStore = new UasLogStore(this);
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        try {
            observer = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (observer == null) observer = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, locationListener, Looper.getMainLooper());
        } catch (RuntimeException ignored) {
            // No location permission or no GPS provider: distances stay unknown.
        }
        startSource(0);
        handler.post(tick);
    }

    private void startSource(int which) {
        if (provider != null) provider.stopScan();
        source = which;
        provider = which == 1 ? new ExternalReceiverRadioProvider(this)
                : which == 2 ? new DemoRadioProvider(this) : new WifiBleRadioProvider(this);
        stvSource.setRightString(SOURCES[which]);
        tvScanTitle.setText("正在扫描：" + SOURCES[which]);
        tvScanStatus.setText("");
        ivWifi.setActivated(false);
        ivBt.setActivated(false);
        provider.startScan(ScanConfig.patrolDefault(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (provider != null) provider.stopScan();
        ((LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
        mapView.onDestroy();
        logStore.close();
        super.onDestroy();
    }

    @Override
    public void onFrameReceived(@NonNull RawFrame raw) {
        // The external receiver delivers on its reader thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> onFrameReceived(raw));
            return;
        }
        if (isDestroyed()) return;
        OperationIdFrame frame;
        String error = null;
        try {
            frame = parser.parse(raw);
        } catch (ParseException e) {
            frame = null;
            error = "parse_error";
        }
        if (frame == null) {
            // Logged as failed under the radio's temporary id (uas_id may not be null).
            logStore.append(new OperationIdFrame.Builder(UasDetectionRules.temporaryId(raw), raw.getTimestampMillis()).build(),
                    raw, null, 0, error != null ? error : "unrecognized");
            return;
        }
        logStore.append(frame, raw);
        UasTrack track = tracks.get(frame.uasId);
        if (track == null) {
            UasTrack old = frame.aliasId == null ? null : tracks.remove(frame.aliasId);
            track = new UasTrack(frame.uasId, old != null ? old.getFirstSeenAtMillis() : raw.getTimestampMillis());
            if (old != null) {
                for (OperationIdFrame f : old.getHistoryFrames()) track.appendFrame(f);
                aliases.put(frame.aliasId, frame.uasId);
                latestRadio.remove(frame.aliasId);
            }
            tracks.put(frame.uasId, track);
        }
        track.appendFrame(frame);
        track.trimHistory(HISTORY_FRAMES);
        latestRadio.put(frame.uasId, raw);
        if (!renderPosted) {
            renderPosted = true;
            handler.post(render);
        }
    }

    @Override
    public void onScanStatus(@NonNull RadioProvider.ScanStatus status) {
        tvScanStatus.setText(status.wifiStatus + " / " + status.bleStatus
                + "（Wi-Fi " + status.wifiObservations + "，BLE " + status.bleObservations + "）");
        ivWifi.setActivated(status.wifiActive);
        ivBt.setActivated(status.bleActive);
    }

    @Override
    public void onError(@NonNull Throwable throwable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> onError(throwable));
            return;
        }
        if (isDestroyed()) return;
        String text = SOURCES[source] + "：" + throwable.getMessage();
        tvScanStatus.setText(text);
        XToast.warning(this, text).show();
    }

    private UasTrack track(String uasId) {
        UasTrack track = tracks.get(uasId);
        return track != null ? track : tracks.get(aliases.get(uasId));
    }

    public RawFrame getLatestRadioFrame(String uasId) {
        UasTrack track = track(uasId);
        return track == null ? null : latestRadio.get(track.getUasId());
    }

    /**
     * Remote ID keeps positions for 15 s over BLE and 90 s over Wi-Fi; the same limits apply here to the receive time.
     */
    public boolean isTelemetryFresh(UasTrack track, OperationIdFrame frame) {
        RawFrame radio = getLatestRadioFrame(track.getUasId());
        long ttl = radio != null && radio.getSource() == RawFrame.Source.WIFI ? 90_000L : 15_000L;
        return frame != null && System.currentTimeMillis() - frame.timestampMillis <= ttl;
    }

    public void updateDetailDialogNow(UasDetailDialogFragment dialog, String uasId) {
        UasTrack track = track(uasId);
        if (track == null || track.getLatestFrame() == null) return;
        String[] s = specs(track);
        dialog.updateWithLatest(track, track.getLatestFrame(), s[0], s[1], s[2], s[3], s[4]);
    }

    /**
     * type, weight (the category's class), flight time (since first seen), distance aircraft to control station,
     * update time.
     */
    private String[] specs(UasTrack track) {
        OperationIdFrame f = track.getLatestFrame();
        Integer cat = f.aircraftCategory;
        boolean known = cat != null && cat >= 0 && cat < CATEGORY.length;
        long seconds = (track.getLastSeenAtMillis() - track.getFirstSeenAtMillis()) / 1000L;
        float[] control = distance(f.latitude, f.longitude, f.controlStationLatitude, f.controlStationLongitude);
        return new String[]{known ? CATEGORY[cat] + "无人机" : null, known ? CATEGORY_WEIGHT[cat] : null,
                String.format(Locale.US, "%d分%02d秒", seconds / 60, seconds % 60),
                control == null ? null : String.format(Locale.US, "%.0f 米", control[0]),
                new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(track.getLastSeenAtMillis()))};
    }

    /**
     * Metres and initial bearing from the first point to the second, or null when a coordinate is missing.
     */
    private static float[] distance(Double lat1, Double lon1, Double lat2, Double lon2) {
        if (lat1 == null || lon1 == null || lat2 == null || lon2 == null) return null;
        float[] result = new float[2];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result;
    }

    /**
     * Observer geometry and risk from the latest fix: within 100 m critical, 300 m high, 1 km medium.
     */
    private void measure(UasTrack track) {
        OperationIdFrame f = track.getLatestFrame();
        Double lat = observer == null ? null : observer.getLatitude();
        Double lon = observer == null ? null : observer.getLongitude();
        track.setObserverLatitude(lat);
        track.setObserverLongitude(lon);
        float[] d = distance(lat, lon, f.latitude, f.longitude);
        float[] c = distance(lat, lon, f.controlStationLatitude, f.controlStationLongitude);
        track.setDistanceToObserverMeters(d == null ? null : (double) d[0]);
        track.setBearingToObserverDegrees(d == null ? null : (double) ((d[1] + 360f) % 360f));
        track.setDistanceToControllerMeters(c == null ? null : (double) c[0]);
        track.setRiskLevel(d == null || !isTelemetryFresh(track, f) ? RiskLevel.UNKNOWN : d[0] < 100 ? RiskLevel.CRITICAL
                : d[0] < 300 ? RiskLevel.HIGH : d[0] < 1000 ? RiskLevel.MEDIUM : RiskLevel.LOW);
    }

    private void render() {
        if (isDestroyed()) return;
        ivGps.setActivated(observer != null);
        List<UasTrack> sorted = new ArrayList<>(tracks.values());
        for (UasTrack t : sorted) measure(t);
        // Most severe first, then the most recently seen.
        sorted.sort((a, b) -> a.getRiskLevel() != b.getRiskLevel() ? b.getRiskLevel().compareTo(a.getRiskLevel())
                : Long.compare(b.getLastSeenAtMillis(), a.getLastSeenAtMillis()));
        tvTotal.setText(String.valueOf(sorted.size()));
        tvFreshTime.setText(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()));
        for (Overlay m : markers) m.remove();
        markers.clear();
        listContainer.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (UasTrack t : sorted) {
            OperationIdFrame f = t.getLatestFrame();
            boolean fresh = isTelemetryFresh(t, f);
            boolean position = fresh && f.latitude != null && f.longitude != null;
            RawFrame radio = latestRadio.get(t.getUasId());
            View row = inflater.inflate(R.layout.drone_neibour_client_list_item, listContainer, false);
            text(row, R.id.tv_drone_id, f.basicInformationOnly ? "疑似无人机 " + t.getUasId() : t.getUasId());
            text(row, R.id.tv_drone_model, orDash(f.manufacturerId) + " " + orDash(f.modelId));
            text(row, R.id.tv_drone_radio_info, radio == null ? "-" : radio.getSource() + " " + radio.getRssi() + " dBm"
                    + (f.detectionEvidence != null ? " " + f.detectionEvidence : ""));
            FlightStatus status = f.flightStatus;
            text(row, R.id.tv_flight_status, FlightStatusCN.values()[status.ordinal()].name());
            ((ImageView) row.findViewById(R.id.iv_flight_status_icon)).setImageResource(statusIcon(status, f));
            text(row, R.id.tv_distance, "距离 " + (position && t.getDistanceToObserverMeters() != null
                    ? String.format(Locale.US, "%.0f m", t.getDistanceToObserverMeters()) : "-"));
            text(row, R.id.tv_altitude, "高度 " + (fresh && f.altitudeGps != null ? String.format(Locale.US, "%.1f m", f.altitudeGps) : "-"));
            text(row, R.id.tv_speed, "速度 " + (fresh && f.groundSpeed != null ? String.format(Locale.US, "%.1f m/s", f.groundSpeed) : "-"));
            text(row, R.id.tv_heading, "航向 " + (fresh && f.heading != null ? String.format(Locale.US, "%.0f°", f.heading) : "-"));
            text(row, R.id.tv_location, position ? String.format(Locale.US, "%.6f, %.6f", f.longitude, f.latitude)
                    : f.latitude != null ? "位置已过期" : "位置未解析");
            String id = t.getUasId();
            row.setOnClickListener(v -> showDetail(id));
            row.findViewById(R.id.iv_drone_detail_drone).setOnClickListener(v -> {
                String[] s = specs(t);
                UasDetailActivity.start(this, t, f, s[0], s[1], s[2], s[3], s[4]);
            });
            listContainer.addView(row);
            if (position) {
                // The map takes BD-09; Remote ID and GB 46750 positions are WGS84.
                LatLng point = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                        .coord(new LatLng(f.latitude, f.longitude)).convert();
                markers.add(baiduMap.addOverlay(new MarkerOptions().position(point).title(id)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.drone))));
                if (baiduMap.getCenter() == null) baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
            }
        }
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog instanceof UasDetailDialogFragment && dialog.isAdded() && detailId != null) {
            updateDetailDialogNow((UasDetailDialogFragment) dialog, detailId);
        }
    }

    private void showDetail(String uasId) {
        detailId = uasId;
        UasDetailDialogFragment.newInstance(uasId).show(getSupportFragmentManager(), DIALOG_TAG);
    }

    private static int statusIcon(FlightStatus status, OperationIdFrame f) {
        switch (status) {
            case UNKNOWN:
                return R.drawable.ic_unknown;
            case ON_GROUND_IDLE:
            case DESCENT:
            case LANDING:
                return R.drawable.ic_landing;
            default:
                return f.groundSpeed != null && f.groundSpeed < 0.5f ? R.drawable.ic_hovering : R.drawable.ic_flying;
        }
    }

    private static void text(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    private static String orDash(String value) {
        return value == null || value.isEmpty() ? "-" : value;
    }
}
