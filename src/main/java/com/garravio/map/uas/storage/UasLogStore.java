/*
 * Persists decoded operation-ID frames, with the radio capture each came from, in one SQLite
 * table, and reads them back in three shapes: RawFrame objects for replay, JSON Lines text for
 * export, and LogEntry rows for display. Every public append overload ends in one private insert
 * that binds 23 positional values. The column lists in that insert, in the two raw-frame SELECTs
 * and in queryRecentLogs must stay in step with the cursor indexes each reader uses. readMetadata
 * also depends on the six metadata columns being adjacent and in a fixed order. The schema is
 * created at version 3, and older databases are brought forward in onUpgrade by adding columns.
 */
package com.garravio.map.uas.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.garravio.map.uas.domain.UasOperationModels;
import com.garravio.map.uas.radio.RawFrame;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * SQLiteOpenHelper opens the database lazily, on the first getWritableDatabase or
 * getReadableDatabase call, and runs onCreate or onUpgrade at that moment.
 */
public class UasLogStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "uas_operation_log.db";
    /**
     * Raising this makes the helper call onUpgrade with the stored version, so a new column has to
     * be added both in onCreate and in a new upgrade branch.
     */
    private static final int DB_VERSION = 3;
    private static final String TABLE_LOG = "uas_log";

    /**
     * Display row built by queryRecentLogs. Boxed fields stay null where the column is NULL, and
     * timeStr and rawHex are derived on read rather than stored.
     */
    public static class LogEntry {
        public long id;
        public String uasId;
        public long timestamp;
        public String timeStr;
        public Double latitude;
        public Double longitude;
        public Double altitudeGps;
        public Float groundSpeed;
        public Float heading;
        /**
         * Holds the enum ordinal written by the insert, so reordering that enum changes the
         * meaning of rows already stored.
         */
        public Integer flightStatus;
        public String source;
        public String mac;
        public Integer rssi;
        public String payloadType;
        public String parser;
        public Integer parseOk;
        public String errCode;
        public byte[] raw;
        public String rawHex;
        public String detectionEvidence;
        public RawFrame.Metadata metadata;
    }

    public UasLogStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets every column at once, including the ones onUpgrade adds piecemeal.
        // IF NOT EXISTS keeps the statement harmless against an existing table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOG + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uas_id TEXT NOT NULL,"
                + "ts INTEGER NOT NULL,"
                + "lat REAL,"
                + "lon REAL,"
                + "alt_gps REAL,"
                + "gs REAL,"
                + "heading REAL,"
                + "flight_status INTEGER,"
                + "source TEXT,"
                + "mac TEXT,"
                + "rssi INTEGER,"
                + "payload_type TEXT,"
                + "parser TEXT,"
                + "parse_ok INTEGER,"
                + "err_code TEXT,"
                + "raw BLOB,"
                + "radio_name TEXT,"
                + "frequency_mhz INTEGER,"
                + "service_uuid TEXT,"
                + "company_id INTEGER,"
                + "vendor_oui TEXT,"
                + "vendor_type INTEGER,"
                + "detection_evidence TEXT"
                + ")");
        // The (uas_id, ts) index serves per-UAS time lookups; the ts index serves the range
        // filters and ts ordering used by the readers below.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_uas_log_uas_ts ON " + TABLE_LOG + " (uas_id, ts)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_uas_log_ts ON " + TABLE_LOG + " (ts)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block runs for every older version, so a version-1 database passes through both and
        // receives all fourteen columns. All SQL here names its columns explicitly, so the
        // physical column order this produces does not affect reads.
        if (oldVersion < 3) {
            tryAddColumn(db, TABLE_LOG, "radio_name TEXT");
            tryAddColumn(db, TABLE_LOG, "frequency_mhz INTEGER");
            tryAddColumn(db, TABLE_LOG, "service_uuid TEXT");
            tryAddColumn(db, TABLE_LOG, "company_id INTEGER");
            tryAddColumn(db, TABLE_LOG, "vendor_oui TEXT");
            tryAddColumn(db, TABLE_LOG, "vendor_type INTEGER");
            tryAddColumn(db, TABLE_LOG, "detection_evidence TEXT");
        }
        if (oldVersion < 2) {
            tryAddColumn(db, TABLE_LOG, "source TEXT");
            tryAddColumn(db, TABLE_LOG, "mac TEXT");
            tryAddColumn(db, TABLE_LOG, "rssi INTEGER");
            tryAddColumn(db, TABLE_LOG, "payload_type TEXT");
            tryAddColumn(db, TABLE_LOG, "parser TEXT");
            tryAddColumn(db, TABLE_LOG, "parse_ok INTEGER");
            tryAddColumn(db, TABLE_LOG, "err_code TEXT");
            // Wrapped so that a failure creating the index does not abort the rest of the upgrade.
            try {
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_uas_log_ts ON " + TABLE_LOG + " (ts)");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Minimal form: no capture details, parse_ok recorded as 1, and EMPTY metadata supplied by the
     * nine-argument overload.
     */
    public void append(UasOperationModels.OperationIdFrame frame, byte[] raw) {
        append(frame, raw, null, null, null, null, null, 1, null);
    }

    public void append(UasOperationModels.OperationIdFrame frame, RawFrame rawFrame) {
        // A missing capture falls back to the byte-array form, so the row gets parse_ok 1 and no
        // parser name even when the frame carries one.
        if (rawFrame == null) {
            append(frame, (byte[]) null);
            return;
        }
        // A frame flagged basicInformationOnly is logged with parse_ok 0 and err_code
        // signature_only; otherwise parse_ok is 1 and err_code is null. The parser name is taken
        // from the frame itself.
        append(frame,
                rawFrame,
                frame.parserName,
                frame.basicInformationOnly ? 0 : 1,
                frame.basicInformationOnly ? "signature_only" : null);
    }

    /**
     * Unpacks the capture into plain column values. Source and payload type are stored by enum
     * name() so loadRawFrames can restore them with valueOf. rawFrame must be non-null here.
     */
    public void append(UasOperationModels.OperationIdFrame frame, RawFrame rawFrame, String parser, Integer parseOk, String errCode) {
        append(frame,
                rawFrame.getPayload(),
                rawFrame.getSource() != null ? rawFrame.getSource().name() : null,
                rawFrame.getMac(),
                rawFrame.getRssi(),
                rawFrame.getPayloadType() != null ? rawFrame.getPayloadType().name() : null,
                parser,
                parseOk,
                errCode,
                rawFrame.getMetadata());
    }

    public void append(UasOperationModels.OperationIdFrame frame,
                       byte[] raw,
                       String source,
                       String mac,
                       Integer rssi,
                       String payloadType,
                       String parser,
                       Integer parseOk,
                       String errCode) {
        // EMPTY metadata is passed so that the private insert can read metadata fields without a
        // null check.
        append(frame, raw, source, mac, rssi, payloadType, parser, parseOk, errCode, RawFrame.Metadata.EMPTY);
    }

    /**
     * The only write path. Values are bound by position, so their order must match the column list
     * exactly. uas_id is NOT NULL, so a frame with a null uasId makes the insert throw. metadata
     * must be non-null; the public overloads supply either EMPTY or the capture's own.
     */
    private void append(UasOperationModels.OperationIdFrame frame,
                        byte[] raw,
                        String source,
                        String mac,
                        Integer rssi,
                        String payloadType,
                        String parser,
                        Integer parseOk,
                        String errCode,
                        RawFrame.Metadata metadata) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(
                "INSERT INTO " + TABLE_LOG + " ("
                        + "uas_id, ts, lat, lon, alt_gps, gs, heading, flight_status, "
                        + "source, mac, rssi, payload_type, parser, parse_ok, err_code, raw,"
                        + "radio_name,frequency_mhz,service_uuid,company_id,vendor_oui,vendor_type,detection_evidence"
                        + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{
                        frame.uasId,
                        frame.timestampMillis,
                        frame.latitude,
                        frame.longitude,
                        frame.altitudeGps,
                        frame.groundSpeed,
                        frame.heading,
                        frame.flightStatus != null ? frame.flightStatus.ordinal() : null,
                        source,
                        mac,
                        rssi,
                        payloadType,
                        parser,
                        parseOk,
                        errCode,
                        raw,
                        metadata.name,
                        metadata.frequencyMhz,
                        metadata.serviceUuid,
                        metadata.companyId,
                        metadata.vendorOui,
                        metadata.vendorType,
                        frame.detectionEvidence
                }
        );
    }

    /**
     * Rebuilds captures for replay over the half-open window [startTs, endExclusiveTs), oldest
     * first. For example, with startTs 1000 and endExclusiveTs 2000, a row at ts 1000 is included
     * and a row at 2000 is not. A maxRows of 0 or less becomes 1.
     */
    public List<RawFrame> loadRawFrames(long startTs, long endExclusiveTs, int maxRows) {
        List<RawFrame> frames = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String[] selectionArgs = new String[]{
                String.valueOf(startTs),
                String.valueOf(endExclusiveTs),
                String.valueOf(Math.max(1, maxRows))
        };
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT ts, rssi, source, mac, payload_type, raw,"
                            + "radio_name,frequency_mhz,service_uuid,company_id,vendor_oui,vendor_type FROM " + TABLE_LOG
                            + " WHERE ts >= ? AND ts < ? ORDER BY ts ASC LIMIT ?",
                    selectionArgs);
            while (cursor.moveToNext()) {
                long ts = cursor.getLong(0);
                // A NULL rssi is read as 0 here, unlike the export, which leaves the field out.
                int rssi = cursor.isNull(1) ? 0 : cursor.getInt(1);
                String sourceStr = cursor.getString(2);
                String mac = cursor.getString(3);
                String payloadTypeStr = cursor.getString(4);
                byte[] raw = cursor.getBlob(5);

                // A stored name that matches no enum constant is swallowed and left null, and the
                // defaults below then apply. Rows predating version 2 have NULL source and
                // payload_type, so they also come back as BLE with a full scan record.
                RawFrame.Source source = null;
                if (sourceStr != null) {
                    try { source = RawFrame.Source.valueOf(sourceStr); } catch (Exception e) {}
                }
                RawFrame.PayloadType payloadType = null;
                if (payloadTypeStr != null) {
                    try { payloadType = RawFrame.PayloadType.valueOf(payloadTypeStr); } catch (Exception e) {}
                }
                if (source == null) source = RawFrame.Source.BLE;
                if (payloadType == null) payloadType = RawFrame.PayloadType.BLE_FULL_SCAN_RECORD;
                // The metadata columns start at SELECT index 6, which is radio_name.
                RawFrame.Metadata metadata = readMetadata(cursor, 6);

                frames.add(new RawFrame(raw, ts, rssi, source, mac, payloadType, metadata));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return frames;
    }

    /**
     * Uses the same window, ordering and row cap as loadRawFrames, but writes one JSON object per
     * line, each ended by a newline. rssi is omitted when NULL, and source and payload type are
     * written exactly as stored, null included.
     */
    public String exportRawFramesAsJsonLines(long startTs, long endExclusiveTs, int maxRows) {
        StringBuilder sb = new StringBuilder();
        SQLiteDatabase db = getReadableDatabase();
        String[] selectionArgs = new String[]{
                String.valueOf(startTs),
                String.valueOf(endExclusiveTs),
                String.valueOf(Math.max(1, maxRows))
        };
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT ts, rssi, source, mac, payload_type, raw,"
                            + "radio_name,frequency_mhz,service_uuid,company_id,vendor_oui,vendor_type FROM " + TABLE_LOG
                            + " WHERE ts >= ? AND ts < ? ORDER BY ts ASC LIMIT ?",
                    selectionArgs);
            while (cursor.moveToNext()) {
                long ts = cursor.getLong(0);
                Integer rssi = cursor.isNull(1) ? null : cursor.getInt(1);
                String source = cursor.getString(2);
                String mac = cursor.getString(3);
                String type = cursor.getString(4);
                byte[] raw = cursor.getBlob(5);
                // NO_WRAP keeps the base64 text free of line breaks, so each record stays on one
                // line.
                String base64 = raw != null ? Base64.encodeToString(raw, Base64.NO_WRAP) : null;

                sb.append("{");
                sb.append("\"ts\":").append(ts).append(",");
                if (rssi != null) sb.append("\"rssi\":").append(rssi).append(",");
                sb.append("\"source\":").append(jsonStr(source)).append(",");
                sb.append("\"mac\":").append(jsonStr(mac)).append(",");
                sb.append("\"payloadType\":").append(jsonStr(type)).append(",");
                RawFrame.Metadata metadata = readMetadata(cursor, 6);
                sb.append("\"name\":").append(jsonStr(metadata.name)).append(",");
                // Numeric metadata is appended unquoted; a null value prints as null, which is
                // still valid JSON.
                sb.append("\"frequencyMhz\":").append(metadata.frequencyMhz).append(",");
                sb.append("\"serviceUuid\":").append(jsonStr(metadata.serviceUuid)).append(",");
                sb.append("\"companyId\":").append(metadata.companyId).append(",");
                sb.append("\"vendorOui\":").append(jsonStr(metadata.vendorOui)).append(",");
                sb.append("\"vendorType\":").append(metadata.vendorType).append(",");
                sb.append("\"rawB64\":").append(jsonStr(base64));
                sb.append("}\n");
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return sb.toString();
    }

    private String jsonStr(String value) {
        if (value == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < ' ') {
                        sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append("\"");
        return sb.toString();
    }

    /**
     * Any exception is ignored, so an upgrade step whose column already exists does not stop the
     * remaining steps.
     */
    private void tryAddColumn(SQLiteDatabase db, String table, String columnDef) {
        try {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnDef);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads six consecutive columns from startIndex: radio_name, frequency_mhz, service_uuid,
     * company_id, vendor_oui, vendor_type. A NULL frequency becomes 0, while a NULL company id or
     * vendor type stays null. Callers pass 6 for the raw-frame SELECTs and 17 for queryRecentLogs.
     */
    private RawFrame.Metadata readMetadata(Cursor cursor, int startIndex) {
        return new RawFrame.Metadata(
                cursor.getString(startIndex),
                cursor.isNull(startIndex + 1) ? 0 : cursor.getInt(startIndex + 1),
                cursor.getString(startIndex + 2),
                cursor.isNull(startIndex + 3) ? null : cursor.getInt(startIndex + 3),
                cursor.getString(startIndex + 4),
                cursor.isNull(startIndex + 5) ? null : cursor.getInt(startIndex + 5)
        );
    }

    public List<LogEntry> queryRecentLogs(int limit) {
        return queryRecentLogs(limit, null);
    }

    /**
     * Newest rows first, capped at limit with a minimum of 1. parseOkFilter null means no filter,
     * 1 means successful parses only, and any other value means all the rest. The filter's
     * argument is added before the LIMIT argument, matching the placeholder order.
     */
    public List<LogEntry> queryRecentLogs(int limit, Integer parseOkFilter) {
        List<LogEntry> entries = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        StringBuilder query = new StringBuilder("SELECT id, uas_id, ts, lat, lon, alt_gps, gs, heading, flight_status, source, mac, rssi, payload_type, parser, parse_ok, err_code, raw,"
                + "radio_name,frequency_mhz,service_uuid,company_id,vendor_oui,vendor_type,detection_evidence FROM ").append(TABLE_LOG);
        List<String> args = new ArrayList<>();
        appendParseOkFilter(query, args, parseOkFilter);
        query.append(" ORDER BY ts DESC LIMIT ?");
        args.add(String.valueOf(Math.max(1, limit)));
        // Built per call in the device's default locale and time zone; it stays local to this call
        // and is never shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query.toString(), args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                LogEntry entry = new LogEntry();
                entry.id = cursor.getLong(0);
                entry.uasId = cursor.getString(1);
                entry.timestamp = cursor.getLong(2);
                entry.timeStr = sdf.format(new Date(entry.timestamp));
                entry.latitude = cursor.isNull(3) ? null : cursor.getDouble(3);
                entry.longitude = cursor.isNull(4) ? null : cursor.getDouble(4);
                entry.altitudeGps = cursor.isNull(5) ? null : cursor.getDouble(5);
                entry.groundSpeed = cursor.isNull(6) ? null : cursor.getFloat(6);
                entry.heading = cursor.isNull(7) ? null : cursor.getFloat(7);
                entry.flightStatus = cursor.isNull(8) ? null : cursor.getInt(8);
                entry.source = cursor.getString(9);
                entry.mac = cursor.getString(10);
                entry.rssi = cursor.isNull(11) ? null : cursor.getInt(11);
                entry.payloadType = cursor.getString(12);
                entry.parser = cursor.getString(13);
                entry.parseOk = cursor.isNull(14) ? null : cursor.getInt(14);
                entry.errCode = cursor.getString(15);
                entry.raw = cursor.getBlob(16);
                entry.metadata = readMetadata(cursor, 17);
                // Index 23 follows the six metadata columns at 17 through 22.
                entry.detectionEvidence = cursor.getString(23);
                
                // Shows at most the first 100 bytes as uppercase two-digit hex separated by
                // spaces. A 150-byte payload gives 100 pairs followed by "... (150 bytes)"; trim
                // drops the trailing space. A null or zero-length blob shows (empty).
                if (entry.raw != null && entry.raw.length > 0) {
                    StringBuilder hex = new StringBuilder();
                    int displayLimit = Math.min(entry.raw.length, 100);
                    for (int i = 0; i < displayLimit; i++) {
                        hex.append(String.format("%02X ", entry.raw[i]));
                    }
                    if (entry.raw.length > displayLimit) {
                        hex.append("... (").append(entry.raw.length).append(" bytes)");
                    }
                    entry.rawHex = hex.toString().trim();
                } else {
                    entry.rawHex = "(empty)";
                }
                
                entries.add(entry);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return entries;
    }

    public int getTotalLogCount() {
        return getLogCount(null);
    }

    /**
     * Applies the same filter as queryRecentLogs. With no filter, null is passed as selectionArgs
     * instead of an empty array. Returns 0 when the cursor has no row.
     */
    public int getLogCount(Integer parseOkFilter) {
        SQLiteDatabase db = getReadableDatabase();
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(TABLE_LOG);
        List<String> args = new ArrayList<>();
        appendParseOkFilter(sql, args, parseOkFilter);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql.toString(), args.isEmpty() ? null : args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    /**
     * This must remain the only WHERE clause: appending another condition would need parentheses
     * around the OR. The other branch tests NULL explicitly because parse_ok != 1 is not true for
     * NULL in SQL, so rows without parse_ok, such as those from before version 2, land there.
     */
    private void appendParseOkFilter(StringBuilder sql, List<String> args, Integer parseOkFilter) {
        if (parseOkFilter == null) {
            return;
        }
        if (parseOkFilter == 1) {
            sql.append(" WHERE parse_ok = ?");
            args.add("1");
        } else {
            sql.append(" WHERE parse_ok IS NULL OR parse_ok != ?");
            args.add("1");
        }
    }
}
