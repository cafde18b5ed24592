// Stand-in for a USB serial device driver library: opens the receiver through Android's UsbManager, sets the
// line coding with the CDC ACM SET_LINE_CODING request and reads the bulk IN endpoint with a UsbRequest.
package com.garravio.map;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class UsbSerialDriver {
    private final UsbManager manager;
    private final UsbDevice device;
    private final UsbInterface usbInterface;
    private final UsbEndpoint readEndpoint;
    private volatile UsbDeviceConnection connection;
    private volatile UsbRequest request;

    UsbSerialDriver(UsbManager manager, UsbDevice device, UsbInterface usbInterface, UsbEndpoint readEndpoint) {
        this.manager = manager;
        this.device = device;
        this.usbInterface = usbInterface;
        this.readEndpoint = readEndpoint;
    }

    public void open(Context context) throws IOException {
        // Without permission openDevice fails, so the user is asked for it: an open after the grant succeeds.
        if (!manager.hasPermission(device)) {
            manager.requestPermission(device, PendingIntent.getBroadcast(context, 0,
                    new Intent("com.garravio.map.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE));
            throw new IOException("USB device could not be opened (no permission)");
        }
        UsbDeviceConnection c = manager.openDevice(device);
        if (c == null) {
            throw new IOException("USB device could not be opened");
        }
        connection = c;
        UsbRequest r = new UsbRequest();
        if (!c.claimInterface(usbInterface, true) || !r.initialize(c, readEndpoint)) {
            close();
            throw new IOException("USB interface could not be claimed");
        }
        request = r;
    }

    /**
     * parity: 0 none, 1 odd, 2 even; stopBits 1 or 2.
     */
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        UsbDeviceConnection c = connection;
        if (c == null) {
            throw new IOException("USB device not open");
        }
        byte[] lineCoding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) (stopBits == 2 ? 2 : 0), (byte) parity, (byte) dataBits};
        if (c.controlTransfer(0x21, 0x20, 0, usbInterface.getId(), lineCoding, lineCoding.length, 1000) < 0) {
            throw new IOException("SET_LINE_CODING failed");
        }
    }

    /**
     * Blocks until the device sends a packet; null once the driver is closed.
     */
    byte[] read() throws IOException {
        UsbDeviceConnection c = connection;
        UsbRequest r = request;
        if (c == null || r == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(readEndpoint.getMaxPacketSize());
        if (!r.queue(buffer) || c.requestWait() != r) {
            if (connection == null) return null;
            throw new IOException("USB read failed");
        }
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    public void close() throws IOException {
        UsbDeviceConnection c = connection;
        UsbRequest r = request;
        connection = null;
        request = null;
        if (r != null) r.close();
        if (c != null) {
            c.releaseInterface(usbInterface);
            c.close();
        }
    }
}
