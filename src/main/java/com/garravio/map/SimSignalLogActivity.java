/*
 * Shows a filtered list of SIM or engineering-mode signal log records, and exports or shares them
 * as CSV. The intent's source extra picks the mode once in onCreate, and every filter built
 * afterwards carries that source. Each query, export and share builds a Filter on the UI thread,
 * runs the store work on one background thread, and posts the result back through runOnUiThread. A
 * generation counter makes sure only the newest query result reaches the list. Ending an export or
 * share calls refreshLogs again, so the count line and list always end on a fresh query.
 */
package com.garravio.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class SimSignalLogActivity extends AppCompatActivity {

    public static final String EXTRA_INITIAL_SLOT = "initial_slot";
    public static final String EXTRA_INITIAL_SOURCE = "initial_source";
    private static final int REQUEST_EXPORT_CSV = 3401;
    private static final String FILE_PROVIDER_AUTHORITY = "com.garravio.map.fileprovider";
    private static final int MAX_VISIBLE_RECORDS = 1000;
    /**
     * Index-aligned with the network spinner labels, so a spinner position maps straight to the
     * type string; position 0, the all-networks entry, maps to null.
     */
    private static final String[] NETWORK_VALUES = new String[]{
            null,
            "5G NR",
            "4G LTE",
            "3G WCDMA",
            "2G GSM",
            "CDMA"
    };

    /**
     * One thread, so queries, CSV writes and share-file writes run one at a time in the order they
     * were submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Each refresh takes a new number, and a finished query is applied only if its number is still
     * the latest; onDestroy bumps it so pending callbacks are discarded.
     */
    private final AtomicInteger queryGeneration = new AtomicInteger();
    private final LogAdapter adapter = new LogAdapter();
    private SimSignalLogStore logStore;
    private String initialSource = "SIM";
    private Spinner slotSpinner;
    private Spinner networkSpinner;
    private Spinner timeSpinner;
    private EditText keywordInput;
    private TextView countView;
    private TextView emptyView;
    private ProgressBar loadingView;
    /**
     * Captured when the save dialog opens, so the exported rows match the filter at that moment
     * even if the spinners change while the picker is up.
     */
    private SimSignalLogStore.Filter pendingExportFilter;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_signal_log);
        logStore = SimSignalLogStore.getInstance(this);
        // Any value other than the exact source string keeps the default SIM mode.
        if ("GONGMO".equals(
                getIntent().getStringExtra(EXTRA_INITIAL_SOURCE))) {
            this.initialSource = "GONGMO";
        }

        TitleBar titleBar = findViewById(R.id.titlebar_sim_signal_log);
        titleBar.setTitle(isGongMoMode() ? "工模信号日志" : "SIM 信号日志");
        titleBar.setLeftClickListener(view -> finish());

        slotSpinner = findViewById(R.id.spinner_log_slot);
        networkSpinner = findViewById(R.id.spinner_log_network);
        timeSpinner = findViewById(R.id.spinner_log_time);
        keywordInput = findViewById(R.id.et_log_keyword);
        countView = findViewById(R.id.tv_log_count);
        emptyView = findViewById(R.id.tv_log_empty);
        loadingView = findViewById(R.id.progress_log_loading);

        bindSpinner(slotSpinner, new String[]{"全部卡槽", "卡槽 1", "卡槽 2"});
        bindSpinner(networkSpinner, new String[]{
                "全部制式", "5G NR", "4G LTE", "3G WCDMA", "2G GSM", "CDMA"
        });
        bindSpinner(timeSpinner, new String[]{"全部时间", "最近 1 小时", "今天", "最近 7 天"});

        // Values 1 and 2 line up with the "卡槽 1" and "卡槽 2" positions; anything else leaves
        // position 0, all slots.
        int initialSlot = getIntent().getIntExtra(EXTRA_INITIAL_SLOT, 0);
        if (initialSlot == 1 || initialSlot == 2) {
            slotSpinner.setSelection(initialSlot);
        }

        RecyclerView recyclerView = findViewById(R.id.rv_sim_signal_logs);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.tv_log_query).setOnClickListener(view -> {
            hideKeyboard();
            refreshLogs();
        });
        findViewById(R.id.tv_log_refresh).setOnClickListener(view -> refreshLogs());
        findViewById(R.id.tv_log_export).setOnClickListener(view -> chooseCsvDestination());
        findViewById(R.id.tv_log_share).setOnClickListener(view -> shareFilteredCsv());
        keywordInput.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard();
                refreshLogs();
                return true;
            }
            return false;
        });
        // onResume refreshes again right after this; the generation check means only the later
        // result is shown.
        refreshLogs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLogs();
    }

    @Override
    protected void onDestroy() {
        // Incremented before shutdown so a UI callback already posted by a running query sees a
        // stale generation and returns without touching views.
        queryGeneration.incrementAndGet();
        worker.shutdownNow();
        super.onDestroy();
    }

    private void bindSpinner(Spinner spinner, String[] values) {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, values);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
    }

    @SuppressLint("SetTextI18n")
    private void refreshLogs() {
        // After onDestroy the executor is shut down and execute would be rejected, so late calls
        // (for example from setBusy in an export callback) just stop here.
        if (logStore == null || worker.isShutdown()) {
            return;
        }
        // Built on the UI thread because it reads spinner and EditText state, then captured by the
        // background task.
        SimSignalLogStore.Filter filter = buildFilter();
        int generation = queryGeneration.incrementAndGet();
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        countView.setText("查询中...");
        worker.execute(() -> {
            // The store caps the returned records at MAX_VISIBLE_RECORDS, while totalCount reports
            // every match, which drives the two count texts below.
            SimSignalLogStore.QueryResult result = logStore.query(filter, MAX_VISIBLE_RECORDS);
            runOnUiThread(() -> {
                // Example: refreshes with generations 5 and 6 start quickly; if 5 finishes after 6
                // began, 5 no longer equals the counter and its result is dropped.
                if (generation != queryGeneration.get() || isFinishing() || isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                adapter.submit(result.records);
                emptyView.setVisibility(result.records.isEmpty() ? View.VISIBLE : View.GONE);
                // Example: 2500 matches shows the total 2500 and notes that only the latest 1000
                // are displayed.
                if (result.totalCount > MAX_VISIBLE_RECORDS) {
                    countView.setText("共 " + result.totalCount + " 条 · 显示最近 "
                            + MAX_VISIBLE_RECORDS + " 条");
                } else {
                    countView.setText("共 " + result.totalCount + " 条记录");
                }
            });
        });
    }

    private SimSignalLogStore.Filter buildFilter() {
        // Null checks cover calls made before the views are bound; slot positions 0, 1 and 2 are
        // passed through unchanged.
        int slot = slotSpinner == null ? 0 : slotSpinner.getSelectedItemPosition();
        int networkIndex = networkSpinner == null ? 0 : networkSpinner.getSelectedItemPosition();
        // The range check turns an invalid position, such as -1 when nothing is selected, into
        // null rather than throwing.
        String networkType = networkIndex >= 0 && networkIndex < NETWORK_VALUES.length
                ? NETWORK_VALUES[networkIndex] : null;
        long now = System.currentTimeMillis();
        long startTime = 0L;
        int timeIndex = timeSpinner == null ? 0 : timeSpinner.getSelectedItemPosition();
        // Index 1 subtracts 3,600,000 ms; index 2 uses local midnight of today in the default time
        // zone; index 3 subtracts 604,800,000 ms; index 0 leaves startTime at 0.
        if (timeIndex == 1) {
            startTime = now - 60L * 60L * 1000L;
        } else if (timeIndex == 2) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            startTime = calendar.getTimeInMillis();
        } else if (timeIndex == 3) {
            startTime = now - 7L * 24L * 60L * 60L * 1000L;
        }
        // The keyword is passed as typed, without trimming.
        String keyword = keywordInput == null ? "" : keywordInput.getText().toString();
        return new SimSignalLogStore.Filter(initialSource, slot, networkType, startTime, 0L, keyword);
    }

    @SuppressLint("SetTextI18n")
    private void chooseCsvDestination() {
        pendingExportFilter = buildFilter();
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_TITLE, buildExportFileName());
        try {
            // Launching the document picker can throw when no app handles it, which is reported
            // with a toast instead of crashing.
            startActivityForResult(intent, REQUEST_EXPORT_CSV);
        } catch (Exception exception) {
            toast("无法打开文件保存窗口");
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled picker and a missing URI all return early; a cancelled
        // export leaves pendingExportFilter set until the next export replaces it.
        if (requestCode != REQUEST_EXPORT_CSV || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // Falls back to the current spinner state when no filter was saved, since the field is not
        // kept if the activity is recreated.
        SimSignalLogStore.Filter filter = pendingExportFilter == null
                ? buildFilter() : pendingExportFilter;
        pendingExportFilter = null;
        setBusy(true, "正在导出...");
        worker.execute(() -> {
            // Errors from opening, writing or closing the stream all land in the catch and become
            // a failure toast.
            try (OutputStream outputStream = getContentResolver().openOutputStream(uri, "w")) {
                int exported = logStore.writeCsv(outputStream, filter);
                runOnUiThread(() -> {
                    // Clearing the busy state also starts a new query, which replaces the progress
                    // text with a fresh count.
                    setBusy(false, null);
                    toast("已导出 " + exported + " 条日志");
                });
            } catch (Exception exception) {
                runOnUiThread(() -> {
                    setBusy(false, null);
                    toast("导出失败：" + safeMessage(exception));
                });
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void shareFilteredCsv() {
        SimSignalLogStore.Filter filter = buildFilter();
        setBusy(true, "正在生成分享文件...");
        worker.execute(() -> {
            try {
                // shareFile needs the FileProvider configuration to cover this cache folder, or
                // getUriForFile throws and the share-failure toast appears.
                File exportDir = new File(getCacheDir(), "exports");
                if (!exportDir.exists() && !exportDir.mkdirs()) {
                    throw new IllegalStateException("无法创建导出目录");
                }
                File file = new File(exportDir, buildExportFileName());
                int exported;
                // The stream is closed before the share intent is built, so the receiving app
                // reads a complete file.
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    exported = logStore.writeCsv(outputStream, filter);
                }
                runOnUiThread(() -> {
                    setBusy(false, null);
                    shareFile(file, exported);
                });
            } catch (Exception exception) {
                runOnUiThread(() -> {
                    setBusy(false, null);
                    toast("生成分享文件失败：" + safeMessage(exception));
                });
            }
        });
    }

    private void shareFile(File file, int exported) {
        try {
            // FILE_PROVIDER_AUTHORITY must equal the authority declared for the app's
            // FileProvider, or this lookup throws.
            Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/csv");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            String subject = isGongMoMode() ? "工模信号日志" : "SIM 信号日志";
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, subject + "（结构化 CSV），共 " + exported + " 条。");
            // Putting the URI in clip data lets the read-grant flag apply to it when the chooser
            // forwards the intent to the chosen app.
            intent.setClipData(ClipData.newRawUri(subject, uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "分享" + subject));
        } catch (Exception exception) {
            toast("分享失败：" + safeMessage(exception));
        }
    }

    /**
     * A null or empty message keeps the current count text; clearing busy always triggers
     * refreshLogs, which shows the loading bar again until that query finishes.
     */
    private void setBusy(boolean busy, @Nullable String message) {
        loadingView.setVisibility(busy ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(message)) {
            countView.setText(message);
        }
        if (!busy) {
            refreshLogs();
        }
    }

    private void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from.
        View focused = getCurrentFocus();
        if (focused == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    private String buildExportFileName() {
        String prefix = isGongMoMode() ? "GongMo_signal_log_" : "SIM_signal_log_";
        // Locale.US keeps the timestamp digits ASCII in the file name whatever the device
        // language; the name changes only once per second.
        return prefix
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                + ".csv";
    }

    private boolean isGongMoMode() {
        return "GONGMO".equals(initialSource);
    }

    private static String safeMessage(@Nullable Exception exception) {
        // Falls back to a generic text when the exception has no usable message, so toasts never
        // show "null".
        return exception == null || TextUtils.isEmpty(exception.getMessage())
                ? "未知错误" : exception.getMessage();
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static, so it holds no reference to the activity; it keeps its own copy of the current rows.
     */
    private static final class LogAdapter
            extends RecyclerView.Adapter<LogViewHolder> {

        private final List<SimSignalLogStore.Record> records = new ArrayList<>();
        /**
         * SimpleDateFormat is not thread-safe, but it is only used in onBindViewHolder on the UI
         * thread.
         */
        private final SimpleDateFormat timeFormatter =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        /**
         * Copies the given list, so later changes to the store's list do not affect the adapter;
         * null simply clears the rows. The full notify rebinds every row.
         */
        void submit(List<SimSignalLogStore.Record> newRecords) {
            records.clear();
            if (newRecords != null) {
                records.addAll(newRecords);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public LogViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_sim_signal_log, parent, false);
            return new LogViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
            SimSignalLogStore.Record record = records.get(position);
            holder.time.setText(timeFormatter.format(new Date(record.timestamp)));
            if ("GONGMO".equals(record.source)) {
                // An engineering-mode record with a slotId of 0 or less shows only the mode label
                // without a slot number.
                holder.slot.setText(record.slotId > 0 ? "工模 · 卡槽 " + record.slotId : "工模");
            } else {
                holder.slot.setText("卡槽 " + record.slotId);
            }
            holder.network.setText(display(record.networkType));
            holder.operator.setText("运营商 " + display(record.operator));
            holder.cell.setText(areaLabel(record.networkType) + " "
                    + display(record.areaCode)
                    + " · " + cellLabel(record.networkType) + " "
                    + display(record.cellId)
                    + " · " + pciLabel(record.networkType) + " "
                    + display(record.pci)
                    + " · 频点 " + display(record.arfcn));
            // rsrp is a primitive int and is printed directly, while the other measurements go
            // through display to show "--" when missing.
            holder.signal.setText("RSRP " + record.rsrp + " dBm · RSRQ "
                    + display(record.rsrq) + " dB · SINR "
                    + display(record.sinr) + " dB");
            holder.signal.setTextColor(signalColor(record.rsrp));
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        /**
         * CDMA gets NID, WCDMA and GSM get LAC, and every other type, including null, 5G and LTE,
         * falls through to TAC.
         */
        private static String areaLabel(@Nullable String networkType) {
            if ("CDMA".equals(networkType)) {
                return "NID";
            }
            if ("3G WCDMA".equals(networkType)
                    || "2G GSM".equals(networkType)) {
                return "LAC";
            }
            return "TAC";
        }

        private static String cellLabel(@Nullable String networkType) {
            if ("CDMA".equals(networkType)) {
                return "BID";
            }
            if ("3G WCDMA".equals(networkType)
                    || "2G GSM".equals(networkType)) {
                return "CID";
            }
            return "CI";
        }

        /**
         * Unlike the other label helpers, WCDMA and GSM differ here: PSC versus BSIC; null and
         * other types get PCI.
         */
        private static String pciLabel(@Nullable String networkType) {
            if ("CDMA".equals(networkType)) {
                return "SID";
            }
            if ("3G WCDMA".equals(networkType)) {
                return "PSC";
            }
            if ("2G GSM".equals(networkType)) {
                return "BSIC";
            }
            return "PCI";
        }

        /**
         * Only null or an empty string form becomes "--"; a numeric 0 prints as "0".
         */
        private static String display(@Nullable Object value) {
            return value == null || TextUtils.isEmpty(String.valueOf(value))
                    ? "--" : String.valueOf(value);
        }

        /**
         * Thresholds are inclusive, in dBm: -80 is in the top band, -85 in the second, -95 in the
         * third, and -101 in the last; each returns an opaque ARGB colour.
         */
        private static int signalColor(int rsrp) {
            if (rsrp >= -80) {
                return 0xFF059669;
            }
            if (rsrp >= -90) {
                return 0xFF0284C7;
            }
            if (rsrp >= -100) {
                return 0xFFD97706;
            }
            return 0xFFE11D48;
        }
    }

    /**
     * Looks up each row's text views once when the row is inflated, so binding only sets text.
     */
    private static final class LogViewHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView slot;
        final TextView network;
        final TextView cell;
        final TextView signal;
        final TextView operator;

        LogViewHolder(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.tv_sim_log_time);
            slot = itemView.findViewById(R.id.tv_sim_log_slot);
            network = itemView.findViewById(R.id.tv_sim_log_network);
            cell = itemView.findViewById(R.id.tv_sim_log_cell);
            signal = itemView.findViewById(R.id.tv_sim_log_signal);
            operator = itemView.findViewById(R.id.tv_sim_log_operator);
        }
    }
}
