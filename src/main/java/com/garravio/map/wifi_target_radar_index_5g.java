package com.garravio.map;

import android.hardware.usb.UsbManager;

/**
 * Target radar with the 5G receiver (CP2102 USB serial bridge): the screen of wifi_target_radar_index, reading
 * the receiver through the USB serial driver instead of the CH34x one.
 */
public class wifi_target_radar_index_5g extends wifi_target_radar_index {
	private UsbSerialDriver driver;
	private SerialInputOutputManager reader;

	@Override
	boolean openDevice() {
		driver = UsbSerialProber.findFirstDevice((UsbManager) getSystemService(USB_SERVICE));
		try {
			driver.open(this);
			driver.setParameters(115200, 8, 1, 0);
		} catch (Exception e) {
			return false;
		}
		reader = new SerialInputOutputManager(driver, new SerialInputOutputManager.Listener() {
			public void onNewData(byte[] data) {
				String text = new String(data);
				runOnUiThread(() -> received(text));
			}

			public void onRunError(Exception e) {
				runOnUiThread(() -> closeDevice());
			}
		});
		new Thread(reader).start();
		return true;
	}

	@Override
	void closeDevice() {
		super.closeDevice();
		if (reader != null) reader.stop();
		try {
			if (driver != null) driver.close();
		} catch (Exception ignored) {
		}
	}
}
