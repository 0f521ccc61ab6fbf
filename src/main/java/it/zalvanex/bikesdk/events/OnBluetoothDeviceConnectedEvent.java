/*
 * Wraps the BluetoothSimpleDevice passed to the constructor; a getter returns it and a setter can
 * replace it afterwards. Null is accepted and stored without a check.
 */
package it.zalvanex.bikesdk.events;

import it.zalvanex.bikesdk.bluetooth.BluetoothSimpleDevice;

@SuppressWarnings("UnusedDeclaration")
public class OnBluetoothDeviceConnectedEvent
{
    private BluetoothSimpleDevice bluetoothSimpleDevice;

    public OnBluetoothDeviceConnectedEvent(BluetoothSimpleDevice bluetoothSimpleDevice)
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
