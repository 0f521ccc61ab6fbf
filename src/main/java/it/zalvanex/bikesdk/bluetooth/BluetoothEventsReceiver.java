/*
 * Receives the Bluetooth library's callbacks and republishes them on ObservableManager streams.
 * These include raw bytes read, adapter state, discovery state, service connection state, a
 * boolean connected flag, and discovered devices whose names match a known prefix. Its only state
 * is the last discovery state, kept to suppress repeated discovery notifications.
 * BluetoothController registers it as the library listener. The parser service consumes the data
 * stream it feeds, and the controller's device check consumes the connection stream.
 */
package it.zalvanex.bikesdk.bluetooth;

import android.bluetooth.BluetoothDevice;

import co.lujun.lmbluetoothsdk.base.BluetoothListener;

import it.zalvanex.bikesdk.ObservableManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import timber.log.Timber;

public class BluetoothEventsReceiver implements BluetoothListener {

    /**
     * Starts empty, so the first non-empty discovery state is always published.
     */
    private String lastDiscoveryState = "";

    @Override
    public void onReadData(BluetoothDevice bluetoothDevice, byte[] data) {
        ObservableManager.getInstance().setObservableData(data);
    }

    @Override
    public void onActionStateChanged(int preState, int newState) {
        Timber.d("bt state has changed from '%d' to '%d'", preState, newState);
        ObservableManager.getInstance().setBluetoothState(newState);
    }

    @Override
    public void onActionDiscoveryStateChanged(String discoveryState) {
        Timber.d("discovery state changed in '%s", discoveryState);
        // The comparison ignores case, so "started" followed by "STARTED" is published once.
        if (!lastDiscoveryState.equalsIgnoreCase(discoveryState))
            ObservableManager.getInstance().setBluetoothDiscoveryState(discoveryState);
        lastDiscoveryState = discoveryState;
    }

    @Override
    public void onActionScanModeChanged(int preScanMode, int scanMode) {
        Timber.d("scan mode has changed");
    }

    @Override
    public void onBluetoothServiceStateChanged(int state) {
        Timber.d("bt service state has changed to '%d'", state);
        // The raw service state is always published, before the boolean flag is derived below.
        ObservableManager.getInstance().setBluetoothConnectionState(state);

        // 3: connected, 4: disconnected
        switch (state) {
            // Any other state publishes only the raw value above; the boolean connection flag
            // changes just for these two cases.
            case 3:
                ObservableManager.getInstance().setConnectionState(true);
                return;
            case 4:
                ObservableManager.getInstance().setConnectionState(false);
                return;
        }
    }

    /**
     * @param device bluetooth device
     * @param rssi   device rssi
     */
    @Override
    public void onActionDeviceFound(BluetoothDevice device, short rssi) {
        String aliasName = device.getName();
        try {
            // The alias is looked up by reflection and used only in the log below; if the lookup
            // or call fails, it stays as the plain device name.
            Method method = device.getClass().getMethod("getAliasName");
            if (method != null) {
                aliasName = (String) method.invoke(device);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        Timber.d("new device found: name '%s',address '%s', rssi '%s', alias '%s'", device.getName(), device.getAddress(), rssi, aliasName);
        // Only devices with a known name prefix are published, carrying the device name rather
        // than the alias.
        if (isSupportedDevice(device))
            ObservableManager.getInstance().setObservableBluetoothDevice(
                    new BluetoothSimpleDevice(device.getName(), device.getAddress())
            );

    }

    private boolean isSupportedDevice(BluetoothDevice device) {
        return BluetoothSimpleDevice.isKnownDevice(device.getName());
    }
}
