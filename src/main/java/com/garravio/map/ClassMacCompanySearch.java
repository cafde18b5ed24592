/*
 * Finds a device maker from a MAC address by looking up its first three octets in a local SQLite
 * file, and lets the user turn a match into a new tracking target. Input from the button or the
 * keyboard action goes through validateAndSearch, which normalizes it, hides earlier results,
 * shows the loading card and runs queryCompany on a worker thread. queryCompany posts back to the
 * UI thread, where a warning toast, the empty card or the result card is shown. currentMac and
 * currentCompany hold the last match and are the only input to addCurrentResultAsTarget.
 */
package com.garravio.map;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.toast.XToast;

import java.io.File;
import java.util.Locale;

public class ClassMacCompanySearch extends Activity {
    private String databasePath;

    private EditText inputMac;
    private Button btnSearch;
    private Button btnAddTarget;
    private View loadingCard;
    private View resultCard;
    private View emptyCard;
    private ImageView companyLogo;
    private TextView companyName;
    private TextView searchedMac;
    private TextView searchedOui;

    /**
     * Set together by showCompanyResult and cleared together by showEmptyResult; both must be
     * non-null for the add-target button to do anything.
     */
    private String currentMac;
    private String currentCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mac_company_search);
        // mac.db is read from the app's external files directory, or from internal storage when
        // that is unavailable; it is only opened read-only, so a missing file makes the query fail
        // and shows the warning toast.
        File externalDir = getExternalFilesDir(null);
        File databaseDir = externalDir != null ? externalDir : getFilesDir();
        databasePath = new File(databaseDir, "mac.db").getAbsolutePath();
        initViews();
        initListeners();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.titilebar_mac_company_seach);
        titleBar.setLeftClickListener(v -> finish());

        inputMac = findViewById(R.id.tv_mac_company_serach_input_mac);
        btnSearch = findViewById(R.id.btn_mac_company_search);
        btnAddTarget = findViewById(R.id.btnAddMacTarget);
        loadingCard = findViewById(R.id.macLoadingCard);
        resultCard = findViewById(R.id.macResultCard);
        emptyCard = findViewById(R.id.macEmptyCard);
        companyLogo = findViewById(R.id.ivMacCompanyLogo);
        companyName = findViewById(R.id.tv_mac_company_searched_company);
        searchedMac = findViewById(R.id.tv_mac_company_searched_mac);
        searchedOui = findViewById(R.id.tvMacOui);
    }

    private void initListeners() {
        btnSearch.setOnClickListener(v -> validateAndSearch());
        // Any editor action starts a search, and returning true marks the action as handled.
        inputMac.setOnEditorActionListener((v, actionId, event) -> {
            validateAndSearch();
            return true;
        });
        btnAddTarget.setOnClickListener(v -> addCurrentResultAsTarget());
    }

    private void validateAndSearch() {
        String normalized = normalizeMac(inputMac.getText() == null ? "" : inputMac.getText().toString());
        if (normalized == null) {
            inputMac.setError("请输入完整的 12 位 MAC 地址");
            inputMac.requestFocus();
            return;
        }

        inputMac.setError(null);
        inputMac.setText(normalized);
        inputMac.setSelection(normalized.length());
        hideKeyboard();
        resultCard.setVisibility(View.GONE);
        emptyCard.setVisibility(View.GONE);
        setLoading(true);

        new Thread(() -> queryCompany(normalized), "mac-company-search").start();
    }

    /**
     * Drops every non-hex character, needs exactly twelve left, then uppercases and joins pairs
     * with colons: aa-bb-cc-11-22-33 becomes AA:BB:CC:11:22:33. Returns null for any other count.
     */
    private String normalizeMac(String raw) {
        if (raw == null) {
            return null;
        }
        String compact = raw.replaceAll("[^A-Fa-f0-9]", "");
        if (compact.length() != 12) {
            return null;
        }
        compact = compact.toUpperCase(Locale.ROOT);
        StringBuilder normalized = new StringBuilder(17);
        for (int i = 0; i < compact.length(); i += 2) {
            if (normalized.length() > 0) {
                normalized.append(':');
            }
            normalized.append(compact, i, i + 2);
        }
        return normalized.toString();
    }

    private void queryCompany(String mac) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String company = null;
        Exception error = null;
        try {
            // Matches the mac column against the first eight characters, such as AA:BB:CC, and
            // keeps only the row with the highest id.
            db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.query(
                    "tMac",
                    null,
                    "mac = ?",
                    new String[]{mac.substring(0, 8)},
                    null,
                    null,
                    "id DESC",
                    "1"
            );
            if (cursor.moveToFirst()) {
                // All columns are selected, so index 2 is the table's third column, read as the
                // company name.
                company = cursor.getString(2);
            }
        } catch (Exception ex) {
            error = ex;
            Log.e("MacCompanySearch", "MAC database query failed", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        Exception finalError = error;
        String finalCompany = company;
        runOnUiThread(() -> {
            // The search may finish after the user left the screen; the views are then left
            // untouched.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            setLoading(false);
            // On error both cards stay hidden, since they were hidden when the search began.
            if (finalError != null) {
                XToast.warning(this, "厂商数据库暂时不可用，请稍后重试").show();
                return;
            }
            if (finalCompany == null || finalCompany.trim().isEmpty()) {
                showEmptyResult(mac);
                return;
            }
            showCompanyResult(mac, finalCompany.trim());
        });
    }

    private void showCompanyResult(String mac, String company) {
        currentMac = mac;
        currentCompany = company;
        searchedMac.setText(mac);
        searchedOui.setText(mac.substring(0, 8));
        companyName.setText(company);
        // MacCompanyIconHelper picks a logo by company name, with wifi_48x as its fallback.
        companyLogo.setImageResource(MacCompanyIconHelper.getIconRes(company, R.drawable.wifi_48x));
        emptyCard.setVisibility(View.GONE);
        resultCard.setVisibility(View.VISIBLE);
        XToast.success(this, "已匹配到设备厂商").show();
    }

    private void showEmptyResult(String mac) {
        currentMac = null;
        currentCompany = null;
        TextView emptyMessage = findViewById(R.id.tvMacEmptyMessage);
        emptyMessage.setText("暂未收录 " + mac.substring(0, 8) + " 对应的厂商");
        resultCard.setVisibility(View.GONE);
        emptyCard.setVisibility(View.VISIBLE);
    }

    private void addCurrentResultAsTarget() {
        if (currentMac == null || currentCompany == null) {
            return;
        }

        Intent intent = new Intent(this, wifi_target_manage_add.class);
        Bundle bundle = new Bundle();
        // Every extra is a string, including the alarm flag passed as the text true.
        bundle.putString("target_type", "手机终端");
        bundle.putString("tmp_target_mac", currentMac);
        bundle.putString("tmp_target_remark", currentCompany);
        bundle.putString("bTarget_alarm_is_active", "true");
        bundle.putString("tmp_id", "");
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    private void setLoading(boolean loading) {
        loadingCard.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The button is disabled while loading, so it cannot start a second search until the
        // result is shown.
        btnSearch.setEnabled(!loading);
        btnSearch.setText(loading ? "正在查询…" : "查询设备厂商");
    }

    private void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        focus.clearFocus();
    }
}
