/*
 * Shows live SIM and cell data for one SIM slot, polling every two seconds on the main thread
 * while the fragment is started. Each poll finds the slot's active subscription and reads its cell
 * list. It then fills the serving-cell text views, the neighbour table and the RSRP trend chart,
 * and feeds the target-cell alarm, the signal log store and the cell upload reporter. The
 * serving-cell history, the neighbour keys already offered for upload and the chart entries live
 * in fields that carry over from one poll to the next. A location client runs only between
 * onResume and onPause and passes GPS fixes to the upload reporter under this instance's own
 * source id.
 */
package com.garravio.map;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.xuexiang.xui.widget.toast.XToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Built through newInstance so the slot number travels in the arguments bundle and survives
 * recreation. Sampling follows onStart/onStop, location follows onResume/onPause, and everything
 * is torn down in onDestroyView.
 */
public class SimSlotFragment extends Fragment {

    private static final String TAG = "SimSlotFragment";
    private static final String ARG_SLOT_ID = "slot_id";
    /**
     * Only this request code is handled in onRequestPermissionsResult; the location-only request
     * made from fillCellInfo uses code 1, so its result takes no action here.
     */
    private static final int REQ_CODE_PHONE_AND_LOCATION = 2001;
    /**
     * Equal to the y-axis minimum set in setupChart, so no-signal points sit on the chart floor
     * and the fill formatter's baseline.
     */
    private static final int NO_SIGNAL_RSRP_DBM = -140;
    private static final int NO_SIGNAL_COLOR = 0xFFEF4444;
    /**
     * Width of the visible x range once the trace has scrolled: refreshRsrpChart keeps the right
     * edge 2 s past the newest point and the left edge 38 s before it, 40 s in total.
     */
    private static final float RSRP_WINDOW_SECONDS = 40f;
    /**
     * Smallest right edge of the x axis, so the first few points occupy only part of the width
     * instead of stretching across all of it.
     */
    private static final float INITIAL_RSRP_WINDOW_SECONDS = 12f;
    /**
     * Cap on rsrpEntries. At one point per two-second poll this keeps about two minutes, more than
     * the 40-second window, so older points stay reachable by dragging.
     */
    private static final int MAX_POINTS = 60;
    /**
     * Minimum x spacing between consecutive points, so two samples taken in the same millisecond,
     * or after a clock step backwards, still get strictly increasing x values.
     */
    private static final float MIN_RSRP_X_STEP_SECONDS = 0.12f;

    /**
     * One-based slot number from the arguments (default 1); it is compared with
     * SubscriptionInfo.getSimSlotIndex() minus one, so slot 2 matches index 1.
     */
    private int mCurrentSlotId;

    private TextView tvTitle;
    private TextView tvBasic;
    private TextView tvNetworkType;
    private TextView tvCellIdentity;
    private TextView tvPciEarfcn;
    private TextView tvSignal;
    private TextView tvLastUpdate;
    private TextView tvHint;
    private TextView tvRsrpStats;
    private TextView tvRsrpCurrent;
    private TextView tvRsrpQuality;
    private TextView tvLogMenu;
    private LineChart chartRsrp;
    private View rsrpLiveDot;
    /**
     * Serving-cell history kept across polls: updateServingCellHistory moves current into prev
     * only when the cell id, area code, RAT label or operator changes.
     */
    private CellSnapshot currentServingCell = null;
    private CellSnapshot prevServingCell = null;
    private TextView tvPrevServingCellTitle;
    private TextView tvPrevServingCell;
    private TextView tvNeighbors;
    private TextView tvNeighborsTitle;
    private TextView tvAlarmStatus;
    private View alarmEntry;

    private View neighborsToggle;
    private View neighborsContainer;
    private ImageView ivCopyTitle;
    private ImageView ivCopyPrevCell;
    private ImageView ivCopyNeighbors;
    private ServingAndNeighbors servingAndNeighbors = new ServingAndNeighbors();
    private String preferred5GMnc = "";
    private String current5GMnc = "";
    /**
     * True between startSlotSampling and stopSlotSampling; refreshTask checks it before and after
     * each refresh, so a stop stops the loop.
     */
    private boolean slotSamplingActive;
    private CellChangeUploadReporter cellUploadReporter;
    private SimSignalLogStore signalLogStore;
    /**
     * Unique per fragment instance through identityHashCode, so each slot fragment registers and
     * clears its own GPS source with the reporter from getInstance without touching the other's
     * fix.
     */
    private final String cellGpsSourceId = "sim-slot@" + System.identityHashCode(this);
    private LocationClient uploadLocationClient;
    /**
     * Forwards each location callback to the upload reporter; nothing is forwarded before
     * onCreateView has set cellUploadReporter.
     */
    private final BDLocationListener uploadLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (cellUploadReporter == null) {
                return;
            }
            // A null location is still reported, as an unreliable fix with zero coordinates, so
            // the reporter does not keep the previous fix for this source.
            if (bdLocation == null) {
                cellUploadReporter.updateGpsFix(cellGpsSourceId, false, 0d, 0d, 0L);
                return;
            }
            // The fix counts as reliable only if UploadRulePolicy accepts it; the first argument
            // tells the policy whether the location type is the GPS type rather than a
            // network-derived one.
            boolean gpsReliable = UploadRulePolicy.isAccurateGpsFix(
                    bdLocation.getLocType() == BDLocation.TypeGpsLocation,
                    bdLocation.getRadius(),
                    bdLocation.getLatitude(),
                    bdLocation.getLongitude()
            );
            // The fix time is taken from elapsedRealtime only for reliable fixes; unreliable ones
            // carry 0 as their time.
            cellUploadReporter.updateGpsFix(
                    cellGpsSourceId,
                    gpsReliable,
                    bdLocation.getLatitude(),
                    bdLocation.getLongitude(),
                    gpsReliable ? SystemClock.elapsedRealtime() : 0L
            );
        }
    };
    /**
     * Its configuration is reloaded on every onResume and released in onDestroyView; between
     * those, each poll passes it the serving cell and the neighbour NR cells.
     */
    private final TargetCellAlarmController targetAlarmController = new TargetCellAlarmController();
    /**
     * Keys of the neighbour cells seen on the previous poll. reportChangedNeighborCells offers
     * only keys missing from this set and then replaces it with the current poll's keys.
     */
    private final Set<String> lastNeighborUploadKeys = new HashSet<>();

    private CompactTableView neighborsTable;

    /**
     * Bound to the main looper, so the refresh loop, the view updates and the chart animation all
     * run on the UI thread and the fields need no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Self-rescheduling poll. Each run refreshes once and then queues itself 2000 ms later, so the
     * gap between refreshes is the refresh time plus two seconds.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!slotSamplingActive) {
                return;
            }
            updateSimInfo();
            // Checked again after updateSimInfo so that no further post is queued once sampling
            // has been switched off.
            if (slotSamplingActive) {
                handler.postDelayed(this, 2000);
            }
        }
    };

    /**
     * Both lists hold the same Entry objects; the no-signal list is the subset of trend entries
     * added through addNoSignalSample, and trimming removes from both.
     */
    private final List<Entry> rsrpEntries = new ArrayList<>();
    private final List<Entry> rsrpNoSignalEntries = new ArrayList<>();
    /**
     * Three chart data sets: the trend line with fill, the red no-signal markers, and a
     * single-entry set that draws the current-point circle.
     */
    private LineDataSet rsrpTrendDataSet;
    private LineDataSet rsrpCurrentPointDataSet;
    private LineDataSet rsrpNoSignalDataSet;
    /**
     * State of the one running point animation: the entries it moves and the value they must end
     * on, so finishPendingRsrpAnimation can snap them to it.
     */
    private ValueAnimator rsrpPointAnimator;
    private Entry animatingTrendEntry;
    private Entry animatingMarkerEntry;
    private float animatingTargetValue;
    /**
     * Reset at the start of every fillCellInfo call. It lets only the first valid RSRP of a poll
     * reach the chart and tells the finally block whether a no-signal point is needed.
     */
    private boolean validRsrpAddedInCurrentRefresh;
    /**
     * Zero means no point has been added yet; the first addRsrpPoint sets it, making every x value
     * seconds since that first sample.
     */
    private long startTimeMs = 0;

    /**
     * Stores the slot number in the arguments rather than a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static SimSlotFragment newInstance(int slotId) {
        SimSlotFragment fragment = new SimSlotFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SLOT_ID, slotId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slot 1 is assumed when no arguments or no slot key were given.
        Bundle args = getArguments();
        if (args != null) {
            mCurrentSlotId = args.getInt(ARG_SLOT_ID, 1);
        } else {
            mCurrentSlotId = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reporter gets the application context, so it does not hold this fragment's activity;
        // the log store gets the view's context.
        View view = inflater.inflate(R.layout.fragment_sim_slot, container, false);
        cellUploadReporter = CellChangeUploadReporter.getInstance(view.getContext().getApplicationContext());
        signalLogStore = SimSignalLogStore.getInstance(view.getContext());
        tvTitle = view.findViewById(R.id.tv_sim_title);
        tvBasic = view.findViewById(R.id.tv_sim_basic);
        tvNetworkType = view.findViewById(R.id.tv_sim_network_type);
        tvCellIdentity = view.findViewById(R.id.tv_sim_cell_identity);
        tvPciEarfcn = view.findViewById(R.id.tv_sim_pci_earfcn);
        tvSignal = view.findViewById(R.id.tv_sim_signal);
        tvLastUpdate = view.findViewById(R.id.tv_sim_last_update);
        tvHint = view.findViewById(R.id.tv_sim_hint);
        tvRsrpStats = view.findViewById(R.id.tv_sim_rsrp_stats);
        tvRsrpCurrent = view.findViewById(R.id.tv_sim_rsrp_current);
        tvRsrpQuality = view.findViewById(R.id.tv_sim_rsrp_quality);
        tvLogMenu = view.findViewById(R.id.tv_sim_log_menu);
        chartRsrp = view.findViewById(R.id.chart_sim_rsrp);
        rsrpLiveDot = view.findViewById(R.id.view_sim_rsrp_live_dot);
        tvPrevServingCellTitle = view.findViewById(R.id.tv_sim_prev_cell_title);
        tvPrevServingCell = view.findViewById(R.id.tv_sim_prev_cell);
        tvNeighbors = view.findViewById(R.id.tv_sim_neighbors);
        tvNeighborsTitle = view.findViewById(R.id.tv_sim_neighbors_title);
        tvAlarmStatus = view.findViewById(R.id.tv_sim_alarm_status);
        alarmEntry = view.findViewById(R.id.layout_sim_alarm_entry);
        neighborsToggle = view.findViewById(R.id.tv_sim_neighbors_toggle);
        neighborsContainer = view.findViewById(R.id.container_sim_neighbors);
        neighborsTable = view.findViewById(R.id.table_sim_neighbors);
        // Shows the header row with no data rows before the first poll; fillCellInfo later
        // replaces the rows and adds highlight indices. The float array has one value per header.
        if (neighborsTable != null) {
            neighborsTable.setTable(
                    new String[]{"制式", "TAC", "CI", "PCI", "频点", "dBm"},
                    new float[]{0.78f, 0.92f, 1.36f, 0.78f, 1.12f, 0.84f},
                    Collections.<String[]>emptyList()
            );
        }

        ivCopyTitle = view.findViewById(R.id.iv_copy_title);
        ivCopyPrevCell = view.findViewById(R.id.iv_copy_prev_cell);
        ivCopyNeighbors = view.findViewById(R.id.iv_copy_neighbors);
        if (ivCopyTitle != null) {
            ivCopyTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copySlotInfo();
                }
            });
        }
        if (ivCopyPrevCell != null) {
            ivCopyPrevCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyPrevCellInfo();
                }
            });
        }
        if (ivCopyNeighbors != null) {
            ivCopyNeighbors.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyNeighborsInfo();
                }
            });
        }
        if (tvLogMenu != null) {
            // Opens the signal log screen preselected on this slot through the initial_slot extra.
            tvLogMenu.setOnClickListener(view1 -> {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                Intent intent = new Intent(context, SimSignalLogActivity.class);
                intent.putExtra(SimSignalLogActivity.EXTRA_INITIAL_SLOT, mCurrentSlotId);
                startActivity(intent);
            });
        }
        if (alarmEntry != null) {
            alarmEntry.setOnClickListener(view1 -> {
                Context context = getContext();
                if (context != null) {
                    startActivity(new Intent(context, gongmo_alarm_config.class));
                }
            });
        }
        if (neighborsToggle != null) {
            neighborsToggle.setOnClickListener(view1 -> toggleNeighbors());
        }

        // Written once; the slot number does not change for the fragment's lifetime.
        tvTitle.setText("卡槽 " + mCurrentSlotId);

        // 动态申请“电话状态”和“位置信息”权限
        Context context = getContext();
        if (context != null) {
            int readPhoneState = androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
            int fineLocation = androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
            boolean hasBasicPerm = readPhoneState == PackageManager.PERMISSION_GRANTED;
            boolean hasLocationPerm = fineLocation == PackageManager.PERMISSION_GRANTED;
            // The request is asynchronous. Meanwhile refreshTask already starts in onStart and
            // shows the missing-permission text until the result arrives.
            if (!hasBasicPerm || !hasLocationPerm) {
                requestPermissions(new String[]{
                        android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                }, REQ_CODE_PHONE_AND_LOCATION);
            }
        }

        // Must run after chartRsrp and rsrpLiveDot are bound; every later chart method returns
        // early while the data sets it creates are still null.
        setupChart();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_CODE_PHONE_AND_LOCATION) {
            // An empty result array, which a cancelled dialog can produce, is treated as denied;
            // any single non-granted entry also denies.
            boolean granted = grantResults.length != 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            // On grant, location starts and one refresh runs at once instead of waiting up to two
            // seconds for the next poll.
            if (granted) {
                startUploadLocation();
                updateSimInfo();
            } else {
                // The views are only touched while the fragment is attached to a context.
                if (getContext() != null) {
                    tvBasic.setText("需要授予电话和位置信息权限才能读取卡槽 " + mCurrentSlotId + " 的真实数据。");
                    tvNetworkType.setText("");
                    tvCellIdentity.setText("");
                    tvPciEarfcn.setText("");
                    tvSignal.setText("");
                    tvLastUpdate.setText("");
                    if (tvHint != null) {
                        tvHint.setText("请在系统设置中为本应用开启“电话”和“位置信息”权限，然后重新打开本页面。");
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sampling follows onStart/onStop, so it also keeps running while the fragment is visible
        // but paused; location follows onResume/onPause.
        startSlotSampling();
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context != null) {
            // Reloaded on every resume so settings changed in the alarm configuration screen take
            // effect when the user returns.
            targetAlarmController.reload(context);
            updateAlarmStatus();
        }
        // Returns at once without location permission; a later grant starts it from
        // onRequestPermissionsResult.
        startUploadLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopUploadLocation();
    }

    @Override
    public void onStop() {
        // Sampling stops before super.onStop so no refresh is queued past the point where the
        // fragment stops.
        stopSlotSampling();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Sampling and location stop first so no poll or fix arrives after the views are gone,
        // then the alarm controller, the point animator and the blinking dot are released.
        stopSlotSampling();
        stopUploadLocation();
        targetAlarmController.release();
        // Cancelling the animator and dropping the animated entries keeps a pending update from
        // calling refreshRsrpChart on the discarded chart.
        if (rsrpPointAnimator != null) {
            rsrpPointAnimator.cancel();
            rsrpPointAnimator = null;
        }
        animatingTrendEntry = null;
        animatingMarkerEntry = null;
        if (rsrpLiveDot != null) {
            rsrpLiveDot.clearAnimation();
        }
        super.onDestroyView();
    }

    private void startSlotSampling() {
        // A second start while already active would otherwise leave two copies of refreshTask in
        // the queue.
        if (slotSamplingActive) {
            return;
        }
        slotSamplingActive = true;
        // Removing first guarantees exactly one pending refreshTask; the first refresh runs on the
        // next main-loop turn, not inside onStart.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    private void stopSlotSampling() {
        slotSamplingActive = false;
        handler.removeCallbacks(refreshTask);
    }

    private void startUploadLocation() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Only fine location is needed here; phone-state permission is not checked for the upload
        // location client.
        int fineLocation = androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (fineLocation != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // The client is built and its listener registered only once per fragment and then
            // reused, so resuming several times does not register duplicate listeners.
            if (uploadLocationClient == null) {
                uploadLocationClient = new LocationClient(context.getApplicationContext());
                uploadLocationClient.registerLocationListener(uploadLocationListener);
                LocationClientOption option = new LocationClientOption();
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                option.setCoorType("bd09ll");
                option.setOpenGps(true);
                // Asks for a location callback every 3000 ms in high-accuracy mode with GPS open;
                // addresses are not requested.
                option.setScanSpan(3000);
                option.setIsNeedAddress(false);
                uploadLocationClient.setLocOption(option);
            }
            // Starting an already started client is skipped; any SDK exception is logged and
            // leaves location off until the next resume.
            if (!uploadLocationClient.isStarted()) {
                uploadLocationClient.start();
            }
        } catch (Exception e) {
            Log.v(TAG, "启动卡槽上报定位失败: " + e);
        }
    }

    private void stopUploadLocation() {
        // The GPS source is cleared first, so the reporter stops using this fragment's last fix
        // even if stopping the client fails.
        if (cellUploadReporter != null) {
            cellUploadReporter.clearGpsSource(cellGpsSourceId);
        }
        try {
            if (uploadLocationClient != null && uploadLocationClient.isStarted()) {
                uploadLocationClient.stop();
            }
        } catch (Exception e) {
            Log.v(TAG, "停止卡槽上报定位失败: " + e);
        }
    }

    private void updateAlarmStatus() {
        if (tvAlarmStatus == null) {
            return;
        }
        tvAlarmStatus.setText(targetAlarmController.getStatusText());
        // Green text when the alarm controller reports it is enabled, grey otherwise.
        tvAlarmStatus.setTextColor(targetAlarmController.isEnabled() ? 0xFF16A34A : 0xFF64748B);
    }


    /**
     * 读取指定卡槽的 SIM & 信号信息
     */
    private void updateSimInfo() {
        // The exit path decides the chart: no active subscriptions, or none for this slot, adds a
        // no-signal point; missing permissions or system services return without touching the
        // chart.
        Context context = getContext();
        if (context == null) {
            Log.e(TAG, "updateSimInfo: context is null");
            return;
        }

        int readPhoneState = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
        int fineLocation = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasBasicPerm = readPhoneState == PackageManager.PERMISSION_GRANTED;
        boolean hasLocationPerm = fineLocation == PackageManager.PERMISSION_GRANTED;
        // Both permissions are required each poll, so revoking one in settings blanks the views on
        // the next refresh.
        if (!hasBasicPerm || !hasLocationPerm) {
            Log.w(TAG, "updateSimInfo: missing permissions. READ_PHONE_STATE=" + hasBasicPerm + ", ACCESS_FINE_LOCATION=" + hasLocationPerm);
            tvBasic.setText("需要授予电话和位置信息权限才能读取卡槽 " + mCurrentSlotId + " 的真实数据。");
            tvNetworkType.setText("");
            tvCellIdentity.setText("");
            tvPciEarfcn.setText("");
            tvSignal.setText("");
            tvLastUpdate.setText("");
            if (tvHint != null) {
                tvHint.setText("请在系统设置中为本应用开启“电话”和“位置信息”权限，然后重新打开本页面。");
            }
            return;
        }

        SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (sm == null) {
            Log.e(TAG, "updateSimInfo: SubscriptionManager is null");
            tvBasic.setText("无法获取 SubscriptionManager。");
            return;
        }

        // A SecurityException here is shown as text and ends the poll; the loop still tries again
        // in two seconds.
        List<SubscriptionInfo> subList;
        try {
            subList = sm.getActiveSubscriptionInfoList();
        } catch (SecurityException e) {
            Log.e(TAG, "updateSimInfo: getActiveSubscriptionInfoList SecurityException", e);
            tvBasic.setText("读取订阅信息失败：" + e.getMessage());
            return;
        }
        if (subList == null || subList.isEmpty()) {
            Log.w(TAG, "updateSimInfo: no active subscriptions");
            tvBasic.setText("当前没有检测到任何激活的 SIM 卡。");
            addNoSignalSample();
            return;
        }

        SubscriptionInfo target = null;
        // Null entries are skipped; the first subscription whose zero-based slot index equals
        // mCurrentSlotId - 1 is used, e.g. slot 2 matches index 1.
        for (SubscriptionInfo si : subList) {
            if (si != null && si.getSimSlotIndex() == mCurrentSlotId - 1) {
                target = si;
                break;
            }
        }

        if (target == null) {
            Log.w(TAG, "updateSimInfo: no SubscriptionInfo found for slot " + mCurrentSlotId);
            tvBasic.setText("卡槽 " + mCurrentSlotId + " 未检测到有效的 SIM 卡。");
            tvNetworkType.setText("");
            tvCellIdentity.setText("");
            tvPciEarfcn.setText("");
            tvSignal.setText("");
            tvLastUpdate.setText("");
            addNoSignalSample();
            return;
        }

        // The base manager is only used to derive a manager bound to the chosen subscription
        // below.
        TelephonyManager baseTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (baseTm == null) {
            Log.e(TAG, "updateSimInfo: TelephonyManager is null");
            tvBasic.setText("无法获取 TelephonyManager。");
            return;
        }

        String carrier = target.getCarrierName() != null ? target.getCarrierName().toString() : "";
        int mcc = target.getMcc();
        int mnc = target.getMnc();
        // A negative MNC yields an empty string; otherwise it is zero-padded to two digits, e.g. 1
        // becomes "01", so the fallback below builds "46001" from MCC 460.
        String mncStr = mnc >= 0 ? String.format(Locale.US, "%02d", mnc) : "";
        String slotDisplayName = target.getDisplayName() != null ? target.getDisplayName().toString() : "";
        int subId = target.getSubscriptionId();
        // Slot 1 is always labelled as the primary card and any other slot as the secondary card.
        String slotDesc = mCurrentSlotId == 1 ? "主卡" : "副卡";

        // Queries on simTm refer to this subscription, so on dual-SIM devices the data network
        // type and the cell list belong to this slot.
        TelephonyManager simTm = baseTm.createForSubscriptionId(subId);
        String simOp = simTm.getSimOperator();
        String mccmncFull = NrSlotResolver.normalizeOperator(simOp);
        // When the SIM operator string normalises to empty, the code/MCC/MNC from the subscription
        // are joined instead, but only if both are known.
        if (TextUtils.isEmpty(mccmncFull) && mcc > 0 && !mncStr.isEmpty()) {
            mccmncFull = NrSlotResolver.normalizeOperator(mcc + mncStr);
        }

        tvBasic.setText(safe(carrier) + " · " + mccmncFull + "   " + slotDesc + " · " + safe(slotDisplayName));

        // Sets a first network-type label from the data network type; fillCellInfo overwrites it
        // when a serving cell for this operator is found.
        int networkType = simTm.getDataNetworkType();
        String netDesc = getNetworkTypeDesc(networkType);
        tvNetworkType.setText("制式  " + netDesc);

        Log.d(TAG, "updateSimInfo: slot=" + mCurrentSlotId + ", subId=" + subId + ", mccmnc=" + mccmncFull + ", networkType=" + networkType + "(" + netDesc + ")");
        fillCellInfo(simTm, mccmncFull);

        // The timestamp is written after the cell scan, so it marks when the displayed values were
        // refreshed.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        tvLastUpdate.setText("更新 " + sdf.format(new Date()));
    }


    /**
     * 填充服务小区与相邻小区的信号与制式信息
     */
    private void fillCellInfo(TelephonyManager manager, String operator) {
        // Cleared before scanning so the finally block can tell whether any serving cell produced
        // a chart sample in this poll.
        validRsrpAddedInCurrentRefresh = false;
        // Set only once the permission check passes, so the permission-request branch adds no
        // no-signal point while a null cell list or a thrown exception does.
        boolean cellScanStarted = false;
        try {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                cellScanStarted = true;
                // A null list returns at once; the finally block still runs and records a
                // no-signal point.
                List<CellInfo> cInfos = manager.getAllCellInfo();
                if (cInfos == null) {
                    return;
                }
                Log.v(TAG, "List<CellInfo>:" + cInfos);

                // Upload diffing runs on the raw list before any display filtering, so neighbour
                // uploads do not depend on the NR-only neighbour table.
                reportChangedNeighborCells(cInfos, operator);

                // Computed once and passed to every shouldAcceptNrOperator call, so the NR
                // operator filter can behave differently when a registered NR cell of this
                // operator exists.
                boolean hasRegisteredNr = hasRegisteredNrForOperator(cInfos, operator);
                StringBuilder neighborInfo = new StringBuilder();
                List<String[]> neighborRows = new ArrayList<>();
                List<Boolean> neighborTargetMatches = new ArrayList<>();
                List<TargetCellAlarmController.CellObservation> neighborObservations = new ArrayList<>();
                int neighborIndex = 0;
                for (CellInfo cell : cInfos) {
                    // Only unregistered NR cells go into the neighbour text and table; neighbour
                    // cells of other RATs are not shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cell instanceof CellInfoNr) {
                        CellInfoNr nr = (CellInfoNr) cell;
                        if (!nr.isRegistered()) {
                            CellIdentityNr id = (CellIdentityNr) nr.getCellIdentity();
                            String mccmnc;
                            try {
                                mccmnc = (id.getMccString() == null ? "" : id.getMccString()) + (id.getMncString() == null ? "" : id.getMncString());
                            } catch (Exception e) {
                                mccmnc = manager.getSimOperator().toString();
                            }
                            // Cells whose operator NrSlotResolver rejects are left out of the
                            // table, the text and the alarm observations alike.
                            if (NrSlotResolver.shouldAcceptNrOperator(operator, mccmnc, hasRegisteredNr)) {
                                CellSignalStrengthNr strength = (CellSignalStrengthNr) nr.getCellSignalStrength();
                                int dbm = strength.getDbm();
                                long tac = id.getTac();
                                long nci = id.getNci();
                                neighborInfo.append("#").append(++neighborIndex)
                                        .append(" TAC=").append(tac)
                                        .append("，ci=").append(nci)
                                        .append("，pci=").append(id.getPci())
                                        .append("，nrarfcn=").append(id.getNrarfcn())
                                        .append("，dbm=").append(dbm)
                                        .append("\n");
                                // The target match and the table row are appended together at the
                                // same index, so neighborTargetMatches.get(i) describes
                                // neighborRows.get(i).
                                boolean targetMatch = targetAlarmController.isTargetMatch(tac, nci);
                                neighborObservations.add(new TargetCellAlarmController.CellObservation(tac, nci));
                                neighborRows.add(new String[]{
                                        "5G",
                                        splitFullNumber(tac),
                                        splitFullNumber(nci),
                                        String.valueOf(id.getPci()),
                                        String.valueOf(id.getNrarfcn()),
                                        String.valueOf(dbm)
                                });
                                neighborTargetMatches.add(targetMatch);
                            }
                        }
                    }
                }
                // The placeholder text is also what copyNeighborsInfo compares against to refuse
                // copying an empty list.
                if (neighborInfo.length() == 0) {
                    tvNeighbors.setText("暂无相邻小区");
                } else {
                    tvNeighbors.setText(neighborInfo.toString());
                }
                // The alarm controller receives the neighbour list on every poll, including an
                // empty list when no neighbour passed the filters.
                Context neighborContext = getContext();
                if (neighborContext != null) {
                    targetAlarmController.onNeighborCells(neighborContext, mCurrentSlotId, neighborObservations);
                }
                List<String[]> orderedNeighborRows = new ArrayList<>();
                java.util.Set<Integer> targetHighlightRows = new HashSet<>();
                // Two passes put target-matching rows first and record their new positions for
                // highlighting; e.g. matches [false, true, false] give order [row1, row0, row2]
                // with highlight {0}.
                for (int pass = 0; pass < 2; pass++) {
                    boolean highlighted = pass == 0;
                    for (int i = 0; i < neighborRows.size(); i++) {
                        if (neighborTargetMatches.get(i) == highlighted) {
                            if (highlighted) {
                                targetHighlightRows.add(orderedNeighborRows.size());
                            }
                            orderedNeighborRows.add(neighborRows.get(i));
                        }
                    }
                }
                if (neighborsTable != null) {
                    neighborsTable.setTable(
                            new String[]{"制式", "TAC", "CI", "PCI", "频点", "dBm"},
                            new float[]{0.78f, 0.92f, 1.36f, 0.78f, 1.12f, 0.84f},
                            orderedNeighborRows,
                            targetHighlightRows
                    );
                }
                // Every registered cell of this operator rewrites the serving views and the
                // history, so the last one in the list wins the display, while addRsrpSample keeps
                // only the first valid RSRP.
                for (CellInfo cell : cInfos) {
                    Log.v(TAG, "CellInfo info :cInfos " + cell);
                    // 低于 Android 10 时不解析服务小区
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        continue;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cell instanceof CellInfoNr) {
                        Log.v(TAG, "5G info:" + ((CellInfoNr) cell).getCellIdentity());
                        CellIdentityNr identity = (CellIdentityNr) ((CellInfoNr) cell).getCellIdentity();
                        Log.v(TAG, "CellIdentityNr:" + identity);
                        if (((CellInfoNr) cell).isRegistered()) {
                            int tac = identity.getTac();
                            long cellid = identity.getNci();
                            // Integer.MAX_VALUE here means the TAC or cell id is not reported;
                            // such cells are skipped entirely.
                            if (tac != Integer.MAX_VALUE && cellid != Long.MAX_VALUE) {
                                int tmp_pci = identity.getPci();
                                int tmp_Nrafcn = identity.getNrarfcn();
                                Log.v(TAG, "5G tmp_pci:"+ tmp_pci);
                                Log.v(TAG, "5G tmp_Nrafcn:"+ tmp_Nrafcn);
                                Log.v(TAG, "5G tmp_cellid:"+ cellid);
                                String tmp_tac = Integer.toHexString(tac);
                                String tmp_cellid = Long.toHexString(cellid);
                                String smnc;

                                try {
                                    smnc = (identity.getMccString() == null ? "" : identity.getMccString()) + (identity.getMncString() == null ? "" : identity.getMncString());
                                } catch (Exception e) {
                                    smnc = manager.getSimOperator().toString();
                                }
                                Log.v(TAG, "5G tmp_mnc:" + smnc);
                                // The same operator rule as the neighbour pass; a rejected
                                // registered NR cell does not touch the display.
                                if (!NrSlotResolver.shouldAcceptNrOperator(operator, smnc, hasRegisteredNr)) {
                                    continue;
                                }
                                CellSignalStrengthNr info = (CellSignalStrengthNr) ((CellInfoNr) cell).getCellSignalStrength();

                                // Falls back from getDbm to CSI RSRP, then SS RSRP; if all are
                                // MAX_VALUE it uses 0, which addRsrpSample rejects as above -20,
                                // so the chart gets a no-signal point instead.
                                int dbm = info.getDbm();
                                if (dbm == Integer.MAX_VALUE) {
                                    dbm = info.getCsiRsrp();
                                    if (dbm == Integer.MAX_VALUE) {
                                        dbm = info.getSsRsrp();
                                        if (dbm == Integer.MAX_VALUE) {
                                            dbm = 0;
                                        }
                                    }
                                }
                                String tmp = "";
                                try {
                                     tmp = tmp_cellid.substring(0, 6);
                                    String tmp1 = tmp_cellid.substring(6, tmp_cellid.length());
                                    Integer m = Integer.parseInt(tmp, 16);
                                    Integer n = Integer.parseInt(tmp1, 16);
                                } catch (Exception e) {
                                }
                                int rsrq = info.getSsRsrq();
                                int sinr = info.getSsSinr();
                                int mLevel = info.getLevel();
                                Log.v(TAG, "5G dbm:" + dbm);
                                Log.v(TAG, "5G rsrq:" + rsrq);
                                Log.v(TAG, "5G sinr:" + sinr);
                                // Labels and identity text for the NR serving cell; TAC and cell
                                // id are shown in decimal.
                                tvNetworkType.setText("5G NR");
                                tvCellIdentity.setText("TAC " + tac + "\nCI " + cellid);
                                tvPciEarfcn.setText("PCI " + tmp_pci + "\nNRARFCN " + tmp_Nrafcn);
                                StringBuilder signalText = new StringBuilder();
                                signalText.append("RSRP ").append(dbm).append(" dBm");
                                // RSRQ and SINR are added to the text only on Android 11 and
                                // above.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    try {
                                        signalText.append("\nRSRQ ").append(rsrq).append(" · SINR ").append(sinr);
                                        Log.d(TAG, "handleNrCompat: ssRsrp=" + dbm + ", ssRsrq=" + rsrq + ", ssSinr=" + sinr);
                                    } catch (Throwable ignore) {
                                    }
                                }
                                tvSignal.setText(signalText.toString());
                                // Chart first, then log store, then history, so the log sample and
                                // snapshot use the same dbm that reached the chart.
                                addRsrpSample(dbm);
                                recordSignalSample(smnc, "5G NR", tac, cellid, tmp_pci, tmp_Nrafcn, dbm, rsrq, sinr);

                                // The snapshot is labelled "5G"; reportServingCell passes that
                                // label on as the RAT of the upload.
                                CellSnapshot snapshot = new CellSnapshot();
                                snapshot.rat = "5G";
                                snapshot.operator = smnc;
                                snapshot.cellId = cellid;
                                snapshot.areaCode = tac;
                                snapshot.pciOrPscOrBsic = tmp_pci;
                                snapshot.arfcn = tmp_Nrafcn;
                                snapshot.timestamp = System.currentTimeMillis();
                                updateServingCellHistory(snapshot);
                            }

                        }
                    }

                    if (cell instanceof CellInfoLte) {
                        int tac = ((CellInfoLte) cell).getCellIdentity().getTac();
                        int cellidx = ((CellInfoLte) cell).getCellIdentity().getCi();
                        Log.v(TAG, "CellInfoLte:" + cell);
                        // Needs a registered cell with a reported CI and TAC, and a TAC other than 65535.
                        if (cell.isRegistered() && cellidx != Integer.MAX_VALUE && tac != Integer.MAX_VALUE && tac != 65535) {
                            int earfcn = ((CellInfoLte) cell).getCellIdentity().getEarfcn();
                            int pci = ((CellInfoLte) cell).getCellIdentity().getPci();
                            int dbm;
                            int sinr = Integer.MAX_VALUE;
                            int rsrq = Integer.MAX_VALUE;
                            // Below API 26 the generic dBm is used; from 26 the RSRP is used, and
                            // the RSSNR, which the framework gives in dB (-20 to 30).
                            if (Build.VERSION.SDK_INT < 26) {
                                dbm = ((CellInfoLte) cell).getCellSignalStrength().getDbm();
                            } else {
                                dbm = ((CellInfoLte) cell).getCellSignalStrength().getRsrp();
                                rsrq = ((CellInfoLte) cell).getCellSignalStrength().getRsrq();
                                sinr = ((CellInfoLte) cell).getCellSignalStrength().getRssnr();
                            }

                            StringBuilder signalText = new StringBuilder();
                            signalText.append("RSRP ").append(dbm).append(" dBm");
                            String tmp = Integer.toHexString(tac);
                            String tmp_cellid = Integer.toHexString(cellidx);
                            String tmp_tac = "0";
                            String tmp_ci = "0";
                            try {
                                tmp_tac = tmp_cellid.substring(0, 5);
                                tmp_ci = tmp_cellid.substring(5, tmp_cellid.length());
                                Integer m = Integer.parseInt(tmp_tac, 16);
                                Integer n = Integer.parseInt(tmp_ci, 16);
                            } catch (Exception e) {
                            }
                            // A SINR above 30 dB, outside the framework's range, becomes 0;
                            // MAX_VALUE (not reported) passes through.
                            sinr = sinr > 30 && sinr != Integer.MAX_VALUE ? 0 : sinr;
                            // The LTE operator comes from the cell identity; a mismatch with the
                            // slot's operator skips the cell before any view is written.
                            String smnc = getCellOperator(cell);
                            if (!NrSlotResolver.operatorsMatch(operator, smnc)) {
                                continue;
                            }
                            tvNetworkType.setText("4G LTE");
                            tvCellIdentity.setText("LAC " + tac + "\nCI " + cellidx);
                            tvPciEarfcn.setText("PCI " + pci + "\nARFCN " + earfcn);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                try {
                                    int ssRsrq = rsrq;
                                    int ssSinr = sinr;
                                    signalText.append("\nRSRQ ").append(ssRsrq).append(" · SINR ").append(ssSinr);
                                    Log.d(TAG, "handle4GCompat: ssRsrp=" + dbm + ", ssRsrq=" + ssRsrq + ", ssSinr=" + ssSinr);
                                } catch (Throwable ignore) {
                                }
                            }
                            tvSignal.setText(signalText.toString());
                            addRsrpSample(dbm);
                            recordSignalSample(smnc, "4G LTE", tac, cellidx, pci, earfcn, dbm, rsrq, sinr);

                            CellSnapshot snapshot = new CellSnapshot();
                            snapshot.rat = "4G";
                            snapshot.operator = smnc;
                            snapshot.cellId = cellidx;
                            snapshot.areaCode = tac;
                            snapshot.pciOrPscOrBsic = pci;
                            snapshot.arfcn = earfcn;
                            snapshot.timestamp = System.currentTimeMillis();
                            updateServingCellHistory(snapshot);
                        }
                    }
                    // Registered GSM cells only; unregistered ones are dropped by the continue.
                    if (cell instanceof CellInfoGsm) {
                        CellInfoGsm gsm = (CellInfoGsm) cell;
                        if (!gsm.isRegistered()) {
                            continue;
                        }

                        int lac = gsm.getCellIdentity().getLac();
                        int cid1 = gsm.getCellIdentity().getCid();

                        // LAC or CID of 65535 or more, or a CID of 0, is treated as not reported
                        // and the cell is skipped.
                        if (lac >= 65535 || cid1 >= 65535 || cid1 == 0) {
                            continue;
                        }

                        String tmp_tac = Integer.toHexString(lac);
                        String tmp_cellid = Integer.toHexString(cid1);
                        int mydbm = gsm.getCellSignalStrength().getDbm();
                        int bsic = gsm.getCellIdentity().getBsic();
                        int arfcn = gsm.getCellIdentity().getArfcn();
                        // A BSIC over 63 is shown and recorded as 0.
                        if (bsic > 63) {
                            bsic = 0;
                        }
                        int asuLevel = gsm.getCellSignalStrength().getAsuLevel();
                        int level = gsm.getCellSignalStrength().getLevel();

                        String smnc = "";

                        // Below Android 9 the operator stays empty, and
                        // NrSlotResolver.operatorsMatch alone decides whether the empty string
                        // matches.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            try {
                                smnc = ((CellInfoGsm) cell).getCellIdentity().getMobileNetworkOperator();
                            } catch (Exception e) {
                                smnc = "";
                            }
                        }
                        if (!NrSlotResolver.operatorsMatch(operator, smnc)) {
                            continue;
                        }
                        tvNetworkType.setText("2G GSM");
                        tvCellIdentity.setText("LAC " + lac + "\nCI " + cid1);
                        tvPciEarfcn.setText("BSIC " + bsic + "\nARFCN " + arfcn);
                        StringBuilder signalText = new StringBuilder();
                        signalText.append("信号 ").append(mydbm).append(" dBm");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            try {
                                signalText.append("\nASU ").append(asuLevel).append(" · 等级 ").append(level);
                                Log.d(TAG, "handle2GCompat: dbm=" + mydbm + ", asuLevel=" + asuLevel + ", level=" + level);
                            } catch (Throwable ignore) {
                            }
                        }
                        tvSignal.setText(signalText.toString());
                        addRsrpSample(mydbm);
                        // GSM has no RSRQ or SINR, so MAX_VALUE marks both as absent in the log
                        // sample.
                        recordSignalSample(smnc, "2G GSM", lac, cid1, bsic, arfcn, mydbm, Integer.MAX_VALUE, Integer.MAX_VALUE);

                        CellSnapshot snapshot = new CellSnapshot();
                        snapshot.rat = "2G";
                        snapshot.operator = smnc;
                        snapshot.cellId = cid1;
                        snapshot.areaCode = lac;
                        snapshot.pciOrPscOrBsic = bsic;
                        snapshot.arfcn = arfcn;
                        snapshot.timestamp = System.currentTimeMillis();
                        updateServingCellHistory(snapshot);
                    }

                    if (cell instanceof CellInfoWcdma) {
                        CellInfoWcdma wcdma = (CellInfoWcdma) cell;
                        if (wcdma.isRegistered()) {
                            CellIdentityWcdma id1 = wcdma.getCellIdentity();
                            int lac = id1.getLac();
                            int cid1 = id1.getCid();
                            // LAC must lie strictly between 0 and 65535 and CID must be positive
                            // and not MAX_VALUE; otherwise the cell is skipped.
                            if (lac > 0 && lac < 65535 && cid1 > 0 && cid1 != Integer.MAX_VALUE) {
                                String smnc = getCellOperator(cell);
                                if (!NrSlotResolver.operatorsMatch(operator, smnc)) {
                                    continue;
                                }
                                int psc = id1.getPsc();
                                int uarfcn = id1.getUarfcn();
                                int dbm = wcdma.getCellSignalStrength().getDbm();
                                tvNetworkType.setText("3G WCDMA");
                                tvCellIdentity.setText("LAC " + lac + "\nCI " + cid1);
                                // A negative UARFCN is left out of the text.
                                tvPciEarfcn.setText("PSC " + psc + (uarfcn >= 0 ? "\nUARFCN " + uarfcn : ""));
                                tvSignal.setText("信号 " + dbm + " dBm");
                                addRsrpSample(dbm);
                                recordSignalSample(smnc, "3G WCDMA", lac, cid1, psc, uarfcn, dbm, Integer.MAX_VALUE, Integer.MAX_VALUE);

                                CellSnapshot snapshot = new CellSnapshot();
                                snapshot.rat = "3G";
                                snapshot.operator = smnc;
                                snapshot.cellId = cid1;
                                snapshot.areaCode = lac;
                                snapshot.pciOrPscOrBsic = psc;
                                snapshot.arfcn = uarfcn;
                                snapshot.timestamp = System.currentTimeMillis();
                                updateServingCellHistory(snapshot);
                            }
                        }
                    }

                    // CDMA identity has no MCC/MNC here, so the cell is accepted by comparing the
                    // slot operator with a fixed operator string through sameCarrier.
                    if (cell instanceof CellInfoCdma) {
                        CellInfoCdma cdma = (CellInfoCdma) cell;
                        if (cdma.isRegistered()) {
                            CellIdentityCdma idCdma = cdma.getCellIdentity();
                            int sid = idCdma.getSystemId();
                            int nid = idCdma.getNetworkId();
                            int bid = idCdma.getBasestationId();
                            int latitude = idCdma.getLatitude();

                            int mDbm = cdma.getCellSignalStrength().getCdmaDbm();
                            int cdmaLevel = cdma.getCellSignalStrength().getCdmaLevel();

                            int dbm = cdma.getCellSignalStrength().getDbm();
                            int evdodbm = cdma.getCellSignalStrength().getEvdoDbm();
                            int getEvdoLevel = cdma.getCellSignalStrength().getEvdoLevel();
                            int getEvdoSnr = cdma.getCellSignalStrength().getEvdoSnr();
                            int getEvdoDbm = cdma.getCellSignalStrength().getEvdoDbm();
                            cdma.getCellSignalStrength().getEvdoDbm();
                            // The same fixed string is written as the operator of the log sample
                            // and the snapshot below.
                            String tmpOperator = "46003";
                            if (NrSlotResolver.sameCarrier(operator, tmpOperator)) {
                                tvNetworkType.setText("CDMA");
                                tvCellIdentity.setText("SID " + sid + " · NID " + nid + "\nBID " + bid);
                                StringBuilder signalText = new StringBuilder();
                                signalText.append("信号 ").append(dbm).append(" dBm");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    try {
                                        signalText.append("\nCDMA ").append(mDbm).append(" · EVDO ").append(evdodbm);
                                        Log.d(TAG, "handleCdmaCompat: dbm=" + dbm + ", rssp=" + mDbm + ", cdmaLevel=" + cdmaLevel + ", evdodbm=" + evdodbm + ", getEvdoLevel=" + getEvdoLevel + ", getEvdoSnr=" + getEvdoSnr + ", getEvdoDbm=" + getEvdoDbm);
                                    } catch (Throwable ignore) {
                                    }
                                }
                                tvSignal.setText(signalText.toString());
                                addRsrpSample(dbm);
                                // CDMA ids are fitted into the generic sample: NID goes in the
                                // area-code slot, BID in the cell-id slot, SID in the PCI slot,
                                // with ARFCN -1 and EVDO SNR as SINR.
                                recordSignalSample("46003", "CDMA", nid, bid, sid, -1, dbm, Integer.MAX_VALUE, getEvdoSnr);

                                CellSnapshot snapshot = new CellSnapshot();
                                snapshot.rat = "CDMA";
                                snapshot.operator = "46003";
                                snapshot.cellId = bid;
                                snapshot.areaCode = nid;
                                snapshot.pciOrPscOrBsic = sid;
                                snapshot.arfcn = -1;
                                snapshot.timestamp = System.currentTimeMillis();
                                updateServingCellHistory(snapshot);
                            }
                        }
                    }

                }
            } else {
                // Requests location and shows an error toast; this request uses code 1, which
                // onRequestPermissionsResult does not handle.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
                XToast.error(getActivity(), "软件无权限获取基站信息，请到系统安全设置中，允许本APP所有权限后重启软件").show();
            }
        } catch (Exception e) {
            // Any runtime failure while parsing ends the scan with a log line; the finally block
            // still decides the chart point.
            Log.v(TAG, "获取基站数据出错,: " + e.toString());
        } finally {
            // Adds exactly one no-signal point per started scan that produced no valid RSRP, so a
            // poll with no usable serving cell still advances the chart.
            if (cellScanStarted && !validRsrpAddedInCurrentRefresh) {
                addNoSignalSample();
            }
        }
    }

    /**
     * Returns true only on Android 10 and above when a registered NR cell with a usable TAC and
     * NCI belongs to the slot's operator.
     */
    private boolean hasRegisteredNrForOperator(List<CellInfo> cInfos, String operator) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || cInfos == null) {
            return false;
        }
        for (CellInfo cell : cInfos) {
            if (!(cell instanceof CellInfoNr)) {
                continue;
            }
            try {
                CellInfoNr nr = (CellInfoNr) cell;
                CellIdentityNr id = (CellIdentityNr) nr.getCellIdentity();
                // NrSlotResolver decides whether the registration state, TAC and NCI make the cell
                // usable as a serving cell.
                if (!NrSlotResolver.isUsableServingCell(nr.isRegistered(), id.getTac(), id.getNci())) {
                    continue;
                }
                String mcc = id.getMccString();
                String mnc = id.getMncString();
                // Null MCC or MNC strings are treated as empty before normalising, so a partial
                // operator does not turn into the text null.
                String carrier = NrSlotResolver.normalizeOperator((mcc == null ? "" : mcc) + (mnc == null ? "" : mnc));
                if (NrSlotResolver.operatorsMatch(operator, carrier)) {
                    return true;
                }
            } catch (Exception e) {
                Log.v(TAG, "Ignore invalid registered NR cell: " + e);
            }
        }
        return false;
    }

    /**
     * Offers for upload only the neighbour cells that were not in the previous poll; e.g. last {A,
     * B}, now {B, C}: only C is offered and the remembered set becomes {B, C}.
     */
    private void reportChangedNeighborCells(List<CellInfo> cInfos, String operator) {
        if (cellUploadReporter == null || cInfos == null) {
            return;
        }
        Set<String> currentKeys = new HashSet<>();
        List<CellUploadObservation> observations = new ArrayList<>();
        for (CellInfo cell : cInfos) {
            // Registered cells are excluded here; the serving cell is reported separately through
            // reportServingCell.
            if (cell == null || cell.isRegistered()) {
                continue;
            }
            try {
                CellUploadObservation observation = createCellUploadObservation(cell, operator);
                // A null observation means filtered or invalid ids; a key already seen in this
                // poll is a duplicate and is offered once.
                if (observation == null || !currentKeys.add(observation.key)) {
                    continue;
                }
                observations.add(observation);
            } catch (Exception e) {
                Log.v(TAG, "忽略无效相邻基站: " + e);
            }
        }

        // The remembered set is replaced even when nothing changed, so a cell that disappears for
        // one poll and comes back is offered again.
        Set<String> changedKeys = new HashSet<>(currentKeys);
        changedKeys.removeAll(lastNeighborUploadKeys);
        lastNeighborUploadKeys.clear();
        lastNeighborUploadKeys.addAll(currentKeys);

        if (changedKeys.isEmpty()) {
            return;
        }
        for (CellUploadObservation observation : observations) {
            if (!changedKeys.contains(observation.key)) {
                continue;
            }
            // The remark names the slot and the RAT label of the observation.
            String remark = "SIM卡槽" + mCurrentSlotId + "附近" + observation.rat + "基站";
            // CDMA observations go through offerCdma with SID, NID and BID; the cast is lossless
            // because the BID came from an int.
            if (observation.cdma) {
                cellUploadReporter.offerCdma(
                        observation.sid,
                        observation.nid,
                        (int) observation.cellId,
                        remark
                );
            } else {
                cellUploadReporter.offerAreaCell(
                        observation.rat,
                        observation.areaCode,
                        observation.cellId,
                        remark
                );
            }
        }
    }

    /**
     * Builds the upload key for one neighbour cell, or returns null when the operator does not
     * match or the ids are out of range.
     */
    private CellUploadObservation createCellUploadObservation(CellInfo cell, String operator) {
        if (cell instanceof CellInfoCdma) {
            // CDMA is gated by the same fixed operator string as the serving path, not by the
            // cell's own operator.
            if (!NrSlotResolver.sameCarrier(operator, "46003")) {
                return null;
            }
            CellIdentityCdma id = ((CellInfoCdma) cell).getCellIdentity();
            return CellUploadObservation.cdma(id.getSystemId(), id.getNetworkId(), id.getBasestationId());
        }

        // Every other RAT must carry an operator that operatorsMatch accepts for this slot.
        if (!NrSlotResolver.operatorsMatch(operator, getCellOperator(cell))) {
            return null;
        }

        if (cell instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
            return CellUploadObservation.area("LTE", id.getTac(), id.getCi());
        }
        if (cell instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
            // GSM ids of 65535 or more are rejected here, before area applies its own
            // positive-value checks.
            if (id.getLac() >= 65535 || id.getCid() >= 65535) {
                return null;
            }
            return CellUploadObservation.area("GSM", id.getLac(), id.getCid());
        }
        if (cell instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
            if (id.getLac() >= 65535) {
                return null;
            }
            return CellUploadObservation.area("WCDMA", id.getLac(), id.getCid());
        }
        // NR ids come in as long values; an NCI of Long.MAX_VALUE is rejected inside area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cell instanceof CellInfoNr) {
            CellIdentityNr id = (CellIdentityNr) cell.getCellIdentity();
            return CellUploadObservation.area("NR", id.getTac(), id.getNci());
        }
        return null;
    }

    /**
     * Wraps one serving-cell reading with the current time and slot; whether it is stored is
     * decided by appendIfNeeded in the log store.
     */
    private void recordSignalSample(
            String operator,
            String networkType,
            long tac,
            long cellId,
            int pci,
            int arfcn,
            int dbm,
            int rsrq,
            int sinr
    ) {
        if (signalLogStore == null) {
            return;
        }
        signalLogStore.appendIfNeeded(new SimSignalLogStore.Sample(
                System.currentTimeMillis(),
                mCurrentSlotId,
                operator,
                networkType,
                tac,
                cellId,
                pci,
                arfcn,
                dbm,
                rsrq,
                sinr
        ));
    }

    /**
     * Immutable neighbour description. key identifies a cell across polls, and cdma selects which
     * reporter method is used.
     */
    private static final class CellUploadObservation {
        final String key;
        final String rat;
        final long areaCode;
        final long cellId;
        final boolean cdma;
        final int sid;
        final int nid;

        private CellUploadObservation(String key, String rat, long areaCode, long cellId, boolean cdma, int sid, int nid) {
            this.key = key;
            this.rat = rat;
            this.areaCode = areaCode;
            this.cellId = cellId;
            this.cdma = cdma;
            this.sid = sid;
            this.nid = nid;
        }

        /**
         * Rejects non-positive ids and the MAX_VALUE markers; the key joins RAT, area and cell,
         * e.g. "LTE:6154:123456".
         */
        static CellUploadObservation area(String rat, long areaCode, long cellId) {
            if (areaCode <= 0L || cellId <= 0L || areaCode == Integer.MAX_VALUE || cellId == Integer.MAX_VALUE || cellId == Long.MAX_VALUE) {
                return null;
            }
            return new CellUploadObservation(rat + ":" + areaCode + ":" + cellId, rat, areaCode, cellId, false, 0, 0);
        }

        /**
         * All three CDMA ids must be positive and not MAX_VALUE; NID doubles as the area code and
         * BID as the cell id.
         */
        static CellUploadObservation cdma(int sid, int nid, int bid) {
            if (sid <= 0 || nid <= 0 || bid <= 0 || sid == Integer.MAX_VALUE || nid == Integer.MAX_VALUE || bid == Integer.MAX_VALUE) {
                return null;
            }
            return new CellUploadObservation("CDMA:" + sid + ":" + nid + ":" + bid, "CDMA", nid, bid, true, sid, nid);
        }
    }

    // ==================== RSRP 折线图 ====================

    private void setupChart() {
        // Called once per view creation: it styles the chart, creates the three data sets the
        // sample methods need, and starts the live-dot blink.
        if (chartRsrp == null) {
            return;
        }
        final int AXIS_TEXT = 0xFF7890B2;
        final int LIMIT_LABEL = 0xFFB9C7DA;
        final int BAD_LINE = 0x99F59E0B;
        chartRsrp.setNoDataText("等待 RSRP...");
        chartRsrp.setNoDataTextColor(AXIS_TEXT);
        chartRsrp.setTouchEnabled(true);
        chartRsrp.setDragEnabled(true);
        chartRsrp.setScaleEnabled(false);
        chartRsrp.setPinchZoom(false);
        chartRsrp.setDoubleTapToZoomEnabled(false);
        chartRsrp.setHighlightPerTapEnabled(false);
        chartRsrp.setHighlightPerDragEnabled(false);
        chartRsrp.setDrawGridBackground(false);
        chartRsrp.setDrawBorders(false);
        // Automatic y scaling is off so the axis stays fixed at -140 to -40 dBm and readings are
        // comparable over time.
        chartRsrp.setAutoScaleMinMaxEnabled(false);
        chartRsrp.setExtraOffsets(0f, 3f, 2f, 0f);
        chartRsrp.getLegend().setEnabled(false);
        Description desc = new Description();
        desc.setText("");
        chartRsrp.setDescription(desc);

        XAxis xAxis = chartRsrp.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(0x182C4568);
        xAxis.enableGridDashedLine(5f, 7f, 0f);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(AXIS_TEXT);
        xAxis.setTextSize(8f);
        xAxis.setGranularity(5f);
        xAxis.setLabelCount(4, false);
        xAxis.setAvoidFirstLastClipping(true);
        // Starts at -2 so the first point at x = 0 is not drawn on the left edge.
        xAxis.setAxisMinimum(-2f);
        xAxis.setAxisMaximum(INITIAL_RSRP_WINDOW_SECONDS);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Axis values are seconds since the first sample, rounded and clamped at zero,
                // then shown as m:ss, e.g. 75.4 becomes "1:15".
                int seconds = Math.max(0, Math.round(value));
                return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
            }
        });

        YAxis yLeft = chartRsrp.getAxisLeft();
        yLeft.setDrawGridLines(true);
        yLeft.setGridColor(0x28375273);
        yLeft.enableGridDashedLine(6f, 7f, 0f);
        yLeft.setDrawAxisLine(false);
        yLeft.setTextColor(AXIS_TEXT);
        yLeft.setTextSize(8f);
        // Five forced labels over -140 to -40 give steps of 25: -140, -115, -90, -65, -40.
        yLeft.setLabelCount(5, true);
        yLeft.setAxisMinimum(-140f);
        yLeft.setAxisMaximum(-40f);
        yLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return String.valueOf(Math.round(value));
            }
        });
        yLeft.removeAllLimitLines();
        // The dashed line at -100 dBm matches the boundary in updateRsrpSummary: -100 still rates
        // as 一般, anything below rates as 较弱 or worse.
        LimitLine badLine = new LimitLine(-100f, "可用线");
        badLine.setLineColor(BAD_LINE);
        badLine.setLineWidth(1f);
        badLine.enableDashedLine(7f, 6f, 0f);
        badLine.setTextColor(LIMIT_LABEL);
        badLine.setTextSize(7f);
        badLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        yLeft.addLimitLine(badLine);
        yLeft.setDrawLimitLinesBehindData(true);
        chartRsrp.getAxisRight().setEnabled(false);

        rsrpTrendDataSet = new LineDataSet(new ArrayList<Entry>(), "RSRP");
        // Cubic curves with a low intensity smooth the line while staying close to the points.
        rsrpTrendDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        rsrpTrendDataSet.setCubicIntensity(0.16f);
        rsrpTrendDataSet.setColor(0xFF22D3EE);
        rsrpTrendDataSet.setLineWidth(2.8f);
        rsrpTrendDataSet.setDrawCircles(true);
        rsrpTrendDataSet.setCircleColor(0xFF67E8F9);
        rsrpTrendDataSet.setCircleRadius(2.1f);
        rsrpTrendDataSet.setDrawCircleHole(false);
        rsrpTrendDataSet.setDrawValues(false);
        rsrpTrendDataSet.setDrawHorizontalHighlightIndicator(false);
        rsrpTrendDataSet.setDrawVerticalHighlightIndicator(false);
        rsrpTrendDataSet.setDrawFilled(true);
        // The fill always reaches down to -140, the axis floor, whatever the line's values.
        rsrpTrendDataSet.setFillFormatter((dataSet, provider) -> -140f);
        if (getContext() != null) {
            rsrpTrendDataSet.setFillDrawable(androidx.core.content.ContextCompat.getDrawable(
                    getContext(), R.drawable.bg_signal_chart_fill));
        }

        // Holds only the newest point; zero line width means only its circle is drawn.
        rsrpCurrentPointDataSet = new LineDataSet(new ArrayList<Entry>(), "当前");
        rsrpCurrentPointDataSet.setColor(0x38BDF8);
        rsrpCurrentPointDataSet.setLineWidth(0f);
        rsrpCurrentPointDataSet.setDrawCircles(true);
        rsrpCurrentPointDataSet.setCircleColor(0xFF67E8F9);
        rsrpCurrentPointDataSet.setCircleRadius(4f);
        rsrpCurrentPointDataSet.setDrawCircleHole(true);
        rsrpCurrentPointDataSet.setCircleHoleColor(0xFFF8FAFC);
        rsrpCurrentPointDataSet.setCircleHoleRadius(1.8f);
        rsrpCurrentPointDataSet.setDrawValues(false);
        rsrpCurrentPointDataSet.setHighlightEnabled(false);

        // Red circles for no-signal points; values are drawn so the formatter below can label the
        // newest one.
        rsrpNoSignalDataSet = new LineDataSet(new ArrayList<Entry>(), "无信号");
        rsrpNoSignalDataSet.setColor(0xEF4444);
        rsrpNoSignalDataSet.setLineWidth(0f);
        rsrpNoSignalDataSet.setDrawCircles(true);
        rsrpNoSignalDataSet.setCircleColor(NO_SIGNAL_COLOR);
        rsrpNoSignalDataSet.setCircleRadius(3.4f);
        rsrpNoSignalDataSet.setDrawCircleHole(false);
        rsrpNoSignalDataSet.setDrawValues(true);
        rsrpNoSignalDataSet.setValueTextColor(NO_SIGNAL_COLOR);
        rsrpNoSignalDataSet.setValueTextSize(8f);
        rsrpNoSignalDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                // Only the newest point of the whole trend gets the label, and only if it is a
                // no-signal point, since only that data set's entries are formatted.
                if (!rsrpEntries.isEmpty() && entry == rsrpEntries.get(rsrpEntries.size() - 1)) {
                    return "无信号";
                }
                return "";
            }
        });
        rsrpNoSignalDataSet.setHighlightEnabled(false);

        // Data sets are drawn in this order, so the current-point circle is painted over the line
        // and the red markers.
        chartRsrp.setData(new LineData(rsrpTrendDataSet, rsrpNoSignalDataSet, rsrpCurrentPointDataSet));
        chartRsrp.notifyDataSetChanged();
        // The blink starts only if none is attached, so repeated setup does not stack animations;
        // onDestroyView clears it.
        if (rsrpLiveDot != null && rsrpLiveDot.getAnimation() == null) {
            AlphaAnimation blink = new AlphaAnimation(1f, 0.28f);
            blink.setDuration(720L);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            rsrpLiveDot.startAnimation(blink);
        }
    }

    /**
     * Filters one serving-cell reading before it reaches the chart; rejected readings leave the
     * flag false so the finally block can add a no-signal point.
     */
    private void addRsrpSample(int ssRsrpDbm) {
        if (chartRsrp == null || rsrpTrendDataSet == null || rsrpCurrentPointDataSet == null
                || rsrpNoSignalDataSet == null) {
            return;
        }
        // MAX_VALUE and MIN_VALUE are the not-reported markers.
        if (ssRsrpDbm == Integer.MAX_VALUE || ssRsrpDbm == Integer.MIN_VALUE) {
            return;
        }
        // Only -160 to -20 dBm is plotted; e.g. the 0 fallback from the NR branch is dropped here.
        if (ssRsrpDbm > -20 || ssRsrpDbm < -160) {
            return;
        }
        // Only the first accepted reading per poll is plotted, so two registered cells in one list
        // still produce one point.
        if (validRsrpAddedInCurrentRefresh) {
            return;
        }
        validRsrpAddedInCurrentRefresh = true;
        addRsrpPoint(ssRsrpDbm, false);
    }

    /**
     * Plots a point at -140 marked as no signal and sets the signal text; it does not set the
     * per-poll flag.
     */
    private void addNoSignalSample() {
        if (chartRsrp == null || rsrpTrendDataSet == null || rsrpCurrentPointDataSet == null
                || rsrpNoSignalDataSet == null) {
            return;
        }
        if (tvSignal != null) {
            tvSignal.setText("无信号");
        }
        addRsrpPoint(NO_SIGNAL_RSRP_DBM, true);
    }

    /**
     * Appends one point: the new trend entry and the marker first appear at the previous value and
     * are then animated to the new one.
     */
    private void addRsrpPoint(int rsrpDbm, boolean noSignal) {
        // Any running animation is snapped to its target first, so the previous point never stays
        // at an in-between value.
        finishPendingRsrpAnimation();
        long now = System.currentTimeMillis();
        if (startTimeMs == 0) {
            startTimeMs = now;
        }
        // x is seconds since the first point, raised if needed to at least 0.12 s past the last x;
        // e.g. last x 10.00 and elapsed 10.05 gives 10.12.
        float x = (now - startTimeMs) / 1000f;
        if (!rsrpEntries.isEmpty()) {
            x = Math.max(x, rsrpEntries.get(rsrpEntries.size() - 1).getX() + MIN_RSRP_X_STEP_SECONDS);
        }
        // The very first point starts at its own value, so it never animates.
        float previousY = rsrpEntries.isEmpty()
                ? rsrpDbm
                : rsrpEntries.get(rsrpEntries.size() - 1).getY();
        Entry trendEntry = new Entry(x, previousY);
        Entry currentEntry = new Entry(x, previousY);
        rsrpEntries.add(trendEntry);
        if (noSignal) {
            rsrpNoSignalEntries.add(trendEntry);
        }
        // Oldest entries are dropped beyond 60 and also removed from the no-signal list, so the
        // two lists stay in step.
        while (rsrpEntries.size() > MAX_POINTS) {
            Entry removed = rsrpEntries.remove(0);
            rsrpNoSignalEntries.remove(removed);
        }
        // The data sets get copies of the lists, but the Entry objects are shared, so changing an
        // entry's y moves it in the chart too.
        rsrpTrendDataSet.setValues(new ArrayList<>(rsrpEntries));
        rsrpNoSignalDataSet.setValues(new ArrayList<>(rsrpNoSignalEntries));
        List<Entry> currentEntries = new ArrayList<>();
        currentEntries.add(currentEntry);
        rsrpCurrentPointDataSet.setValues(currentEntries);
        // Run before the animation starts, while the new entry still holds the previous y, which
        // is why the summary takes the target value separately.
        updateRsrpSummary(rsrpDbm, trendEntry, noSignal);
        // Passing true rebuilds the LineData and resets the viewport because the entry set
        // changed.
        refreshRsrpChart(true);
        // When the value changes, a 460 ms decelerating animation moves both entries from the
        // previous y to the new value and redraws each frame without rebuilding the data.
        if (previousY != rsrpDbm) {
            animatingTrendEntry = trendEntry;
            animatingMarkerEntry = currentEntry;
            animatingTargetValue = rsrpDbm;
            rsrpPointAnimator = ValueAnimator.ofFloat(previousY, rsrpDbm);
            rsrpPointAnimator.setDuration(460L);
            rsrpPointAnimator.setInterpolator(new DecelerateInterpolator());
            rsrpPointAnimator.addUpdateListener(animation -> {
                float animatedValue = (float) animation.getAnimatedValue();
                if (animatingTrendEntry != null) {
                    animatingTrendEntry.setY(animatedValue);
                }
                if (animatingMarkerEntry != null) {
                    animatingMarkerEntry.setY(animatedValue);
                }
                refreshRsrpChart(false);
            });
            rsrpPointAnimator.start();
        } else {
            // Same value: the entries are already in place and a light redraw is enough.
            trendEntry.setY(rsrpDbm);
            currentEntry.setY(rsrpDbm);
            refreshRsrpChart(false);
        }
    }

    /**
     * Cancels the animator and writes the target value into the entries it was moving, leaving no
     * animation state behind.
     */
    private void finishPendingRsrpAnimation() {
        if (rsrpPointAnimator == null) {
            return;
        }
        rsrpPointAnimator.cancel();
        if (animatingTrendEntry != null) {
            animatingTrendEntry.setY(animatingTargetValue);
        }
        if (animatingMarkerEntry != null) {
            animatingMarkerEntry.setY(animatingTargetValue);
        }
        rsrpPointAnimator = null;
        animatingTrendEntry = null;
        animatingMarkerEntry = null;
    }

    /**
     * Redraws after entry changes. The x window follows the newest point, and a full refresh also
     * rebuilds LineData and calls fitScreen.
     */
    private void refreshRsrpChart(boolean forceFullData) {
        if (chartRsrp == null || rsrpTrendDataSet == null || rsrpCurrentPointDataSet == null
                || rsrpNoSignalDataSet == null || rsrpEntries.isEmpty()) {
            return;
        }
        rsrpTrendDataSet.notifyDataSetChanged();
        rsrpNoSignalDataSet.notifyDataSetChanged();
        rsrpCurrentPointDataSet.notifyDataSetChanged();
        if (forceFullData || chartRsrp.getData() == null) {
            chartRsrp.setData(new LineData(rsrpTrendDataSet, rsrpNoSignalDataSet, rsrpCurrentPointDataSet));
        }
        float latestX = rsrpEntries.get(rsrpEntries.size() - 1).getX();
        // Example: newest x = 50 gives start 12, end 52 (a 40 s window); newest x = 5 gives start
        // -2, end 12.
        float start = latestX > RSRP_WINDOW_SECONDS - 2f ? latestX - (RSRP_WINDOW_SECONDS - 2f) : -2f;
        float end = Math.max(INITIAL_RSRP_WINDOW_SECONDS, latestX + 2f);
        XAxis xAxis = chartRsrp.getXAxis();
        xAxis.setAxisMinimum(start);
        xAxis.setAxisMaximum(end);
        chartRsrp.getData().notifyDataChanged();
        chartRsrp.notifyDataSetChanged();
        // fitScreen undoes any user drag, so each new point brings the view back to the live end.
        if (forceFullData) {
            chartRsrp.fitScreen();
        }
        chartRsrp.invalidate();
    }

    /**
     * Rates the newest reading: at or above -80 优秀, -90 良好, -100 一般, -110 较弱, lower 很弱. The text
     * colour and a faint tint of it are applied to the labels and the marker circle.
     */
    private void updateRsrpSummary(int currentRsrp, Entry currentEntry, boolean noSignal) {
        String qualityText;
        int color;
        int quietColor;
        if (noSignal) {
            qualityText = "无信号";
            color = NO_SIGNAL_COLOR;
            quietColor = 0x26EF4444;
        } else if (currentRsrp >= -80) {
            qualityText = "优秀";
            color = 0xFF34D399;
            quietColor = 0x2634D399;
        } else if (currentRsrp >= -90) {
            qualityText = "良好";
            color = 0xFF38BDF8;
            quietColor = 0x2638BDF8;
        } else if (currentRsrp >= -100) {
            qualityText = "一般";
            color = 0xFFFBBF24;
            quietColor = 0x26FBBF24;
        } else if (currentRsrp >= -110) {
            qualityText = "较弱";
            color = 0xFFFB923C;
            quietColor = 0x26FB923C;
        } else {
            qualityText = "很弱";
            color = 0xFFFB7185;
            quietColor = 0x26FB7185;
        }
        if (tvRsrpCurrent != null) {
            tvRsrpCurrent.setText(noSignal ? "无信号" : currentRsrp + " dBm");
            tvRsrpCurrent.setTextColor(color);
        }
        if (tvRsrpQuality != null) {
            tvRsrpQuality.setText(qualityText);
            tvRsrpQuality.setTextColor(color);
            tvRsrpQuality.setBackgroundTintList(ColorStateList.valueOf(quietColor));
        }
        if (rsrpCurrentPointDataSet != null) {
            rsrpCurrentPointDataSet.setCircleColor(color);
        }
        if (tvRsrpStats != null && !rsrpEntries.isEmpty()) {
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;
            float sum = 0f;
            int count = 0;
            // Min, average and max cover only valid points still in the 60-point buffer; no-signal
            // points are counted separately.
            for (Entry e : rsrpEntries) {
                if (rsrpNoSignalEntries.contains(e)) {
                    continue;
                }
                // The newest entry is still at its old y while it animates, so the incoming value
                // is used for it instead.
                float v = (e == currentEntry) ? currentRsrp : e.getY();
                min = Math.min(min, v);
                max = Math.max(max, v);
                sum += v;
                count++;
            }
            // When every buffered point is no-signal, only the no-signal count is shown.
            if (count == 0) {
                tvRsrpStats.setText("暂无有效 RSRP · 无信号 " + rsrpNoSignalEntries.size() + " 次");
                return;
            }
            float avg = sum / count;
            String noSignalText = rsrpNoSignalEntries.isEmpty()
                    ? ""
                    : "   无信号 " + rsrpNoSignalEntries.size() + " 次";
            tvRsrpStats.setText(String.format(Locale.getDefault(),
                    "低 %.0f   均 %.1f   高 %.0f dBm%s", min, avg, max, noSignalText));
        }
    }


    /**
     * Numbers longer than six digits are split over two lines with the longer half first, e.g.
     * 1234567 gives "1234" and "567".
     */
    private String splitFullNumber(long value) {
        String raw = String.valueOf(value);
        if (raw.length() <= 6) {
            return raw;
        }
        int split = (raw.length() + 1) / 2;
        return raw.substring(0, split) + "\n" + raw.substring(split);
    }

    /**
     * Flips the neighbour container between visible and gone and shows the matching expand or
     * collapse arrow in the title.
     */
    private void toggleNeighbors() {
        if (neighborsContainer == null || tvNeighborsTitle == null) {
            return;
        }
        boolean expand = neighborsContainer.getVisibility() != View.VISIBLE;
        neighborsContainer.setVisibility(expand ? View.VISIBLE : View.GONE);
        tvNeighborsTitle.setText("邻区  " + (expand ? "收起 ▴" : "展开 ▾"));
    }


    /**
     * 更新前一个小区历史（仅当 cellId、areaCode、制式或运营商变化时）
     */
    private void updateServingCellHistory(CellSnapshot newServingCell) {
        // Also forwards every serving-cell reading to the alarm controller, whether or not the
        // cell changed.
        if (newServingCell == null) {
            return;
        }
        Context context = getContext();
        if (context != null) {
            targetAlarmController.onServingCell(
                    context,
                    mCurrentSlotId,
                    newServingCell.rat,
                    newServingCell.areaCode,
                    newServingCell.cellId
            );
        }
        // The first snapshot becomes current and is reported, but the previous-cell views stay as
        // they are until a real change.
        if (currentServingCell == null) {
            currentServingCell = newServingCell;
            reportServingCell(newServingCell);
            return;
        }

        // 判断小区是否变化：cellId 或 areaCode 不同，或制式、运营商不同
        if (currentServingCell.cellId != newServingCell.cellId
                || currentServingCell.areaCode != newServingCell.areaCode
                || !safeEquals(currentServingCell.rat, newServingCell.rat)
                || !safeEquals(currentServingCell.operator, newServingCell.operator)) {
            // 小区变化，保存当前小区为前一个小区
            prevServingCell = currentServingCell;
            currentServingCell = newServingCell;
            reportServingCell(newServingCell);
        }
        updatePrevServingCellViews();
    }

    /**
     * Offers the serving cell to the upload reporter with a remark naming the slot and RAT label.
     */
    private void reportServingCell(CellSnapshot snapshot) {
        if (cellUploadReporter == null || snapshot == null) {
            return;
        }
        String remark = "SIM卡槽" + mCurrentSlotId + "当前" + snapshot.rat + "基站";
        // CDMA snapshots store SID in pciOrPscOrBsic and NID in areaCode, so they are passed back
        // in SID, NID, BID order as in the neighbour path.
        if ("CDMA".equalsIgnoreCase(snapshot.rat)) {
            cellUploadReporter.offerCdma(
                    snapshot.pciOrPscOrBsic,
                    snapshot.areaCode,
                    (int) snapshot.cellId,
                    remark
            );
            return;
        }
        cellUploadReporter.offerAreaCell(
                snapshot.rat,
                snapshot.areaCode,
                snapshot.cellId,
                remark
        );
    }

    /**
     * Treats two nulls as equal, so snapshots without an operator do not count as a cell change.
     */
    private boolean safeEquals(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * 更新前一个小区 TextView
     */
    private void updatePrevServingCellViews() {
        if (tvPrevServingCell == null || tvPrevServingCellTitle == null) {
            return;
        }
        // A missing previous cell, or one with cell id 0, shows the placeholder that
        // copyPrevCellInfo checks for.
        if (prevServingCell == null || prevServingCell.cellId == 0) {
            tvPrevServingCellTitle.setText("前一小区");
            tvPrevServingCell.setText("暂无");
            return;
        }
        // Elapsed time since the serving cell changed away from the previous cell, floored at zero
        // against clock changes; e.g. 12 900 ms shows 12 seconds.
        long diffSeconds = Math.max(0L, System.currentTimeMillis() - currentServingCell.timestamp) / 1000;
        tvPrevServingCellTitle.setText("前一小区 · " + diffSeconds + "秒前");
        // 根据制式显示不同的信息格式
        String cellInfo;
        // Labels follow the snapshot's RAT; 3G, CDMA and the "NR" label from handleNrCompat fall
        // through to the generic format.
        if ("5G".equals(prevServingCell.rat)) {
            cellInfo = "TAC=" + prevServingCell.areaCode
                    + " CI=" + prevServingCell.cellId
                    + " PCI=" + prevServingCell.pciOrPscOrBsic
                    + " NRARFCN=" + prevServingCell.arfcn;
        } else if ("4G".equals(prevServingCell.rat)) {
            cellInfo = "LAC=" + prevServingCell.areaCode
                    + " CI=" + prevServingCell.cellId
                    + " PCI=" + prevServingCell.pciOrPscOrBsic
                    + " ARFCN=" + prevServingCell.arfcn;
        } else if ("2G".equals(prevServingCell.rat)) {
            cellInfo = "LAC=" + prevServingCell.areaCode
                    + " CI=" + prevServingCell.cellId
                    + " BSIC=" + prevServingCell.pciOrPscOrBsic
                    + " ARFCN=" + prevServingCell.arfcn;
        } else {
            cellInfo = "CellId=" + prevServingCell.cellId
                    + " Area=" + prevServingCell.areaCode
                    + " PCI/PSC/BSIC=" + prevServingCell.pciOrPscOrBsic
                    + " ARFCN=" + prevServingCell.arfcn;
        }
        tvPrevServingCell.setText( cellInfo);
    }

    /**
     * 从 CellInfo 中获取 operator 标识："46011" 这种
     */
    private String getCellOperator(CellInfo cell) {
        // Returns an operator string of MCC followed by MNC, or empty when it cannot be found.
        if (cell == null) {
            return "";
        }
        Object identity;
        try {
            // 4G LTE
            if (cell instanceof CellInfoLte) {
                CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
                // On Android 9 and above the operator string from the identity is preferred; if it
                // is empty or throws, the numeric MCC/MNC below are used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    try {
                        String op = id.getMobileNetworkOperator();
                        if (!TextUtils.isEmpty(op)) {
                            return op;
                        }
                    } catch (Throwable ignore) {
                    }
                }
                // Numeric fallback needs a positive MCC and a non-negative MNC.
                int mcc = id.getMcc();
                int mnc = id.getMnc();
                if (mcc > 0 && mnc >= 0) {
                    return formatMccMnc(mcc, mnc);
                }
                return "";
            }

            // 2G GSM
            if (cell instanceof CellInfoGsm) {
                CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    try {
                        String op = id.getMobileNetworkOperator();
                        if (!TextUtils.isEmpty(op)) {
                            return op;
                        }
                    } catch (Throwable ignore) {
                    }
                }
                int mcc = id.getMcc();
                int mnc = id.getMnc();
                if (mcc > 0 && mnc >= 0) {
                    return formatMccMnc(mcc, mnc);
                }
                return "";
            }

            // 3G WCDMA
            if (cell instanceof CellInfoWcdma) {
                CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
                int mcc = id.getMcc();
                int mnc = id.getMnc();
                if (mcc > 0 && mnc >= 0) {
                    return formatMccMnc(mcc, mnc);
                }
                return "";
            }

            // 5G NR - 兼容方式
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !isNrCell(cell)) {
                return "";
            }
            identity = cell.getClass().getMethod("getCellIdentity").invoke(cell);
            if (identity == null) {
                return "";
            }
        } catch (Throwable e) {
            Log.d(TAG, "getCellOperator: failed for " + cell.getClass().getName(), e);
            return "";
        }
        try {
            // MCC and MNC strings are tried first; both must be non-empty.
            Object mccStringObj = identity.getClass().getMethod("getMccString").invoke(identity);
            Object mncStringObj = identity.getClass().getMethod("getMncString").invoke(identity);
            String mccString = mccStringObj != null ? mccStringObj.toString() : "";
            String mncString = mncStringObj != null ? mncStringObj.toString() : "";
            if (!TextUtils.isEmpty(mccString) && !TextUtils.isEmpty(mncString)) {
                return mccString + mncString;
            }
        } catch (Throwable ignore) {
        }
        // Then integer getMcc/getMnc are tried by reflection; a missing method throws and ends
        // with an empty result.
        try {
            Object mccObj = identity.getClass().getMethod("getMcc").invoke(identity);
            Object mncObj = identity.getClass().getMethod("getMnc").invoke(identity);
            int mcc = safeToInt(mccObj, -1);
            int mnc = safeToInt(mncObj, -1);
            if (mcc > 0 && mnc >= 0) {
                return formatMccMnc(mcc, mnc);
            }
        } catch (Throwable ignore) {
        }
        return "";
    }

    /**
     * Pads the MNC to two digits, e.g. 460 and 1 give "46001" while 460 and 11 give "46011".
     */
    private String formatMccMnc(int mcc, int mnc) {
        if (mcc <= 0 || mnc < 0) {
            return "";
        }
        return String.format(Locale.US, "%d%02d", mcc, mnc);
    }

    /**
     * Compares the exact runtime class name, so a subclass of CellInfoNr is not recognised.
     */
    private boolean isNrCell(CellInfo cell) {
        if (cell == null) {
            return false;
        }
        return "android.telephony.CellInfoNr".equals(cell.getClass().getName());
    }

    /**
     * Fills the NR views by reflection. TAC, NCI and PCI outside range show as 未知; on Android 11
     * and above SS RSRP replaces getDbm; a valid registered cell updates the history under the RAT
     * label NR.
     */
    private void handleNrCompat(CellInfo nr) {
        if (nr == null) {
            Log.w(TAG, "handleNrCompat: nr is null");
            return;
        }
        try {
            Object identity = nr.getClass().getMethod("getCellIdentity").invoke(nr);
            Object ss = nr.getClass().getMethod("getCellSignalStrength").invoke(nr);

            Object tacObj = identity.getClass().getMethod("getTac").invoke(identity);
            Object nciObj = identity.getClass().getMethod("getNci").invoke(identity);
            Object pciObj = identity.getClass().getMethod("getPci").invoke(identity);
            Object arfcnObj = identity.getClass().getMethod("getNrarfcn").invoke(identity);

            long tac = safeToLong(tacObj, -1L);
            long nci = safeToLong(nciObj, -1L);
            int pci = safeToInt(pciObj, -1);
            int arfcn = safeToInt(arfcnObj, -1);

            String tacStr = (tac > 0 && tac != Integer.MAX_VALUE) ? String.valueOf(tac) : "未知";
            String ciStr = (nci > 0 && nci != Integer.MAX_VALUE && nci != Long.MAX_VALUE) ? String.valueOf(nci) : "未知";
            String pciStr = pci >= 0 ? String.valueOf(pci) : "未知";

            Log.d(TAG, "handleNrCompat: TAC=" + tacStr + ", NCI=" + ciStr + ", PCI=" + pci + ", NRARFCN=" + arfcn);

            tvCellIdentity.setText("TAC " + tacStr + "\nCI " + ciStr);
            tvPciEarfcn.setText("PCI " + pciStr + "\nNRARFCN " + arfcn);

            StringBuilder signalText = new StringBuilder();
            // If this call throws, the outer catch uses the typed getCellSignalStrength instead.
            int dbm = (int) ss.getClass().getMethod("getDbm").invoke(ss);
            signalText.append("RSRP ").append(dbm).append(" dBm");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    int ssRsrp = (int) ss.getClass().getMethod("getSsRsrp").invoke(ss);
                    int ssRsrq = (int) ss.getClass().getMethod("getSsRsrq").invoke(ss);
                    int ssSinr = (int) ss.getClass().getMethod("getSsSinr").invoke(ss);
                    // If any of the three SS getters fails, the text and dbm keep the getDbm
                    // reading.
                    dbm = ssRsrp;
                    signalText.setLength(0);
                    signalText.append("RSRP ").append(dbm).append(" dBm")
                            .append("\nRSRQ ").append(ssRsrq).append(" · SINR ").append(ssSinr);
                    Log.d(TAG, "handleNrCompat: ssRsrp=" + ssRsrp + ", ssRsrq=" + ssRsrq + ", ssSinr=" + ssSinr);
                } catch (Throwable ignore) {
                }
            }
            tvSignal.setText(signalText.toString());
            addRsrpSample(dbm);

            if (nr.isRegistered() && tac > 0 && tac != Integer.MAX_VALUE && nci > 0 && nci != Integer.MAX_VALUE && nci != Long.MAX_VALUE) {
                CellSnapshot snapshot = new CellSnapshot();
                snapshot.rat = "NR";
                snapshot.operator = getCellOperator(nr);
                snapshot.cellId = nci;
                // The TAC is narrowed to int for the snapshot's area code.
                snapshot.areaCode = (int) tac;
                snapshot.pciOrPscOrBsic = pci;
                snapshot.arfcn = arfcn;
                snapshot.timestamp = System.currentTimeMillis();
                updateServingCellHistory(snapshot);
            }
        } catch (Throwable e) {
            Log.e(TAG, "handleNrCompat: reflection failed, fallback to generic NR", e);
            CellSignalStrength ss = nr.getCellSignalStrength();
            if (ss != null) {
                int dbm = ss.getDbm();
                Log.d(TAG, "handleNrCompat: fallback NR dbm=" + dbm);
                tvSignal.setText("RSRP " + dbm + " dBm");
                addRsrpSample(dbm);
            } else {
                Log.w(TAG, "handleNrCompat: fallback NR signal is null");
                tvSignal.setText("RSRP 未知");
            }
        }
    }

    /**
     * Non-Number input, including null from a reflective call, returns the given default.
     */
    private long safeToLong(Object o, long def) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        return def;
    }

    private int safeToInt(Object o, int def) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        return def;
    }

    /**
     * Displays one LTE cell; unknown ids show as 未知 and, on Android 8 and above, RSRP replaces the
     * generic dBm and RSRQ/RSSNR are shown as returned.
     */
    private void handleLte(CellInfoLte lte) {
        CellIdentityLte identity = lte.getCellIdentity();
        CellSignalStrengthLte ss = lte.getCellSignalStrength();

        int tac = identity.getTac();
        int ci = identity.getCi();
        int pci = identity.getPci();
        int earfcn = identity.getEarfcn();

        String tacStr = (tac > 0 && tac != 65535 && tac != Integer.MAX_VALUE) ? String.valueOf(tac) : "未知";
        String ciStr = (ci > 0 && ci != Integer.MAX_VALUE) ? String.valueOf(ci) : "未知";
        String pciStr = pci >= 0 ? String.valueOf(pci) : "未知";

        Log.d(TAG, "handleLte: tac=" + tacStr + ", ci=" + ciStr + ", pci=" + pci
                + ", earfcn=" + earfcn + ", dbm=" + ss.getDbm());

        tvCellIdentity.setText("TAC " + tacStr + "\nCI " + ciStr);
        if (earfcn >= 0) {
            tvPciEarfcn.setText("PCI " + pciStr + "\nEARFCN " + earfcn);
        } else {
            tvPciEarfcn.setText("PCI " + pciStr);
        }

        StringBuilder signalText = new StringBuilder();
        int dbm = ss.getDbm();
        signalText.append("RSRP ").append(dbm).append(" dBm");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dbm = ss.getRsrp();
            signalText.setLength(0);
            signalText.append("RSRP ").append(dbm).append(" dBm")
                    .append("\nRSRQ ").append(ss.getRsrq())
                    .append(" · SINR ").append(ss.getRssnr());
        }
        tvSignal.setText(signalText.toString());
        addRsrpSample(dbm);
    }

    /**
     * Display-only WCDMA formatting: invalid LAC or CID show as 未知 and a negative UARFCN is left
     * out; the chart gets no sample.
     */
    private void handleWcdma(CellInfoWcdma wcdma) {
        CellIdentityWcdma identity = wcdma.getCellIdentity();
        CellSignalStrengthWcdma ss = wcdma.getCellSignalStrength();

        int lac = identity.getLac();
        int cid = identity.getCid();
        int psc = identity.getPsc();
        int uarfcn = identity.getUarfcn();

        String lacStr = (lac > 0 && lac != 65535) ? String.valueOf(lac) : "未知";
        String cidStr = (cid > 0 && cid != Integer.MAX_VALUE) ? String.valueOf(cid) : "未知";

        Log.d(TAG, "handleWcdma: lac=" + lacStr + ", cid=" + cidStr + ", psc=" + psc
                + ", uarfcn=" + uarfcn + ", dbm=" + ss.getDbm());

        tvCellIdentity.setText("LAC " + lacStr + "\nCID " + cidStr);
        if (uarfcn >= 0) {
            tvPciEarfcn.setText("PSC " + psc + "\nUARFCN " + uarfcn);
        } else {
            tvPciEarfcn.setText("PSC " + psc);
        }
        tvSignal.setText("信号 " + ss.getDbm() + " dBm");
    }

    /**
     * Display-only GSM formatting: invalid LAC or CID show as 未知 and the ARFCN line is blank when
     * negative.
     */
    private void handleGsm(CellInfoGsm gsm) {
        CellIdentityGsm identity = gsm.getCellIdentity();
        CellSignalStrengthGsm ss = gsm.getCellSignalStrength();

        int lac = identity.getLac();
        int cid = identity.getCid();
        int arfcn = identity.getArfcn();

        String lacStr = (lac > 0 && lac != 65535) ? String.valueOf(lac) : "未知";
        String cidStr = (cid > 0 && cid != Integer.MAX_VALUE) ? String.valueOf(cid) : "未知";

        Log.d(TAG, "handleGsm: lac=" + lacStr + ", cid=" + cidStr + ", arfcn=" + arfcn + ", dbm=" + ss.getDbm());

        tvCellIdentity.setText("LAC " + lacStr + "\nCID " + cidStr);
        if (arfcn >= 0) {
            tvPciEarfcn.setText("ARFCN " + arfcn);
        } else {
            tvPciEarfcn.setText("");
        }
        tvSignal.setText("信号 " + ss.getDbm() + " dBm");
    }

    /**
     * Display-only CDMA formatting: SID, NID and BID as reported, no channel line.
     */
    private void handleCdma(CellInfoCdma cdma) {
        CellIdentityCdma identity = cdma.getCellIdentity();
        CellSignalStrengthCdma ss = cdma.getCellSignalStrength();

        int sid = identity.getSystemId();
        int nid = identity.getNetworkId();
        int bid = identity.getBasestationId();

        Log.d(TAG, "handleCdma: sid=" + sid + ", nid=" + nid + ", bid=" + bid + ", dbm=" + ss.getDbm());

        tvCellIdentity.setText("SID " + sid + " · NID " + nid + "\nBID " + bid);
        tvPciEarfcn.setText("");
        tvSignal.setText("信号 " + ss.getDbm() + " dBm");
    }

    /**
     * 根据网络类型返回制式描述
     */
    private String getNetworkTypeDesc(int networkType) {
        // Maps the data network type to a label. The raw values 19 and 20 are matched as plain
        // numbers and map to the LTE and NR labels; unlisted values give 未知.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "2G GSM";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G WCDMA";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case 19:
                return "4G LTE";
            case 20:
                return "5G NR";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "CDMA";
            default:
                return "未知";
        }
    }

    /**
     * Shows 未知 in place of null or empty strings in the basic line.
     */
    private String safe(String s) {
        return TextUtils.isEmpty(s) ? "未知" : s;
    }

    /**
     * 复制当前卡槽信息（卡槽1/2信息）
     */
    private void copySlotInfo() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Builds the text from what the views show now, so it reflects the last poll rather than a
        // fresh read.
        StringBuilder sb = new StringBuilder();
        sb.append("卡槽 ").append(mCurrentSlotId).append(" 信息\n");
        sb.append(tvBasic.getText().toString()).append("\n");
        sb.append(tvNetworkType.getText().toString()).append("\n");
        sb.append(tvCellIdentity.getText().toString()).append("\n");
        sb.append(tvPciEarfcn.getText().toString()).append("\n");
        sb.append(tvSignal.getText().toString());
        if (tvRsrpStats != null && tvRsrpStats.getText() != null) {
            sb.append("\n").append(tvRsrpStats.getText().toString());
        }

        // 添加时间信息
        if (tvLastUpdate != null && tvLastUpdate.getText() != null) {
            sb.append("\n").append(tvLastUpdate.getText().toString());
        }

        copyToClipboard(context, sb.toString(), "卡槽信息");
    }

    /**
     * 复制前一个小区信息
     */
    private void copyPrevCellInfo() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        String prevCellText = tvPrevServingCell.getText().toString();
        // Refuses to copy when the view is empty or shows the placeholder written by
        // updatePrevServingCellViews.
        if (TextUtils.isEmpty(prevCellText) || "暂无".equals(prevCellText)) {
            XToast.info(context, "暂无前一个小区信息").show();
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(tvPrevServingCellTitle.getText().toString()).append("\n");
        sb.append(prevCellText);

        // 添加时间信息
        if (tvLastUpdate != null && tvLastUpdate.getText() != null) {
            sb.append("\n").append(tvLastUpdate.getText().toString());
        }

        copyToClipboard(context, sb.toString(), "前一个小区信息");
    }

    /**
     * 复制相邻小区信息
     */
    private void copyNeighborsInfo() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        String neighborsText = tvNeighbors.getText().toString();
        // Compares against the placeholder text that fillCellInfo writes when no neighbour passed
        // the filters.
        if (TextUtils.isEmpty(neighborsText) || "暂无相邻小区".equals(neighborsText)) {
            XToast.info(context, "暂无相邻小区信息").show();
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("相邻小区（同运营商）\n");
        sb.append(neighborsText);

        // 添加时间信息
        if (tvLastUpdate != null && tvLastUpdate.getText() != null) {
            sb.append("\n").append(tvLastUpdate.getText().toString());
        }

        copyToClipboard(context, sb.toString(), "相邻小区信息");
    }

    /**
     * 复制到剪贴板
     */
    private void copyToClipboard(Context context, String content, String label) {
        // Any exception from the clipboard service is shown as an error toast instead of being
        // thrown to the click handler.
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(label, content);
                clipboard.setPrimaryClip(clip);
                // The success toast repeats the whole copied text.
                XToast.success(context, "复制成功," + content).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "copyToClipboard failed", e);
            XToast.error(context, "复制失败：" + e.getMessage()).show();
        }
    }

    /**
     * Serving-cell record used for change detection and upload; only cellId, areaCode, rat and
     * operator decide whether the cell changed.
     */
    static class CellSnapshot {
        long cellId = 0L;   // ci / nci
        String operator;
        int areaCode;       // AreaCode (5G/4G:tac, 3G/2G:lac, CDMA:nid)
        String rat;         // "5G"/"4G"/"3G"/"2G"/"CDMA"/"NR"
        int pciOrPscOrBsic; // PCI/PSC/BSIC
        int arfcn;          // EARFCN/NRARFCN/UARFCN/ARFCN
        int rsrp;
        int rsrq;
        int sinr;
        int dbm;
        long timestamp;

        /**
         * Joins RAT, operator, area, cell, PCI and channel with colons.
         */
        String key() {
            return rat + ":" + operator + ":" + areaCode + ":" + cellId + ":" + pciOrPscOrBsic + ":" + arfcn;
        }
    }

    static class ServingAndNeighbors {
        CellSnapshot serving;
        List<CellSnapshot> neighbors;
    }
}
