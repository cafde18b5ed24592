/*
 * Contract for frame sources: a caller starts a provider with a ScanConfig and a Listener, gets
 * RawFrame objects and errors through that listener, and calls stopScan to end delivery.
 * ScanStatus is an immutable snapshot of Wi-Fi and BLE scan state that a provider may push through
 * onScanStatus.
 */
package com.garravio.map.uas.radio;

import androidx.annotation.NonNull;

/**
 * Demodulated data source abstraction. Implementations can be built-in receivers or external USB modules.
 */
public interface RadioProvider {

    final class ScanStatus {
        public final String wifiStatus;
        public final String bleStatus;
        public final boolean wifiActive;
        public final boolean bleActive;
        public final int wifiObservations;
        public final int bleObservations;

        public ScanStatus(@NonNull String wifiStatus,
                          @NonNull String bleStatus,
                          boolean wifiActive,
                          boolean bleActive,
                          int wifiObservations,
                          int bleObservations) {
            this.wifiStatus = wifiStatus;
            this.bleStatus = bleStatus;
            this.wifiActive = wifiActive;
            this.bleActive = bleActive;
            this.wifiObservations = wifiObservations;
            this.bleObservations = bleObservations;
        }
    }

    interface Listener {
        /**
         * Both providers in this package call this from their own delivery context: the main
         * looper for the demo, the serial reader path for USB.
         */
        void onFrameReceived(@NonNull RawFrame frame);
        default void onScanStatus(@NonNull ScanStatus status) {
            // Optional for providers that don't publish status telemetry.
        }
        void onError(@NonNull Throwable throwable);
    }

    /**
     * Both providers here replace any earlier listener on each call, and neither reads the config.
     */
    void startScan(@NonNull ScanConfig config, @NonNull Listener listener);

    void stopScan();
}
