/*
 * Static checks that classify radio frames as Remote ID or drone-related. isOdidTransport gates
 * OdidParser, and evidence assigns a label to weaker signatures, in priority order. temporaryId
 * builds the per-transmitter key used by both. candidate turns a frame that only matches a
 * signature into a basic-information frame.
 */
package com.garravio.map.uas.parser;

import com.garravio.map.uas.domain.UasOperationModels;
import com.garravio.map.uas.radio.RawFrame;

import java.util.Arrays;
import java.util.Locale;

/** Rules that recognize UAS and Remote ID radio frames. */
public final class UasDetectionRules {
    private UasDetectionRules() {}

    /**
     * Wi-Fi frames must be vendor elements with the given OUI and vendor type 0x0D; BLE frames
     * must be service data.
     */
    public static boolean isOdidTransport(RawFrame frame) {
        if (frame == null) return false;
        RawFrame.Metadata meta = frame.getMetadata();
        if (frame.getSource() == RawFrame.Source.WIFI) {
            return frame.getPayloadType() == RawFrame.PayloadType.WIFI_VENDOR_IE
                    && "FA:0B:BC".equalsIgnoreCase(meta.vendorOui)
                    && Integer.valueOf(0x0D).equals(meta.vendorType);
        }
        if (frame.getSource() == RawFrame.Source.BLE
                && frame.getPayloadType() == RawFrame.PayloadType.BLE_SERVICE_DATA) {
            // A declared service UUID is decisive, and both its 16-bit and full 128-bit forms are
            // accepted.
            if (meta.serviceUuid != null) {
                return "0000fffa-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(meta.serviceUuid)
                        || "FFFA".equalsIgnoreCase(meta.serviceUuid);
            }
            // Without a UUID, this falls back to the same 27-byte, 0x0D-prefixed shape that
            // OdidParser.unwrap strips.
            byte[] payload = frame.getPayload();
            return payload != null && payload.length >= 27
                    && (payload[0] & 0xFF) == 0x0D;
        }
        return false;
    }

    public static String evidence(RawFrame frame) {
        if (frame == null) return null;
        // The checks run from strongest to weakest, and the first match decides the label.
        if (isOdidTransport(frame)) return "Remote ID 协议特征";
        RawFrame.Metadata meta = frame.getMetadata();
        if (frame.getSource() == RawFrame.Source.WIFI
                && frame.getPayloadType() == RawFrame.PayloadType.WIFI_VENDOR_IE
                && "6A:5C:35".equalsIgnoreCase(meta.vendorOui)
                && Integer.valueOf(0x01).equals(meta.vendorType)) {
            return "法国 Remote ID 协议特征";
        }
        // Upper-casing makes the name rules case-insensitive; a missing name becomes empty and
        // matches none of them.
        String name = meta.name == null ? "" : meta.name.trim().toUpperCase(Locale.US);
        if (name.matches("RID-[A-Z0-9_-]{6,28}")) return "RID 名称特征";
        if (Integer.valueOf(0x08AA).equals(meta.companyId)) {
            byte[] payload = frame.getPayload();
            // The first two payload bytes are read little-endian, so 0x94, 0x11 gives 0x1194; with
            // this company ID, values in the listed range or equal to 0x1194 return null without
            // trying the name prefixes.
            int firstUuid = payload != null && payload.length >= 2
                    ? ((payload[0] & 0xFF) | ((payload[1] & 0xFF) << 8)) : -1;
            if ((firstUuid >= 0x0006 && firstUuid <= 0x0022) || firstUuid == 0x1194) return null;
            return "DJI 蓝牙厂商特征";
        }
        if (name.startsWith("DJI-") || name.startsWith("DJI_") || name.startsWith("MAVIC-")
                || name.startsWith("TELLO-") || name.startsWith("AUTEL-")
                || name.startsWith("ANAFI-")) return "无人机相关名称特征";
        return null;
    }

    /**
     * Gives "RID-" plus the source plus the upper-cased MAC; without a MAC, the payload hash is
     * used instead, so the key follows the payload content.
     */
    public static String temporaryId(RawFrame frame) {
        String mac = frame.getMac() != null ? frame.getMac().toUpperCase(Locale.US)
                : Integer.toHexString(Arrays.hashCode(frame.getPayload()));
        return "RID-" + frame.getSource() + "-" + mac;
    }

    /**
     * Returns null when no signature matches; otherwise the frame is marked as basic information
     * only and carries no position.
     */
    public static UasOperationModels.OperationIdFrame candidate(RawFrame frame) {
        String evidence = evidence(frame);
        if (evidence == null) return null;
        return new UasOperationModels.OperationIdFrame.Builder(temporaryId(frame), frame.getTimestampMillis())
                .basicInformationOnly(true).detectionEvidence(evidence)
                .parserName("RadioSignature").linkQuality(frame.getRssi()).build();
    }
}
