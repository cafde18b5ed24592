/*
 * Parses comma-separated UTF-8 text into an operation frame, choosing one of three field layouts
 * from the content of the fields. The layout is chosen once per frame, then one of three methods
 * fills a shared builder. Required fields are parsed strictly, so a bad value or a missing index
 * ends in ParseException. Optional fields go through tolerant helpers that yield null. Payloads
 * that are empty or have fewer than seven fields return null.
 */
package com.garravio.map.uas.parser;

import com.garravio.map.uas.domain.UasOperationModels;
import com.garravio.map.uas.radio.RawFrame;

/** Parses comma-separated GB46750 frame text in legacy, demo v2 and demo v3 layouts. */
public class SimpleGb46750Parser implements Gb46750Parser {
    @Override
    public UasOperationModels.OperationIdFrame parse(RawFrame frame) throws ParseException {
        byte[] payload = frame.getPayload();
        if (payload == null || payload.length == 0) return null;
        try {
            String text = new String(payload, "UTF-8");
            // split keeps trailing empty fields with a negative limit, so blank optional fields at
            // the end still count toward the length checks.
            String[] parts = text.split(",", -1);
            // Seven fields is the smallest legacy record: ID, latitude, longitude, altitude,
            // speed, heading and status.
            if (parts.length < 7) return null;
            String id = safeText(parts[0]);
            // A numeric second field means it holds a latitude, which identifies the legacy
            // layout; the demo layouts keep a manufacturer ID there.
            boolean legacy = isNumeric(parts[1]);
            // Demo v3 needs at least 21 fields, a non-numeric registration mark at index 3 and a
            // numeric latitude at index 7; all other non-legacy input falls to demo v2.
            boolean demoV3 = !legacy && parts.length >= 21 && !isNumeric(parts[3]) && isNumeric(parts[7]);
            UasOperationModels.OperationIdFrame.Builder builder =
                    new UasOperationModels.OperationIdFrame.Builder(id, frame.getTimestampMillis());
            if (legacy) parseLegacy(parts, builder);
            else if (demoV3) parseDemoV3(parts, builder);
            else parseDemoV2(parts, builder);
            return builder.build();
        } catch (Exception e) {
            // Every failure, including number format errors and out-of-range indexes from short
            // records, becomes a ParseException.
            throw new ParseException("Failed to parse GB46750 frame", e);
        }
    }

    /**
     * For example "X1,31.2,121.5,100,5.5,90,3" gives altitude 100, speed 5.5, heading 90 and
     * status CRUISE; the control station needs 10 fields and link quality needs 11.
     */
    private void parseLegacy(String[] parts, UasOperationModels.OperationIdFrame.Builder builder) {
        double lat = Double.parseDouble(parts[1]);
        double lon = Double.parseDouble(parts[2]);
        double alt = Double.parseDouble(parts[3]);
        float speed = Float.parseFloat(parts[4]);
        float heading = Float.parseFloat(parts[5]);
        int statusCode = Integer.parseInt(parts[6]);
        builder.latitude(lat).longitude(lon).altitudeGps(alt).groundSpeed(speed)
                .heading(heading).flightStatus(mapStatus(statusCode));
        if (parts.length >= 10) {
            builder.controlStationLatitude(tryParseDouble(parts[7]))
                    .controlStationLongitude(tryParseDouble(parts[8]))
                    .controlStationAltitude(tryParseDouble(parts[9]));
        }
        if (parts.length >= 11) builder.linkQuality(tryParseInt(parts[10]));
    }

    /**
     * Fields 1 to 8 are required, so a 7- or 8-field record that is not legacy throws on the index
     * 8 access.
     */
    private void parseDemoV2(String[] parts, UasOperationModels.OperationIdFrame.Builder builder) {
        String manuId = safeText(parts[1]);
        String modelId = safeText(parts[2]);
        builder.manufacturerId(manuId).modelId(modelId)
                .latitude(Double.parseDouble(parts[3]))
                .longitude(Double.parseDouble(parts[4]))
                .altitudeGps(Double.parseDouble(parts[5]))
                .groundSpeed(Float.parseFloat(parts[6]))
                .heading(Float.parseFloat(parts[7]))
                .flightStatus(mapStatus(Integer.parseInt(parts[8])));
        if (parts.length > 9) builder.batteryLevel(tryParseInt(parts[9]));
        if (parts.length > 10) builder.gnssStatus(tryParseGnssStatus(parts[10]));

        int offset = 11;
        // With 18 or more fields, emergency, vertical speed and barometric altitude sit at 11 to
        // 13, which shifts the control station to 14 to 16 and link quality to 17; otherwise those
        // come at 11 to 13 and 14.
        boolean newFormat = parts.length >= 18;
        if (newFormat) {
            builder.emergencyStatus(tryParseEmergencyStatus(parts[11]));
            builder.verticalSpeed(tryParseFloat(parts[12]));
            builder.altitudeBaro(tryParseDouble(parts[13]));
            offset = 14;
        }
        if (parts.length >= offset + 3) {
            builder.controlStationLatitude(tryParseDouble(parts[offset]))
                    .controlStationLongitude(tryParseDouble(parts[offset + 1]))
                    .controlStationAltitude(tryParseDouble(parts[offset + 2]));
        }
        if (parts.length > offset + 3) builder.linkQuality(tryParseInt(parts[offset + 3]));
    }

    /**
     * Fixed positions 0 to 20; only latitude through status (7 to 12) throw on bad values, and
     * link quality at 21 is optional.
     */
    private void parseDemoV3(String[] parts, UasOperationModels.OperationIdFrame.Builder builder) {
        builder.manufacturerId(safeText(parts[1])).modelId(safeText(parts[2]))
                .registrationMark(safeText(parts[3]))
                .operationCategory(tryParseInt(parts[4]))
                .aircraftCategory(tryParseInt(parts[5]))
                .controlStationPositionType(tryParseInt(parts[6]))
                .latitude(Double.parseDouble(parts[7]))
                .longitude(Double.parseDouble(parts[8]))
                .altitudeGps(Double.parseDouble(parts[9]))
                .groundSpeed(Float.parseFloat(parts[10]))
                .heading(Float.parseFloat(parts[11]))
                .flightStatus(mapStatus(Integer.parseInt(parts[12])))
                .batteryLevel(tryParseInt(parts[13]))
                .gnssStatus(tryParseGnssStatus(parts[14]))
                .emergencyStatus(tryParseEmergencyStatus(parts[15]))
                .verticalSpeed(tryParseFloat(parts[16]))
                .altitudeBaro(tryParseDouble(parts[17]))
                .controlStationLatitude(tryParseDouble(parts[18]))
                .controlStationLongitude(tryParseDouble(parts[19]))
                .controlStationAltitude(tryParseDouble(parts[20]));
        if (parts.length > 21) builder.linkQuality(tryParseInt(parts[21]));
    }

    /**
     * Accepts anything Double.parseDouble takes after trimming, so "NaN" also counts as numeric.
     */
    private boolean isNumeric(String s) {
        if (s == null) return false;
        s = s.trim();
        if (s.isEmpty()) return false;
        try { Double.parseDouble(s); return true; } catch (Exception e) { return false; }
    }

    /**
     * Blank or whitespace-only fields become null instead of empty strings.
     */
    private String safeText(String value) {
        if (value == null) return null;
        value = value.trim();
        return value.isEmpty() ? null : value;
    }

    /**
     * This and the next two helpers share one rule: null, blank or unparseable text gives null
     * instead of an exception.
     */
    private Integer tryParseInt(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty()) return null;
        try { return Integer.parseInt(s); } catch (Exception e) { return null; }
    }

    private Float tryParseFloat(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty()) return null;
        try { return Float.parseFloat(s); } catch (Exception e) { return null; }
    }

    private Double tryParseDouble(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty()) return null;
        try { return Double.parseDouble(s); } catch (Exception e) { return null; }
    }

    /**
     * Numeric codes 0 to 4 map directly and any other number gives UNKNOWN.
     */
    private UasOperationModels.GnssStatus tryParseGnssStatus(String s) {
        Integer code = tryParseInt(s);
        if (code != null) {
            switch (code) {
                case 0: return UasOperationModels.GnssStatus.UNKNOWN;
                case 1: return UasOperationModels.GnssStatus.NOT_AVAILABLE;
                case 2: return UasOperationModels.GnssStatus.SEARCHING;
                case 3: return UasOperationModels.GnssStatus.GOOD;
                case 4: return UasOperationModels.GnssStatus.DEGRADED;
                default: return UasOperationModels.GnssStatus.UNKNOWN;
            }
        }
        // Non-numeric text is tried as an exact, case-sensitive enum constant name; a null input
        // also ends in the catch and returns null.
        try { return UasOperationModels.GnssStatus.valueOf(s.trim()); } catch (Exception e) { return null; }
    }

    /**
     * Unlike the GNSS mapping, unlisted numeric codes give OTHER, not null or an unknown value.
     */
    private UasOperationModels.EmergencyStatus tryParseEmergencyStatus(String s) {
        Integer code = tryParseInt(s);
        if (code != null) {
            switch (code) {
                case 0: return UasOperationModels.EmergencyStatus.NONE;
                case 1: return UasOperationModels.EmergencyStatus.LOST_LINK;
                case 2: return UasOperationModels.EmergencyStatus.RETURN_HOME;
                case 3: return UasOperationModels.EmergencyStatus.EMERGENCY_LANDING;
                case 4: return UasOperationModels.EmergencyStatus.OTHER;
                default: return UasOperationModels.EmergencyStatus.OTHER;
            }
        }
        try { return UasOperationModels.EmergencyStatus.valueOf(s.trim()); } catch (Exception e) { return null; }
    }

    /**
     * Codes 0 to 6 follow the text protocol's numbering, which differs from OdidParser's status
     * mapping; other codes give UNKNOWN.
     */
    private UasOperationModels.FlightStatus mapStatus(int code) {
        switch (code) {
            case 0: return UasOperationModels.FlightStatus.ON_GROUND_IDLE;
            case 1: return UasOperationModels.FlightStatus.TAKE_OFF;
            case 2: return UasOperationModels.FlightStatus.CLIMB;
            case 3: return UasOperationModels.FlightStatus.CRUISE;
            case 4: return UasOperationModels.FlightStatus.DESCENT;
            case 5: return UasOperationModels.FlightStatus.RETURN_HOME;
            case 6: return UasOperationModels.FlightStatus.LANDING;
            default: return UasOperationModels.FlightStatus.UNKNOWN;
        }
    }
}
