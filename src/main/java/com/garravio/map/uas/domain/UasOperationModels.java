/*
 * Defines the data model for tracking unmanned aircraft from received identification telemetry.
 * The enums name the risk, flight-phase, satellite-fix and emergency states. OperationIdFrame is
 * an immutable telemetry sample assembled through its Builder, whose build() fills in defaults for
 * a missing id and flight status. UasTrack is the mutable state for one aircraft: appendFrame
 * keeps its frames sorted by timestamp and moves the last-seen time forward, trimHistory drops the
 * oldest frames, and callers set the observer-relative values and the risk level themselves.
 */
package com.garravio.map.uas.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder for the nested model types only; the private constructor stops it from being
 * instantiated.
 */
public final class UasOperationModels {
    private UasOperationModels() {
    }

    /**
     * Every new UasTrack starts at UNKNOWN until a caller sets another level. The constants are
     * declared from LOW to CRITICAL, so their ordinals rise with severity, and reordering them
     * would change any comparison by ordinal.
     */
    public enum RiskLevel {
        UNKNOWN,
        LOW,
        MEDIUM,
        HIGH,
        CRITICAL
    }

    /**
     * UNKNOWN is also the value build() puts in a frame whose flight status was never set.
     */
    public enum FlightStatus {
        UNKNOWN,
        ON_GROUND_IDLE,
        TAKE_OFF,
        CLIMB,
        CRUISE,
        DESCENT,
        RETURN_HOME,
        LANDING
    }

    /**
     * Nothing in this code converts between this enum and FlightStatus, though both declare eight
     * constants.
     */
    public enum FlightStatusCN {
        未知,
        地面待机,
        起飞中,
        爬升中,
        正在巡航,
        下降中,
        返航中,
        正在降落
    }

    /**
     * Unlike flight status, build() gives no default here, so a frame whose builder never set this
     * value holds null rather than UNKNOWN.
     */
    public enum GnssStatus {
        UNKNOWN,
        NOT_AVAILABLE,
        SEARCHING,
        GOOD,
        DEGRADED
    }

    /**
     * As with the satellite status, build() gives no default, so null in a frame means the value
     * was never set rather than NONE.
     */
    public enum EmergencyStatus {
        NONE,
        LOST_LINK,
        RETURN_HOME,
        EMERGENCY_LANDING,
        OTHER
    }

    /**
     * 单帧运行识别遥测记录。
     * 该结构也作为历史轨迹中的采样点。
     */
    public static final class OperationIdFrame {
        /**
         * Boxed fields stay null when the builder never set them, so readers must null-check them.
         * After build(), only uasId and flightStatus are guaranteed non-null.
         */
        public final String uasId;
        public final String aliasId;
        public final boolean basicInformationOnly;
        public final String detectionEvidence;
        public final String parserName;
        public final String manufacturerId;
        public final String modelId;
        public final String registrationMark;
        public final Integer operationCategory;
        public final Integer aircraftCategory;
        public final Integer controlStationPositionType;
        public final Integer protocolVersion;
        public final Double latitude;
        public final Double longitude;
        public final Double altitudeBaro;
        public final Double altitudeGps;
        public final Float groundSpeed;
        public final Float verticalSpeed;
        public final Float heading;
        public final FlightStatus flightStatus;
        public final EmergencyStatus emergencyStatus;
        public final GnssStatus gnssStatus;
        public final Integer batteryLevel;
        public final Integer coordinateSystemType;
        public final Integer horizontalAccuracyCode;
        public final Integer verticalAccuracyCode;
        public final Integer speedAccuracyCode;
        public final Integer timestampAccuracyCode;
        public final Double controlStationLatitude;
        public final Double controlStationLongitude;
        public final Double controlStationAltitude;
        public final Integer linkQuality;
        /**
         * Primitive field, so it is always present, defaulting to 0 if the builder's constructor
         * got 0; UasTrack sorts its history on this value.
         */
        public final long timestampMillis;
        /**
         * The array reference is stored exactly as the builder received it, with no copy made
         * here, so later changes to the caller's array show through the frame.
         */
        public final byte[] signature;

        /**
         * Copies each builder field unchanged and applies no defaults. Calling this public
         * constructor directly with a builder skips build() and can therefore produce a frame with
         * a null id or null flight status.
         */
        public OperationIdFrame(Builder builder) {
            this.uasId = builder.uasId;
            this.aliasId = builder.aliasId;
            this.basicInformationOnly = builder.basicInformationOnly;
            this.detectionEvidence = builder.detectionEvidence;
            this.parserName = builder.parserName;
            this.manufacturerId = builder.manufacturerId;
            this.modelId = builder.modelId;
            this.registrationMark = builder.registrationMark;
            this.operationCategory = builder.operationCategory;
            this.aircraftCategory = builder.aircraftCategory;
            this.controlStationPositionType = builder.controlStationPositionType;
            this.protocolVersion = builder.protocolVersion;
            this.latitude = builder.latitude;
            this.longitude = builder.longitude;
            this.altitudeBaro = builder.altitudeBaro;
            this.altitudeGps = builder.altitudeGps;
            this.groundSpeed = builder.groundSpeed;
            this.verticalSpeed = builder.verticalSpeed;
            this.heading = builder.heading;
            this.flightStatus = builder.flightStatus;
            this.emergencyStatus = builder.emergencyStatus;
            this.gnssStatus = builder.gnssStatus;
            this.batteryLevel = builder.batteryLevel;
            this.coordinateSystemType = builder.coordinateSystemType;
            this.horizontalAccuracyCode = builder.horizontalAccuracyCode;
            this.verticalAccuracyCode = builder.verticalAccuracyCode;
            this.speedAccuracyCode = builder.speedAccuracyCode;
            this.timestampAccuracyCode = builder.timestampAccuracyCode;
            this.controlStationLatitude = builder.controlStationLatitude;
            this.controlStationLongitude = builder.controlStationLongitude;
            this.controlStationAltitude = builder.controlStationAltitude;
            this.linkQuality = builder.linkQuality;
            this.timestampMillis = builder.timestampMillis;
            this.signature = builder.signature;
        }

        /**
         * Mutable and unsynchronised. Each setter overwrites the previous value and returns this
         * for chaining, and any field left unset keeps its Java default of null, false or 0.
         */
        public static final class Builder {
            private String uasId;
            private String aliasId;
            private boolean basicInformationOnly;
            private String detectionEvidence;
            private String parserName;
            private String manufacturerId;
            private String modelId;
            private String registrationMark;
            private Integer operationCategory;
            private Integer aircraftCategory;
            private Integer controlStationPositionType;
            private Integer protocolVersion;
            private Double latitude;
            private Double longitude;
            private Double altitudeBaro;
            private Double altitudeGps;
            private Float groundSpeed;
            private Float verticalSpeed;
            private Float heading;
            private FlightStatus flightStatus;
            private EmergencyStatus emergencyStatus;
            private GnssStatus gnssStatus;
            private Integer batteryLevel;
            private Integer coordinateSystemType;
            private Integer horizontalAccuracyCode;
            private Integer verticalAccuracyCode;
            private Integer speedAccuracyCode;
            private Integer timestampAccuracyCode;
            private Double controlStationLatitude;
            private Double controlStationLongitude;
            private Double controlStationAltitude;
            private Integer linkQuality;
            private long timestampMillis;
            private byte[] signature;

            /**
             * The id may be null or blank at this point, because build() resolves that later.
             */
            public Builder(String uasId, long timestampMillis) {
                this.uasId = uasId;
                this.timestampMillis = timestampMillis;
            }

            /**
             * Overrides the id given to the constructor; null or blank values are accepted here
             * and replaced only in build().
             */
            public Builder uasId(String uasId) {
                this.uasId = uasId;
                return this;
            }

            public Builder aliasId(String aliasId) {
                this.aliasId = aliasId;
                return this;
            }

            public Builder basicInformationOnly(boolean basicInformationOnly) {
                this.basicInformationOnly = basicInformationOnly;
                return this;
            }

            public Builder detectionEvidence(String detectionEvidence) {
                this.detectionEvidence = detectionEvidence;
                return this;
            }

            public Builder parserName(String parserName) {
                this.parserName = parserName;
                return this;
            }

            public Builder manufacturerId(String manufacturerId) {
                this.manufacturerId = manufacturerId;
                return this;
            }

            public Builder modelId(String modelId) {
                this.modelId = modelId;
                return this;
            }

            public Builder registrationMark(String registrationMark) {
                this.registrationMark = registrationMark;
                return this;
            }

            public Builder operationCategory(Integer operationCategory) {
                this.operationCategory = operationCategory;
                return this;
            }

            public Builder aircraftCategory(Integer aircraftCategory) {
                this.aircraftCategory = aircraftCategory;
                return this;
            }

            public Builder controlStationPositionType(Integer controlStationPositionType) {
                this.controlStationPositionType = controlStationPositionType;
                return this;
            }

            public Builder protocolVersion(Integer protocolVersion) {
                this.protocolVersion = protocolVersion;
                return this;
            }

            public Builder latitude(Double latitude) {
                this.latitude = latitude;
                return this;
            }

            public Builder longitude(Double longitude) {
                this.longitude = longitude;
                return this;
            }

            public Builder altitudeBaro(Double altitudeBaro) {
                this.altitudeBaro = altitudeBaro;
                return this;
            }

            public Builder altitudeGps(Double altitudeGps) {
                this.altitudeGps = altitudeGps;
                return this;
            }

            public Builder groundSpeed(Float groundSpeed) {
                this.groundSpeed = groundSpeed;
                return this;
            }

            public Builder verticalSpeed(Float verticalSpeed) {
                this.verticalSpeed = verticalSpeed;
                return this;
            }

            public Builder heading(Float heading) {
                this.heading = heading;
                return this;
            }

            public Builder flightStatus(FlightStatus flightStatus) {
                this.flightStatus = flightStatus;
                return this;
            }

            public Builder emergencyStatus(EmergencyStatus emergencyStatus) {
                this.emergencyStatus = emergencyStatus;
                return this;
            }

            public Builder gnssStatus(GnssStatus gnssStatus) {
                this.gnssStatus = gnssStatus;
                return this;
            }

            public Builder batteryLevel(Integer batteryLevel) {
                this.batteryLevel = batteryLevel;
                return this;
            }

            public Builder coordinateSystemType(Integer coordinateSystemType) {
                this.coordinateSystemType = coordinateSystemType;
                return this;
            }

            public Builder horizontalAccuracyCode(Integer horizontalAccuracyCode) {
                this.horizontalAccuracyCode = horizontalAccuracyCode;
                return this;
            }

            public Builder verticalAccuracyCode(Integer verticalAccuracyCode) {
                this.verticalAccuracyCode = verticalAccuracyCode;
                return this;
            }

            public Builder speedAccuracyCode(Integer speedAccuracyCode) {
                this.speedAccuracyCode = speedAccuracyCode;
                return this;
            }

            public Builder timestampAccuracyCode(Integer timestampAccuracyCode) {
                this.timestampAccuracyCode = timestampAccuracyCode;
                return this;
            }

            public Builder controlStationLatitude(Double controlStationLatitude) {
                this.controlStationLatitude = controlStationLatitude;
                return this;
            }

            public Builder controlStationLongitude(Double controlStationLongitude) {
                this.controlStationLongitude = controlStationLongitude;
                return this;
            }

            public Builder controlStationAltitude(Double controlStationAltitude) {
                this.controlStationAltitude = controlStationAltitude;
                return this;
            }

            public Builder linkQuality(Integer linkQuality) {
                this.linkQuality = linkQuality;
                return this;
            }

            /**
             * Overrides the constructor's timestamp with no range check, so zero and negative
             * values pass through and sort before positive ones in a track.
             */
            public Builder timestampMillis(long timestampMillis) {
                this.timestampMillis = timestampMillis;
                return this;
            }

            /**
             * Keeps the caller's array by reference.
             */
            public Builder signature(byte[] signature) {
                this.signature = signature;
                return this;
            }

            /**
             * Writes its defaults back into the builder's own fields, so reusing the builder after
             * build() keeps them. For example, an id of "   " trims to empty and becomes
             * "UNKNOWN", while a non-blank id such as " A1 " is stored untrimmed.
             */
            public OperationIdFrame build() {
                if (uasId == null || uasId.trim().isEmpty()) {
                    uasId = "UNKNOWN";
                }
                // Flight status is the only enum that gets a default.
                if (flightStatus == null) {
                    flightStatus = FlightStatus.UNKNOWN;
                }
                return new OperationIdFrame(this);
            }
        }
    }

    /**
     * 单架物体的当前状态和历史帧集合。
     */
    public static final class UasTrack {
        private final String uasId;
        /**
         * Fixed at construction; appending a frame older than this value does not move it back.
         */
        private final long firstSeenAtMillis;
        /**
         * Only markObserved changes this, and only upward.
         */
        private long lastSeenAtMillis;
        /**
         * The setter accepts null, which would replace the initial UNKNOWN.
         */
        private RiskLevel riskLevel;
        /**
         * This value and the four fields below are never computed here; they hold whatever the
         * last setter call stored, and they stay null until one is called.
         */
        private Double distanceToObserverMeters;
        private Double bearingToObserverDegrees;
        private Double distanceToControllerMeters;
        private Double observerLatitude;
        private Double observerLongitude;
        /**
         * Kept in ascending timestamp order by appendFrame; the track owns the list and exposes it
         * only as a read-only view.
         */
        private final List<OperationIdFrame> historyFrames;

        /**
         * Starts with an empty history and sets last-seen equal to first-seen, so a track with no
         * frames still has a valid time window.
         */
        public UasTrack(String uasId, long firstSeenAtMillis) {
            this.uasId = uasId;
            this.firstSeenAtMillis = firstSeenAtMillis;
            this.lastSeenAtMillis = firstSeenAtMillis;
            this.historyFrames = new ArrayList<>();
            this.riskLevel = RiskLevel.UNKNOWN;
        }

        public String getUasId() {
            return uasId;
        }

        public long getFirstSeenAtMillis() {
            return firstSeenAtMillis;
        }

        public long getLastSeenAtMillis() {
            return lastSeenAtMillis;
        }

        public RiskLevel getRiskLevel() {
            return riskLevel;
        }

        public void setRiskLevel(RiskLevel riskLevel) {
            this.riskLevel = riskLevel;
        }

        public Double getDistanceToObserverMeters() {
            return distanceToObserverMeters;
        }

        public void setDistanceToObserverMeters(Double distanceToObserverMeters) {
            this.distanceToObserverMeters = distanceToObserverMeters;
        }

        public Double getBearingToObserverDegrees() {
            return bearingToObserverDegrees;
        }

        public void setBearingToObserverDegrees(Double bearingToObserverDegrees) {
            this.bearingToObserverDegrees = bearingToObserverDegrees;
        }

        public Double getDistanceToControllerMeters() {
            return distanceToControllerMeters;
        }

        public void setDistanceToControllerMeters(Double distanceToControllerMeters) {
            this.distanceToControllerMeters = distanceToControllerMeters;
        }

        public Double getObserverLatitude() {
            return observerLatitude;
        }

        public void setObserverLatitude(Double observerLatitude) {
            this.observerLatitude = observerLatitude;
        }

        public Double getObserverLongitude() {
            return observerLongitude;
        }

        public void setObserverLongitude(Double observerLongitude) {
            this.observerLongitude = observerLongitude;
        }

        /**
         * A live view rather than a snapshot: later appends and trims are visible through it, and
         * its mutators throw UnsupportedOperationException. Iterating it while appendFrame or
         * trimHistory runs can throw ConcurrentModificationException.
         */
        public List<OperationIdFrame> getHistoryFrames() {
            return Collections.unmodifiableList(historyFrames);
        }

        /**
         * Because insertion is sorted, this returns the frame with the newest timestamp, not
         * necessarily the one appended last; it returns null for an empty track.
         */
        public OperationIdFrame getLatestFrame() {
            if (historyFrames.isEmpty()) {
                return null;
            }
            return historyFrames.get(historyFrames.size() - 1);
        }

        /**
         * A null frame is ignored and leaves last-seen unchanged. Appending the same frame twice
         * stores it twice.
         */
        public void appendFrame(OperationIdFrame frame) {
            if (frame == null) {
                return;
            }
            // 按时间戳保持有序插入
            int insertIndex = historyFrames.size();
            // Walks back from the end past every frame with a strictly later timestamp. For
            // example, with timestamps [100,200,300] and a new frame at 250, the index moves from
            // 3 to 2 and stops because 200 is not greater, giving [100,200,250,300]. Equal
            // timestamps do not move the index, so the new frame lands after existing frames with
            // the same time, and frames arriving in order need no steps.
            while (insertIndex > 0 && historyFrames.get(insertIndex - 1).timestampMillis > frame.timestampMillis) {
                insertIndex--;
            }
            historyFrames.add(insertIndex, frame);
            // A late frame older than the current last-seen time leaves it unchanged.
            markObserved(frame.timestampMillis);
        }

        /**
         * Can be called without a frame to record a sighting. Taking the maximum means a last-seen
         * of 500 stays 500 when 400 is reported.
         */
        public void markObserved(long observedAtMillis) {
            lastSeenAtMillis = Math.max(lastSeenAtMillis, observedAtMillis);
        }

        /**
         * Because the list is sorted ascending, removing from the front keeps the newest keepCount
         * frames. For example, ten frames with keepCount 3 gives removeCount 7 and drops indices 0
         * to 6. A keepCount at or above the size removes nothing, and zero or a negative value
         * clears the list. Neither timestamp field of the track changes.
         */
        public void trimHistory(int keepCount) {
            if (keepCount <= 0) {
                historyFrames.clear();
                return;
            }
            int removeCount = historyFrames.size() - keepCount;
            if (removeCount > 0) {
                // Clearing the sublist removes the whole prefix in a single shift instead of one
                // removal per frame.
                historyFrames.subList(0, removeCount).clear();
            }
        }
    }
}
