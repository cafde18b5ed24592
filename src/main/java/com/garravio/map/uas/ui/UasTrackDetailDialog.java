/*
 * Shows a read-only detail popup for a UAS track. The static show method builds multi-line text
 * from the track's latest frame, leaving out any field that is null. It stores that text in the
 * fragment arguments. onCreateDialog reads the text back into an AlertDialog with a single OK
 * button. Because the text lives in the arguments, a recreated dialog shows the same content.
 */
package com.garravio.map.uas.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.garravio.map.uas.domain.UasOperationModels;

public class UasTrackDetailDialog extends DialogFragment {
    private static final String ARG_TEXT = "text";

    public static void show(FragmentManager manager, UasOperationModels.UasTrack track) {
        UasOperationModels.OperationIdFrame frame = track.getLatestFrame();
        // A track with no latest frame shows no dialog at all.
        if (frame == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("UAS ID: ").append(frame.uasId).append("\n");
        sb.append("状态: ").append(frame.flightStatus).append("\n");
        // The position line appears only when both latitude and longitude are present.
        if (frame.latitude != null && frame.longitude != null) {
            sb.append("位置: ").append(frame.latitude).append(", ").append(frame.longitude).append("\n");
        }
        if (frame.altitudeGps != null) {
            sb.append("高度(GNSS): ").append(frame.altitudeGps).append(" m").append("\n");
        }
        if (frame.groundSpeed != null) {
            sb.append("地速: ").append(frame.groundSpeed).append(" m/s").append("\n");
        }
        if (track.getDistanceToObserverMeters() != null) {
            // The distance is formatted to one decimal, so 123.456 becomes "123.5 m".
            // String.format uses the default locale, so the decimal separator can be a comma.
            sb.append("与观察者距离: ").append(String.format("%.1f m", track.getDistanceToObserverMeters())).append("\n");
        }

        UasTrackDetailDialog dialog = new UasTrackDetailDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, sb.toString());
        dialog.setArguments(args);
        dialog.show(manager, "uas_track_detail");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If the arguments are missing, the dialog shows an empty message.
        String text = getArguments() != null ? getArguments().getString(ARG_TEXT, "") : "";
        return new AlertDialog.Builder(requireContext())
            .setTitle("无人机详情")
            .setMessage(text)
            .setPositiveButton(android.R.string.ok, null)
            .create();
    }
}
