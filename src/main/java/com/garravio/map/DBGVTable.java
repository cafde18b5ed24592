package com.garravio.map;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Paged table of a query's rows: a header of the column names, gvSetTableRowCount rows per page and a
 * bar of page buttons. The rows are read when the query is readied, so paging needs no open database.
 */
public class DBGVTable extends LinearLayout {
    public interface OnTableClickListener { void onTableClickListener(int row, int col, Cursor val); }
    public interface OnPageSwitchListener { void onPageSwitchListener(int nowPageIndex, int allPageCount); }

    private final CompactTableView grid;
    private final LinearLayout pageBar;
    private final List<String[]> rows = new ArrayList<>();
    private String[] titles = new String[0];
    private int rowCount = 10, pageCount;
    private OnTableClickListener tableListener;
    private OnPageSwitchListener pageListener;

    public DBGVTable(Context context) {
        super(context);
        setOrientation(VERTICAL);
        grid = new CompactTableView(context);
        addView(grid);
        pageBar = new LinearLayout(context);
        HorizontalScrollView bar = new HorizontalScrollView(context);
        bar.addView(pageBar);
        addView(bar);
    }

    public void gvSetTableRowCount(int count) { rowCount = count; }

    public void setTableOnClickListener(OnTableClickListener listener) { tableListener = listener; }

    public void setOnPageSwitchListener(OnPageSwitchListener listener) { pageListener = listener; }

    /** Runs the query and keeps its column names and rows. */
    public void gvReadyTable(String sql, SQLiteDatabase db) {
        rows.clear();
        try (Cursor c = db.rawQuery(sql, null)) {
            titles = c.getColumnNames();
            while (c.moveToNext()) {
                String[] row = new String[titles.length];
                for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
                rows.add(row);
            }
        }
    }

    /** Counts the rows with the given count query and shows one button per page. */
    public void gvUpdatePageBar(String countSql, SQLiteDatabase db) {
        try (Cursor c = db.rawQuery(countSql, null)) {
            pageCount = c.moveToFirst() ? (c.getInt(0) + rowCount - 1) / rowCount : 0;
        }
        pageBar.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            final int page = i;
            Button b = new Button(getContext());
            b.setText(String.valueOf(i + 1));
            b.setOnClickListener(v -> LoadTable(page));
            pageBar.addView(b);
        }
    }

    /** Shows the rows of the zero-based page pageIndex. */
    public void LoadTable(int pageIndex) {
        int from = Math.min(rows.size(), pageIndex * rowCount);
        final List<String[]> page = new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + rowCount)));
        float[] weights = new float[titles.length];
        Arrays.fill(weights, 1f);
        final String[] names = titles;
        grid.setTable(names, weights, page, Collections.emptySet(), Collections.emptySet(), (row, col, value) -> {
            MatrixCursor c = new MatrixCursor(names);
            c.addRow(page.get(row));
            c.moveToFirst();
            if (tableListener != null) tableListener.onTableClickListener(from + row, col, c);
        });
        if (pageListener != null) pageListener.onPageSwitchListener(pageIndex, pageCount);
    }
}
