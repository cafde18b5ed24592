package com.garravio.map;

import static com.garravio.map.CellularTests.lte;
import static com.garravio.map.CellularTests.nr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ClassFragmentGongMoTest {
    private Application app;

    @Before
    public void setUp() {
        app = CellularTests.app();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheServingCellsOfBothSlotsAndLogsThem() {
        // SIM 2's NR cell is reported first; NrSlotResolver still puts it in slot 2 by its operator.
        CellularTests.sims(app, Collections.singletonList(lte("00", true, 6154, 123456789, -95)),
                Arrays.asList(nr("11", true, 1234, 4294967297L, -88), nr("11", false, 1234, 4294967298L, -101),
                        lte("11", true, 22001, 7654321, -80)));
        ClassFragmentGongMo tab = new ClassFragmentGongMo();
        CellularTests.host(tab);
        View root = tab.getView();

        assertEquals("中国移动 46000", text(root, R.id.tv_gongmo_lte_network_name));
        assertEquals("123456789", text(root, R.id.tv_gongmo_lte_ci_value));
        assertEquals("482253-21", text(root, R.id.tv_gongmo_lte_enodebid));
        assertEquals("13", text(root, R.id.tv_gongmo_lte_sinr));
        assertEquals("7654321", text(root, R.id.tv_gongmo_lte2_ci_value));
        assertEquals("中国电信 46011", text(root, R.id.tv_gongmo_5G2_network_name));
        assertEquals("4294967297", text(root, R.id.tv_gongmo_5G2_ci_value));
        assertEquals("1048576-1", text(root, R.id.tv_gongmo_5G2_gNB));
        assertEquals("-88", text(root, R.id.tv_gongmo_5G2_rssp_dbm));
        assertEquals("—", text(root, R.id.tv_gongmo_5G_ci_value));
        // header + one neighbour row
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.table_gongmo_5G2_neighbors)).getChildCount());

        SimSignalLogStore.QueryResult log = SimSignalLogStore.getInstance(app)
                .query(new SimSignalLogStore.Filter("GONGMO", 2, null, 0, 0, ""), 10);
        assertEquals(2, log.totalCount);
        assertEquals(Long.valueOf(4294967297L), log.records.get(0).cellId);
    }

    @Test
    public void opensTheStatusLogEngineeringAndAlarmScreens() {
        ClassFragmentGongMo tab = new ClassFragmentGongMo();
        FragmentActivity activity = CellularTests.host(tab);
        View root = tab.getView();

        ((ViewGroup) ((ViewGroup) root.findViewById(R.id.titilebar_GongMoLTE)).getChildAt(2)).getChildAt(0).performClick();
        assertEquals(CellularStatusActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        root.findViewById(R.id.btnShowRecord).performClick();
        Intent log = shadowOf(activity).getNextStartedActivity();
        assertEquals("GONGMO", log.getStringExtra(SimSignalLogActivity.EXTRA_INITIAL_SOURCE));
        SimSignalLogActivity logScreen = Robolectric.buildActivity(SimSignalLogActivity.class, log).setup().get();
        assertEquals("工模信号日志", ((TextView) ((ViewGroup) logScreen.findViewById(R.id.titlebar_sim_signal_log)).getChildAt(1)).getText());

        root.findViewById(R.id.btnChange432G).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已打开"));

        root.findViewById(R.id.btnAlarmConfig).performClick();
        Intent alarm = shadowOf(activity).getNextStartedActivity();
        ClassCellAlarmConfig config = Robolectric.buildActivity(ClassCellAlarmConfig.class, alarm).setup().get();
        ((CheckBox) config.findViewById(R.id.chkAlarmSwitch)).setChecked(true);
        ((TextView) config.findViewById(R.id.txtAlarmCid)).setText("4001");
        config.findViewById(R.id.btnAlarmSaveConfig).performClick();
        assertEquals("保存报警设置成功，需重启软件生效", ShadowToast.getTextOfLatestToast());
        ClassCellAlarmConfig reopened = Robolectric.buildActivity(ClassCellAlarmConfig.class).setup().get();
        assertTrue(((CheckBox) reopened.findViewById(R.id.chkAlarmSwitch)).isChecked());
        assertEquals("4001", ((TextView) reopened.findViewById(R.id.txtAlarmCid)).getText().toString());
    }

    /** Saves the settings on the screen the tab's 报警设置 button opens, with "target CID" on. */
    private static void saveAlarm(boolean on, boolean changeLac, String targetCids) {
        ClassCellAlarmConfig config = Robolectric.buildActivity(ClassCellAlarmConfig.class).setup().get();
        ((CheckBox) config.findViewById(R.id.chkAlarmSwitch)).setChecked(on);
        ((CheckBox) config.findViewById(R.id.chkAlarmChangeLac)).setChecked(changeLac);
        ((CheckBox) config.findViewById(R.id.chkAlarmTargetCid)).setChecked(true);
        ((TextView) config.findViewById(R.id.txtAlarmCid)).setText(targetCids);
        config.findViewById(R.id.btnAlarmSaveConfig).performClick();
    }

    @Test
    public void savedAlarmIsRaisedForATargetServingCellOnlyWhenSwitchedOn() {
        CellularTests.sims(app, Collections.singletonList(lte("00", true, 6154, 123456789, -95)), Collections.emptyList());
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        saveAlarm(true, false, "4001，123456789");
        CellularTests.host(new ClassFragmentGongMo());
        assertTrue(shadowOf(vibrator).isVibrating());

        vibrator.cancel();
        saveAlarm(true, false, "4001");
        CellularTests.host(new ClassFragmentGongMo());
        saveAlarm(false, false, "123456789");
        CellularTests.host(new ClassFragmentGongMo());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void areaChangeAlarmsOnlyWhenThatOptionIsOn() {
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        for (boolean changeLac : new boolean[]{false, true}) {
            CellularTests.sims(app, Collections.singletonList(lte("00", true, 6154, 123456789, -95)), Collections.emptyList());
            saveAlarm(true, changeLac, "");
            CellularTests.host(new ClassFragmentGongMo());
            CellularTests.sims(app, Collections.singletonList(lte("00", true, 6155, 123456789, -95)), Collections.emptyList());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(changeLac, shadowOf(vibrator).isVibrating());
        }
    }
}
