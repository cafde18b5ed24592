/*
 * Shows a detail dialog for one tracked unmanned aircraft, with identity, radio, type, live
 * position, speed, heading and controller data, and can start driving navigation to the aircraft
 * or its control station. The host activity pushes snapshots through updateWithLatest, which
 * stores them in pending and then calls renderIfPossible. Rendering happens only once the view
 * exists, so onCreateView asks the host for an immediate push and onStart renders whatever has
 * arrived by then. The host decides whether telemetry is fresh, and stale positions are hidden.
 * Navigation converts GPS coordinates to Baidu coordinates and opens the Baidu Maps app, offering
 * to install it when that fails.
 */
package com.garravio.map.uas.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.garravio.map.R;
import com.garravio.map.uas.domain.UasOperationModels;
import com.garravio.map.uas.radio.RawFrame;
import com.xuexiang.xui.widget.toast.XToast;

/**
 * Depends on being hosted by UasMonitorActivity for the initial data push, radio frames and
 * freshness checks; with any other host the positional fields show as unavailable.
 */
public class UasDetailDialogFragment extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the aircraft id and onCreate reads it back.
     */
    private static final String ARG_UAS_ID = "arg_uas_id";
    /**
     * Read in onCreate from the arguments; when null or empty, onCreateView skips asking the host
     * for an immediate update.
     */
    private String uasId;

    private TextView tvBaseInfo;
    private TextView tvTypeInfo;
    private TextView tvNavUas;
    private TextView tvNavCtrl;
    private TextView tvUpdateTime;
    private TextView tvFlightStateLabel;

    private TextView tvBrief;
    View root;
    /**
     * Newest snapshot from updateWithLatest, replaced on every call. It stays null until the first
     * push, and while it is null renderIfPossible returns without drawing.
     */
    private PendingRender pending;
    /**
     * Bound to the same view id as tvNavCtrl; the controller text in renderIfPossible is written
     * through this field.
     */
    private TextView tv_ctrl_nav_info;
    private TextView tv_drone_detail_location;
    private TextView tv_drone_detail_distance;
    private TextView tv_drone_detail_speed;
    private TextView tv_drone_detail_heading;
    private TextView tv_uas_nav_distance;
    private TextView tv_ctrl_nav_distance;
    private ImageView iv_flight_drone_detail_navigation;
    private LinearLayout ll_flight_drone_detail_navigation;
    private ImageButton iv_flight_drone_ctrl_navigaiton_icon, iv_flight_drone_detail_navigaiton_icon;
    private ImageButton btn_close_navigation_dialog;

    /**
     * Passes the id through fragment arguments, which Android restores when it recreates the
     * fragment, rather than through a constructor.
     */
    public static UasDetailDialogFragment newInstance(String uasId) {
        UasDetailDialogFragment f = new UasDetailDialogFragment();
        Bundle b = new Bundle();
        b.putString(ARG_UAS_ID, uasId);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_Alert);
        if (getArguments() != null) {
            uasId = getArguments().getString(ARG_UAS_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment attaches the returned view to its dialog
        // itself.
        root = inflater.inflate(R.layout.dialog_uas_detail, container, false);
        tvBaseInfo = root.findViewById(R.id.tv_uas_base_info);
        tvTypeInfo = root.findViewById(R.id.tv_uas_type_info);
        tvNavUas = root.findViewById(R.id.tv_uas_nav_info);
        tvNavCtrl = root.findViewById(R.id.tv_ctrl_nav_info);
        tvUpdateTime = root.findViewById(R.id.tv_uas_update_time);
        tvFlightStateLabel = root.findViewById(R.id.tv_uas_flight_state_label);

        tvBrief = root.findViewById(R.id.tv_uas_brief);

        tv_ctrl_nav_info = root.findViewById(R.id.tv_ctrl_nav_info);
        tv_drone_detail_location = root.findViewById(R.id.tv_drone_detail_location);
        tv_drone_detail_distance = root.findViewById(R.id.tv_drone_detail_distance);
        tv_drone_detail_speed = root.findViewById(R.id.tv_drone_detail_speed);
        tv_drone_detail_heading = root.findViewById(R.id.tv_drone_detail_heading);
        tv_uas_nav_distance = root.findViewById(R.id.tv_uas_nav_distance);
        tv_ctrl_nav_distance = root.findViewById(R.id.tv_ctrl_nav_distance);
        iv_flight_drone_detail_navigation = root.findViewById(R.id.iv_flight_drone_detail_navigation);
        ll_flight_drone_detail_navigation = root.findViewById(R.id.ll_flight_drone_detail_navigation);
        iv_flight_drone_ctrl_navigaiton_icon = root.findViewById(R.id.iv_flight_drone_ctrl_navigaiton_icon);
        btn_close_navigation_dialog = root.findViewById(R.id.btn_close_navigation_dialog);
        iv_flight_drone_detail_navigaiton_icon = root.findViewById(R.id.iv_flight_drone_detail_navigaiton_icon);
        btn_close_navigation_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UasDetailDialogFragment.this.dismiss();
            }
        });
        // Asks the host to fill the dialog right away. getView() still returns null until
        // onCreateView returns, so any render triggered during this call stops early and the data
        // waits in pending until onStart.
        if (!TextUtils.isEmpty(uasId) && getActivity() instanceof UasMonitorActivity) {
            ((UasMonitorActivity) getActivity()).updateDetailDialogNow(this, uasId);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the dialog width to 92% of the screen, so a 1080 px wide display gives 993 px
        // (993.6 truncated by the int cast). The transparent window background lets the layout's
        // own background show.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window w = getDialog().getWindow();
            if (w != null) {
                w.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.92f), ViewGroup.LayoutParams.WRAP_CONTENT);
                w.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        // Draws a snapshot that arrived before the view existed, such as the one pushed from
        // onCreateView.
        renderIfPossible();
    }

    /**
     * Entry point for the host. The snapshot is kept even when no view exists yet, so the next
     * renderIfPossible can use it.
     */
    public void updateWithLatest(UasOperationModels.UasTrack track, UasOperationModels.OperationIdFrame latest,
                                 String type, String weight, String flightTime,
                                 String controlDistance, String updateTimeText) {
        pending = new PendingRender(track, latest, type, weight, flightTime, controlDistance, updateTimeText);
        renderIfPossible();
    }

    /**
     * lat and lng are raw GPS values; they are converted only after the user confirms. navType
     * only labels the destination in the message.
     */
    private void showNavigationDialog(double lat, double lng, String navType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("导航");

        builder.setMessage("起点： 我的GPS位置\r\n终点： " + navType + "\r\nLat： " + lat + "\r\nLng： " + lng
                + "\r\n\r\n"
                + "为确保定位精度，系统将自动切换到百度地图APP导航");
        builder.setPositiveButton("开始导航", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 构建 导航参数
                LatLng baiduEnd = toBaiduLatLng(lat, lng);
                // toBaiduLatLng returns null for missing or out-of-range coordinates, and in that
                // case no route is opened.
                if (baiduEnd == null) {
                    XToast.warning(getActivity(), "目标坐标无效，无法导航").show();
                    return;
                }
                RouteParaOption para = new RouteParaOption().endPoint(baiduEnd);
                // The start point comes from the observer position in the track, when both values
                // exist and convert. Otherwise only the start name is set. The weak-GPS toast
                // appears only when the observer coordinates are missing, not when their
                // conversion fails.
                if (pending != null && pending.track != null
                        && pending.track.getObserverLatitude() != null
                        && pending.track.getObserverLongitude() != null) {
                    LatLng baiduStart = toBaiduLatLng(pending.track.getObserverLatitude(), pending.track.getObserverLongitude());
                    if (baiduStart != null) {
                        para.startPoint(baiduStart).startName("我的位置");
                    } else {
                        para.startName("我的位置");
                    }
                } else {
                    para.startName("我的位置");
                    XToast.error(getActivity(), "本机GPS信号弱，可能无法导航", Toast.LENGTH_SHORT).show();
                }
                // The route library throws BaiduMapAppNotSupportNaviException when it cannot hand
                // off to the Baidu Maps app, and the catch turns that into an install prompt.
                try {
                    BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, getActivity());
                } catch (BaiduMapAppNotSupportNaviException e) {
                    e.printStackTrace();

                    AlertDialog.Builder downloadBuilder = new AlertDialog.Builder(getActivity());

                    downloadBuilder.setTitle("下载百度地图APP官方版");

                    downloadBuilder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");

                    downloadBuilder.setPositiveButton("确定下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OpenClientUtil.getLatestBaiduMapApp(getActivity());

                        }

                    });
                    downloadBuilder.setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    });
                    downloadBuilder.setCancelable(false).create();
                    downloadBuilder.show();
                }
                // Runs whether the route opened or the install prompt was shown.
                BaiduMapRoutePlan.finish(getActivity());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 用户点击取消，关闭对话框
            }
        });
        // Not cancelable, so only the two buttons close the dialog; back presses and outside
        // touches do nothing.
        builder.setCancelable(false).create();
        builder.show();
    }

    /**
     * 将 GPS 坐标系转换为百度坐标系。
     *
     * @param lat 纬度
     * @param lng 经度
     * @return 转换后的 LatLng 坐标
     */
    private LatLng toBaiduLatLng(Double lat, Double lng) {
        // Range check before conversion. For example, lat 91 or lng -181 returns null, and callers
        // show a warning instead of navigating.
        if (lat == null || lng == null
                || lat < -90 || lat > 90
                || lng < -180 || lng > 180) {
            return null;
        }
        try {
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(new LatLng(lat, lng));
            return converter.convert();
        } catch (Exception e) {
            // If conversion throws, the unconverted GPS point is returned, so navigation still
            // proceeds with the raw values.
            return new LatLng(lat, lng);
        }
    }

    /**
     * Copies pending into the local p so that every text and click listener below uses one
     * consistent snapshot, even if a newer push replaces pending later. Freshness is computed once
     * here for display, while click handlers check it again.
     */
    private void renderIfPossible() {
        if (getView() == null || pending == null) return;
        PendingRender p = pending;
        boolean fresh = hasFreshTelemetry(p);
        RawFrame radio;
        if (getActivity() instanceof UasMonitorActivity) {
            // p.track and p.latest are dereferenced without null checks here and below, so the
            // host must supply both.
            radio = ((UasMonitorActivity) getActivity()).getLatestRadioFrame(p.track.getUasId());
        } else {
            radio = null;
        }

        if (tvBrief != null) {
            StringBuilder sb = new StringBuilder();
            // Manufacturer and model on the first line. safe turns missing values into the unknown
            // placeholder.
            sb.append(safe(p.latest.manufacturerId)).append("  |  ").append(safe(p.latest.modelId)).append("\n");
            // When the frame carries only basic information, a placeholder replaces the aircraft
            // id.
            sb.append(p.latest.basicInformationOnly ? "身份未解析（疑似设备）" : "ID: " + safe(p.track.getUasId()));
            tvBrief.setText(sb.toString());
        }
        // 更新时间
        if (tvUpdateTime != null) {
            tvUpdateTime.setText("更新时间：" + safe(p.updateTimeText));
        }


        // 基础信息
        if (tvBaseInfo != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("厂家：").append(safe(p.latest.manufacturerId)).append("\n");
            sb.append("型号：").append(safe(p.latest.modelId)).append("\n");
            sb.append("ID：").append(p.latest.basicInformationOnly ? "身份未解析" : safe(p.track.getUasId()));
            // The radio source, MAC, name, signal and detection evidence appear only when the host
            // has a raw frame for this id.
            if (radio != null) {
                RawFrame.Metadata md = radio.getMetadata();
                sb.append("\n来源：").append(radio.getSource());
                sb.append("\nMAC：").append(safe(radio.getMac()));
                if (!TextUtils.isEmpty(md.name)) sb.append("\n名称：").append(md.name);
                sb.append("\n信号：").append(radio.getRssi()).append(" dBm");
                // A frequency of zero or less is left out; only positive MHz values are appended.
                if (md.frequencyMhz > 0) sb.append(" / ").append(md.frequencyMhz).append(" MHz");
                if (p.latest.detectionEvidence != null) sb.append("\n依据：").append(p.latest.detectionEvidence);
            }
            tvBaseInfo.setText(sb.toString());
        }

        // 类型与性能
        if (tvTypeInfo != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("类型：").append(safe(p.type)).append("\n");
            sb.append("重量：").append(safe(p.weight)).append("\n");
            sb.append("飞行时长：").append(safe(p.flightTime)).append("\n");
            tvTypeInfo.setText(sb.toString());
        }

        // 无人机实时
        if (tvNavUas != null) {
            StringBuilder sb = new StringBuilder();
            // 在有有效 GPS 且数据新鲜时才显示坐标，否则显示“位置未解析”而非可疑的 0.0000, 0.0000
            if (fresh && p.latest.latitude != null && p.latest.longitude != null) {
                // Longitude is printed before latitude. For example, lat 31.2 and lng 121.5 give
                // "121.500000, 31.200000".
                sb.append(String.format("%.6f, %.6f", p.latest.longitude, p.latest.latitude));
                if (p.latest.coordinateSystemType != null) {
                    sb.append(" (").append(p.latest.coordinateSystemType).append(")\n");
                } else {
                    sb.append("\n");
                }
            } else {
                // Tells a stale fix (latitude present but not fresh) apart from a missing one. A
                // fresh frame with latitude but no longitude also falls into the unresolved case.
                sb.append(p.latest.latitude != null && !fresh ? "GPS：位置已过期\n" : "GPS：位置未解析\n");
            }
            if (fresh && p.latest.altitudeGps != null)
                sb.append("GPS高度：").append(String.format("%.1f m", p.latest.altitudeGps)).append("\n");
            if (fresh && p.latest.groundSpeed != null)
                sb.append("水平速度：").append(String.format("%.1f m/s", p.latest.groundSpeed)).append("\n");
            if (fresh && p.latest.verticalSpeed != null)
                sb.append("垂直速度：").append(String.format("%.1f m/s", p.latest.verticalSpeed)).append("\n");
            if (fresh && p.latest.heading != null)
                sb.append("航向角：").append(String.format("%.1f °", p.latest.heading)).append("\n");
            // Link quality and battery are shown regardless of freshness, combined or alone
            // depending on which values are present.
            if (p.latest.linkQuality != null && p.latest.batteryLevel != null) {
                sb.append("链路质量/电量：").append(String.format("%d dbm / %d%%",
                        p.latest.linkQuality, p.latest.batteryLevel)).append("\n");
            } else if (p.latest.linkQuality != null) {
                sb.append("链路质量：").append(String.format("%d dbm", p.latest.linkQuality)).append("\n");
            } else if (p.latest.batteryLevel != null) {
                sb.append("电量：").append(String.format("%d%%", p.latest.batteryLevel)).append("\n");
            } else {
                sb.append("链路质量/电量：未知").append("\n");
            }

            if (sb.length() == 0) sb.append("-");
            tvNavUas.setText(sb.toString());

            if (tv_drone_detail_distance != null) {
                // Distance needs fresh data and a latitude, so a stale fix never shows an old
                // distance.
                if (fresh && p.latest.latitude != null && p.track.getDistanceToObserverMeters() != null) {
                    tv_drone_detail_distance.setText(String.format("%.1f m", p.track.getDistanceToObserverMeters()));
                } else {
                    tv_drone_detail_distance.setText("-");
                }
            }

            // These three views are not null-checked, unlike the others, so the layout must
            // contain them.
            tv_drone_detail_location.setText(fresh && p.latest.latitude != null && p.latest.longitude != null
                    ? String.format("%.6f, %.6f", p.latest.longitude, p.latest.latitude) : "位置不可用");
            tv_drone_detail_speed.setText(fresh && p.latest.groundSpeed != null ? String.format("%.1f m/s", p.latest.groundSpeed) : "-");
            tv_drone_detail_heading.setText(fresh && p.latest.heading != null ? String.format("%.1f °", p.latest.heading) : "-");
            if (tv_uas_nav_distance != null) {
                if (fresh && p.latest.latitude != null && p.track.getDistanceToObserverMeters() != null) {
                    // %.0f rounds to whole metres, so 152.6 shows as "距离 153 米".
                    tv_uas_nav_distance.setText(String.format("距离 %.0f 米", p.track.getDistanceToObserverMeters()));
                } else {
                    tv_uas_nav_distance.setText("距离 - 米");
                }
            }
            if (tv_ctrl_nav_distance != null) {
                // Controller distance is gated on the control station latitude, not the
                // aircraft's.
                if (fresh && p.latest.controlStationLatitude != null && p.track.getDistanceToControllerMeters() != null) {
                    tv_ctrl_nav_distance.setText(String.format("距离 %.0f 米", p.track.getDistanceToControllerMeters()));
                } else {
                    tv_ctrl_nav_distance.setText("距离 - 米");
                }

            }
            // 点击时重新判断数据是否新鲜
            if (ll_flight_drone_detail_navigation != null) {
                // Listeners are set again on every render so they capture the newest p. Clicking
                // navigates to the snapshot rendered last, but only if it is still fresh at click
                // time.
                ll_flight_drone_detail_navigation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hasFreshTelemetry(p) && p.latest.latitude != null && p.latest.longitude != null) {
                            showNavigationDialog(p.latest.latitude, p.latest.longitude, "目标无人机位置");
                        } else {
                            XToast.warning(getActivity(), "目标位置信息不可用，无法导航").show();
                        }
                    }
                });
            }
            if (iv_flight_drone_detail_navigaiton_icon != null) {
                iv_flight_drone_detail_navigaiton_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hasFreshTelemetry(p) && p.latest.latitude != null && p.latest.longitude != null) {
                            showNavigationDialog(p.latest.latitude, p.latest.longitude, "目标无人机位置");
                        } else {
                            XToast.warning(getActivity(), "目标位置信息不可用，无法导航").show();
                        }

                    }
                });
            }
            // Navigates to the control station instead of the aircraft, using the same freshness
            // recheck.
            if (iv_flight_drone_ctrl_navigaiton_icon != null) {
                iv_flight_drone_ctrl_navigaiton_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hasFreshTelemetry(p) && p.latest.controlStationLatitude != null && p.latest.controlStationLongitude != null) {
                            showNavigationDialog(p.latest.controlStationLatitude, p.latest.controlStationLongitude, "控制站位置");
                        } else {
                            XToast.warning(getActivity(), "目标位置信息不可用，无法导航").show();
                        }

                    }
                });
            }
            // Controller coordinates, longitude first like the aircraft, plus altitude when it is
            // fresh and present.
            StringBuilder ctrlb = new StringBuilder();
            if (fresh && p.latest.controlStationLatitude != null && p.latest.controlStationLongitude != null) {
                ctrlb.append(String.format("%.6f, %.6f", p.latest.controlStationLongitude, p.latest.controlStationLatitude)).append("\n");
            } else {
                ctrlb.append("经纬度：未知").append("\n");
            }
            if (fresh && p.latest.controlStationAltitude != null) {
                ctrlb.append("GPS高度：").append(String.format("%.1f m", p.latest.controlStationAltitude)).append("\n");
            }
            tv_ctrl_nav_info.setText(ctrlb.toString());
        }
    }

    /**
     * Freshness is decided entirely by the host. It is false when the fragment is detached or
     * hosted elsewhere, because getActivity() then fails the instanceof check.
     */
    private boolean hasFreshTelemetry(PendingRender p) {
        return getActivity() instanceof UasMonitorActivity
                && ((UasMonitorActivity) getActivity()).isTelemetryFresh(p.track, p.latest);
    }

    /**
     * Maps both null and empty strings to "未知", so no label ever shows blank.
     */
    private String safe(String v) {
        return TextUtils.isEmpty(v) ? "未知" : v;
    }

    /**
     * Holds one snapshot handed over by updateWithLatest; all fields are final and fixed at
     * construction.
     */
    private static final class PendingRender {
        final UasOperationModels.UasTrack track;
        final UasOperationModels.OperationIdFrame latest;
        final String type;
        final String weight;
        final String flightTime;
        final String controlDistance;
        final String updateTimeText;

        PendingRender(UasOperationModels.UasTrack track, UasOperationModels.OperationIdFrame latest,
                      String type, String weight, String flightTime,
                      String controlDistance, String updateTimeText) {
            this.track = track;
            this.latest = latest;
            this.type = type;
            this.weight = weight;
            this.flightTime = flightTime;
            this.controlDistance = controlDistance;
            this.updateTimeText = updateTimeText;
        }
    }
}
