/*
 * Immutable carrier for one received payload with its receive time, RSSI, origin, optional MAC,
 * payload kind and metadata. The three constructors chain down to the full one. The shortest
 * assumes a BLE full scan record with no MAC, and the six-argument one attaches Metadata.EMPTY.
 * The full constructor also replaces a null metadata with Metadata.EMPTY, so getMetadata never
 * returns null.
 */
package com.garravio.map.uas.radio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Demodulated frame passed by radio providers into decode layers.
 */
public final class RawFrame {

    public enum Source {
        BLE,
        WIFI,
        EXTERNAL,
        DEMO
    }

    public enum PayloadType {
        BLE_SERVICE_DATA,
        BLE_MANUFACTURER_DATA,
        BLE_FULL_SCAN_RECORD,
        WIFI_VENDOR_IE,
        RADIO_OBSERVATION,
        EXTERNAL_FRAME,
        DEMO_TEXT
    }

    public static final class Metadata {
        /**
         * Shared instance with every reference field null and frequencyMhz 0.
         */
        @NonNull public static final Metadata EMPTY = new Metadata(null, 0, null, null, null, null);

        @Nullable public final String name;
        public final int frequencyMhz;
        @Nullable public final String serviceUuid;
        @Nullable public final Integer companyId;
        @Nullable public final String vendorOui;
        @Nullable public final Integer vendorType;

        public Metadata(@Nullable String name,
                        int frequencyMhz,
                        @Nullable String serviceUuid,
                        @Nullable Integer companyId,
                        @Nullable String vendorOui,
                        @Nullable Integer vendorType) {
            this.name = name;
            this.frequencyMhz = frequencyMhz;
            this.serviceUuid = serviceUuid;
            this.companyId = companyId;
            this.vendorOui = vendorOui;
            this.vendorType = vendorType;
        }
    }

    @NonNull private final byte[] payload;
    private final long timestampMillis;
    /**
     * Passed through as given: the serial provider passes 0, and the demo passes values clamped to
     * [-90, -28].
     */
    private final int rssi;
    @NonNull private final Source source;
    @Nullable private final String mac;
    @NonNull private final PayloadType payloadType;
    @NonNull private final Metadata metadata;

    public RawFrame(@NonNull byte[] payload, long timestampMillis, int rssi) {
        this(payload, timestampMillis, rssi, Source.BLE, null, PayloadType.BLE_FULL_SCAN_RECORD);
    }

    public RawFrame(@NonNull byte[] payload,
                    long timestampMillis,
                    int rssi,
                    @NonNull Source source,
                    @Nullable String mac,
                    @NonNull PayloadType payloadType) {
        this(payload, timestampMillis, rssi, source, mac, payloadType, Metadata.EMPTY);
    }

    public RawFrame(@NonNull byte[] payload,
                    long timestampMillis,
                    int rssi,
                    @NonNull Source source,
                    @Nullable String mac,
                    @NonNull PayloadType payloadType,
                    @Nullable Metadata metadata) {
        this.payload = payload;
        this.timestampMillis = timestampMillis;
        this.rssi = rssi;
        this.source = source;
        this.mac = mac;
        this.payloadType = payloadType;
        this.metadata = metadata == null ? Metadata.EMPTY : metadata;
    }

    @NonNull
    public byte[] getPayload() {
        return payload;
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }

    public int getRssi() {
        return rssi;
    }

    @NonNull
    public Source getSource() {
        return source;
    }

    @Nullable
    public String getMac() {
        return mac;
    }

    @NonNull
    public PayloadType getPayloadType() {
        return payloadType;
    }

    @NonNull
    public Metadata getMetadata() {
        return metadata;
    }
}
