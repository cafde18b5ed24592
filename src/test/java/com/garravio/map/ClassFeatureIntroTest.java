package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClassFeatureIntroTest {

    /** Lets the pager's page scroll run out, as drawing frames would on a device. */
    private static void settle(ClassFeatureIntro a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View pager = a.findViewById(R.id.pager_feature_intro);
        pager.computeScroll(); // the last step of the scroll
        pager.computeScroll(); // the scroll ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void click(ClassFeatureIntro a, int id) {
        a.findViewById(id).performClick();
        settle(a);
    }

    @Test
    public void continueWalksThePagesThenReportsDone() {
        ClassFeatureIntro a = Robolectric.setupActivity(ClassFeatureIntro.class);
        TextView counter = a.findViewById(R.id.txt_feature_intro_page_counter);
        Button next = a.findViewById(R.id.btn_feature_intro_continue);
        assertEquals("1/3", counter.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btn_feature_intro_previous).getVisibility());

        click(a, R.id.btn_feature_intro_continue);
        assertEquals("2/3", counter.getText().toString());
        assertTrue(a.findViewById(R.id.dot_feature_intro_second).isSelected());
        click(a, R.id.btn_feature_intro_continue);
        assertEquals(a.getString(R.string.feature_intro_continue), next.getText().toString());
        click(a, R.id.btn_feature_intro_continue);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void backStepsBackThenCancels() {
        ClassFeatureIntro a = Robolectric.setupActivity(ClassFeatureIntro.class);
        TextView counter = a.findViewById(R.id.txt_feature_intro_page_counter);
        click(a, R.id.btn_feature_intro_continue);
        a.onBackPressed();
        settle(a);
        assertEquals("1/3", counter.getText().toString());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
