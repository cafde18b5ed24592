package com.garravio.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Signal log of serving-cell readings (SIM slot pages and the engineering-mode tab) in its own
 * SQLite table. Writes run in order on one worker thread; queries run on it too, so they see every
 * sample appended before them.
 */
final class SimSignalLogStore {
    /** A slot's reading is stored when its cell changed or this long after the last stored one. */
    private static final long MIN_INTERVAL_MILLIS = 10_000L;
    private static final String COLUMNS = "timestamp,source,slot,network,operator,area,cell,pci,arfcn,rsrp,rsrq,sinr";

    private static SimSignalLogStore instance;

    private final Context appContext;
    private final SQLiteOpenHelper helper;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** Last stored cell key and time per source and slot, kept on the UI thread. */
    private final Map<String, Object[]> lastStored = new HashMap<>();

    static final class Sample {
        final String source;
        final long timestampMs;
        final int slotId;
        final String operator;
        final String networkType;
        final long areaCode;
        final long cellId;
        final int pci;
        final int arfcn;
        final int rsrp;
        final int rsrq;
        final int sinr;

        Sample(long timestampMs, int slotId, String operator, String networkType, long areaCode, long cellId,
               int pci, int arfcn, int rsrp, int rsrq, int sinr) {
            this("SIM", timestampMs, slotId, operator, networkType, areaCode, cellId, pci, arfcn, rsrp, rsrq, sinr);
        }

        Sample(String source, long timestampMs, int slotId, String operator, String networkType, long areaCode,
               long cellId, int pci, int arfcn, int rsrp, int rsrq, int sinr) {
            this.source = source;
            this.timestampMs = timestampMs;
            this.slotId = slotId;
            this.operator = operator;
            this.networkType = networkType;
            this.areaCode = areaCode;
            this.cellId = cellId;
            this.pci = pci;
            this.arfcn = arfcn;
            this.rsrp = rsrp;
            this.rsrq = rsrq;
            this.sinr = sinr;
        }
    }

    /** source "SIM" or "GONGMO"; slot 0 = all; null type = all; times 0 = open; keyword "" = any. */
    static final class Filter {
        final String source;
        final int slot;
        final String networkType;
        final long startTimeMs;
        final long endTimeMs;
        final String keyword;

        Filter(String source, int slot, String networkType, long startTimeMs, long endTimeMs, String keyword) {
            this.source = source;
            this.slot = slot;
            this.networkType = networkType;
            this.startTimeMs = startTimeMs;
            this.endTimeMs = endTimeMs;
            this.keyword = keyword == null ? "" : keyword.trim();
        }
    }

    /** Missing measurements (Integer.MAX_VALUE when sampled) are null. */
    static final class Record {
        long timestamp;
        String source;
        int slotId;
        String networkType;
        String operator;
        Long areaCode;
        Long cellId;
        Integer pci;
        Integer arfcn;
        int rsrp;
        Integer rsrq;
        Integer sinr;
    }

    static final class QueryResult {
        final List<Record> records;
        final int totalCount;

        QueryResult(List<Record> records, int totalCount) {
            this.records = records;
            this.totalCount = totalCount;
        }
    }

    static synchronized SimSignalLogStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new SimSignalLogStore(appContext);
        }
        return instance;
    }

    private SimSignalLogStore(Context context) {
        appContext = context;
        helper = new SQLiteOpenHelper(context, "sim_signal_log.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE signal_log (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER,"
                        + " source TEXT, slot INTEGER, network TEXT, operator TEXT, area INTEGER, cell INTEGER,"
                        + " pci INTEGER, arfcn INTEGER, rsrp INTEGER, rsrq INTEGER, sinr INTEGER)");
                db.execSQL("CREATE INDEX signal_log_time ON signal_log (source, timestamp)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Stores the sample when its slot's cell changed or the interval has passed; returns whether it will be stored. */
    boolean appendIfNeeded(Sample sample) {
        String slotKey = sample.source + ":" + sample.slotId;
        String cellKey = sample.networkType + ":" + sample.areaCode + ":" + sample.cellId + ":" + sample.pci + ":" + sample.arfcn;
        Object[] last = lastStored.get(slotKey);
        if (last != null && cellKey.equals(last[0]) && sample.timestampMs - (Long) last[1] < MIN_INTERVAL_MILLIS) {
            return false;
        }
        lastStored.put(slotKey, new Object[]{cellKey, sample.timestampMs});
        ContentValues values = new ContentValues();
        values.put("timestamp", sample.timestampMs);
        values.put("source", sample.source);
        values.put("slot", sample.slotId);
        values.put("network", sample.networkType);
        values.put("operator", sample.operator);
        values.put("area", sample.areaCode);
        values.put("cell", sample.cellId);
        putMeasurement(values, "pci", sample.pci);
        putMeasurement(values, "arfcn", sample.arfcn);
        values.put("rsrp", sample.rsrp);
        putMeasurement(values, "rsrq", sample.rsrq);
        putMeasurement(values, "sinr", sample.sinr);
        worker.execute(() -> helper.getWritableDatabase().insert("signal_log", null, values));
        return true;
    }

    private static void putMeasurement(ContentValues values, String key, int value) {
        if (value == Integer.MAX_VALUE) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }

    QueryResult query(Filter filter, int limit) {
        return onWorker(() -> {
            List<String> args = new ArrayList<>();
            String where = where(filter, args);
            String[] selection = args.toArray(new String[0]);
            SQLiteDatabase db = helper.getReadableDatabase();
            int total;
            try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM signal_log WHERE " + where, selection)) {
                total = c.moveToFirst() ? c.getInt(0) : 0;
            }
            List<Record> records = new ArrayList<>();
            try (Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM signal_log WHERE " + where
                    + " ORDER BY timestamp DESC, id DESC LIMIT " + Math.max(0, limit), selection)) {
                while (c.moveToNext()) {
                    records.add(read(c));
                }
            }
            return new QueryResult(records, total);
        });
    }

    /** Writes every match, newest first, as UTF-8 CSV with a header row; returns the row count. */
    int writeCsv(OutputStream outputStream, Filter filter) throws Exception {
        return onWorker(() -> {
            List<String> args = new ArrayList<>();
            String where = where(filter, args);
            Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
            writer.write("time,source,slot,network,operator,area,cell,pci,arfcn,rsrp,rsrq,sinr\n");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            int count = 0;
            try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM signal_log WHERE "
                    + where + " ORDER BY timestamp DESC, id DESC", args.toArray(new String[0]))) {
                while (c.moveToNext()) {
                    Record r = read(c);
                    writer.write(format.format(new Date(r.timestamp)) + "," + r.source + "," + r.slotId + ","
                            + r.networkType + "," + r.operator + "," + csv(r.areaCode) + "," + csv(r.cellId) + ","
                            + csv(r.pci) + "," + csv(r.arfcn) + "," + r.rsrp + "," + csv(r.rsrq) + "," + csv(r.sinr) + "\n");
                    count++;
                }
            }
            writer.flush();
            return count;
        });
    }

    private static String csv(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static String where(Filter filter, List<String> args) {
        StringBuilder where = new StringBuilder("source = ?");
        args.add(filter.source);
        if (filter.slot > 0) {
            where.append(" AND slot = ?");
            args.add(String.valueOf(filter.slot));
        }
        if (filter.networkType != null) {
            where.append(" AND network = ?");
            args.add(filter.networkType);
        }
        if (filter.startTimeMs > 0) {
            where.append(" AND timestamp >= ?");
            args.add(String.valueOf(filter.startTimeMs));
        }
        if (filter.endTimeMs > 0) {
            where.append(" AND timestamp <= ?");
            args.add(String.valueOf(filter.endTimeMs));
        }
        if (!filter.keyword.isEmpty()) {
            // The keyword matches the operator or any cell number as text, e.g. "46000" or part of a CI.
            where.append(" AND (IFNULL(operator,'') || ' ' || network || ' ' || IFNULL(area,'') || ' ' || IFNULL(cell,'')"
                    + " || ' ' || IFNULL(pci,'') || ' ' || IFNULL(arfcn,'')) LIKE ?");
            args.add("%" + filter.keyword + "%");
        }
        return where.toString();
    }

    private static Record read(Cursor c) {
        Record r = new Record();
        r.timestamp = c.getLong(0);
        r.source = c.getString(1);
        r.slotId = c.getInt(2);
        r.networkType = c.getString(3);
        r.operator = c.getString(4);
        r.areaCode = c.isNull(5) ? null : c.getLong(5);
        r.cellId = c.isNull(6) ? null : c.getLong(6);
        r.pci = c.isNull(7) ? null : c.getInt(7);
        r.arfcn = c.isNull(8) ? null : c.getInt(8);
        r.rsrp = c.getInt(9);
        r.rsrq = c.isNull(10) ? null : c.getInt(10);
        r.sinr = c.isNull(11) ? null : c.getInt(11);
        return r;
    }

    private <T> T onWorker(java.util.concurrent.Callable<T> task) {
        try {
            return worker.submit(task).get();
        } catch (Exception e) {
            throw new IllegalStateException(e.getCause() == null ? e : e.getCause());
        }
    }
}
