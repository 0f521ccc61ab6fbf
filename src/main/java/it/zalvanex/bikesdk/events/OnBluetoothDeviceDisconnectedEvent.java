/*
 * Fieldless event; receiving it is the whole message, nothing else travels.
 */
package it.zalvanex.bikesdk.events;

@SuppressWarnings("UnusedDeclaration")
public class OnBluetoothDeviceDisconnectedEvent
{
    public OnBluetoothDeviceDisconnectedEvent() {}
}
