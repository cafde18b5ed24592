package com.garravio.map;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassTimestampConvertTest {

    @Test
    public void convertsUtcDateTimeToTimestampAndBack() {
        ClassTimestampConvert activity = Robolectric.setupActivity(ClassTimestampConvert.class);
        activity.findViewById(R.id.optionDateUtc).performClick();
        ((EditText) activity.findViewById(R.id.etDateTimeInput)).setText("2024-01-02 03:04:05");
        activity.findViewById(R.id.btnConvertDateTime).performClick();
        assertEquals("1704164645", ((TextView) activity.findViewById(R.id.tvOutputSeconds)).getText().toString());
        assertEquals("1704164645000", ((TextView) activity.findViewById(R.id.tvOutputMillis)).getText().toString());

        activity.findViewById(R.id.tabTimestampToDate).performClick();
        ((EditText) activity.findViewById(R.id.etTimestampInput)).setText("86400");
        activity.findViewById(R.id.btnConvertTimestamp).performClick();
        assertEquals("1970-01-02 00:00:00", ((TextView) activity.findViewById(R.id.tvOutputUtc)).getText().toString());

        ((EditText) activity.findViewById(R.id.etTimestampInput)).setText("abc");
        activity.findViewById(R.id.btnConvertTimestamp).performClick();
        assertEquals("格式不正确", ((TextView) activity.findViewById(R.id.tvOutputUtc)).getText().toString());
    }

    @Test
    public void readsATrailingZAsUtcWhateverTheLocalZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            ClassTimestampConvert activity = Robolectric.setupActivity(ClassTimestampConvert.class);
            activity.findViewById(R.id.optionDateLocal).performClick();
            ((EditText) activity.findViewById(R.id.etDateTimeInput)).setText("2024-01-02T03:04:05Z");
            activity.findViewById(R.id.btnConvertDateTime).performClick();
            assertEquals("1704164645", ((TextView) activity.findViewById(R.id.tvOutputSeconds)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
