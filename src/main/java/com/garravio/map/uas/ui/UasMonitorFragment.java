/*
 * Hosts UasMonitorActivity inside this fragment. A LocalActivityManager created with the view
 * forwards the fragment's resume, pause, stop and destroy events to that activity. The activity's
 * decor view is moved into a FrameLayout from the fragment's layout. A start is tried from
 * onCreateView, from onResume and when the user-visible hint turns true, but embeddedStarted lets
 * it happen only once per view. onDestroyView destroys the manager and clears this state, so a
 * recreated view starts the activity again.
 */
package com.garravio.map.uas.ui;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.garravio.map.R;

public class UasMonitorFragment extends Fragment {

    /**
     * Key under which the LocalActivityManager registers the embedded activity.
     */
    private static final String ACTIVITY_ID = "embedded_uas_monitor_activity";

    private FrameLayout activityContainer;
    private LocalActivityManager localActivityManager;
    /**
     * Set only after the decor view has been added to activityContainer, and cleared again in
     * onDestroyView.
     */
    private boolean embeddedStarted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_uas_monitor_embed, container, false);
        activityContainer = view.findViewById(R.id.uas_monitor_activity_container);

        // The true argument selects single mode, in which the manager keeps only one embedded
        // activity resumed at a time.
        localActivityManager = new LocalActivityManager(requireActivity(), true);
        localActivityManager.dispatchCreate(savedInstanceState);
        maybeStartEmbeddedActivity();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (localActivityManager != null) {
            localActivityManager.dispatchResume();
        }
        maybeStartEmbeddedActivity();
    }

    @Override
    public void onPause() {
        if (localActivityManager != null) {
            localActivityManager.dispatchPause(false);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (localActivityManager != null) {
            localActivityManager.dispatchStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (localActivityManager != null) {
            // Destruction is told whether the host activity is finishing, so the embedded
            // activity's teardown matches the host's.
            localActivityManager.dispatchDestroy(requireActivity().isFinishing());
        }
        embeddedStarted = false;
        // With the manager and container set to null, the lifecycle dispatches and
        // maybeStartEmbeddedActivity do nothing until onCreateView runs again.
        localActivityManager = null;
        activityContainer = null;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            maybeStartEmbeddedActivity();
        }
    }

    private void maybeStartEmbeddedActivity() {
        // Returns early if the activity is already embedded or there is no view or manager yet.
        if (embeddedStarted || activityContainer == null || localActivityManager == null) {
            return;
        }
        // A fragment that is not user-visible defers the start until a later onResume or
        // setUserVisibleHint(true).
        if (!getUserVisibleHint()) {
            return;
        }

        Intent intent = new Intent(requireActivity(), UasMonitorActivity.class);
        Window window = localActivityManager.startActivity(ACTIVITY_ID, intent);
        // If there is no window or decor view, nothing is attached and embeddedStarted stays
        // false, so a later call tries again.
        if (window == null) {
            return;
        }

        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }

        decorView.setVisibility(View.VISIBLE);
        decorView.setFocusableInTouchMode(true);
        // A view can have only one parent, and addView throws if the decor view is still attached
        // elsewhere.
        if (decorView.getParent() instanceof ViewGroup) {
            ((ViewGroup) decorView.getParent()).removeView(decorView);
        }
        activityContainer.removeAllViews();
        activityContainer.addView(decorView);
        embeddedStarted = true;
    }
}
