/*
 * Wraps one BluetoothSimpleDevice reference given to the constructor. A getter reads it and a
 * setter replaces it, so a receiver may swap the device the event carries; null is stored as
 * given.
 */
package it.zalvanex.bikesdk.events;

import it.zalvanex.bikesdk.bluetooth.BluetoothSimpleDevice;

@SuppressWarnings("UnusedDeclaration")
public class ChooseBluetoothDeviceEvent
{
    private BluetoothSimpleDevice bluetoothSimpleDevice;

    public ChooseBluetoothDeviceEvent(BluetoothSimpleDevice bluetoothSimpleDevice)
    {
        this.bluetoothSimpleDevice = bluetoothSimpleDevice;
    }

    public BluetoothSimpleDevice getBluetoothSimpleDevice()
    {
        return bluetoothSimpleDevice;
    }

    public void setBluetoothSimpleDevice(BluetoothSimpleDevice bluetoothSimpleDevice)
    {
        this.bluetoothSimpleDevice = bluetoothSimpleDevice;
    }
}
