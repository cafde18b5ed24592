package com.garravio.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * First step of binding (started by the splash screen for an unbound device): shows this device's
 * IMEI/UDID, editable because newer Android gives apps no IMEI, then hands it to phone_imei_bind,
 * which binds it to a phone number through the server.
 */
public class ImeiBind extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imei_bind);
        final EditText input = (EditText) findViewById(R.id.txt_Imei_Bind_input);
        input.setText(new ClassPublicFunction().getImeiOrUdid(this));
        findViewById(R.id.imei_bind_root).requestFocus();
        input.setOnEditorActionListener((v, actionId, event) ->
                actionId == EditorInfo.IME_ACTION_DONE && findViewById(R.id.btnImeiBind).performClick());
        findViewById(R.id.btnImeiBind).setOnClickListener(v -> {
            String imei = input.getText().toString().trim();
            if (imei.isEmpty()) {
                ModernBindingDialogs.showMessage(this, getString(R.string.binding_dialog_device_title),
                        "请输入设备IMEI", true, null);
                return;
            }
            startActivity(new Intent(this, phone_imei_bind.class).putExtra("imei", imei));
            finish();
        });
    }
}
