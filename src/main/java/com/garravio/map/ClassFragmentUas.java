/*
 * Entry fragment with a button that opens the UAS monitor screen through UasMonitorActivity.start.
 * The title bar's left button is given a listener that does nothing. Both views are looked up in
 * the inflated layout and wired only if they are found.
 */
package com.garravio.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.garravio.map.uas.ui.UasMonitorActivity;
import com.xuexiang.xui.widget.actionbar.TitleBar;

/**
 * 无人机入口Fragment
 * 提供入口按钮跳转到UAS监控界面
 */
public class ClassFragmentUas extends Fragment {

    private TitleBar titleBar;
    private Button btnOpenUas;
    private View root;

    public ClassFragmentUas() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load layout
        root = inflater.inflate(R.layout.fragment_uas_entry, container, false);
        titleBar = root.findViewById(R.id.titlebar_uas_entry);
        btnOpenUas = root.findViewById(R.id.btn_open_uas_monitor);

        // Title left button does nothing
        if (titleBar != null) {
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        if (btnOpenUas != null) {
            btnOpenUas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start UAS Monitor activity
                    if (getActivity() != null) {
                        UasMonitorActivity.start(getActivity());
                    }
                }
            });
        }

        return root;
    }
}
