/*
 * Decodes broadcast Remote ID frames carried in Wi-Fi vendor elements or BLE service data into
 * operation frames. parse splits a frame into fixed 25-byte message blocks through unwrap and
 * merges them into a per-device State held in a cache keyed by the temporary ID. Because a device
 * spreads its data over several messages, each returned frame combines the latest message of each
 * kind. Position and control-station fields are dropped once they are older than a
 * transport-specific window. The cache is shared between calls and guarded by the synchronized
 * parse.
 */
package com.garravio.map.uas.parser;

import com.garravio.map.uas.domain.UasOperationModels;
import com.garravio.map.uas.radio.RawFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stateful Remote ID parser for Wi-Fi and BLE transports. */
public final class OdidParser {

    /**
     * Every message block is exactly this long; unwrap rejects pack headers that declare another
     * size, and the decoders read at most up to byte index 24.
     */
    private static final int MESSAGE_SIZE = 25;

    /**
     * Cache entries whose lastSeen is more than five minutes behind the incoming frame's timestamp
     * are evicted at the start of each parse call.
     */
    private static final long CACHE_TTL_MS = 300_000L;

    /**
     * Keyed by UasDetectionRules.temporaryId, so data from separate frames of one transmitter
     * accumulates in one State.
     */
    private final Map<String, State> cache = new HashMap<>();

    public synchronized UasOperationModels.OperationIdFrame parse(RawFrame frame) {
        if (!UasDetectionRules.isOdidTransport(frame)) return null;
        List<byte[]> blocks = unwrap(frame);
        if (blocks == null || blocks.isEmpty()) return null;

        long received = frame.getTimestampMillis();
        // Age is measured against the frame's own timestamp, not the wall clock: an entry last
        // seen at 1000 survives a frame stamped 301000 and is evicted by one stamped 301001.
        Iterator<Map.Entry<String, State>> ttlIterator = cache.entrySet().iterator();
        while (ttlIterator.hasNext()) {
            if (received - ttlIterator.next().getValue().lastSeen > CACHE_TTL_MS) ttlIterator.remove();
        }
        String fallbackId = UasDetectionRules.temporaryId(frame);
        State state = cache.get(fallbackId);
        if (state == null) {
            // When 256 devices are still cached after eviction, a new device clears the whole map,
            // so every device starts accumulating again.
            if (cache.size() >= 256) cache.clear();
            state = new State();
        }
        // A frame older than the device's last published frame is dropped so it cannot overwrite
        // newer state.
        if (received < state.lastSeen) return null;

        boolean published = false;
        for (byte[] block : blocks) {
            // The high nibble is the message type and the low nibble the protocol version; with
            // several blocks, the last block's version is kept.
            int type = unsignedByte(block[0]) >>> 4;
            state.version = unsignedByte(block[0]) & 0x0F;
            switch (type) {
                case 0: published |= basicId(block, state); break;
                // Location and system messages always count as published, even when every decoded
                // field is null, and stamp the time used for the freshness checks below.
                case 1: location(block, state); state.locationAt = received; published = true; break;
                case 4: system(block, state); state.systemAt = received; published = true; break;
                // Message types 3 and 5 only count as published when they hold printable text;
                // their text is not stored.
                case 3: published |= ascii(block, 2, 23) != null; break;
                case 5: published |= ascii(block, 2, 20) != null; break;
            }
        }
        // With nothing publishable the state is not cached, so a new device's decoded fields are
        // discarded.
        if (!published) return null;
        state.lastSeen = received;
        cache.put(fallbackId, state);

        // Wi-Fi data stays valid for 90 s and any other transport for 15 s; a zero timestamp means
        // that kind of message was never seen.
        long ttl = frame.getSource() == RawFrame.Source.WIFI ? 90_000L : 15_000L;
        boolean locationFresh = state.locationAt > 0 && received - state.locationAt <= ttl;
        boolean systemFresh = state.systemAt > 0 && received - state.systemAt <= ttl;
        // Once a basic ID is known it becomes the primary ID and the MAC-based temporary ID is
        // kept as an alias.
        return new UasOperationModels.OperationIdFrame.Builder(state.id != null ? state.id : fallbackId, received)
                .aliasId(state.id != null ? fallbackId : null)
                .parserName("OdidParser").detectionEvidence("标准 Remote ID 报文").protocolVersion(state.version)
                .linkQuality(frame.getRssi())
                .latitude(locationFresh ? state.lat : null).longitude(locationFresh ? state.lon : null)
                .altitudeGps(locationFresh ? state.altGps : null).altitudeBaro(locationFresh ? state.altBaro : null)
                .groundSpeed(locationFresh ? state.speed : null).verticalSpeed(locationFresh ? state.verticalSpeed : null)
                .heading(locationFresh ? state.heading : null).flightStatus(locationFresh ? state.flightStatus : null)
                .controlStationLatitude(systemFresh ? state.operatorLat : null)
                .controlStationLongitude(systemFresh ? state.operatorLon : null)
                .controlStationAltitude(systemFresh ? state.operatorAlt : null).build();
    }

    /**
     * Returns true only when a usable ID was decoded. Types 1 and 2 are printable text of 3 to 20
     * characters; types 3 and 4 are 20 raw bytes rendered as lowercase hex, for example type 3
     * gives "ID3-" plus 40 hex digits. An all-zero value is rejected.
     */
    private boolean basicId(byte[] block, State state) {
        int idType = unsignedByte(block[1]) >>> 4;
        if (idType < 1 || idType > 4) return false;
        String value;
        if (idType == 1 || idType == 2) {
            value = ascii(block, 2, 20);
            if (value == null || value.length() < 3) return false;
        } else {
            StringBuilder builder = new StringBuilder();
            boolean nonZero = false;
            for (int i = 2; i < 22; i++) {
                int b = unsignedByte(block[i]);
                nonZero |= b != 0;
                builder.append(Character.forDigit(b >>> 4, 16))
                        .append(Character.forDigit(b & 0x0F, 16));
            }
            if (!nonZero) return false;
            value = "ID" + idType + "-" + builder;
        }
        // A type 1 ID always wins; once one is stored, only another type 1 ID can replace it.
        if (state.id == null || idType == 1 || state.idType != 1) {
            state.id = value;
            state.idType = idType;
        }
        return true;
    }

    private void location(byte[] block, State state) {
        // Coordinates are signed little-endian integers in units of 1e-7 degrees, so 473977420
        // gives 47.397742.
        double lat = readLittleEndianInt(block, 5) / 1e7;
        double lon = readLittleEndianInt(block, 9) / 1e7;
        boolean validCoordinate = validPosition(lat, lon);
        state.lat = validCoordinate ? lat : null;
        state.lon = validCoordinate ? lon : null;
        int dynamic = unsignedByte(block[1]);
        int rawHeading = unsignedByte(block[2]);
        int rawSpeed = unsignedByte(block[3]);
        // Values above 180 mean no heading; flag bit 0x02 adds 180, so raw 100 with the flag gives
        // 280 degrees.
        state.heading = (rawHeading <= 180)
                ? (float) ((rawHeading + ((dynamic & 0x02) != 0 ? 180 : 0)) % 360) : null;
        // Raw 255 means unknown; flag bit 0x01 switches to the coarse scale, so raw 10 gives 2.5
        // normally and 63.75 + 7.5 = 71.25 with the flag.
        state.speed = rawSpeed == 255 ? null
                : (float) ((dynamic & 0x01) == 0 ? rawSpeed * 0.25 : 63.75 + rawSpeed * 0.75);
        byte vertical = block[4];
        // The value is signed in 0.5 steps, so 10 gives 5.0; 126, 127 and -128 are treated as no
        // value.
        state.verticalSpeed = (vertical == 126 || vertical == 127 || vertical == -128)
                ? null : vertical * 0.5f;
        state.altBaro = altitude(block, 13);
        state.altGps = altitude(block, 15);
        int status = dynamic >>> 4;
        // Only status codes 1 and 2 are mapped; every other code becomes UNKNOWN.
        state.flightStatus = status == 1 ? UasOperationModels.FlightStatus.ON_GROUND_IDLE
                : status == 2 ? UasOperationModels.FlightStatus.CRUISE : UasOperationModels.FlightStatus.UNKNOWN;
    }

    /**
     * Reads the control-station position at offsets 2 and 6 and its altitude at offset 18, using
     * the same scaling and validity rules as location.
     */
    private void system(byte[] block, State state) {
        double lat = readLittleEndianInt(block, 2) / 1e7;
        double lon = readLittleEndianInt(block, 6) / 1e7;
        boolean validCoordinate = validPosition(lat, lon);
        state.operatorLat = validCoordinate ? lat : null;
        state.operatorLon = validCoordinate ? lon : null;
        state.operatorAlt = altitude(block, 18);
    }

    /**
     * An unsigned 16-bit little-endian value in half metres offset by -1000, so 2100 gives 50.0;
     * raw 0 means no altitude.
     */
    private Double altitude(byte[] block, int offset) {
        int raw = unsignedByte(block[offset]) | (unsignedByte(block[offset + 1]) << 8);
        return raw == 0 ? null : raw * 0.5 - 1000.0;
    }

    /**
     * NUL bytes end the text, and any non-NUL byte after one, or any byte outside printable ASCII
     * 32 to 126, rejects the field. Surrounding spaces are trimmed, and an empty result is null.
     */
    private String ascii(byte[] block, int offset, int length) {
        StringBuilder builder = new StringBuilder();
        boolean finished = false;
        for (int i = offset; i < offset + length; i++) {
            int value = unsignedByte(block[i]);
            if (value == 0) {
                finished = true;
                continue;
            }
            if (finished || value < 32 || value > 126) return null;
            builder.append((char) value);
        }
        String text = builder.toString().trim();
        return text.isEmpty() ? null : text;
    }

    /**
     * Returns null unless the payload is exactly a whole number of valid 25-byte blocks after the
     * transport prefix.
     */
    private List<byte[]> unwrap(RawFrame frame) {
        byte[] payload = frame.getPayload();
        if (payload == null) return null;
        int offset = 0;
        if (frame.getSource() == RawFrame.Source.WIFI) {
            // The prefix is skipped as 5 bytes when the four-byte marker is present and as 1 byte
            // otherwise.
            offset = payload.length >= 5
                    && unsignedByte(payload[0]) == 0xFA && unsignedByte(payload[1]) == 0x0B
                    && unsignedByte(payload[2]) == 0xBC && unsignedByte(payload[3]) == 0x0D ? 5 : 1;
        } else if (payload.length >= 27 && unsignedByte(payload[0]) == 0x0D) {
            // A BLE payload of at least 27 bytes starting with 0x0D has a 2-byte prefix; others
            // are read from byte 0.
            offset = 2;
        }
        if (offset >= payload.length) return null;
        int count;
        // A 0xF header carries message size and count before the packed messages
        if (unsignedByte(payload[offset]) >>> 4 == 0x0F) {
            // A pack header must carry a version of 2 or lower and a declared block size of 25,
            // and its third byte gives the block count.
            if ((unsignedByte(payload[offset]) & 0x0F) > 2
                    || offset + 3 > payload.length
                    || unsignedByte(payload[offset + 1]) != MESSAGE_SIZE) return null;
            count = unsignedByte(payload[offset + 2]);
            offset += 3;
        } else {
            // Without a pack header the count is inferred, so a 27-byte BLE payload with a 2-byte
            // prefix gives one block.
            count = (payload.length - offset) / MESSAGE_SIZE;
        }
        // Between one and nine blocks are accepted, and trailing or missing bytes reject the whole
        // payload.
        if (count < 1 || count > 9 || payload.length - offset != count * MESSAGE_SIZE) return null;
        List<byte[]> blocks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int block = offset + i * MESSAGE_SIZE;
            int header = unsignedByte(payload[block]);
            // Any block with a version above 2 or a type above 5 rejects the whole payload.
            if ((header & 0x0F) > 2 || (header >>> 4) > 5) return null;
            byte[] copy = new byte[MESSAGE_SIZE];
            System.arraycopy(payload, block, copy, 0, MESSAGE_SIZE);
            blocks.add(copy);
        }
        return blocks;
    }

    /**
     * The top byte is shifted into the sign bit, so the result is signed, which gives negative
     * latitudes and longitudes.
     */
    private static int readLittleEndianInt(byte[] value, int offset) {
        return unsignedByte(value[offset]) | (unsignedByte(value[offset + 1]) << 8)
                | (unsignedByte(value[offset + 2]) << 16) | (unsignedByte(value[offset + 3]) << 24);
    }

    private static int unsignedByte(byte value) {
        return value & 0xFF;
    }

    /**
     * Exactly 0,0 is treated as no fix, as are values outside the valid degree ranges.
     */
    private boolean validPosition(double lat, double lon) {
        return lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180
                && !(lat == 0.0 && lon == 0.0);
    }

    /**
     * Accumulated per-device data; null fields mean not received or not valid, and the *At fields
     * hold frame timestamps in milliseconds.
     */
    private static final class State {
        long lastSeen;
        long locationAt;
        long systemAt;
        String id;
        int idType;
        Integer version;
        Double lat;
        Double lon;
        Double altGps;
        Double altBaro;
        Float heading;
        Float speed;
        Float verticalSpeed;
        UasOperationModels.FlightStatus flightStatus;
        Double operatorLat;
        Double operatorLon;
        Double operatorAlt;
    }
}
