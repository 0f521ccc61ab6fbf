/*
 * Declares the Bluetooth operations the SDK relies on: scanning, connecting by address, sending
 * bytes, reading adapter state and requesting enablement.
 */
package it.zalvanex.bikesdk.bluetooth;

import android.app.Activity;

public interface BluetoothConnection {
    boolean scan();

    boolean stopScan();

    void connectDevice(String address);

    void disconnectDevice();

    void send(byte[] data);

    int getBluetoothState();

    void requestBluetoothEnable(Activity activity, int REQUEST_CODE_BLUETOOTH_ON);
}
