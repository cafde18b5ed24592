/*
 * Decodes a bitmap-indexed binary packet into an OperationIdFrame. parse first normalizes the
 * payload, keeping raw bytes or decoding hex text to bytes. It then tries each start offset, and
 * at each one tryParsePacket checks the header with isValidHeader, reads the item bitmap and walks
 * the fixed-size items through parseItem into a ParsedFields scratch object. buildFrame turns that
 * object into the result. The first offset that yields a complete packet wins, and any mismatch
 * returns null so scanning moves on. looksLikeGbPacket reuses the same normalization and header
 * check but decodes no items.
 */
package com.garravio.map.uas.parser;

import com.garravio.map.uas.domain.UasOperationModels;
import com.garravio.map.uas.radio.RawFrame;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Gb46750ParserReal implements Gb46750Parser {
    /**
     * Marker byte every packet must start with; normalizePayload also uses it to recognise a
     * payload that is already binary.
     */
    private static final int DATA_TYPE = 0xFF;
    /**
     * Upper bound for the header's content-length byte; isValidHeader rejects 0 and anything above
     * this.
     */
    private static final int MAX_CONTENT_LENGTH = 200;

    @Override
    public UasOperationModels.OperationIdFrame parse(RawFrame frame) throws ParseException {
        if (frame == null || frame.getPayload() == null || frame.getPayload().length == 0) {
            return null;
        }

        byte[] payload = normalizePayload(frame.getPayload());
        if (payload == null || payload.length < 4) {
            return null;
        }

        // Every offset that leaves room for a 4-byte header is tried, so a packet preceded by
        // other bytes is still found.
        for (int offset = 0; offset <= payload.length - 4; offset++) {
            UasOperationModels.OperationIdFrame parsed = tryParsePacket(payload, offset, frame);
            if (parsed != null) {
                return parsed;
            }
        }
        return null;
    }

    /**
     * Returns true as soon as any offset passes isValidHeader; item ids and sizes are not checked,
     * so parse can still return null for a payload accepted here.
     */
    public static boolean looksLikeGbPacket(byte[] payload) {
        if (payload == null || payload.length < 4) {
            return false;
        }
        byte[] normalized = normalizePayload(payload);
        if (normalized == null || normalized.length < 4) {
            return false;
        }
        for (int offset = 0; offset <= normalized.length - 4; offset++) {
            if (isValidHeader(normalized, offset)) {
                return true;
            }
        }
        return false;
    }

    private UasOperationModels.OperationIdFrame tryParsePacket(byte[] payload, int offset, RawFrame frame)
            throws ParseException {
        if (!isValidHeader(payload, offset)) {
            return null;
        }

        // isValidHeader already required the top three bits of this byte to be 001, so only the
        // low five bits carry the version; the next byte is the length of the item data after the
        // bitmap.
        int protocolVersion = unsignedByte(payload[offset + 1]) & 0x1F;
        int contentLength = unsignedByte(payload[offset + 2]);
        int cursor = offset + 3;

        List<Integer> orderedItemIds = new ArrayList<>();
        int groupIndex = 0;

        // Each bitmap byte flags 7 items (MSB first); the low bit marks another bitmap byte following.
        while (cursor < payload.length) {
            int bitmap = unsignedByte(payload[cursor++]);
            // Worked example: bitmaps 0x81 then 0x60 give item 1 (group 0, mask 0x80), then items
            // 9 and 10 (base 8, masks 0x40 and 0x20); 0x60 has its low bit clear, so reading
            // stops.
            int baseItemId = groupIndex * 7 + 1;
            for (int bit = 0; bit < 7; bit++) {
                if ((bitmap & (0x80 >> bit)) != 0) {
                    orderedItemIds.add(baseItemId + bit);
                }
            }
            if ((bitmap & 0x01) == 0) {
                break;
            }
            groupIndex++;
        }

        // A bitmap chain that runs to the end of the payload, or one that flags no item, leaves
        // nothing to decode at this offset.
        if (cursor >= payload.length || orderedItemIds.isEmpty()) {
            return null;
        }

        // The content must fit inside the payload; trailing bytes after it are allowed.
        if (cursor + contentLength > payload.length) {
            return null;
        }

        int contentEnd = cursor + contentLength;
        ParsedFields parsedFields = new ParsedFields();
        parsedFields.protocolVersion = protocolVersion;
        // Receive time and RSSI come from the radio frame, not from the packet.
        parsedFields.receivedTimestampMillis = frame.getTimestampMillis();
        parsedFields.linkQuality = frame.getRssi();

        // Items lie back to back in ascending id order with sizes from getItemLength; an id
        // without a size, or an item running past contentEnd, rejects the whole packet.
        for (int itemId : orderedItemIds) {
            int itemLength = getItemLength(itemId);
            if (itemLength <= 0 || cursor + itemLength > contentEnd) {
                return null;
            }
            parseItem(payload, cursor, itemId, itemLength, parsedFields);
            cursor += itemLength;
        }

        // The content length must equal the sum of the item sizes exactly; for example, items 8 (8
        // bytes) and 9 (2 bytes) need a content length of 10.
        if (cursor != contentEnd) {
            return null;
        }
        return buildFrame(parsedFields, frame);
    }

    private UasOperationModels.OperationIdFrame buildFrame(ParsedFields fields, RawFrame frame) {
        // The receive time, as for the other parsers: the sender's clock (item 20) may be off, which
        // would break freshness and track order.
        long timestamp = fields.receivedTimestampMillis;

        String uniqueId = safeTrim(fields.uniqueId);
        if (uniqueId == null) {
            // Without a readable unique ID the MAC is used, or the source if there is no MAC, so
            // one sender keeps one ID.
            uniqueId = buildFallbackId(frame);
        }

        // Joins the two category labels with "/", e.g. aircraft 1 and operation 2 give "轻型/特定类";
        // either label stands alone if the other is missing, and the result is null if both are.
        String modelId = joinLabels(aircraftCategoryLabel(fields.aircraftCategory),
                operationCategoryLabel(fields.operationCategory));
        // Falls back to the constant "GB46750" when item 2 was absent or decoded blank.
        String manufacturerId = fields.registrationMark != null
                ? "实名:" + fields.registrationMark
                : "GB46750";

        return new UasOperationModels.OperationIdFrame.Builder(uniqueId, timestamp)
                .parserName("Gb46750ParserReal")
                .manufacturerId(manufacturerId)
                .modelId(modelId)
                .registrationMark(fields.registrationMark)
                .operationCategory(fields.operationCategory)
                .aircraftCategory(fields.aircraftCategory)
                .controlStationPositionType(fields.controlStationPositionType)
                .protocolVersion(fields.protocolVersion)
                .latitude(fields.latitude)
                .longitude(fields.longitude)
                .altitudeGps(fields.altitudeGps)
                .altitudeBaro(fields.altitudeBaro)
                .groundSpeed(fields.groundSpeed)
                .verticalSpeed(fields.verticalSpeed)
                .heading(fields.heading)
                .flightStatus(resolveFlightStatus(fields))
                .emergencyStatus(resolveEmergencyStatus(fields))
                .gnssStatus(resolveGnssStatus(fields))
                .coordinateSystemType(fields.coordinateSystemType)
                .horizontalAccuracyCode(fields.horizontalAccuracyCode)
                .verticalAccuracyCode(fields.verticalAccuracyCode)
                .speedAccuracyCode(fields.speedAccuracyCode)
                .timestampAccuracyCode(fields.timestampAccuracyCode)
                .controlStationLatitude(fields.controlStationLatitude)
                .controlStationLongitude(fields.controlStationLongitude)
                .controlStationAltitude(fields.controlStationAltitude)
                .linkQuality(fields.linkQuality)
                .build();
    }

    // Accepts binary packets as-is; otherwise tries to decode a hex text representation.
    private static byte[] normalizePayload(byte[] payload) {
        if (payload == null || payload.length == 0) {
            return null;
        }
        // A leading marker byte means the payload is already binary and needs no decoding.
        if (payload[0] == (byte) DATA_TYPE) {
            return payload;
        }
        String ascii = new String(payload, StandardCharsets.US_ASCII).trim();
        // Text containing a comma, or any character other than hex digits, x, whitespace, ':', ';'
        // or '-', is returned unchanged and left to the header check.
        if (ascii.isEmpty() || ascii.indexOf(',') >= 0 || !ascii.matches("(?is)[0-9a-fx\\s,:;\\-]+")) {
            return payload;
        }
        // For example, "0xFF:0x21:0x0A:0x81" becomes "FF210A81", which decodes to 4 bytes.
        String hex = ascii.replace("0x", "")
                .replace("0X", "")
                .replaceAll("[^0-9A-Fa-f]", "");
        // An odd digit count, or fewer than 8 digits (4 bytes, the minimum header), keeps the
        // original bytes.
        if ((hex.length() & 1) != 0 || hex.length() < 8) {
            return payload;
        }
        byte[] decoded = new byte[hex.length() / 2];
        for (int index = 0; index < decoded.length; index++) {
            int high = Character.digit(hex.charAt(index * 2), 16);
            int low = Character.digit(hex.charAt(index * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return payload;
            }
            decoded[index] = (byte) ((high << 4) | low);
        }
        return decoded;
    }

    /**
     * The header needs the marker byte, 001 in the top bits of the next byte, a content length
     * from 1 to 200, and a bitmap chain of at most 17 bytes whose final byte (low bit clear)
     * leaves room for the content.
     */
    private static boolean isValidHeader(byte[] payload, int offset) {
        if (offset < 0 || offset + 4 > payload.length) {
            return false;
        }
        if (unsignedByte(payload[offset]) != DATA_TYPE) {
            return false;
        }
        // For example, 0x21 passes (version 1) but 0x41 fails.
        if ((unsignedByte(payload[offset + 1]) & 0xE0) != 0x20) {
            return false;
        }
        int contentLength = unsignedByte(payload[offset + 2]);
        if (contentLength <= 0 || contentLength > MAX_CONTENT_LENGTH) {
            return false;
        }
        int cursor = offset + 3;
        int groups = 0;
        while (cursor < payload.length && groups <= 16) {
            int bitmap = unsignedByte(payload[cursor++]);
            groups++;
            if ((bitmap & 0x01) == 0) {
                return cursor + contentLength <= payload.length;
            }
        }
        return false;
    }

    /**
     * Each case reads exactly getItemLength(itemId) bytes starting at offset, so the two switches
     * must stay in step or a read spills into the next item; multi-byte values are little-endian.
     */
    private void parseItem(byte[] source, int offset, int itemId, int itemLength, ParsedFields fields) {
        switch (itemId) {
            case 0x01:
                fields.uniqueId = readAscii(source, offset, itemLength);
                break;
            case 0x02:
                fields.registrationMark = readAscii(source, offset, itemLength);
                break;
            case 0x03:
                // One-byte codes keep only their low four bits.
                fields.operationCategory = unsignedByte(source[offset]) & 0x0F;
                break;
            case 0x04:
                fields.aircraftCategory = unsignedByte(source[offset]) & 0x0F;
                break;
            case 0x05:
                fields.controlStationPositionType = unsignedByte(source[offset]) & 0x0F;
                break;
            case 0x06:
                // Longitude comes before latitude, each a signed 32-bit count of 1e-7 degrees.
                fields.controlStationLongitude = decodeCoordinate(readI32LE(source, offset), 180d);
                fields.controlStationLatitude = decodeCoordinate(readI32LE(source, offset + 4), 90d);
                break;
            case 0x07:
                // For example, raw 2500 half-metres gives 1250 − 1000 = 250 m; relative altitude
                // uses a 9000 m offset instead.
                fields.controlStationAltitude = decodeShiftedHalfMeter(readU16LE(source, offset), 1000);
                break;
            case 0x08:
                fields.longitude = decodeCoordinate(readI32LE(source, offset), 180d);
                fields.latitude = decodeCoordinate(readI32LE(source, offset + 4), 90d);
                break;
            case 0x09:
                // Heading is in tenths of a degree, with a raw limit of 3599 (359.9°); ground
                // speed accepts raw values up to 65534 tenths.
                fields.heading = decodeUnsignedTenths(readU16LE(source, offset), 3599);
                break;
            case 0x0A:
                fields.groundSpeed = decodeUnsignedTenths(readU16LE(source, offset), 65534);
                break;
            case 0x0B:
                fields.relativeAltitude = decodeShiftedHalfMeter(readU16LE(source, offset), 9000);
                break;
            case 0x0C:
                fields.verticalSpeed = decodeVerticalSpeed(source[offset]);
                break;
            case 0x0D:
                fields.altitudeGps = decodeShiftedHalfMeter(readU16LE(source, offset), 1000);
                break;
            case 0x0E:
                fields.altitudeBaro = decodeShiftedHalfMeter(readU16LE(source, offset), 1000);
                break;
            case 0x0F:
                fields.runningStatus = unsignedByte(source[offset]) & 0x0F;
                break;
            case 0x10:
                fields.coordinateSystemType = unsignedByte(source[offset]) & 0x0F;
                break;
            case 0x11:
                fields.horizontalAccuracyCode = unsignedByte(source[offset]) & 0x0F;
                break;
            case 0x12:
                fields.verticalAccuracyCode = unsignedByte(source[offset]) & 0x0F;
                break;
            case 0x13:
                fields.speedAccuracyCode = unsignedByte(source[offset]) & 0x0F;
                break;
            case 0x14:
                // Kept for reference only; frames carry the receive time (see buildFrame).
                fields.packetTimestampMillis = readU48LE(source, offset);
                break;
            case 0x15:
                fields.timestampAccuracyCode = unsignedByte(source[offset]) & 0x0F;
                break;
            default:
                break;
        }
    }

    /**
     * Prefixes "GB-" to the MAC when it is non-blank, otherwise to the source's string form.
     */
    private static String buildFallbackId(RawFrame frame) {
        if (frame != null && frame.getMac() != null && !frame.getMac().trim().isEmpty()) {
            return "GB-" + frame.getMac();
        }
        return "GB-" + frame.getSource();
    }

    /**
     * NUL padding becomes spaces and is trimmed away, so "ABC" followed by 17 NULs in a 20-byte
     * item yields "ABC"; an item that is all padding yields null.
     */
    private static String readAscii(byte[] source, int offset, int length) {
        String value = new String(source, offset, length, StandardCharsets.US_ASCII)
                .replace('\0', ' ')
                .trim();
        return value.isEmpty() ? null : value;
    }

    private static String safeTrim(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    private static String joinLabels(String first, String second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return first + "/" + second;
    }

    /**
     * Codes 1 to 3 have their own labels; every other code maps to one catch-all label.
     */
    private static String operationCategoryLabel(Integer value) {
        if (value == null) {
            return null;
        }
        switch (value) {
            case 1:
                return "开放类";
            case 2:
                return "特定类";
            case 3:
                return "审定类";
            default:
                return "未定义";
        }
    }

    /**
     * Codes 0 to 4 have their own size labels; every other code maps to one catch-all label.
     */
    private static String aircraftCategoryLabel(Integer value) {
        if (value == null) {
            return null;
        }
        switch (value) {
            case 0:
                return "微型";
            case 1:
                return "轻型";
            case 2:
                return "小型";
            case 3:
                return "中型";
            case 4:
                return "大型";
            default:
                return "预留";
        }
    }

    /**
     * All bits set (int −1) means the value is unavailable; otherwise, for example, raw 1 165 000
     * 000 gives 116.5°, and values beyond ±limit give null.
     */
    private static Double decodeCoordinate(int value, double limit) {
        if (value == 0xFFFFFFFF) {
            return null;
        }
        double degrees = value / 10_000_000d;
        // ±90 for latitude, ±180 for longitude.
        if (degrees < -limit || degrees > limit) {
            return null;
        }
        return degrees;
    }

    /**
     * Raw 0 means unknown; otherwise the result is half the raw value minus the offset.
     */
    private static Double decodeShiftedHalfMeter(int value, int offsetMeters) {
        if (value == 0) {
            return null;
        }
        return (value / 2d) - offsetMeters;
    }

    /**
     * 0xFFFF or anything above maxValidRaw means unknown; for example, raw 1234 gives 123.4.
     */
    private static Float decodeUnsignedTenths(int value, int maxValidRaw) {
        if (value == 0xFFFF || value > maxValidRaw) {
            return null;
        }
        return value / 10f;
    }

    // Sign-magnitude encoding: bit 7 is the sign, bits 0-6 hold the speed in 0.5 m/s steps.
    private static Float decodeVerticalSpeed(byte rawByte) {
        int value = unsignedByte(rawByte);
        // 0xFF means unknown; otherwise, for example, 0x85 gives −2.5 m/s and 0x05 gives 2.5 m/s.
        if (value == 0xFF) {
            return null;
        }
        float magnitude = (value & 0x7F) / 2f;
        return (value & 0x80) != 0 ? -magnitude : magnitude;
    }

    /**
     * Running status 1 means idle on the ground, and statuses 2 to 5 are refined by a vertical
     * speed beyond ±0.5 m/s, defaulting to CRUISE. Other or missing statuses rely on vertical
     * speed alone, else UNKNOWN.
     */
    private static UasOperationModels.FlightStatus resolveFlightStatus(ParsedFields fields) {
        if (fields.runningStatus != null) {
            switch (fields.runningStatus) {
                case 1:
                    return UasOperationModels.FlightStatus.ON_GROUND_IDLE;
                case 2:
                case 3:
                case 4:
                case 5:
                    if (fields.verticalSpeed != null) {
                        if (fields.verticalSpeed > 0.5f) {
                            return UasOperationModels.FlightStatus.CLIMB;
                        }
                        if (fields.verticalSpeed < -0.5f) {
                            return UasOperationModels.FlightStatus.DESCENT;
                        }
                    }
                    return UasOperationModels.FlightStatus.CRUISE;
                default:
                    break;
            }
        }
        if (fields.verticalSpeed != null) {
            if (fields.verticalSpeed > 0.5f) {
                return UasOperationModels.FlightStatus.CLIMB;
            }
            if (fields.verticalSpeed < -0.5f) {
                return UasOperationModels.FlightStatus.DESCENT;
            }
        }
        return UasOperationModels.FlightStatus.UNKNOWN;
    }

    /**
     * Only running statuses 3 and 5 report an emergency, as OTHER.
     */
    private static UasOperationModels.EmergencyStatus resolveEmergencyStatus(ParsedFields fields) {
        if (fields.runningStatus == null) {
            return UasOperationModels.EmergencyStatus.NONE;
        }
        if (fields.runningStatus == 3 || fields.runningStatus == 5) {
            return UasOperationModels.EmergencyStatus.OTHER;
        }
        return UasOperationModels.EmergencyStatus.NONE;
    }

    /**
     * Both coordinates must be present. An accuracy code that is absent or 10 and above gives
     * GOOD, 5 to 9 gives DEGRADED, and below 5 gives SEARCHING.
     */
    private static UasOperationModels.GnssStatus resolveGnssStatus(ParsedFields fields) {
        if (fields.latitude == null || fields.longitude == null) {
            return UasOperationModels.GnssStatus.UNKNOWN;
        }
        if (fields.horizontalAccuracyCode == null) {
            return UasOperationModels.GnssStatus.GOOD;
        }
        if (fields.horizontalAccuracyCode >= 10) {
            return UasOperationModels.GnssStatus.GOOD;
        }
        if (fields.horizontalAccuracyCode >= 5) {
            return UasOperationModels.GnssStatus.DEGRADED;
        }
        return UasOperationModels.GnssStatus.SEARCHING;
    }

    private static int readU16LE(byte[] source, int offset) {
        return unsignedByte(source[offset])
                | (unsignedByte(source[offset + 1]) << 8);
    }

    /**
     * Shifting the fourth byte into the top bits makes the result a signed int, as
     * decodeCoordinate needs.
     */
    private static int readI32LE(byte[] source, int offset) {
        return unsignedByte(source[offset])
                | (unsignedByte(source[offset + 1]) << 8)
                | (unsignedByte(source[offset + 2]) << 16)
                | (unsignedByte(source[offset + 3]) << 24);
    }

    /**
     * Assembles six little-endian bytes into an unsigned value held in a long.
     */
    private static long readU48LE(byte[] source, int offset) {
        long value = 0L;
        for (int index = 0; index < 6; index++) {
            value |= ((long) unsignedByte(source[offset + index])) << (index * 8);
        }
        return value;
    }

    /**
     * Sizes are in bytes per item id; ids outside 0x01 to 0x15 return −1, which makes
     * tryParsePacket reject the packet.
     */
    private static int getItemLength(int itemId) {
        switch (itemId) {
            case 0x01:
                return 20;
            case 0x02:
                return 8;
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x0C:
            case 0x0F:
            case 0x10:
            case 0x11:
            case 0x12:
            case 0x13:
            case 0x15:
                return 1;
            case 0x06:
            case 0x08:
                return 8;
            case 0x07:
            case 0x09:
            case 0x0A:
            case 0x0B:
            case 0x0D:
            case 0x0E:
                return 2;
            case 0x14:
                return 6;
            default:
                return -1;
        }
    }

    private static int unsignedByte(byte value) {
        return value & 0xFF;
    }

    /**
     * Scratch values for one packet; boxed fields stay null when an item was absent or decoded as
     * unknown, and those nulls pass straight to the builder.
     */
    private static final class ParsedFields {
        String uniqueId;
        String registrationMark;
        Integer operationCategory;
        Integer aircraftCategory;
        Integer controlStationPositionType;
        Double controlStationLatitude;
        Double controlStationLongitude;
        Double controlStationAltitude;
        Double latitude;
        Double longitude;
        Float heading;
        Float groundSpeed;
        Float verticalSpeed;
        Double altitudeGps;
        Double altitudeBaro;
        Integer runningStatus;
        Integer coordinateSystemType;
        Integer horizontalAccuracyCode;
        Integer verticalAccuracyCode;
        Integer speedAccuracyCode;
        Integer timestampAccuracyCode;
        Long packetTimestampMillis;
        Double relativeAltitude;
        Integer protocolVersion;
        Integer linkQuality;
        long receivedTimestampMillis;
    }
}
