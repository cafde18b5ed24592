/*
 * Pulls candidate payloads out of an Android BLE scan record into ExtractedPayload entries, each
 * tagged with where it came from. extract runs the service-data pass before the manufacturer-data
 * pass, so service-data entries come first in the list. The service-data pass keeps only the entry
 * under ODID_SERVICE_UUID when that entry is non-empty; otherwise it keeps every non-empty
 * service-data entry. Each pass catches any Throwable, so a failure inside one pass keeps the
 * entries it had already added and still lets the next pass run.
 */
package com.garravio.map.uas.radio;

import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Prioritize extracting ODID payloads from BLE service data and manufacturer-specific data.
 */
public final class BleAdExtractor {
    /**
     * Looked up first in the service-data map; a match is reported with this UUID's string form as
     * its serviceUuid.
     */
    public static final UUID ODID_SERVICE_UUID =
            UUID.fromString("0000fffa-0000-1000-8000-00805f9b34fb");

    private BleAdExtractor() {
    }

    /**
     * Returns a new mutable list, never null; it is empty for a null record or when no non-empty
     * payload is found.
     */
    public static List<ExtractedPayload> extract(@Nullable ScanRecord scanRecord) {
        List<ExtractedPayload> payloads = new ArrayList<>();
        if (scanRecord == null) {
            return payloads;
        }

        safeExtractServiceData(scanRecord, payloads);
        safeExtractManufacturerData(scanRecord, payloads);
        return payloads;
    }

    private static void safeExtractServiceData(@NonNull ScanRecord scanRecord,
                                               @NonNull List<ExtractedPayload> out) {
        try {
            Map<ParcelUuid, byte[]> serviceData = scanRecord.getServiceData();
            if (serviceData == null || serviceData.isEmpty()) {
                return;
            }

            // The key is a ParcelUuid wrapping the same UUID, so the lookup finds it by equality.
            // A non-empty match returns at once, and any other service UUIDs in the same record
            // are then dropped.
            byte[] odidPayload = serviceData.get(new ParcelUuid(ODID_SERVICE_UUID));
            if (odidPayload != null && odidPayload.length > 0) {
                out.add(new ExtractedPayload(
                        RawFrame.PayloadType.BLE_SERVICE_DATA,
                        odidPayload,
                        ODID_SERVICE_UUID.toString(),
                        null
                ));
                return;
            }

            // Fallback when the known UUID is absent or empty: entries are added in the map's
            // iteration order, each labelled with its own UUID string.
            for (Map.Entry<ParcelUuid, byte[]> entry : serviceData.entrySet()) {
                byte[] payload = entry.getValue();
                if (payload == null || payload.length == 0) {
                    continue;
                }
                out.add(new ExtractedPayload(
                        RawFrame.PayloadType.BLE_SERVICE_DATA,
                        payload,
                        entry.getKey().toString(),
                        null
                ));
            }
        } catch (Throwable ignored) {
        }
    }

    private static void safeExtractManufacturerData(@NonNull ScanRecord scanRecord,
                                                    @NonNull List<ExtractedPayload> out) {
        try {
            SparseArray<byte[]> manufacturerData = scanRecord.getManufacturerSpecificData();
            if (manufacturerData == null || manufacturerData.size() <= 0) {
                return;
            }

            // SparseArray index order runs by ascending company id, so the output follows company
            // id rather than the order in the advertisement.
            for (int i = 0; i < manufacturerData.size(); i++) {
                byte[] payload = manufacturerData.valueAt(i);
                if (payload == null || payload.length == 0) {
                    continue;
                }
                // The company id comes from keyAt(i) and is autoboxed to Integer; serviceUuid
                // stays null for this kind.
                out.add(new ExtractedPayload(
                        RawFrame.PayloadType.BLE_MANUFACTURER_DATA,
                        payload,
                        null,
                        manufacturerData.keyAt(i)
                ));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Both extraction paths set exactly one of serviceUuid and companyId, depending on
     * payloadType; the two-argument constructor leaves both null. The payload array is kept by
     * reference, not copied.
     */
    public static final class ExtractedPayload {
        @NonNull public final RawFrame.PayloadType payloadType;
        @NonNull public final byte[] payload;
        @Nullable public final String serviceUuid;
        @Nullable public final Integer companyId;

        public ExtractedPayload(@NonNull RawFrame.PayloadType payloadType,
                                @NonNull byte[] payload) {
            this(payloadType, payload, null, null);
        }

        public ExtractedPayload(@NonNull RawFrame.PayloadType payloadType,
                                @NonNull byte[] payload,
                                @Nullable String serviceUuid,
                                @Nullable Integer companyId) {
            this.payloadType = payloadType;
            this.payload = payload;
            this.serviceUuid = serviceUuid;
            this.companyId = companyId;
        }
    }
}
