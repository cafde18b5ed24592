package com.garravio.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts a ClassFragmentDianXinNoGPS inside R.id.fragment_container, and start() launches it from
 * any Context.
 */
public class CDMAActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, CDMAActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdma);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing again would discard its saved state.
        if (savedInstanceState == null) {
            ClassFragmentDianXinNoGPS fragment = new ClassFragmentDianXinNoGPS();
            Bundle args = new Bundle();
            args.putBoolean("show_back_icon", true);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
