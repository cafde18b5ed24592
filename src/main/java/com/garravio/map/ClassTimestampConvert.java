/*
 * Runs a two-way converter between date-time text and Unix timestamps inside one Activity, with
 * one panel per direction and a tab strip that switches between them. Option taps, typing, the
 * picker dialogs and the buttons all change a handful of mode flags or an input field, then run
 * one of two conversion paths that write both the result views and the string fields that the copy
 * buttons read. Text written by the code goes through setInputText, which raises the isUpdating
 * guard so that the text watchers do not convert a second time. Only the tab and the mode flags
 * survive recreation, and onCreate fills both panels from the current clock afterwards.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.toast.XToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds every view reference, mode flag and last result as instance state, and every callback runs
 * on the main thread.
 */
public class ClassTimestampConvert extends Activity {

    /**
     * Tab indices are stored in activeTab and saved in the bundle, so these values must stay
     * stable across recreation.
     */
    private static final int TAB_DATE_TO_TIMESTAMP = 0;
    private static final int TAB_TIMESTAMP_TO_DATE = 1;
    /**
     * Patterns are tried in order and the first successful parse wins. Parsing a whole string does
     * not require the pattern to use up all the text, so the longer patterns must come first. If
     * "yyyy-MM-dd" came first, an input with a time would match it and the time would be silently
     * dropped. An input like "12:30" after a date fails the seconds pattern, because the ":ss"
     * part is missing, and then falls through to the minutes pattern.
     */
    private static final String[] DATE_TIME_PATTERNS = new String[]{
            "yyyy-MM-dd HH:mm:ss",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy/MM/dd HH:mm",
            "yyyy-MM-dd",
            "yyyy/MM/dd"
    };

    private TextView tabDateToTimestamp;
    private TextView tabTimestampToDate;
    private View panelDateToTimestamp;
    private View panelTimestampToDate;

    private TextView optionDateLocal;
    private TextView optionDateUtc;
    private TextView optionDateTimeFull;
    private TextView optionDateOnly;
    private TextView optionTimestampSeconds;
    private TextView optionTimestampMillis;
    private TextView btnOutputLocalMode;
    private TextView btnOutputUtcMode;

    private EditText etDateTimeInput;
    private EditText etTimestampInput;

    private TextView tvOutputSeconds;
    private TextView tvOutputMillis;
    private TextView tvOutputLocal;
    private TextView tvOutputUtc;

    private Button btnNow;
    private Button btnClear;

    /**
     * The mode flags are read at conversion time rather than stored on the views, and
     * refreshOptions copies them into the views' selected state.
     */
    private int activeTab = TAB_DATE_TO_TIMESTAMP;
    private boolean dateInputUtc;
    private boolean dateInputDateOnly;
    private boolean timestampInputMillis;
    private boolean outputLocalDateOnly;
    private boolean outputUtcDateOnly;
    /**
     * True only while setInputText is writing into an EditText, so the afterTextChanged handlers
     * skip the change that the code made itself.
     */
    private boolean isUpdating;

    /**
     * The last successful outputs, as plain strings for the copy buttons. An empty string means
     * there is nothing valid to copy, and every error or clear path resets them to empty.
     */
    private String secondsResult = "";
    private String millisResult = "";
    private String localResult = "";
    private String utcResult = "";

    /**
     * The order matters here. The flags must be restored before the views are set up, because
     * refreshOptions and fillCurrentTime read them. The views must exist before any refresh runs.
     * selectTab runs last so that the restored tab is shown and no input keeps focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timestamp_convert);

        restoreState(savedInstanceState);
        initViews();
        setupListeners();
        refreshOptions();
        fillCurrentTime();
        selectTab(activeTab);
    }

    /**
     * Reads the same keys that onSaveInstanceState writes. A fresh start keeps the field defaults,
     * which are the date-to-timestamp tab, local zone, full time and seconds.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        activeTab = savedInstanceState.getInt("active_tab", TAB_DATE_TO_TIMESTAMP);
        dateInputUtc = savedInstanceState.getBoolean("date_input_utc", false);
        dateInputDateOnly = savedInstanceState.getBoolean("date_input_date_only", false);
        timestampInputMillis = savedInstanceState.getBoolean("timestamp_input_millis", false);
        outputLocalDateOnly = savedInstanceState.getBoolean("output_local_date_only", false);
        outputUtcDateOnly = savedInstanceState.getBoolean("output_utc_date_only", false);
    }

    /**
     * Looks up every view and wires the tabs, picker, convert and copy buttons. The explicit
     * convert buttons pass true, so only a direct tap shows an error on the field. Automatic
     * conversions stay silent.
     */
    private void initViews() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftClickListener(v -> finish());

        tabDateToTimestamp = findViewById(R.id.tabDateToTimestamp);
        tabTimestampToDate = findViewById(R.id.tabTimestampToDate);
        panelDateToTimestamp = findViewById(R.id.panelDateToTimestamp);
        panelTimestampToDate = findViewById(R.id.panelTimestampToDate);

        optionDateLocal = findViewById(R.id.optionDateLocal);
        optionDateUtc = findViewById(R.id.optionDateUtc);
        optionDateTimeFull = findViewById(R.id.optionDateTimeFull);
        optionDateOnly = findViewById(R.id.optionDateOnly);
        optionTimestampSeconds = findViewById(R.id.optionTimestampSeconds);
        optionTimestampMillis = findViewById(R.id.optionTimestampMillis);
        btnOutputLocalMode = findViewById(R.id.btnOutputLocalMode);
        btnOutputUtcMode = findViewById(R.id.btnOutputUtcMode);

        etDateTimeInput = findViewById(R.id.etDateTimeInput);
        etTimestampInput = findViewById(R.id.etTimestampInput);

        tvOutputSeconds = findViewById(R.id.tvOutputSeconds);
        tvOutputMillis = findViewById(R.id.tvOutputMillis);
        tvOutputLocal = findViewById(R.id.tvOutputLocal);
        tvOutputUtc = findViewById(R.id.tvOutputUtc);

        btnNow = findViewById(R.id.btnNow);
        btnClear = findViewById(R.id.btnClear);

        ImageView btnCopySeconds = findViewById(R.id.btnCopySeconds);
        ImageView btnCopyMillis = findViewById(R.id.btnCopyMillis);
        ImageView btnCopyLocal = findViewById(R.id.btnCopyLocal);
        ImageView btnCopyUtc = findViewById(R.id.btnCopyUtc);
        Button btnPickDateTime = findViewById(R.id.btnPickDateTime);
        Button btnConvertDateTime = findViewById(R.id.btnConvertDateTime);
        Button btnConvertTimestamp = findViewById(R.id.btnConvertTimestamp);

        tabDateToTimestamp.setOnClickListener(v -> selectTab(TAB_DATE_TO_TIMESTAMP));
        tabTimestampToDate.setOnClickListener(v -> selectTab(TAB_TIMESTAMP_TO_DATE));

        btnPickDateTime.setOnClickListener(v -> showDateTimePicker());
        btnConvertDateTime.setOnClickListener(v -> convertDateTimeToTimestamp(true));
        btnConvertTimestamp.setOnClickListener(v -> convertTimestampToDateTime(true));

        // Each lambda reads the result field when the button is clicked, not when it is
        // registered, so it always copies the latest conversion.
        btnCopySeconds.setOnClickListener(v -> copyToClipboard("秒时间戳", secondsResult));
        btnCopyMillis.setOnClickListener(v -> copyToClipboard("毫秒时间戳", millisResult));
        btnCopyLocal.setOnClickListener(v -> copyToClipboard("本地时间", localResult));
        btnCopyUtc.setOnClickListener(v -> copyToClipboard("UTC 时间", utcResult));
    }

    /**
     * Every input-mode option sets its flag, refreshes the selected state and hint, then converts
     * its own panel again silently. The two output-mode buttons instead toggle a flag and only
     * reformat the timestamp panel.
     */
    private void setupListeners() {
        optionDateLocal.setOnClickListener(v -> {
            dateInputUtc = false;
            refreshOptions();
            autoConvertDateTimeIfPossible();
        });
        optionDateUtc.setOnClickListener(v -> {
            dateInputUtc = true;
            refreshOptions();
            autoConvertDateTimeIfPossible();
        });
        optionDateTimeFull.setOnClickListener(v -> {
            dateInputDateOnly = false;
            refreshOptions();
            autoConvertDateTimeIfPossible();
        });
        optionDateOnly.setOnClickListener(v -> {
            dateInputDateOnly = true;
            refreshOptions();
            autoConvertDateTimeIfPossible();
        });
        optionTimestampSeconds.setOnClickListener(v -> {
            timestampInputMillis = false;
            refreshOptions();
            autoConvertTimestampIfPossible();
        });
        optionTimestampMillis.setOnClickListener(v -> {
            timestampInputMillis = true;
            refreshOptions();
            autoConvertTimestampIfPossible();
        });

        btnOutputLocalMode.setOnClickListener(v -> {
            outputLocalDateOnly = !outputLocalDateOnly;
            refreshOptions();
            refreshTimestampOutputs();
        });
        btnOutputUtcMode.setOnClickListener(v -> {
            outputUtcDateOnly = !outputUtcDateOnly;
            refreshOptions();
            refreshTimestampOutputs();
        });

        // Converts as the user types, but only when the field has focus and the change did not
        // come from setInputText. Without the isUpdating check, filling the field from code would
        // run a second conversion.
        etDateTimeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!isUpdating && etDateTimeInput.hasFocus()) {
                    autoConvertDateTimeIfPossible();
                }
            }
        });

        etTimestampInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!isUpdating && etTimestampInput.hasFocus()) {
                    autoConvertTimestampIfPossible();
                }
            }
        });

        btnNow.setOnClickListener(v -> fillCurrentTimeForActiveTab());
        btnClear.setOnClickListener(v -> clearActiveTab());
    }

    /**
     * Shows one panel and hides the other, relabels the shared Now and Clear buttons for that
     * direction, then clears focus from both inputs and hides the keyboard. Those two buttons act
     * on whichever tab is active.
     */
    private void selectTab(int tabIndex) {
        activeTab = tabIndex;

        boolean dateToTimestamp = tabIndex == TAB_DATE_TO_TIMESTAMP;
        tabDateToTimestamp.setSelected(dateToTimestamp);
        tabTimestampToDate.setSelected(!dateToTimestamp);

        panelDateToTimestamp.setVisibility(dateToTimestamp ? View.VISIBLE : View.GONE);
        panelTimestampToDate.setVisibility(dateToTimestamp ? View.GONE : View.VISIBLE);

        btnNow.setText(dateToTimestamp ? "使用当前日期时间" : "使用当前时间戳");
        btnClear.setText(dateToTimestamp ? "清空日期转换" : "清空时间戳转换");

        etDateTimeInput.clearFocus();
        etTimestampInput.clearFocus();
        hideKeyboard();
    }

    /**
     * Each pair of options is driven by one boolean and its negation, so exactly one option of
     * each pair is always selected. The output buttons show their current mode as both their label
     * and their selected state.
     */
    private void refreshOptions() {
        optionDateLocal.setSelected(!dateInputUtc);
        optionDateUtc.setSelected(dateInputUtc);
        optionDateTimeFull.setSelected(!dateInputDateOnly);
        optionDateOnly.setSelected(dateInputDateOnly);
        optionTimestampSeconds.setSelected(!timestampInputMillis);
        optionTimestampMillis.setSelected(timestampInputMillis);

        btnOutputLocalMode.setText(outputLocalDateOnly ? "仅日期" : "完整时间");
        btnOutputUtcMode.setText(outputUtcDateOnly ? "仅日期" : "完整时间");
        btnOutputLocalMode.setSelected(outputLocalDateOnly);
        btnOutputUtcMode.setSelected(outputUtcDateOnly);

        etDateTimeInput.setHint(getDateTimeHint());
        etTimestampInput.setHint(timestampInputMillis ? "例如：1745123456789" : "例如：1745123456");
    }

    /**
     * Picks one of four hints from the date-only and UTC flags. The hint text is only an example
     * and does not limit what parseDateTime accepts.
     */
    private String getDateTimeHint() {
        if (dateInputDateOnly) {
            return dateInputUtc ? "例如：2026-04-20（UTC）" : "例如：2026-04-20";
        }
        return dateInputUtc ? "例如：2026-04-20 05:14:15（UTC）" : "例如：2026-04-20 13:14:15";
    }

    /**
     * Trims the input, parses it in UTC or the device zone and writes both timestamp forms. When
     * showError is false, nothing is shown on the field, but an empty input still clears the
     * results and an invalid one still shows the invalid state. The date-only flag only changes
     * the error example, because parsing accepts every pattern in either mode.
     */
    private void convertDateTimeToTimestamp(boolean showError) {
        String input = getText(etDateTimeInput).trim();
        if (input.isEmpty()) {
            if (showError) {
                etDateTimeInput.setError("请输入日期时间");
            }
            clearTimestampResults();
            return;
        }

        TimeZone timeZone = dateInputUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        Long timestampMillis = parseDateTime(input, timeZone);
        if (timestampMillis == null) {
            if (showError) {
                etDateTimeInput.setError(dateInputDateOnly ? "示例：2026-04-20" : "示例：2026-04-20 13:14:15");
            }
            showInvalidResult(tvOutputSeconds);
            showInvalidResult(tvOutputMillis);
            secondsResult = "";
            millisResult = "";
            return;
        }

        // Seconds come from integer division, which truncates toward zero. For example,
        // 1700000000123 ms gives 1700000000 s, and -1500 ms gives -1, not -2.
        etDateTimeInput.setError(null);
        secondsResult = String.valueOf(timestampMillis / 1000L);
        millisResult = String.valueOf(timestampMillis);
        showValidResult(tvOutputSeconds, secondsResult);
        showValidResult(tvOutputMillis, millisResult);
    }

    /**
     * Parses a signed whole number and treats it as milliseconds or as seconds. Seconds are scaled
     * with multiplyExact, so 1700000000 becomes 1700000000000 ms. Any value above 9223372036854775
     * seconds overflows and throws, and that is reported as invalid, just like non-numeric text.
     */
    private void convertTimestampToDateTime(boolean showError) {
        String input = getText(etTimestampInput).trim();
        if (input.isEmpty()) {
            if (showError) {
                etTimestampInput.setError("请输入时间戳");
            }
            clearDateResults();
            return;
        }

        try {
            long rawTimestamp = Long.parseLong(input);
            long timestampMillis = timestampInputMillis ? rawTimestamp : Math.multiplyExact(rawTimestamp, 1000L);
            etTimestampInput.setError(null);
            updateTimestampOutputs(timestampMillis);
        } catch (NumberFormatException | ArithmeticException e) {
            if (showError) {
                etTimestampInput.setError("请输入有效时间戳");
            }
            localResult = "";
            utcResult = "";
            showInvalidResult(tvOutputLocal);
            showInvalidResult(tvOutputUtc);
        }
    }

    /**
     * Re-renders the date outputs after an output-mode toggle. With an empty input, it leaves the
     * panel as it is rather than showing an error.
     */
    private void refreshTimestampOutputs() {
        String input = getText(etTimestampInput).trim();
        if (input.isEmpty()) {
            return;
        }
        convertTimestampToDateTime(false);
    }

    /**
     * Formats one instant twice, once in the device default zone and once in UTC. Each result
     * follows its own date-only toggle, so the two outputs can differ in format.
     */
    private void updateTimestampOutputs(long timestampMillis) {
        localResult = formatDateTime(timestampMillis, TimeZone.getDefault(), outputLocalDateOnly);
        utcResult = formatDateTime(timestampMillis, TimeZone.getTimeZone("UTC"), outputUtcDateOnly);
        showValidResult(tvOutputLocal, localResult);
        showValidResult(tvOutputUtc, utcResult);
    }

    /**
     * Uses a single clock reading for both panels so that they agree. It formats the date input in
     * the selected zone and mode, and it writes the timestamp results directly instead of parsing
     * the text back. It also clears any errors left on the inputs.
     */
    private void fillCurrentTime() {
        long nowMillis = System.currentTimeMillis();
        TimeZone dateZone = dateInputUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        setInputText(etDateTimeInput, formatDateTime(nowMillis, dateZone, dateInputDateOnly));
        setInputText(etTimestampInput, String.valueOf(timestampInputMillis ? nowMillis : nowMillis / 1000L));
        secondsResult = String.valueOf(nowMillis / 1000L);
        millisResult = String.valueOf(nowMillis);
        showValidResult(tvOutputSeconds, secondsResult);
        showValidResult(tvOutputMillis, millisResult);
        updateTimestampOutputs(nowMillis);
        etDateTimeInput.setError(null);
        etTimestampInput.setError(null);
    }

    /**
     * Fills and converts only the visible panel. It goes through the normal conversion path, so
     * the output depends on the current mode flags.
     */
    private void fillCurrentTimeForActiveTab() {
        long nowMillis = System.currentTimeMillis();
        if (activeTab == TAB_DATE_TO_TIMESTAMP) {
            TimeZone timeZone = dateInputUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
            setInputText(etDateTimeInput, formatDateTime(nowMillis, timeZone, dateInputDateOnly));
            convertDateTimeToTimestamp(false);
        } else {
            String value = String.valueOf(timestampInputMillis ? nowMillis : nowMillis / 1000L);
            setInputText(etTimestampInput, value);
            convertTimestampToDateTime(false);
        }
    }

    /**
     * Empties the active input through setInputText so that the watcher does not fire, clears its
     * results, then focuses the field so the next keystroke converts automatically.
     */
    private void clearActiveTab() {
        if (activeTab == TAB_DATE_TO_TIMESTAMP) {
            setInputText(etDateTimeInput, "");
            etDateTimeInput.setError(null);
            clearTimestampResults();
            etDateTimeInput.requestFocus();
        } else {
            setInputText(etTimestampInput, "");
            etTimestampInput.setError(null);
            clearDateResults();
            etTimestampInput.requestFocus();
        }
    }

    private void clearTimestampResults() {
        secondsResult = "";
        millisResult = "";
        showEmptyResult(tvOutputSeconds);
        showEmptyResult(tvOutputMillis);
    }

    private void clearDateResults() {
        localResult = "";
        utcResult = "";
        showEmptyResult(tvOutputLocal);
        showEmptyResult(tvOutputUtc);
    }

    /**
     * These three helpers are the only places that set result text and colour, giving the waiting,
     * valid and invalid states.
     */
    private void showEmptyResult(TextView textView) {
        textView.setText("等待输入");
        textView.setTextColor(getResources().getColor(R.color.calc_result_hint));
    }

    private void showValidResult(TextView textView, String value) {
        textView.setText(value);
        textView.setTextColor(getResources().getColor(R.color.calc_result_text));
    }

    private void showInvalidResult(TextView textView) {
        textView.setText("格式不正确");
        textView.setTextColor(getResources().getColor(R.color.calc_result_error));
    }

    /**
     * Starts the picker from the parsed value of the current input, or from now if that does not
     * parse. The Calendar uses the same zone as parsing, so the dialog fields match the text. The
     * flow is date, then time, then seconds, and date-only mode stops after the date and sets the
     * time to midnight in that zone.
     */
    private void showDateTimePicker() {
        TimeZone timeZone = dateInputUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        Long existingTimestamp = parseDateTime(getText(etDateTimeInput).trim(), timeZone);
        long baseTimestamp = existingTimestamp != null ? existingTimestamp : System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance(timeZone, Locale.getDefault());
        calendar.setTimeInMillis(baseTimestamp);

        new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if (dateInputDateOnly) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                applyPickedDateTime(calendar, timeZone);
            } else {
                showTimePicker(calendar, timeZone);
            }
        },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Opens in 24-hour mode and keeps the existing seconds in the shared Calendar until the
     * seconds dialog replaces them.
     */
    private void showTimePicker(Calendar calendar, TimeZone timeZone) {
        new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            showSecondPicker(calendar, timeZone);
        },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true).show();
    }

    /**
     * The picker wraps within 0 to 59 and starts at the current seconds. Cancelling at any step
     * leaves the input unchanged, because the Calendar is written back only by
     * applyPickedDateTime.
     */
    private void showSecondPicker(Calendar calendar, TimeZone timeZone) {
        final NumberPicker secondPicker = new NumberPicker(this);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);
        secondPicker.setWrapSelectorWheel(true);
        secondPicker.setValue(calendar.get(Calendar.SECOND));

        new AlertDialog.Builder(this)
                .setTitle("选择秒")
                .setView(secondPicker)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        calendar.set(Calendar.SECOND, secondPicker.getValue());
                        calendar.set(Calendar.MILLISECOND, 0);
                        applyPickedDateTime(calendar, timeZone);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Writes the picked value as text in the same zone and mode, then converts by parsing that
     * text again. The results therefore always match what the field shows.
     */
    private void applyPickedDateTime(Calendar calendar, TimeZone timeZone) {
        calendar.set(Calendar.MILLISECOND, 0);
        setInputText(etDateTimeInput, formatDateTime(calendar.getTimeInMillis(), timeZone, dateInputDateOnly));
        convertDateTimeToTimestamp(false);
    }

    /**
     * Runs after option changes and typing. An empty field clears the results and any old error
     * instead of reporting one, and any other input converts silently.
     */
    private void autoConvertDateTimeIfPossible() {
        String input = getText(etDateTimeInput).trim();
        if (input.isEmpty()) {
            etDateTimeInput.setError(null);
            clearTimestampResults();
            return;
        }
        convertDateTimeToTimestamp(false);
    }

    /**
     * Does the same for the timestamp panel. An empty field resets the date outputs to the waiting
     * state.
     */
    private void autoConvertTimestampIfPossible() {
        String input = getText(etTimestampInput).trim();
        if (input.isEmpty()) {
            etTimestampInput.setError(null);
            clearDateResults();
            return;
        }
        convertTimestampToDateTime(false);
    }

    /**
     * A new formatter is built on every call, with its zone set explicitly. The two output
     * patterns match the first and fifth parse patterns, so text written here can always be parsed
     * back.
     */
    private String formatDateTime(long timestampMillis, TimeZone timeZone, boolean dateOnly) {
        String pattern = dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(timeZone);
        return format.format(new Date(timestampMillis));
    }

    /**
     * Replaces every 'T' with a space and drops one trailing 'Z', so ISO-style text such as
     * "...T08:30:00Z" becomes "... 08:30:00", read in UTC as the 'Z' says. Strict parsing rejects
     * out-of-range fields such as month 13 or hour 25. It returns null when no pattern matches,
     * including for empty input.
     */
    private Long parseDateTime(String input, TimeZone timeZone) {
        String normalized = input.trim().replace('T', ' ');
        if (normalized.endsWith("Z")) {
            normalized = normalized.substring(0, normalized.length() - 1).trim();
            timeZone = TimeZone.getTimeZone("UTC");
        }

        for (String pattern : DATE_TIME_PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
                format.setLenient(false);
                format.setTimeZone(timeZone);
                Date date = format.parse(normalized);
                if (date != null) {
                    return date.getTime();
                }
            } catch (ParseException ignored) {
                // Try the next supported format.
            }
        }
        return null;
    }

    /**
     * Refuses an empty result with a short prompt. Otherwise it puts plain text on the clipboard,
     * using the label both as the clip label and in the confirmation toast.
     */
    private void copyToClipboard(String label, String content) {
        if (content == null || content.isEmpty()) {
            XToast.info(this, "请先完成转换", Toast.LENGTH_SHORT).show();
            return;
        }
        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (manager != null) {
            ClipData clipData = ClipData.newPlainText(label, content);
            manager.setPrimaryClip(clipData);
            XToast.info(this, label + " 已复制", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The guard is raised around setText so that both watchers ignore this change. The cursor is
     * moved to the end only when the field has focus.
     */
    private void setInputText(EditText editText, String value) {
        isUpdating = true;
        editText.setText(value);
        if (editText.hasFocus()) {
            editText.setSelection(value.length());
        }
        isUpdating = false;
    }

    /**
     * Returns an empty string instead of null, so callers can trim and check emptiness directly.
     */
    private String getText(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    /**
     * Hides the keyboard only if some view currently has focus, because that view's window token
     * is needed.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Saves only the tab and the mode flags, under the keys restoreState reads. The input text is
     * not saved here, and onCreate refills both inputs from the clock.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("active_tab", activeTab);
        outState.putBoolean("date_input_utc", dateInputUtc);
        outState.putBoolean("date_input_date_only", dateInputDateOnly);
        outState.putBoolean("timestamp_input_millis", timestampInputMillis);
        outState.putBoolean("output_local_date_only", outputLocalDateOnly);
        outState.putBoolean("output_utc_date_only", outputUtcDateOnly);
        super.onSaveInstanceState(outState);
    }

    /**
     * No-op bodies for the two unused callbacks, so the field watchers only override
     * afterTextChanged.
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
