package com.garravio.map.uas.radio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.garravio.map.uas.domain.UasOperationModels.OperationIdFrame;
import com.garravio.map.uas.parser.SimpleGb46750Parser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DemoRadioProviderTest {

    @Test
    public void droneMovesAsFastAsItReportsAndSendsItsSignalInDbm() throws Exception {
        List<OperationIdFrame> frames = new ArrayList<>();
        SimpleGb46750Parser parser = new SimpleGb46750Parser();
        DemoRadioProvider demo = new DemoRadioProvider(RuntimeEnvironment.getApplication());
        demo.startScan(ScanConfig.patrolDefault(), new RadioProvider.Listener() {
            @Override
            public void onFrameReceived(RawFrame frame) {
                try {
                    frames.add(parser.parse(frame));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000); // the demo's orbit runs on the wall clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        demo.stopScan();

        // Drone 0 cruises from the start; frames 0 and 3 are its first two ticks.
        OperationIdFrame a = frames.get(0), b = frames.get(3);
        float[] moved = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, moved);
        double seconds = (b.timestampMillis - a.timestampMillis) / 1000.0;
        assertTrue(moved[0] + " m in " + seconds + " s at " + a.groundSpeed + " m/s",
                moved[0] < 2 * a.groundSpeed * seconds + 10);
        assertTrue(String.valueOf(a.linkQuality), a.linkQuality <= -28 && a.linkQuality >= -90);
    }
}
