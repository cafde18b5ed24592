package com.garravio.map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.telephony.CellSignalStrengthNr;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.toast.XToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 工模路测: the first tab of the main screen. Every 2 s it shows the registered cells of both SIM
 * slots (5G NR, LTE, GSM, WCDMA, CDMA) with the NR neighbours, and logs each reading as an
 * engineering-mode sample. It opens the SIM status pages, the engineering-mode signal log, the
 * phone's engineering menu (to lock 4G/3G/2G) and the LTE alarm settings, which it reads when it
 * is created and raises on each refresh.
 */
public class ClassFragmentGongMo extends Fragment {
    private static final String[] NR_HEADERS = {"TAC", "CI", "PCI", "频点", "RSRP"};
    private static final float[] NR_WEIGHTS = {0.9f, 1.4f, 0.7f, 1f, 0.8f};
    private static final int[][] NR_VIEWS = {
            {R.id.tv_gongmo_5G_network_name, R.id.tv_gongmo_5G_tac_value, R.id.tv_gongmo_5G_ci_value, R.id.tv_gongmo_5G_gNB,
                    R.id.tv_gongmo_5G_pci, R.id.tv_gongmo_5G_earfcn, R.id.tv_gongmo_5G_rssp_dbm, R.id.tv_gongmo_5G_rsrq, R.id.tv_gongmo_5G_sinr},
            {R.id.tv_gongmo_5G2_network_name, R.id.tv_gongmo_5G2_tac_value, R.id.tv_gongmo_5G2_ci_value, R.id.tv_gongmo_5G2_gNB,
                    R.id.tv_gongmo_5G2_pci, R.id.tv_gongmo_5G2_earfcn, R.id.tv_gongmo_5G2_rssp_dbm, R.id.tv_gongmo_5G2_rsrq, R.id.tv_gongmo_5G2_sinr}};
    private static final int[] NR_TABLES = {R.id.table_gongmo_5G_neighbors, R.id.table_gongmo_5G2_neighbors};
    private static final int[][] LTE_VIEWS = {
            {R.id.tv_gongmo_lte_network_name, R.id.tv_gongmo_lte_tac_value, R.id.tv_gongmo_lte_ci_value, R.id.tv_gongmo_lte_enodebid,
                    R.id.tv_gongmo_lte_pci, R.id.tv_gongmo_lte_earfcn, R.id.tv_gongmo_lte_rssp, R.id.tv_gongmo_lte_rsrq, R.id.tv_gongmo_lte_sinr},
            {R.id.tv_gongmo_lte2_network_name, R.id.tv_gongmo_lte2_tac_value, R.id.tv_gongmo_lte2_ci_value, R.id.tv_gongmo_lte2_enodebid,
                    R.id.tv_gongmo_lte2_pci, R.id.tv_gongmo_lte2_earfcn, R.id.tv_gongmo_lte2_rssp, R.id.tv_gongmo_lte2_rsrq, R.id.tv_gongmo_lte2_sinr}};
    private static final int[] GSM_VIEWS = {R.id.tv_gongmo_gsm_network_name, R.id.tv_gongmo_gsm_lac_value,
            R.id.tv_gongmo_gsm_cid_value, R.id.tv_gongmo_gsm_bsic, R.id.tv_gongmo_gsm_arfcn, R.id.tv_gongmo_gsm_rssi};
    private static final int[] WCDMA_VIEWS = {R.id.tv_gongmo_wcdma_network_name, R.id.tv_gongmo_wcdma_lac_value,
            R.id.tv_gongmo_wcdma_cid_value, R.id.tv_gongmo_wcdma_rnc, R.id.tv_gongmo_wcdma_psc, R.id.tv_gongmo_wcdma_uarfcn,
            R.id.tv_gongmo_wcdma_rssp};
    private static final int[] CDMA_VIEWS = {R.id.tv_gongmo_cdma_network_name, R.id.tv_gongmo_cdma_sid_value,
            R.id.tv_gongmo_cdma_nid_value, R.id.tv_gongmo_cdma_bid_value, R.id.tv_gongmo_cdma_lat, R.id.tv_gongmo_cdma_lng,
            R.id.tv_gongmo_cdma_rssp};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, 2000);
        }
    };
    /** Drops NR samples older than the one already shown for a slot. */
    private final NrSnapshotPolicy nrPolicy = new NrSnapshotPolicy();
    private long generation;
    private boolean permissionRequested;
    private View root;
    private SimSignalLogStore logStore;
    private final TargetCellAlarmController alarm = new TargetCellAlarmController();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.gongmo, container, false);
        logStore = SimSignalLogStore.getInstance(root.getContext());
        readAlarmConfig();
        TitleBar titleBar = root.findViewById(R.id.titilebar_GongMoLTE);
        titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_status_sim) {
            @Override
            public void performAction(View view) {
                startActivity(new Intent(getActivity(), CellularStatusActivity.class));
            }
        });
        root.findViewById(R.id.btnShowRecord).setOnClickListener(v -> startActivity(new Intent(getActivity(),
                SimSignalLogActivity.class).putExtra(SimSignalLogActivity.EXTRA_INITIAL_SOURCE, "GONGMO")));
        root.findViewById(R.id.btnAlarmConfig).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), ClassCellAlarmConfig.class)));
        root.findViewById(R.id.btnChange432G).setOnClickListener(v -> {
            EngineeringModeLauncher.LaunchResult result = EngineeringModeLauncher.launch(getActivity());
            XToast.info(getActivity(), result.type == EngineeringModeLauncher.TYPE_FAILED
                    ? "无法打开工程模式，请在拨号盘输入 " + result.detail
                    : "已打开" + result.name + "，可在其中切换 4G/3G/2G").show();
        });
        for (int table : NR_TABLES) {
            ((CompactTableView) root.findViewById(table)).setTable(NR_HEADERS, NR_WEIGHTS, new ArrayList<>());
        }
        return root;
    }

    /**
     * The single row ClassCellAlarmConfig saves in table alarm of alarm.db: switch, alarm on LAC
     * change, on target LAC, on target CID (each on when stored as "1"), then the LAC and CID lists.
     */
    private void readAlarmConfig() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(root.getContext().getDatabasePath("alarm.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery("select * from alarm", null)) {
            c.moveToFirst();
            alarm.load(c.getString(0).contentEquals("1"), c.getString(1).contentEquals("1"), c.getString(2).contentEquals("1"),
                    c.getString(3).contentEquals("1"), c.getString(4).replace("，", ","), c.getString(5).replace("，", ","));
        } catch (SQLiteException e) {
            // Nothing saved yet: no alarm.
        }
    }

    @Override
    public void onDestroyView() {
        alarm.release();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(refreshTask);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(refreshTask);
        super.onPause();
    }

    private void refresh() {
        Context context = getContext();
        TextView lastUpdate = root.findViewById(R.id.tv_gongmo_last_update);
        if (context == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            lastUpdate.setText("需要电话和位置信息权限才能读取基站");
            if (!permissionRequested) {
                permissionRequested = true;
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION}, 3001);
            }
            return;
        }
        String[] slotOperators = {"", ""};
        SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        List<SubscriptionInfo> subs = sm == null ? null : sm.getActiveSubscriptionInfoList();
        if (subs != null) {
            for (SubscriptionInfo sub : subs) {
                if (sub.getSimSlotIndex() == 0 || sub.getSimSlotIndex() == 1) {
                    slotOperators[sub.getSimSlotIndex()] = operator(sub.getMcc(), sub.getMnc());
                }
            }
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> cells = tm == null ? null : tm.getAllCellInfo();
        if (cells == null) {
            cells = new ArrayList<>();
        }
        generation++;
        boolean[] lteShown = new boolean[2];
        boolean gsmShown = false, wcdmaShown = false, cdmaShown = false;
        for (CellInfo cell : cells) {
            if (!cell.isRegistered()) {
                continue;
            }
            if (cell instanceof CellInfoLte) {
                CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
                String op = operator(id.getMcc(), id.getMnc());
                int slot = slotOf(slotOperators, op, lteShown);
                if (slot == 0 || id.getCi() == Integer.MAX_VALUE) {
                    continue;
                }
                lteShown[slot - 1] = true;
                android.telephony.CellSignalStrengthLte s = ((CellInfoLte) cell).getCellSignalStrength();
                int sinr = s.getRssnr();
                fill(LTE_VIEWS[slot - 1], name(op), id.getTac(), id.getCi(), (id.getCi() >> 8) + "-" + (id.getCi() & 0xFF),
                        id.getPci(), id.getEarfcn(), s.getRsrp(), value(s.getRsrq()), value(sinr));
                log(slot, op, "4G LTE", id.getTac(), id.getCi(), id.getPci(), id.getEarfcn(), s.getRsrp(), s.getRsrq(), sinr);
            } else if (cell instanceof CellInfoGsm && !gsmShown) {
                CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
                String op = operator(id.getMcc(), id.getMnc());
                int dbm = ((CellInfoGsm) cell).getCellSignalStrength().getDbm();
                gsmShown = true;
                fill(GSM_VIEWS, name(op), id.getLac(), id.getCid(), id.getBsic(), id.getArfcn(), dbm);
                log(slotOf(slotOperators, op, new boolean[2]), op, "2G GSM", id.getLac(), id.getCid(), id.getBsic(), id.getArfcn(), dbm,
                        Integer.MAX_VALUE, Integer.MAX_VALUE);
            } else if (cell instanceof CellInfoWcdma && !wcdmaShown) {
                CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
                String op = operator(id.getMcc(), id.getMnc());
                int dbm = ((CellInfoWcdma) cell).getCellSignalStrength().getDbm();
                wcdmaShown = true;
                fill(WCDMA_VIEWS, name(op), id.getLac(), id.getCid(), id.getCid() >> 16, id.getPsc(), id.getUarfcn(), dbm);
                log(slotOf(slotOperators, op, new boolean[2]), op, "3G WCDMA", id.getLac(), id.getCid(), id.getPsc(), id.getUarfcn(), dbm,
                        Integer.MAX_VALUE, Integer.MAX_VALUE);
            } else if (cell instanceof CellInfoCdma && !cdmaShown) {
                CellIdentityCdma id = ((CellInfoCdma) cell).getCellIdentity();
                int dbm = ((CellInfoCdma) cell).getCellSignalStrength().getDbm();
                cdmaShown = true;
                // Base station position in units of 0.25 arc second; MAX_VALUE when not broadcast.
                fill(CDMA_VIEWS, name("46003"), id.getSystemId(), id.getNetworkId(), id.getBasestationId(),
                        id.getLatitude() == Integer.MAX_VALUE ? "—" : String.format(Locale.US, "%.6f", id.getLatitude() / 14400d),
                        id.getLongitude() == Integer.MAX_VALUE ? "—" : String.format(Locale.US, "%.6f", id.getLongitude() / 14400d), dbm);
                log(slotOf(slotOperators, "46003", new boolean[2]), "46003", "CDMA", id.getNetworkId(), id.getBasestationId(),
                        id.getSystemId(), -1, dbm, Integer.MAX_VALUE, Integer.MAX_VALUE);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            showNr(cells, slotOperators, lteShown);
        }
        clearUnless(lteShown[0], LTE_VIEWS[0]);
        clearUnless(lteShown[1], LTE_VIEWS[1]);
        clearUnless(gsmShown, GSM_VIEWS);
        clearUnless(wcdmaShown, WCDMA_VIEWS);
        clearUnless(cdmaShown, CDMA_VIEWS);
        lastUpdate.setText("更新 " + new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()));
    }

    /**
     * Registered NR cells go to the slot NrSlotResolver names, the other NR cells of that operator
     * into the slot's neighbour table.
     */
    private void showNr(List<CellInfo> cells, String[] slotOperators, boolean[] lteShown) {
        boolean[] nrShown = new boolean[2];
        List<String[]>[] neighbors = new List[]{new ArrayList<String[]>(), new ArrayList<String[]>()};
        String[] nrOperators = {null, null};
        for (CellInfo cell : cells) {
            if (!(cell instanceof CellInfoNr) || !cell.isRegistered()) {
                continue;
            }
            CellIdentityNr id = (CellIdentityNr) cell.getCellIdentity();
            String op = NrSlotResolver.normalizeOperator(id.getMccString() + id.getMncString());
            int slot = NrSlotResolver.resolveSlot(slotOperators[0], slotOperators[1], op, lteShown[0], lteShown[1]);
            if (slot == 0) {
                slot = nrShown[0] ? 2 : 1;
            }
            if (nrShown[slot - 1] || !NrSlotResolver.isUsableServingCell(true, id.getTac(), id.getNci())) {
                continue;
            }
            nrShown[slot - 1] = true;
            nrOperators[slot - 1] = op;
            long modemTime = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? cell.getTimestampMillis() : 0L;
            if (!nrPolicy.tryAccept(slot, generation, modemTime)) {
                continue;
            }
            CellSignalStrengthNr s = (CellSignalStrengthNr) cell.getCellSignalStrength();
            NrSnapshotPolicy.SignalValues v = NrSnapshotPolicy.resolveSignalValues(s.getSsRsrp(), s.getSsRsrq(), s.getSsSinr(),
                    s.getCsiRsrp(), s.getCsiRsrq(), s.getCsiSinr());
            fill(NR_VIEWS[slot - 1], name(op), id.getTac(), id.getNci(), (id.getNci() >> 12) + "-" + (id.getNci() & 0xFFF),
                    id.getPci(), id.getNrarfcn(), value(v.rsrp), value(v.rsrq), value(v.sinr));
            log(slot, op, "5G NR", id.getTac(), id.getNci(), id.getPci(), id.getNrarfcn(), v.rsrp, v.rsrq, v.sinr);
        }
        for (CellInfo cell : cells) {
            if (!(cell instanceof CellInfoNr) || cell.isRegistered()) {
                continue;
            }
            CellIdentityNr id = (CellIdentityNr) cell.getCellIdentity();
            String op = id.getMccString() + id.getMncString();
            for (int i = 0; i < 2; i++) {
                if (nrOperators[i] != null && NrSlotResolver.operatorsMatch(nrOperators[i], op)) {
                    neighbors[i].add(new String[]{String.valueOf(id.getTac()), String.valueOf(id.getNci()), String.valueOf(id.getPci()),
                            String.valueOf(id.getNrarfcn()), value(((CellSignalStrengthNr) cell.getCellSignalStrength()).getSsRsrp())});
                    break;
                }
            }
        }
        for (int i = 0; i < 2; i++) {
            clearUnless(nrShown[i], NR_VIEWS[i]);
            ((CompactTableView) root.findViewById(NR_TABLES[i])).setTable(NR_HEADERS, NR_WEIGHTS, neighbors[i]);
        }
    }

    /** The slot whose SIM has this operator, else the first slot not yet shown; 0 when both are taken. */
    private static int slotOf(String[] slotOperators, String op, boolean[] taken) {
        for (int i = 0; i < 2; i++) {
            if (!taken[i] && !op.isEmpty() && op.equals(slotOperators[i])) {
                return i + 1;
            }
        }
        return !taken[0] ? 1 : !taken[1] ? 2 : 0;
    }

    /** Logs a serving cell's reading and hands the cell to the alarm. */
    private void log(int slot, String op, String type, long area, long cell, int pci, int arfcn, int rsrp, int rsrq, int sinr) {
        alarm.onServingCell(root.getContext(), slot, type, (int) area, cell);
        logStore.appendIfNeeded(new SimSignalLogStore.Sample("GONGMO", System.currentTimeMillis(), slot, op, type, area, cell,
                pci, arfcn, rsrp, rsrq, sinr));
    }

    private static String operator(int mcc, int mnc) {
        return mcc > 0 && mcc != Integer.MAX_VALUE && mnc >= 0 && mnc != Integer.MAX_VALUE
                ? String.format(Locale.US, "%d%02d", mcc, mnc) : "";
    }

    private static String name(String op) {
        switch (NrSlotResolver.carrierFamily(op)) {
            case "CN_MOBILE": return "中国移动 " + op;
            case "CN_UNICOM": return "中国联通 " + op;
            case "CN_TELECOM": return "中国电信 " + op;
            default: return "46015".equals(op) ? "中国广电 " + op : op.isEmpty() ? "未知运营商" : op;
        }
    }

    private static String value(int v) {
        return v == Integer.MAX_VALUE ? "—" : String.valueOf(v);
    }

    private void fill(int[] ids, Object... values) {
        for (int i = 0; i < ids.length; i++) {
            ((TextView) root.findViewById(ids[i])).setText(String.valueOf(values[i]));
        }
    }

    private void clearUnless(boolean shown, int[] ids) {
        if (!shown) {
            for (int id : ids) {
                ((TextView) root.findViewById(id)).setText("—");
            }
        }
    }
}
