/*
 * Builds a compact grid as a vertical LinearLayout of horizontal row layouts, rebuilt from scratch
 * on every setTable call. The two shorter setTable overloads pass empty highlight sets and no
 * listener to the full version. The full version checks that headers and weights match in length,
 * adds a header row, then adds either a placeholder text or one createRow result per data row.
 * createRow makes one TextView per weight, styles it by header, row highlight, cell highlight and
 * stripe parity, and attaches the click callback; dp converts the fixed sizes to pixels.
 */
package com.garravio.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CompactTableView extends LinearLayout {
    /**
     * Receives the data row index counted from 0 without the header, the column (1 or 2), and the
     * raw value, which is "" for a missing value rather than the dash shown.
     */
    public interface OnCellClickListener {
        void onCellClick(int rowIndex, int columnIndex, String value);
    }
    // Light grid colour used between rows and cells.
    private static final int DIVIDER_COLOR = 0xFFE2E8F0;

    public CompactTableView(Context context) {
        this(context, null);
    }

    public CompactTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompactTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Dividers are drawn only between child rows, not above the header or below the last row.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerDrawable(new ColorDrawable(DIVIDER_COLOR));
        setDividerPadding(0);
        setBackgroundColor(Color.WHITE);
    }

    public void setTable(String[] headers, float[] weights, List<String[]> rows) {
        setTable(headers, weights, rows, Collections.emptySet());
    }

    public void setTable(String[] headers, float[] weights, List<String[]> rows,
                         Set<Integer> highlightedRows) {
        setTable(headers, weights, rows, highlightedRows, Collections.emptySet(), null);
    }

    public void setTable(String[] headers, float[] weights, List<String[]> rows,
                         Set<Integer> highlightedRows, Set<String> highlightedCells,
                         OnCellClickListener listener) {
        // Old rows are cleared first, so an invalid call leaves the view empty rather than showing
        // stale rows.
        removeAllViews();
        // The column count comes from weights, and headers must match it; for example, 3 headers
        // with 2 weights draws nothing.
        if (headers == null || weights == null || headers.length == 0 || headers.length != weights.length) {
            return;
        }
        addView(createRow(headers, weights, true, 0, false, Collections.emptySet(), null));
        if (rows == null) {
            // A null list is treated as empty, so the placeholder appears under the header.
            rows = Collections.emptyList();
        }
        if (rows.isEmpty()) {
            TextView emptyText = new TextView(getContext());
            emptyText.setGravity(Gravity.CENTER);
            emptyText.setMinHeight(dp(52));
            emptyText.setText("暂无数据");
            emptyText.setTextColor(0xFF94A3B8);
            emptyText.setTextSize(10);
            addView(emptyText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            // Highlighted rows are matched by position in rows, so index 0 means the first data
            // row.
            boolean highlighted = highlightedRows != null && highlightedRows.contains(i);
            addView(createRow(rows.get(i), weights, false, i, highlighted,
                    highlightedCells, listener));
        }
    }

    private View createRow(String[] values, float[] weights, boolean header, int rowIndex,
                           boolean highlighted, Set<String> highlightedCells,
                           OnCellClickListener listener) {
        LinearLayout rowLayout = new LinearLayout(getContext());
        rowLayout.setOrientation(HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Minimum heights are 31 dp for the header and 36 dp for data rows; each cell below
        // repeats the same minimum.
        rowLayout.setMinimumHeight(dp(header ? 31 : 36));
        rowLayout.setShowDividers(SHOW_DIVIDER_MIDDLE);
        rowLayout.setDividerDrawable(new ColorDrawable(DIVIDER_COLOR));
        // Header, highlighted rows and alternating stripes each get their own background.
        int rowColor = header ? 0xFFF1F5F9
                : (highlighted ? 0xFFFFE4E6 : (rowIndex % 2 == 0 ? 0xFFFFFFFF : 0xFFF8FAFC));
        rowLayout.setBackgroundColor(rowColor);
        // Cells are made per weight, not per value: with 3 weights and values {"a"} the row shows
        // "a", "—", "—", and values past the last weight are dropped.
        for (int i = 0; i < weights.length; i++) {
            TextView cell = new TextView(getContext());
            String value = values != null && i < values.length && values[i] != null ? values[i] : "";
            // Highlighted cells are keyed as "row:column".
            boolean highlightedCell = !header && highlightedCells != null && highlightedCells.contains(rowIndex + ":" + i);
            cell.setText(TextUtils.isEmpty(value) ? "—" : value);
            // Highlighted cells get white text on a blinking red background.
            cell.setTextColor(header ? 0xFF475569
                    : (highlightedCell ? Color.WHITE : (highlighted ? 0xFFBE123C : 0xFF334155)));
            if (highlightedCell) {
                cell.setBackgroundColor(0xFFE00000);
                android.view.animation.AlphaAnimation blink =
                        new android.view.animation.AlphaAnimation(1.0F, 0.48F);
                // Fades from full to 48% opacity over 520 ms and back, so one blink cycle lasts
                // 1040 ms and repeats indefinitely.
                blink.setDuration(520);
                blink.setRepeatMode(android.view.animation.AlphaAnimation.REVERSE);
                blink.setRepeatCount(android.view.animation.Animation.INFINITE);
                cell.startAnimation(blink);
            }
            cell.setTextSize(header ? 9.0f : 8.5f);
            // The header and every cell of a highlighted row are drawn bold.
            cell.setTypeface(Typeface.create("sans", header || highlighted
                    ? Typeface.BOLD : Typeface.NORMAL));
            // The first two columns are start-aligned, and the remaining columns are centred.
            cell.setGravity(i < 2 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            cell.setPadding(dp(3), dp(5), dp(3), dp(5));
            cell.setMinHeight(dp(header ? 31 : 36));
            cell.setMaxLines(2);
            // Values containing a line break get no ellipsis, so two lines can show within the
            // limit; single-line text is cut at the end with an ellipsis.
            cell.setEllipsize(value.contains("\n") ? null : TextUtils.TruncateAt.END);
            // Only columns 1 and 2 of data rows react to clicks.
            final boolean touchTarget = !header && listener != null
                    && (i == 1 || i == 2);
            if (touchTarget) {
                cell.setClickable(true);
                // The column and value are copied to finals for the lambda; rowIndex is a
                // parameter that is never reassigned, so it is captured directly.
                final int targetColumn = i;
                final String targetValue = value;
                cell.setOnClickListener(v -> listener.onCellClick(
                        rowIndex, targetColumn, targetValue));
            }
            // A width of 0 with a weight shares the row width by weight: weights {1, 2, 1} give
            // 25%, 50% and 25%.
            rowLayout.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weights[i]));
        }
        return rowLayout;
    }

    private int dp(int value) {
        // Scales by display density and rounds; at density 2.75, dp(36) = round(99.0) = 99 pixels.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
