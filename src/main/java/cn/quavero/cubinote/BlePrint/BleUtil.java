/*
 * Keeps one RFCOMM link to a printer behind a lazily made singleton whose public methods
 * synchronize on the instance, so connect, write, disconnect and the state getters never
 * interleave. connect opens the socket and starts a daemon thread that drains the input stream.
 * When that stream ends or fails, the thread disconnects only if its socket is still the current
 * one. write sends through the stored output stream and tears the link down on failure, so
 * getState afterwards tells whether a new connect is needed.
 */
package cn.quavero.cubinote.BlePrint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import cn.quavero.cubinote.quickprint.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Holds the app's one classic Bluetooth connection to a printer: an RFCOMM socket on the
 * serial-port UUID, kept open between prints. getState() is STATE_CONNECTED (3) while the link is
 * up; a reading thread notices when the printer drops it.
 */
public class BleUtil {

    /** The serial port profile, which Bluetooth printers listen on. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static BleUtil instance;

    private int state = STATE_NONE;
    private BluetoothDevice connectDevice;
    private BluetoothSocket socket;
    private OutputStream outputStream;

    private BleUtil() {
    }

    public static synchronized BleUtil getInstance() {
        if (instance == null) {
            instance = new BleUtil();
        }
        return instance;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public synchronized int getState() {
        return state;
    }

    /** The printer connected to, or null. */
    public synchronized BluetoothDevice getConnectDevice() {
        return state == STATE_CONNECTED ? connectDevice : null;
    }

    /**
     * Connects to the device, keeping the link if it is already the connected one. Blocks: not for
     * the main thread.
     */
    public synchronized boolean connect(BluetoothDevice device) {
        // Connecting again to the device already linked keeps the existing socket; any other
        // device first closes the current link.
        if (state == STATE_CONNECTED && connectDevice != null && connectDevice.equals(device)) {
            return true;
        }
        disconnect();
        state = STATE_CONNECTING;
        BluetoothSocket newSocket = null;
        try {
            newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // An active device scan slows the connect, so it is stopped first.
            getBluetoothAdapter().cancelDiscovery();
            newSocket.connect();
            outputStream = newSocket.getOutputStream();
            final InputStream inputStream = newSocket.getInputStream();
            // The fields are stored only after both streams are obtained, so a failure partway
            // leaves state at STATE_NONE with no socket kept.
            socket = newSocket;
            connectDevice = device;
            state = STATE_CONNECTED;
            // Starting the reader while holding the lock is fine: the reader only takes the lock
            // after its read loop has ended.
            startReading(newSocket, inputStream);
            return true;
        } catch (IOException e) {
            LogUtils.PrintBlue("connect failed: " + e);
            // disconnect already ran before the attempt, so only the half-opened socket needs
            // closing here.
            close(newSocket);
            state = STATE_NONE;
            return false;
        }
    }

    /** Sends the bytes to the connected printer; false (and the link dropped) if that fails. */
    public synchronized boolean write(byte[] data) {
        // Without a live link nothing is sent, and the null outputStream is never touched.
        if (state != STATE_CONNECTED) {
            return false;
        }
        try {
            outputStream.write(data);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            LogUtils.PrintBlue("write failed: " + e);
            // A failed write means the link is gone, so it is closed and the next print has to
            // connect again.
            disconnect();
            return false;
        }
    }

    public synchronized void disconnect() {
        // With no socket, close does nothing, so disconnect also serves as a plain reset to
        // STATE_NONE.
        close(socket);
        socket = null;
        outputStream = null;
        connectDevice = null;
        state = STATE_NONE;
    }

    /** Reads (and drops) what the printer sends until the link ends, then marks it lost. */
    private void startReading(final BluetoothSocket linkSocket, final InputStream in) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[256];
                try {
                    // read blocks until data arrives; -1 means the printer closed the link, and a
                    // socket closed by disconnect makes read throw, so the loop ends either way.
                    while (in.read(buffer) >= 0) {
                        // The printer's replies are not used.
                    }
                } catch (IOException e) {
                    LogUtils.PrintBlue("link lost: " + e);
                }
                synchronized (BleUtil.this) {
                    // A newer connect may have replaced the socket while this thread was ending;
                    // comparing references keeps an old reader from dropping the new link.
                    if (socket == linkSocket) {
                        disconnect();
                    }
                }
            }
        }, "BleUtil-read");
        // A daemon thread, so the blocked read does not keep the JVM from exiting.
        reader.setDaemon(true);
        reader.start();
    }

    private static void close(BluetoothSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                LogUtils.PrintBlue("close failed: " + e);
            }
        }
    }
}
