/*
 * Shows a read-only detail screen for one unmanned aircraft track. Callers use the static start
 * method, which copies identity fields, caller-formatted text and any available aircraft and
 * control-station positions from a track and its frame into Intent extras. onCreate reads those
 * extras back, using NaN to mark a coordinate or altitude that was never stored, and builds
 * multi-line text for the base, type, navigation, control-station and update-time views. The extra
 * keys are the only link between the two halves, so each key written in start must be read under
 * the same name in onCreate.
 */
package com.garravio.map.uas.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garravio.map.R;
import com.garravio.map.uas.domain.UasOperationModels;
import com.xuexiang.xui.widget.actionbar.TitleBar;

public class UasDetailActivity extends AppCompatActivity {
    /**
     * Each key is written by start and read by onCreate; renaming one on only one side makes that
     * value show as unknown or missing.
     */
    private static final String EXTRA_UAS_ID = "extra_uas_id";
    private static final String EXTRA_MANUFACTURER = "extra_manufacturer";
    private static final String EXTRA_MODEL = "extra_model";
    private static final String EXTRA_TYPE = "extra_type";
    private static final String EXTRA_WEIGHT = "extra_weight";
    private static final String EXTRA_FLIGHT_TIME = "extra_flight_time";
    private static final String EXTRA_CONTROL_DISTANCE = "extra_control_distance";
    private static final String EXTRA_UAS_LAT = "extra_uas_lat";
    private static final String EXTRA_UAS_LNG = "extra_uas_lng";
    private static final String EXTRA_UAS_ALT_BARO = "extra_uas_alt_baro";
    private static final String EXTRA_UAS_ALT_GPS = "extra_uas_alt_gps";
    private static final String EXTRA_CTRL_LAT = "extra_ctrl_lat";
    private static final String EXTRA_CTRL_LNG = "extra_ctrl_lng";
    private static final String EXTRA_CTRL_ALT = "extra_ctrl_alt";
    private static final String EXTRA_UPDATE_TIME = "extra_update_time";

    /**
     * Returns without opening anything when context, track or frame is null. The text arguments
     * are passed through as given and may be null; onCreate routes them through safe before
     * display.
     */
    public static void start(
            Context context,
            UasOperationModels.UasTrack track,
            UasOperationModels.OperationIdFrame frame,
            String type,
            String weight,
            String flightTime,
            String controlDistance,
            String updateTime
    ) {
        if (context == null || track == null || frame == null) {
            return;
        }
        Intent intent = new Intent(context, UasDetailActivity.class);
        intent.putExtra(EXTRA_UAS_ID, track.getUasId());
        intent.putExtra(EXTRA_MANUFACTURER, frame.manufacturerId);
        intent.putExtra(EXTRA_MODEL, frame.modelId);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_WEIGHT, weight);
        intent.putExtra(EXTRA_FLIGHT_TIME, flightTime);
        intent.putExtra(EXTRA_CONTROL_DISTANCE, controlDistance);
        // Position and altitude values are stored only when present, so an absent key is what
        // onCreate later reads back as NaN.
        if (frame.latitude != null) {
            intent.putExtra(EXTRA_UAS_LAT, frame.latitude);
        }
        if (frame.longitude != null) {
            intent.putExtra(EXTRA_UAS_LNG, frame.longitude);
        }
        if (frame.altitudeBaro != null) {
            intent.putExtra(EXTRA_UAS_ALT_BARO, frame.altitudeBaro);
        }
        if (frame.altitudeGps != null) {
            intent.putExtra(EXTRA_UAS_ALT_GPS, frame.altitudeGps);
        }
        if (frame.controlStationLatitude != null) {
            intent.putExtra(EXTRA_CTRL_LAT, frame.controlStationLatitude);
        }
        if (frame.controlStationLongitude != null) {
            intent.putExtra(EXTRA_CTRL_LNG, frame.controlStationLongitude);
        }
        if (frame.controlStationAltitude != null) {
            intent.putExtra(EXTRA_CTRL_ALT, frame.controlStationAltitude);
        }
        intent.putExtra(EXTRA_UPDATE_TIME, updateTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uas_detail);

        TitleBar titleBar = findViewById(R.id.titleBar_uas_detail);
        if (titleBar != null) {
            titleBar.setTitle("无人机详情");
            // The title bar's left button closes this screen by finishing the activity.
            titleBar.setLeftClickListener(v -> finish());
        }

        TextView tvBaseInfo = findViewById(R.id.tv_uas_base_info);
        TextView tvTypeInfo = findViewById(R.id.tv_uas_type_info);
        TextView tvNavInfo = findViewById(R.id.tv_uas_nav_info);
        TextView tvCtrlNavInfo = findViewById(R.id.tv_ctrl_nav_info);
        TextView tvUpdateTime = findViewById(R.id.tv_uas_update_time);
        TextView tvBrief = findViewById(R.id.tv_uas_brief);
        TextView tvFlightStateLabel = findViewById(R.id.tv_uas_flight_state_label);

        Intent intent = getIntent();
        String uasId = intent.getStringExtra(EXTRA_UAS_ID);
        String manufacturer = intent.getStringExtra(EXTRA_MANUFACTURER);
        String model = intent.getStringExtra(EXTRA_MODEL);
        String type = intent.getStringExtra(EXTRA_TYPE);
        String weight = intent.getStringExtra(EXTRA_WEIGHT);
        String flightTime = intent.getStringExtra(EXTRA_FLIGHT_TIME);
        String controlDistance = intent.getStringExtra(EXTRA_CONTROL_DISTANCE);
        // NaN is the default for each numeric extra, so a value that start skipped because it was
        // null can be detected with Double.isNaN below.
        double uasLat = intent.getDoubleExtra(EXTRA_UAS_LAT, Double.NaN);
        double uasLng = intent.getDoubleExtra(EXTRA_UAS_LNG, Double.NaN);
        double altBaro = intent.getDoubleExtra(EXTRA_UAS_ALT_BARO, Double.NaN);
        double altGps = intent.getDoubleExtra(EXTRA_UAS_ALT_GPS, Double.NaN);
        double ctrlLat = intent.getDoubleExtra(EXTRA_CTRL_LAT, Double.NaN);
        double ctrlLng = intent.getDoubleExtra(EXTRA_CTRL_LNG, Double.NaN);
        double ctrlAlt = intent.getDoubleExtra(EXTRA_CTRL_ALT, Double.NaN);
        String updateTime = intent.getStringExtra(EXTRA_UPDATE_TIME);

        if (tvBrief != null) {
            // The brief line joins model and serial; for example, a null model with id "A1" gives
            // "未知  |  SN: A1".
            tvBrief.setText(safe(model) + "  |  SN: " + safe(uasId));
        }
        if (tvFlightStateLabel != null) {
            tvFlightStateLabel.setText("无人机详情");
        }

        tvBaseInfo.setText("厂家：" + safe(manufacturer)
                + "\n型号：" + safe(model)
                + "\nID：" + safe(uasId));

        tvTypeInfo.setText("类型：" + safe(type)
                + "\n重量：" + safe(weight)
                + "\n飞行时长：" + safe(flightTime)
                + "\n控制距离：" + safe(controlDistance));

        StringBuilder nav = new StringBuilder();
        // Coordinates print only when both latitude and longitude exist, with longitude first and
        // six decimals; for example, lat 39.9 and lng 116.4 give "116.400000, 39.900000". If
        // either one is missing, the whole line falls back to the unknown placeholder.
        if (!Double.isNaN(uasLat) && !Double.isNaN(uasLng)) {
            nav.append("经纬度：")
                    .append(String.format("%.6f, %.6f", uasLng, uasLat))
                    .append("\n");
        } else {
            nav.append("经纬度：未知").append("\n");
        }
        // Each altitude line is added independently and rounded to one decimal, so 87.46 shows as
        // "87.5 m"; a missing altitude is left out rather than shown as unknown.
        if (!Double.isNaN(altGps)) {
            nav.append("GPS高度：").append(String.format("%.1f m", altGps)).append("\n");
        }
        if (!Double.isNaN(altBaro)) {
            nav.append("气压高度：").append(String.format("%.1f m", altBaro)).append("\n");
        }
        if (nav.length() == 0) {
            nav.append("导航信息：未知");
        }
        tvNavInfo.setText(nav.toString());

        StringBuilder ctrl = new StringBuilder();
        // Uses the same both-or-nothing rule and longitude-first order as the aircraft block,
        // applied to the control station's position.
        if (!Double.isNaN(ctrlLat) && !Double.isNaN(ctrlLng)) {
            ctrl.append("经纬度：")
                    .append(String.format("%.6f, %.6f", ctrlLng, ctrlLat))
                    .append("\n");
        } else {
            ctrl.append("经纬度：未知").append("\n");
        }
        if (!Double.isNaN(ctrlAlt)) {
            ctrl.append("海拔：").append(String.format("%.1f m", ctrlAlt)).append("\n");
        }
        if (ctrl.length() == 0) {
            ctrl.append("控制站导航信息：未知");
        }
        tvCtrlNavInfo.setText(ctrl.toString());

        // The update time is shown exactly as the caller formatted it, or as the placeholder when
        // absent.
        tvUpdateTime.setText("更新时间：" + safe(updateTime));
    }

    /**
     * Replaces null or empty text with the unknown placeholder, since plain string concatenation
     * would otherwise print "null" or leave the field blank.
     */
    private String safe(String value) {
        return TextUtils.isEmpty(value) ? "未知" : value;
    }
}
