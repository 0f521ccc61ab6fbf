/*
 * Stand-in for co.lujun:lmbluetoothsdk's BluetoothController (the library is not served): the
 * members the bike SDK and the app call, over Android's classic Bluetooth API. Adapter and
 * discovery broadcasts go to the listener; connect opens an RFCOMM client socket with the app
 * UUID and a reader thread hands what it reads to onReadData.
 */
package co.lujun.lmbluetoothsdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import co.lujun.lmbluetoothsdk.base.BluetoothListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

public class BluetoothController {

    // Connection states as the SDK reads them (BluetoothEventsReceiver, BluetoothConnectionManager):
    // 1 a connect failed and the controller listens again, 3 connected, 4 the link was lost.
    private static final int STATE_NONE = 0;
    private static final int STATE_LISTEN = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_DISCONNECTED = 4;

    private static BluetoothController instance;

    private Context context;
    private BroadcastReceiver receiver;
    private UUID appUuid;
    private BluetoothListener listener;
    private volatile BluetoothSocket socket;
    private BluetoothDevice connectedDevice;

    public static synchronized BluetoothController getInstance() {
        if (instance == null) {
            instance = new BluetoothController();
        }
        return instance;
    }

    /**
     * Registers for the adapter's state, scan-mode and discovery broadcasts on the application
     * context; the listener set later receives them.
     */
    public BluetoothController build(Context context) {
        if (this.context != null && receiver != null) {
            try {
                this.context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // already gone with its context
            }
        }
        this.context = context.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothListener l = listener;
                String action = intent.getAction();
                if (l == null || action == null) return;
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        l.onActionStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR),
                                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
                        break;
                    case BluetoothAdapter.ACTION_SCAN_MODE_CHANGED:
                        l.onActionScanModeChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, BluetoothAdapter.ERROR),
                                intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR));
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        l.onActionDiscoveryStateChanged(action);
                        break;
                    case BluetoothDevice.ACTION_FOUND:
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            l.onActionDeviceFound(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
                        }
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        this.context.registerReceiver(receiver, filter);
        return this;
    }

    public void setAppUuid(UUID appUuid) {
        this.appUuid = appUuid;
    }

    public void setBluetoothListener(BluetoothListener listener) {
        this.listener = listener;
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean startScan() {
        BluetoothAdapter adapter = adapter();
        if (adapter == null) return false;
        if (adapter.isDiscovering()) adapter.cancelDiscovery();
        return adapter.startDiscovery();
    }

    public boolean cancelScan() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.cancelDiscovery();
    }

    public int getBluetoothState() {
        BluetoothAdapter adapter = adapter();
        return adapter == null ? BluetoothAdapter.STATE_OFF : adapter.getState();
    }

    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    /** Asks the user to turn Bluetooth on; the answer comes to the activity's onActivityResult. */
    public void requestBluetoothEnable(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }

    /**
     * Drops any current link, then connects to the device on a background thread: state 2, then
     * 3 and a reader thread on success, or 1 when the socket does not connect.
     */
    public void connect(String mac) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null) throw new IllegalStateException("no Bluetooth adapter");
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        closeSocket();
        notifyState(STATE_CONNECTING);
        new Thread(() -> {
            BluetoothSocket s = null;
            try {
                adapter.cancelDiscovery();
                s = device.createRfcommSocketToServiceRecord(appUuid);
                synchronized (this) {
                    socket = s;
                }
                s.connect();
            } catch (IOException | RuntimeException e) {
                boolean current;
                synchronized (this) {
                    current = s == null || socket == s;
                    if (socket == s) socket = null;
                }
                closeQuietly(s);
                // A connect abandoned by disconnect() or a newer connect() reports nothing.
                if (current) notifyState(STATE_LISTEN);
                return;
            }
            synchronized (this) {
                if (socket != s) return;
                connectedDevice = device;
            }
            notifyState(STATE_CONNECTED);
            read(s, device);
        }, "lmbluetooth-connect").start();
    }

    /** Runs on the connect thread until the socket ends; a link that ends unasked reports 4. */
    private void read(BluetoothSocket s, BluetoothDevice device) {
        byte[] buffer = new byte[1024];
        try {
            InputStream in = s.getInputStream();
            int n;
            while ((n = in.read(buffer)) >= 0) {
                BluetoothListener l = listener;
                if (n > 0 && l != null && socket == s) l.onReadData(device, Arrays.copyOf(buffer, n));
            }
        } catch (IOException ignored) {
            // the link ended
        }
        boolean lost;
        synchronized (this) {
            lost = socket == s;
            if (lost) socket = null;
        }
        closeQuietly(s);
        if (lost) notifyState(STATE_DISCONNECTED);
    }

    public void write(byte[] data) {
        BluetoothSocket s = socket;
        if (s == null) return;
        try {
            synchronized (s) {
                s.getOutputStream().write(data);
                s.getOutputStream().flush();
            }
        } catch (IOException ignored) {
            // the reader notices a broken link
        }
    }

    /** Closes the link asked for by the app; it is not reported as lost. */
    public void disconnect() {
        if (closeSocket()) notifyState(STATE_NONE);
    }

    private boolean closeSocket() {
        BluetoothSocket s;
        synchronized (this) {
            s = socket;
            socket = null;
        }
        closeQuietly(s);
        return s != null;
    }

    private static void closeQuietly(BluetoothSocket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private void notifyState(int state) {
        BluetoothListener l = listener;
        if (l != null) l.onBluetoothServiceStateChanged(state);
    }
}
