/*
 * Stand-in for co.lujun:lmbluetoothsdk's BluetoothListener (the library is not served): the
 * callbacks that the bike SDK's BluetoothEventsReceiver implements.
 */
package co.lujun.lmbluetoothsdk.base;

import android.bluetooth.BluetoothDevice;

public interface BluetoothListener {

    /** Bytes read from the connected device's socket, in the order they came. */
    void onReadData(BluetoothDevice device, byte[] data);

    /** Adapter state change, BluetoothAdapter.STATE_* values. */
    void onActionStateChanged(int preState, int state);

    /** BluetoothAdapter.ACTION_DISCOVERY_STARTED or ACTION_DISCOVERY_FINISHED. */
    void onActionDiscoveryStateChanged(String discoveryState);

    /** Adapter scan mode change, BluetoothAdapter.SCAN_MODE_* values. */
    void onActionScanModeChanged(int preScanMode, int scanMode);

    /** Connection state of the controller: see the STATE_* codes of BluetoothController. */
    void onBluetoothServiceStateChanged(int state);

    void onActionDeviceFound(BluetoothDevice device, short rssi);
}
