/*
 * Converts whole numbers between decimal and hexadecimal as the user types, with two tabs that
 * each show one input panel and its result. A text watcher on each input passes the text to a
 * converter that parses it with BigInteger, so length is unlimited, stores the converted text in
 * hexResult or decimalResult, and paints the result view as empty, valid or invalid. The copy
 * buttons read those stored strings rather than the displayed text, so hint or error messages are
 * never copied. activeTab is saved across recreation and decides which input the clear button
 * empties.
 */
package com.garravio.map;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.toast.XToast;

import java.math.BigInteger;
import java.util.Locale;

public class ClassCalcConvert extends Activity {

    /**
     * Tab ids, also written to the saved-state bundle under "active_tab".
     */
    private static final int TAB_DECIMAL_TO_HEX = 0;
    private static final int TAB_HEX_TO_DECIMAL = 1;

    private TextView tabDecimalToHex;
    private TextView tabHexToDecimal;
    private View panelDecimalToHex;
    private View panelHexToDecimal;
    private EditText etDecimal;
    private EditText etHex;
    private TextView tvHexResult;
    private TextView tvDecimalResult;

    private int activeTab = TAB_DECIMAL_TO_HEX;
    /**
     * Last successful conversion, or empty when the input is blank or unparsable; empty means
     * there is nothing to copy.
     */
    private String hexResult = "";
    private String decimalResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc_convert);
        initViews();
        setupListeners();
        // On first launch the bundle is null and the decimal-to-hex tab opens; after recreation
        // the saved tab is restored, defaulting to decimal if the key is absent.
        selectTab(savedInstanceState != null ? savedInstanceState.getInt("active_tab", TAB_DECIMAL_TO_HEX) : TAB_DECIMAL_TO_HEX);
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabDecimalToHex = findViewById(R.id.tabDecimalToHex);
        tabHexToDecimal = findViewById(R.id.tabHexToDecimal);
        panelDecimalToHex = findViewById(R.id.panelDecimalToHex);
        panelHexToDecimal = findViewById(R.id.panelHexToDecimal);

        etDecimal = findViewById(R.id.etDecimal);
        etHex = findViewById(R.id.etHex);
        tvHexResult = findViewById(R.id.tvHexResult);
        tvDecimalResult = findViewById(R.id.tvDecimalResult);
        ImageView ivCopyHex = findViewById(R.id.btnCopyHex);
        ImageView ivCopyDec = findViewById(R.id.btnCopyDec);
        // btnClear must be assigned here, before setupListeners and selectTab use it.
        btnClear = findViewById(R.id.btnClear);

        tabDecimalToHex.setOnClickListener(v -> selectTab(TAB_DECIMAL_TO_HEX));
        tabHexToDecimal.setOnClickListener(v -> selectTab(TAB_HEX_TO_DECIMAL));
        // The lambdas read the result fields at click time, so they always copy the latest
        // conversion.
        ivCopyHex.setOnClickListener(v -> copyToClipboard("十六进制数据", hexResult));
        ivCopyDec.setOnClickListener(v -> copyToClipboard("十进制数据", decimalResult));
    }

    private void setupListeners() {
        etDecimal.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged also fires for setText("") from the clear button, so clearing
                // resets the result to its hint state.
                convertDecimalToHex(s.toString());
            }
        });

        etHex.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                convertHexToDecimal(s.toString());
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeTab == TAB_DECIMAL_TO_HEX) {
                    etDecimal.setText("");
                    etDecimal.requestFocus();
                } else {
                    etHex.setText("");
                    etHex.requestFocus();
                }
            }
        });
    }

    /**
     * Only the visible panel changes; the hidden panel keeps its input and result, so switching
     * back shows the earlier conversion.
     */
    private void selectTab(int tab) {
        activeTab = tab;
        boolean decimalSelected = tab == TAB_DECIMAL_TO_HEX;

        tabDecimalToHex.setSelected(decimalSelected);
        tabHexToDecimal.setSelected(!decimalSelected);
        panelDecimalToHex.setVisibility(decimalSelected ? View.VISIBLE : View.GONE);
        panelHexToDecimal.setVisibility(decimalSelected ? View.GONE : View.VISIBLE);
        btnClear.setText(decimalSelected ? "清空十进制数据" : "清空十六进制数据");

        etDecimal.clearFocus();
        etHex.clearFocus();
        hideKeyboard();
    }

    private void convertDecimalToHex(String input) {
        String value = input.trim();
        if (value.isEmpty()) {
            hexResult = "";
            showEmptyResult(tvHexResult);
            return;
        }
        try {
            // Radix-10 parsing accepts a leading sign, e.g. "255" gives "ff" then "FF", and "-26"
            // gives "-1A"; inner spaces or any non-digit throw NumberFormatException, since trim
            // removes only outer whitespace.
            hexResult = new BigInteger(value, 10).toString(16).toUpperCase(Locale.ROOT);
            showValidResult(tvHexResult, hexResult);
        } catch (NumberFormatException e) {
            hexResult = "";
            showInvalidResult(tvHexResult);
        }
    }

    private void convertHexToDecimal(String input) {
        String value = input.trim();
        if (value.isEmpty()) {
            decimalResult = "";
            showEmptyResult(tvDecimalResult);
            return;
        }
        try {
            // Both letter cases parse, e.g. "ff" and "FF" give "255", and "-1A" gives "-26"; a
            // "0x" prefix fails on the 'x' and shows the invalid state.
            decimalResult = new BigInteger(value, 16).toString(10);
            showValidResult(tvDecimalResult, decimalResult);
        } catch (NumberFormatException e) {
            decimalResult = "";
            showInvalidResult(tvDecimalResult);
        }
    }

    /**
     * The three display states share one TextView and differ only in text and colour resource.
     */
    private void showEmptyResult(TextView output) {
        output.setText("等待输入");
        output.setTextColor(getResources().getColor(R.color.calc_result_hint));
    }

    private void showValidResult(TextView output, String result) {
        output.setText(result);
        output.setTextColor(getResources().getColor(R.color.calc_result_text));
    }

    private void showInvalidResult(TextView output) {
        output.setText("输入格式不正确");
        output.setTextColor(getResources().getColor(R.color.calc_result_error));
    }

    private void copyToClipboard(String label, String value) {
        // An empty value covers both blank and invalid input, so a hint toast is shown instead of
        // copying.
        if (value == null || value.isEmpty()) {
            XToast.info(this, "请先输入需要转换的数据", Toast.LENGTH_SHORT).show();
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable, nothing is copied and no toast appears.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(label, value));
            XToast.info(this, label + " " + value + " 已复制", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The keyboard is hidden only when some view holds focus, because its window token is needed.
     */
    private void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
    }

    private Button btnClear;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the tab so onCreate can reopen it after recreation.
        outState.putInt("active_tab", activeTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        etDecimal.clearFocus();
        etHex.clearFocus();
        super.onDestroy();
    }

    /**
     * Leaves the other two callbacks empty so the watchers above only override afterTextChanged.
     */
    private abstract static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
