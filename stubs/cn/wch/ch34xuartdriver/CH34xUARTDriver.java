// Stand-in for the CH34x USB serial device driver (cn.wch.ch34xuartdriver): a plain driver over
// android.hardware.usb.UsbManager that opens a CH34x adapter (vendor id 0x1a86) and moves bytes
// over its bulk endpoints; it sends no chip-specific setup to the device.
package cn.wch.ch34xuartdriver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class CH34xUARTDriver {
    private static final int VENDOR_ID = 0x1a86;
    private final UsbManager manager;
    private final Context context;
    private final String permissionAction;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointIn;
    private int baudRate;
    private byte dataBit, stopBit, parity, flowControl;

    public CH34xUARTDriver(UsbManager manager, Context context, String permissionAction) {
        this.manager = manager;
        this.context = context;
        this.permissionAction = permissionAction;
    }

    public boolean UsbFeatureSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    /** 0 = device opened, -1 = no device or it could not be opened, -2 = permission requested. */
    public int ResumeUsbList() {
        if (manager == null) {
            return -1;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device.getVendorId() != VENDOR_ID) {
                continue;
            }
            if (!manager.hasPermission(device)) {
                Intent intent = new Intent(permissionAction).setPackage(context.getPackageName());
                manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_MUTABLE));
                return -2;
            }
            return open(device) ? 0 : -1;
        }
        return -1;
    }

    private boolean open(UsbDevice device) {
        CloseDevice();
        if (device.getInterfaceCount() == 0 || (connection = manager.openDevice(device)) == null) {
            return false;
        }
        usbInterface = device.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = usbInterface.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_IN) {
                endpointIn = ep;
            }
        }
        if (endpointIn == null || !connection.claimInterface(usbInterface, true)) {
            CloseDevice();
            return false;
        }
        return true;
    }

    public boolean UartInit() {
        return connection != null;
    }

    public boolean SetConfig(int baudRate, byte dataBit, byte stopBit, byte parity, byte flowControl) {
        this.baudRate = baudRate;
        this.dataBit = dataBit;
        this.stopBit = stopBit;
        this.parity = parity;
        this.flowControl = flowControl;
        return connection != null && baudRate > 0;
    }

    /** Non-blocking read of up to length bytes; returns the count read, 0 when none or no device. */
    public int ReadData(byte[] buffer, int length) {
        if (connection == null) {
            return 0;
        }
        int n = connection.bulkTransfer(endpointIn, buffer, Math.min(length, buffer.length), 10);
        return Math.max(n, 0);
    }

    public void CloseDevice() {
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
            }
            connection.close();
        }
        connection = null;
        usbInterface = null;
        endpointIn = null;
    }
}
