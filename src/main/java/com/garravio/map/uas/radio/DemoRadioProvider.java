/*
 * Stands in for a real radio by simulating three drones. startScan picks a map center, builds
 * three DemoDrone models from a single seeded Random, and posts tickRunnable on the main looper.
 * Each tick advances every drone by the time elapsed since start, draws an RSSI, formats a
 * 22-field comma-separated line and delivers it as a DEMO_TEXT RawFrame, then schedules the next
 * tick one second later. stopScan clears running and the listener and removes pending callbacks,
 * which ends the tick chain.
 */
package com.garravio.map.uas.radio;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Built-in demo provider that simulates three UAS flying in different areas:
 * generate a path per drone -> build a CSV line -> emit its bytes as demo text frames.
 */
public class DemoRadioProvider implements RadioProvider {

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The Random is created once per provider and never reseeded, so a second startScan continues
     * the sequence instead of replaying the first run.
     */
    private final Random random = new Random(20260309L);

    private Listener listener;
    private boolean running;
    /**
     * Base time for every drone's orbit angle and phase timers; reset on each startScan.
     */
    private long startedAtMillis;

    public DemoRadioProvider(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void startScan(@NonNull ScanConfig config, @NonNull Listener listener) {
        this.listener = listener;
        running = true;
        startedAtMillis = System.currentTimeMillis();
        // The list is reused across starts; clearing it keeps a restart at three drones rather
        // than six.
        drones.clear();

        // 选定中心点（默认用最后已知GPS，否则西安）
        LatLng center = pickCenterLatLng();

        // 生成 3 台不同区域的模拟 UAS
        drones.add(DemoDrone.create(random, 0, center.lat, center.lng));
        // The index selects entries from the three-element tables in DemoDrone.create, so only 0,
        // 1 and 2 are valid there.
        drones.add(DemoDrone.create(random, 1, center.lat, center.lng));
        drones.add(DemoDrone.create(random, 2, center.lat, center.lng));

        // Removing first means a repeated startScan without stopScan still runs one tick chain,
        // not two at double rate.
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }

    @Override
    public void stopScan() {
        running = false;
        listener = null;
        // A null token removes every pending callback and message on this handler, including the
        // queued tickRunnable.
        handler.removeCallbacksAndMessages(null);
    }

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop for good until the next startScan posts it
            // again.
            if (!running || listener == null) {
                return;
            }
            long now = System.currentTimeMillis();
            // Motion and phase timers follow wall-clock time, not the tick count, so a late tick
            // moves a drone further along its orbit.
            long elapsed = now - startedAtMillis;
            for (DemoDrone d : drones) {
                d.step(random, elapsed);
                int rssi = d.simulateRssi(random);
                // The order matters: step updates the state, then simulateRssi sets lastRssi,
                // which toCsv writes into the same line.
                postFrameNow(d.toCsv(), rssi);
            }
            handler.postDelayed(this, 1000L);
        }
    };

    /**
     * Repeats the running/listener check before building the frame. The text is encoded as UTF-8,
     * and the six-argument RawFrame constructor attaches empty metadata with no MAC.
     */
    private void postFrameNow(@NonNull String csvLine, int rssi) {
        if (!running || listener == null) {
            return;
        }
        byte[] payload = csvLine.getBytes(StandardCharsets.UTF_8);
        RawFrame frame = new RawFrame(
                payload,
                System.currentTimeMillis(),
                rssi,
                RawFrame.Source.DEMO,
                null,
                RawFrame.PayloadType.DEMO_TEXT
        );
        listener.onFrameReceived(frame);
    }

    /////////////////////////////
    // Internal demo drone model
    /////////////////////////////

    private static final class LatLng {
        final double lat;
        final double lng;
        LatLng(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    private final List<DemoDrone> drones = new ArrayList<>();

    /**
     * Tries the last GPS fix, then the network fix. A fix whose latitude or longitude is exactly
     * zero counts as missing. Any exception, such as a SecurityException when location permission
     * is absent, is swallowed and the fixed default below is used.
     */
    @NonNull
    private LatLng pickCenterLatLng() {
        try {
            LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                Location loc = null;
                try {
                    loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (loc == null) {
                        loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                } catch (Throwable ignored) {
                }
                if (loc != null && loc.getLatitude() != 0d && loc.getLongitude() != 0d) {
                    return new LatLng(loc.getLatitude(), loc.getLongitude());
                }
            }
        } catch (Throwable ignored) {
        }
        return new LatLng(34.2619, 108.9483); // 默认中心点（西安）
    }

    /**
     * Final fields are fixed at creation; the rest is mutable per-tick state that step rewrites
     * and toCsv reads.
     */
    private static final class DemoDrone {
        final String uasId;
        final String manufacturerId;
        final String modelId;
        final String registrationMark;

        final int operationCategory;
        final int aircraftCategory;
        final int controlStationPositionType;

        // control station (simulate separate from aircraft)
        final double controlStationLat;
        final double controlStationLon;
        final double controlStationAlt;
        // movement parameters (simulate different operating areas)
        final double centerLat;
        final double centerLon;
        final double radiusA;
        final double radiusB;
        final double phase0;
        /**
         * Radians per millisecond, multiplied directly by elapsed ms in step.
         */
        final double angularSpeedRadPerMs;
        double baseAltM;
        double altAmpM;
        float cruiseSpeedMs;

        // flight phase machine
        long phaseStartMs;
        /**
         * Phase state; step cycles it 0 → 1 → 2 → 3 → 5 → 4 → 6 → 0, and switchTo records the
         * entry time in phaseStartMs.
         */
        int statusCode;
        int batteryLevel;
        int gnssStatusCode;
        int emergencyStatusCode;

        // kinematic values (CSV by-product)
        double lat;
        double lon;
        double alt;
        float groundSpeed;
        float headingDeg;
        float verticalSpeed;
        double altBaro;
        long lastTMs;
        /**
         * lastAlt and lastTMs hold the previous sample so step can turn the altitude change into a
         * vertical speed.
         */
        double lastAlt;
        int lastRssi;

        /**
         * Draws from the shared Random in a fixed order: 16 id characters, radiusA, radiusB,
         * phase0, then the rate jitter. Reordering these draws changes every drone. For index 0,
         * radiusA is 220–339 m and radiusB is 180–269 m; for index 2 they are 580–699 m and
         * 460–549 m.
         */
        static DemoDrone create(@NonNull Random rng, int index, double centerLat, double centerLon) {
            final int specIndex = index;

            // the id is drawn first so the seeded sequence stays in the same order
            String uasId = buildId(rng, specIndex);

            // spread operating regions
            double radiusA = 220.0 + (specIndex * 180.0) + rng.nextInt(120);
            double radiusB = 180.0 + (specIndex * 140.0) + rng.nextInt(90);
            // Start angle uniform in [0, 2π). As an example of the rate below, drone 0 with radii
            // 280 and 220 (mean 250 m) at 5 m/s turns 0.02 rad/s, or 2e-5 rad/ms, which is about
            // 314 s per lap before the ±10 % jitter.
            double phase0 = rng.nextDouble() * (Math.PI * 2.0);
            // Orbit rate is the cruise speed set below over the mean radius (w = v / r), +-10 %, so
            // the distance moved per tick matches the reported ground speed.
            double angularSpeedRadPerMs = (5.0 + specIndex * 2.2) / ((radiusA + radiusB) / 2.0) / 1000.0
                    * (0.9 + rng.nextDouble() * 0.2); // rad/ms

            // Each table holds three entries indexed by specIndex, giving per-drone manufacturer,
            // model, operation category, aircraft category and station position type.
            DemoDrone d = new DemoDrone(
                    uasId,
                    new String[]{"DJI", "AUTEL", "SKYDIO"}[specIndex],
                    new String[]{"Mavic-3E", "Evo-Max4T", "X10D"}[specIndex],
                    buildRegistrationMark(specIndex),
                    new int[]{1, 2, 1}[specIndex],
                    new int[]{0, 1, 2}[specIndex],
                    new int[]{1, 1, 0}[specIndex],
                    centerLat,
                    centerLon,
                    radiusA,
                    radiusB,
                    phase0,
                    angularSpeedRadPerMs
            );
            // Base altitudes are 45, 70 and 95 m and wave amplitudes 8, 11 and 14 m; cruise speeds
            // are 5.0, 7.2 and 9.4 m/s, the same speeds used in the orbit rate above.
            d.baseAltM = 45.0 + (specIndex * 25.0);
            d.altAmpM = 8.0 + (specIndex * 3.0);
            d.cruiseSpeedMs = 5.0f + (specIndex * 2.2f);

            // start conditions
            d.statusCode = (specIndex == 0) ? 3 : (specIndex == 1) ? 2 : 5;
            // Drones start in phases 3, 2 and 5 with timers at zero. So drone 1 first moves to
            // phase 3 on the first tick after 16 s, and drone 2 moves to phase 4 after 18 s.
            d.phaseStartMs = 0L;
            // Starting battery is 92, 80 and 68.
            d.batteryLevel = 92 - (specIndex * 12);
            d.gnssStatusCode = 3;
            d.emergencyStatusCode = 0;

            // initial kinematics
            d.lastTMs = 0L;
            // Seeding lastAlt with the base altitude makes the first vertical-speed sample measure
            // from there; lastTMs 0 makes its interval the full elapsed time.
            d.lastAlt = d.baseAltM;
            return d;
        }

        private DemoDrone(
                @NonNull String uasId,
                @NonNull String manufacturerId,
                @NonNull String modelId,
                @NonNull String registrationMark,
                int operationCategory,
                int aircraftCategory,
                int controlStationPositionType,
                double centerLat,
                double centerLon,
                double radiusA,
                double radiusB,
                double phase0,
                double angularSpeedRadPerMs
        ) {
            this.uasId = uasId;
            this.manufacturerId = manufacturerId;
            this.modelId = modelId;
            this.registrationMark = registrationMark;
            this.operationCategory = operationCategory;
            this.aircraftCategory = aircraftCategory;
            this.controlStationPositionType = controlStationPositionType;
            this.centerLat = centerLat;
            this.centerLon = centerLon;
            this.radiusA = radiusA;
            this.radiusB = radiusB;
            this.phase0 = phase0;
            this.angularSpeedRadPerMs = angularSpeedRadPerMs;

            // control station base position (fixed)
            // place it a bit away from aircraft center
            double[] off = metersToLatLon(centerLat, centerLon, (radiusA * 0.12) + 80.0, (radiusB * 0.10) + 45.0);
            // The station sits at a fixed offset from the orbit center. For radiusA 280 and
            // radiusB 220 that is 113.6 m east and 67 m north. Its altitude is 8, 10 or 12 m for
            // aircraft categories 0, 1 and 2.
            this.controlStationLat = off[0];
            this.controlStationLon = off[1];
            this.controlStationAlt = 8.0 + (aircraftCategory * 2.0);
        }

        void step(@NonNull Random rng, long elapsedMs) {
            // Clamped at zero in case System.currentTimeMillis steps backwards after a clock
            // change.
            long phaseElapsed = Math.max(0L, elapsedMs - phaseStartMs);

            // phase transitions
            switch (statusCode) {
                // At most one transition per tick. Phases 1, 2, 5, 4 and 6 leave after 9, 16, 18,
                // 12 and 9 s. Phase 0 leaves after 12 s with an 18 % chance per tick, and phase 3
                // leaves after 42 s with a 5 % chance, which adds about 20 ticks on average.
                case 0:
                    if (phaseElapsed > 12_000L && rng.nextFloat() < 0.18f) {
                        switchTo(1, elapsedMs);
                    }
                    break;
                case 1:
                    if (phaseElapsed > 9_000L) {
                        switchTo(2, elapsedMs);
                    }
                    break;
                case 2:
                    if (phaseElapsed > 16_000L) {
                        switchTo(3, elapsedMs);
                    }
                    break;
                case 3:
                    if (phaseElapsed > 42_000L && rng.nextFloat() < 0.05f) {
                        switchTo(5, elapsedMs);
                    }
                    break;
                case 4:
                    if (phaseElapsed > 12_000L) {
                        switchTo(6, elapsedMs);
                    }
                    break;
                case 5:
                    if (phaseElapsed > 18_000L) {
                        switchTo(4, elapsedMs);
                    }
                    break;
                case 6:
                    if (phaseElapsed > 9_000L) {
                        switchTo(0, elapsedMs);
                    }
                    break;
                default:
                    break;
            }

            // Elliptical orbit: x (east) is radiusA·cos t and y (north) is radiusB·sin t, each
            // with Gaussian jitter of 1.5 m standard deviation per tick. Since t grows, travel is
            // counterclockwise.
            double t = phase0 + (angularSpeedRadPerMs * elapsedMs);
            double xMeters = radiusA * Math.cos(t) + (rng.nextGaussian() * 1.5);
            double yMeters = radiusB * Math.sin(t) + (rng.nextGaussian() * 1.5);

            double[] latLon = metersToLatLon(centerLat, centerLon, xMeters, yMeters);
            this.lat = latLon[0];
            this.lon = latLon[1];

            // The altitude wave runs at three quarters of the orbit frequency, so it doesn't
            // repeat with each lap.
            double altWave = altAmpM * Math.sin(t * 0.75);
            double ascend = 0.0;
            if (statusCode == 1) {
                // Phase 1 reaches its 20 m cap at exactly 9 s (9000/450), just as it ends. Phase 2
                // would need about 23 s to reach 55 but lasts 16 s, so it hands over at about 38
                // m, and phase 3 then adds 55.
                ascend = Math.min(20.0, phaseElapsed / 450.0);
            } else if (statusCode == 2) {
                ascend = Math.min(55.0, phaseElapsed / 420.0);
            } else if (statusCode == 4 || statusCode == 6) {
                // Falls from 55 m at 3.125 m per second: zero after about 17.6 s.
                ascend = Math.max(0.0, 55.0 - (phaseElapsed / 320.0));
            } else if (statusCode == 0) {
                ascend = 3.0;
            } else {
                ascend = 55.0;
            }

            // Floor of 5 m. For example, drone 0 in phase 3 flies between 92 and 108 m (45 ± 8 +
            // 55).
            this.alt = Math.max(5.0, baseAltM + altWave + ascend);

            // The interval is at least 1 ms, so two samples with the same elapsed value can't
            // divide by zero.
            long dtMs = Math.max(1L, elapsedMs - lastTMs);
            float instantVs = (float) ((alt - lastAlt) / (dtMs / 1000.0));
            // Exponential smoothing, 72 % old and 28 % new. From 0, a 2 m rise over 1 s gives an
            // instant 2 m/s but a smoothed 0.56 m/s.
            verticalSpeed = (verticalSpeed * 0.72f) + (instantVs * 0.28f);
            lastAlt = alt;
            lastTMs = elapsedMs;

            // barometric altitude: slightly different than gnss alt + noise
            altBaro = alt + 1.2 + rng.nextGaussian() * 0.5;

            // speed/status by phase
            float targetSpeed = cruiseSpeedMs;
            // Phases 1 and 2 use 3.2 plus the aircraft category (3.2, 4.2 or 5.2 m/s); phases 3
            // and 4 keep cruise speed. Noise has 0.18 m/s standard deviation and the result is
            // floored at 0.
            if (statusCode == 1 || statusCode == 2) targetSpeed = 3.2f + aircraftCategory;
            else if (statusCode == 5) targetSpeed = cruiseSpeedMs * 1.08f;
            else if (statusCode == 6) targetSpeed = 1.1f;
            else if (statusCode == 0) targetSpeed = 0.5f;
            groundSpeed = Math.max(0f, targetSpeed + (float) (rng.nextGaussian() * 0.18));

            // heading based on movement direction
            double dx = -radiusA * Math.sin(t);
            // (dx, dy) is the derivative of the ellipse position with respect to t. atan2 with the
            // east component first gives a bearing clockwise from north; at t = 0 it is 0°,
            // heading north.
            double dy = radiusB * Math.cos(t);
            float heading = (float) Math.toDegrees(Math.atan2(dx, dy));
            if (heading < 0f) heading += 360f;
            // Adds 1.6° standard-deviation noise, then wraps once in each direction, which is
            // enough to bring small noise back into [0, 360).
            heading += (float) (rng.nextGaussian() * 1.6);
            if (heading < 0f) heading += 360f;
            if (heading >= 360f) heading -= 360f;
            headingDeg = heading;

            // battery drain
            int drain = 0;
            if (statusCode == 0) drain = 0;
            else if (statusCode == 6) drain = 1;
            else if (statusCode == 1 || statusCode == 2) drain = 1;
            else drain = 2;
            if (rng.nextFloat() < 0.10f) drain += 1;
            batteryLevel = Math.max(20, batteryLevel - drain);

            // gnss state
            if (batteryLevel <= 35 && rng.nextFloat() < 0.08f) {
                gnssStatusCode = 4;
            } else if (rng.nextFloat() < 0.85f) {
                gnssStatusCode = 3;
            } else {
                gnssStatusCode = 4;
            }

            // emergency state
            emergencyStatusCode = 0;
            if (batteryLevel <= 28 && statusCode == 5) {
                emergencyStatusCode = 2;
            } else if (batteryLevel <= 18 && statusCode == 4) {
                emergencyStatusCode = 3;
            }
        }

        /**
         * Restarts the phase timer, so each phase's thresholds and altitude ramps count from
         * entry.
         */
        private void switchTo(int newStatus, long nowElapsedMs) {
            statusCode = newStatus;
            phaseStartMs = nowElapsedMs;
        }

        int simulateRssi(@NonNull Random rng) {
            // wider orbits give a weaker signal, clamped to [-90, -28]
            double distBias = (radiusA + radiusB) / 2.0 / 55.0;
            // Drone 0 with a 250 m mean radius gets a bias of about 4.5, centring near -38.5 dBm;
            // a drone with a 570 m mean centres near -44.4 dBm. Noise has 2.5 dB standard
            // deviation.
            int rssi = (int) Math.round(-34.0 - distBias + rng.nextGaussian() * 2.5);
            lastRssi = (int) Math.max(-90, Math.min(-28, rssi));
            return lastRssi;
        }

        /**
         * The field order is the line format a parser of DEMO_TEXT must follow, 22 fields in all.
         * Locale.US forces '.' decimals, so commas only separate fields; none of the text fields
         * built here contain a comma.
         */
        @NonNull
        String toCsv() {
            return String.format(Locale.US, "%s,%s,%s,%s,%d,%d,%d,%.6f,%.6f,%.1f,%.1f,%.1f,%d,%d,%d,%d,%.2f,%.1f,%.6f,%.6f,%.1f,%d",
                    uasId,
                    manufacturerId,
                    modelId,
                    registrationMark,
                    operationCategory,
                    aircraftCategory,
                    controlStationPositionType,
                    lat,
                    lon,
                    alt,
                    groundSpeed,
                    headingDeg,
                    statusCode,
                    batteryLevel,
                    gnssStatusCode,
                    emergencyStatusCode,
                    verticalSpeed,
                    altBaro,
                    controlStationLat,
                    controlStationLon,
                    controlStationAlt,
                    lastRssi
            );
        }

        /**
         * Yields "SN", then A, B or C by index, then 16 characters from a 32-symbol alphabet that
         * leaves out I, O, 0 and 1; 19 characters in all.
         */
        @NonNull
        private static String buildId(@NonNull Random rng, int specIndex) {
            StringBuilder sb = new StringBuilder("SN");
            sb.append((char) ('A' + specIndex));
            final String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            for (int i = 0; i < 16; i++) {
                sb.append(chars.charAt(rng.nextInt(chars.length())));
            }
            return sb.toString();
        }

        /**
         * Needs no randomness: indexes 0, 1 and 2 give RID12000, RID12037 and RID12074, with %05d
         * padding to five digits.
         */
        @NonNull
        private static String buildRegistrationMark(int specIndex) {
            int base = 12000 + specIndex * 37;
            return String.format(Locale.US, "RID%05d", base);
        }

        /**
         * Flat-earth offset with 111 320 m per degree of latitude and longitude scaled by
         * cos(latitude); x is east and y is north. At latitude 34.26, 100 m east is about
         * 0.001087°. The divisor nears zero close to the poles.
         */
        @NonNull
        private static double[] metersToLatLon(double centerLat, double centerLon, double xMeters, double yMeters) {
            double dLat = yMeters / 111_320d;
            double dLon = xMeters / (111_320d * Math.cos(Math.toRadians(centerLat)));
            return new double[]{centerLat + dLat, centerLon + dLon};
        }
    }
}
