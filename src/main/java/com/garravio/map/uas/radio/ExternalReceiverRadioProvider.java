/*
 * Reads bytes from the first compatible USB serial device and turns each newline-terminated line
 * into an EXTERNAL_FRAME RawFrame. startScan first ends any earlier session, then opens the device
 * at 115200 baud, 8N1, and runs a SerialInputOutputManager on a new thread. Incoming bytes go
 * through splitAndDispatch, which builds lines in a buffer synchronized on itself. stopScan stops
 * the reader, closes the driver, drops the listener and discards any partial line. Setup failures
 * and reader errors are reported through the listener's onError.
 */
package com.garravio.map.uas.radio;

import android.content.Context;
import android.hardware.usb.UsbManager;

import androidx.annotation.NonNull;

import com.garravio.map.SerialInputOutputManager;
import com.garravio.map.UsbSerialDriver;
import com.garravio.map.UsbSerialProber;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * USB-serial receiver provider that emits newline-delimited frames from an external module.
 */
public class ExternalReceiverRadioProvider implements RadioProvider {
    private static final int DEFAULT_BAUD_RATE = 115200;

    private final Context appContext;
    /**
     * Holds bytes of the current unterminated line across onNewData calls, so a line split over
     * several reads is joined.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private Listener listener;
    private UsbSerialDriver driver;
    private SerialInputOutputManager sioManager;

    public ExternalReceiverRadioProvider(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void startScan(@NonNull ScanConfig config, @NonNull Listener listener) {
        // Closes a port and reader left from an earlier start.
        stopScan();
        this.listener = listener;

        UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            // On a setup failure the listener stays set while the driver stays null, so a later
            // stopScan has nothing to close.
            listener.onError(new IllegalStateException("UsbManager not available"));
            return;
        }

        // Only the first device the prober returns is used.
        driver = UsbSerialProber.findFirstDevice(usbManager);
        if (driver == null) {
            listener.onError(new IllegalStateException("No compatible USB serial device found"));
            return;
        }

        try {
            driver.open(appContext);
            // 8 data bits, 1 stop bit, no parity
            driver.setParameters(DEFAULT_BAUD_RATE, 8, 1, 0);
        } catch (IOException e) {
            // Covers a failure in either open or setParameters. The driver is closed and nulled so
            // stopScan won't close it again.
            listener.onError(e);
            try {
                driver.close();
            } catch (IOException ignored) {
            }
            driver = null;
            return;
        }

        sioManager = new SerialInputOutputManager(driver, serialListener);
        Thread t = new Thread(sioManager, "dji-uav-serial-reader");
        t.start();
    }

    @Override
    public void stopScan() {
        if (sioManager != null) {
            sioManager.stop();
            sioManager = null;
        }
        if (driver != null) {
            try {
                driver.close();
            } catch (IOException ignored) {
            }
            driver = null;
        }
        listener = null;
        synchronized (buffer) {
            buffer.reset();
        }
    }

    private final SerialInputOutputManager.Listener serialListener = new SerialInputOutputManager.Listener() {
        @Override
        public void onNewData(byte[] data) {
            // Data that arrives after stopScan has cleared the listener is dropped here.
            if (listener == null || data == null || data.length == 0) {
                return;
            }
            splitAndDispatch(data);
        }

        @Override
        public void onRunError(Exception e) {
            // Reads the field once, so a stopScan that nulls it between the check and the call
            // can't cause a null dereference.
            Listener l = listener;
            if (l != null && e != null) {
                l.onError(e);
            }
        }
    };

    /**
     * Example: chunks "AB" and then "C\nD" emit one frame "ABC" and keep "D" buffered. A '\r'
     * before the newline is kept in the line, and back-to-back newlines emit nothing. Frames carry
     * RSSI 0, no MAC and the time of splitting. The listener is called while the buffer lock is
     * held.
     */
    private void splitAndDispatch(@NonNull byte[] data) {
        synchronized (buffer) {
            for (byte b : data) {
                if (b == '\n') {
                    byte[] line = buffer.toByteArray();
                    buffer.reset();
                    Listener l = listener;
                    if (line.length > 0 && l != null) {
                        RawFrame frame = new RawFrame(
                                line,
                                System.currentTimeMillis(),
                                0,
                                RawFrame.Source.EXTERNAL,
                                null,
                                RawFrame.PayloadType.EXTERNAL_FRAME
                        );
                        l.onFrameReceived(frame);
                    }
                } else {
                    buffer.write(b);
                }
            }
        }
    }
}
