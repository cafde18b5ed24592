// Stand-in for a USB serial device driver library: the reader loop that passes every packet the driver reads to a
// listener, run on a thread of the caller's own.
package com.garravio.map;

public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialDriver driver;
    private final Listener listener;
    private volatile boolean running = true;

    public SerialInputOutputManager(UsbSerialDriver driver, Listener listener) {
        this.driver = driver;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            while (running) {
                byte[] data = driver.read();
                if (data == null) {
                    return;
                }
                if (data.length > 0 && running) {
                    listener.onNewData(data);
                }
            }
        } catch (Exception e) {
            if (running) {
                listener.onRunError(e);
            }
        }
    }

    /**
     * The loop ends at its next read; closing the driver ends a read that is waiting.
     */
    public void stop() {
        running = false;
    }
}
