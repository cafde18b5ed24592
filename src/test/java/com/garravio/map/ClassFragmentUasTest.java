package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentActivity;

import com.garravio.map.uas.ui.UasMonitorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassFragmentUasTest {

    @Test
    public void buttonOpensTheMonitor() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ClassFragmentUas()).commitNow();

        host.findViewById(R.id.btn_open_uas_monitor).performClick();
        assertEquals(UasMonitorActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
