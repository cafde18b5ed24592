package com.garravio.map;

import static com.garravio.map.CellularTests.lte;
import static com.garravio.map.CellularTests.nr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SimSignalLogActivityTest {

    @Test
    public void slotLogIsQueriedExportedAndShared() throws Exception {
        Application app = CellularTests.app();
        CellularTests.sims(app, Collections.singletonList(lte("00", true, 6154, 123456789, -95)),
                Collections.singletonList(nr("11", true, 1234, 4294967297L, -88)));
        SimSlotFragment slot1 = SimSlotFragment.newInstance(1);
        SimSlotFragment slot2 = SimSlotFragment.newInstance(2);
        CellularTests.host(slot1);
        // The LTE cell's RSSNR of 13 dB is shown and logged as it is.
        assertEquals("RSRP -95 dBm\nRSRQ -11 · SINR 13", ((TextView) slot1.getView().findViewById(R.id.tv_sim_signal)).getText().toString());
        Activity host = CellularTests.host(slot2);
        slot2.getView().findViewById(R.id.tv_sim_log_menu).performClick();
        SimSignalLogActivity log = Robolectric.buildActivity(SimSignalLogActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView count = log.findViewById(R.id.tv_log_count);
        ToolsTest.await(() -> count.getText().toString().equals("共 1 条记录"));

        ((Spinner) log.findViewById(R.id.spinner_log_slot)).setSelection(0);
        log.findViewById(R.id.tv_log_query).performClick();
        ToolsTest.await(() -> count.getText().toString().equals("共 2 条记录"));
        ((TextView) log.findViewById(R.id.et_log_keyword)).setText("123456789");
        log.findViewById(R.id.tv_log_query).performClick();
        ToolsTest.await(() -> count.getText().toString().equals("共 1 条记录"));

        log.findViewById(R.id.tv_log_export).performClick();
        Intent pick = shadowOf(log).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        Uri picked = Uri.parse("content://documents/log.csv");
        ByteArrayOutputStream csv = new ByteArrayOutputStream();
        shadowOf(log.getContentResolver()).registerOutputStream(picked, csv);
        shadowOf(log).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        ToolsTest.await(() -> "已导出 1 条日志".equals(ShadowToast.getTextOfLatestToast()));
        String[] rows = csv.toString("UTF-8").split("\n");
        assertEquals(2, rows.length);
        assertTrue(rows[1], rows[1].endsWith(",SIM,1,4G LTE,46000,6154,123456789,101,1850,-95,-11,13"));

        shadowOf(log).clearNextStartedActivities();
        // FileProvider keeps the roots of the first app data folder it saw; this test's folder is another.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        log.findViewById(R.id.tv_log_share).performClick();
        ToolsTest.await(() -> shadowOf(log).peekNextStartedActivity() != null);
        Intent share = shadowOf(log).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.garravio.map.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertEquals("SIM 信号日志（结构化 CSV），共 1 条。", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
