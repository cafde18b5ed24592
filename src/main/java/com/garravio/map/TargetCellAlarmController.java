package com.garravio.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Reads the target-cell alarm settings that gongmo_alarm_config saves in "cuckooconfig" (or takes
 * those of ClassCellAlarmConfig, which the 工模路测 tab reads) and raises the sound and/or vibration
 * alarm when a serving or neighbour cell hits a target TAC/LAC or CI, or when a slot's serving area
 * code changes.
 */
final class TargetCellAlarmController {

    static final class CellObservation {
        final long tac;
        final long nci;

        CellObservation(long tac, long nci) {
            this.tac = tac;
            this.nci = nci;
        }
    }

    private boolean mainSwitch;
    private boolean targetLac;
    private boolean targetCi;
    private boolean changeLac;
    /** On unless reload reads them off: the alarm table of ClassCellAlarmConfig has no such choice. */
    private boolean beep = true;
    private boolean vibrate = true;
    private final Set<Long> targetLacs = new HashSet<>();
    private final Set<Long> targetCis = new HashSet<>();
    /** Last serving area code per slot, for the area-change alarm. */
    private final Map<Integer, Integer> lastAreaBySlot = new HashMap<>();
    private MediaPlayer player;
    private String lastAlarm = "";

    void reload(Context context) {
        SharedPreferences spf = context.getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE);
        load(spf.getBoolean("b_chk_gongmo_config_alarm_main_switch", false),
                spf.getBoolean("b_chk_gongmo_config_alarm_change_lac", false),
                spf.getBoolean("b_chk_gongmo_config_alarm_target_lac", false),
                spf.getBoolean("b_chk_gongmo_config_alarm_target_ci", false),
                spf.getString("gongmo_target_lac", ""), spf.getString("gongmo_target_ci", ""));
        beep = spf.getBoolean("b_chk_gongmo_config_alarm_beep", true);
        vibrate = spf.getBoolean("b_chk_gongmo_config_alarm_zhendong", true);
    }

    /** Takes the settings as given; lacs and cis are comma-separated lists. */
    void load(boolean mainSwitch, boolean changeLac, boolean targetLac, boolean targetCi, String lacs, String cis) {
        this.mainSwitch = mainSwitch;
        this.changeLac = changeLac;
        this.targetLac = targetLac;
        this.targetCi = targetCi;
        parseList(lacs, targetLacs);
        parseList(cis, targetCis);
        lastAreaBySlot.clear();
    }

    private static void parseList(String csv, Set<Long> out) {
        out.clear();
        for (String part : csv.split(",")) {
            try {
                out.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException ignore) {
            }
        }
    }

    boolean isEnabled() {
        return mainSwitch && (targetLac || targetCi || changeLac);
    }

    String getStatusText() {
        if (!isEnabled()) {
            return "目标预警未开启";
        }
        String watch = (targetLac ? " LAC" + targetLacs : "") + (targetCi ? " CI" + targetCis : "")
                + (changeLac ? " 位置区变化" : "");
        return "目标预警监控中:" + watch + (lastAlarm.isEmpty() ? "" : "\n" + lastAlarm);
    }

    boolean isTargetMatch(long tac, long nci) {
        return isEnabled() && (targetLac && targetLacs.contains(tac) || targetCi && targetCis.contains(nci));
    }

    void onServingCell(Context context, int slotId, String rat, int areaCode, long cellId) {
        if (isTargetMatch(areaCode, cellId)) {
            alarm(context, "卡槽" + slotId + "当前" + rat + "小区命中目标 " + areaCode + "/" + cellId);
        }
        Integer lastArea = lastAreaBySlot.put(slotId, areaCode);
        if (isEnabled() && changeLac && lastArea != null && lastArea != areaCode) {
            alarm(context, "卡槽" + slotId + "位置区变化 " + lastArea + "→" + areaCode);
        }
    }

    void onNeighborCells(Context context, int slotId, List<CellObservation> cells) {
        for (CellObservation cell : cells) {
            if (isTargetMatch(cell.tac, cell.nci)) {
                alarm(context, "卡槽" + slotId + "邻区命中目标 " + cell.tac + "/" + cell.nci);
                return;
            }
        }
    }

    private void alarm(Context context, String text) {
        lastAlarm = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()) + " " + text;
        if (beep && (player == null || !player.isPlaying())) {
            if (player == null) {
                player = MediaPlayer.create(context.getApplicationContext(), R.raw.qq);
            }
            if (player != null) {
                player.start();
            }
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(800);
            }
        }
    }

    void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
