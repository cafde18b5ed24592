// Stand-in for a USB serial device driver library: finds the external receiver module through Android's
// UsbManager (a plain CDC-style serial device with a bulk IN endpoint).
package com.garravio.map;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class UsbSerialProber {
    private UsbSerialProber() {
    }

    /**
     * The first attached device with a bulk IN endpoint, or null when none is attached.
     */
    public static UsbSerialDriver findFirstDevice(UsbManager manager) {
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                            && endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        return new UsbSerialDriver(manager, device, usbInterface, endpoint);
                    }
                }
            }
        }
        return null;
    }
}
