package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CellularRulesTest {

    @Test
    public void nrCellGoesToTheSlotWhoseOperatorItHas() {
        // SIM1 Unicom, SIM2 Telecom, NR cell Unicom: slot 1 (not 2).
        assertEquals(1, NrSlotResolver.resolveSlot("46001", "46011", "46001", false, false));
        // Both SIMs China Mobile: the exact operator still decides before the family does.
        assertEquals(2, NrSlotResolver.resolveSlot("46000", "46002", "46002", false, false));
    }

    @Test
    public void areaChangeAlarmsOnlyWhenTheMainSwitchIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        app.getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE).edit()
                .putBoolean("b_chk_gongmo_config_alarm_change_lac", true).putBoolean("b_chk_gongmo_config_alarm_beep", false).commit();
        TargetCellAlarmController alarm = new TargetCellAlarmController();
        alarm.reload(app);
        alarm.onServingCell(app, 1, "4G", 6154, 1L);
        alarm.onServingCell(app, 1, "4G", 6155, 2L);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        app.getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE).edit()
                .putBoolean("b_chk_gongmo_config_alarm_main_switch", true).commit();
        alarm.reload(app);
        alarm.onServingCell(app, 1, "4G", 6154, 1L);
        alarm.onServingCell(app, 2, "5G", 1234, 3L);
        alarm.onServingCell(app, 1, "4G", 6154, 1L);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        alarm.onServingCell(app, 1, "4G", 6155, 2L);
        assertEquals(800, shadowOf(vibrator).getMilliseconds());
        assertTrue(alarm.getStatusText(), alarm.getStatusText().endsWith(" 卡槽1位置区变化 6154→6155"));
    }
}
