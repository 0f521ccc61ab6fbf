/*
 * Holds a discovered device's name and MAC address. It decides whether a name belongs to a
 * supported device by a case-insensitive prefix match against KnownDevices, and derives the
 * device's protocol from its name.
 */
package it.zalvanex.bikesdk.bluetooth;

import it.zalvanex.bikesdk.enums.SupportedProtocol;

public class BluetoothSimpleDevice {

    public String mName = "";
    public String macAddress = "";

    public BluetoothSimpleDevice(String mName, String macAddress) {
        this.mName = mName;
        this.macAddress = macAddress;
    }

    @Deprecated
    public BluetoothSimpleDevice(String mName, String macAddress, boolean isConnected) {
        this.mName = mName;
        this.macAddress = macAddress;
    }

    public static boolean isKnownDevice(String name) {
        // Devices that report no name are never accepted.
        if (name == null) return false;
        // Lowercasing lets "FlyKly-01" match the "flykly" prefix, since all prefixes are lower
        // case.
        name = name.toLowerCase();
        return name.startsWith(KnownDevices.RN)
                || name.startsWith(KnownDevices.BIKE_PLUS_UNREGISTERED)
                || name.startsWith(KnownDevices.BIKE_PLUS_REGISTERED)
                || name.startsWith(KnownDevices.FLYKLY)
                || name.startsWith(KnownDevices.BIKE)
                || name.startsWith(KnownDevices.SMART_PED)
                || name.startsWith(KnownDevices.SPORT_HUB)
                || name.startsWith(KnownDevices.ADD_ON);
    }

    public String getName() {
        return mName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * The protocol is inferred from the device name alone.
     */
    public SupportedProtocol getProtocol(){
        return SupportedProtocol.detectProtocol(getName());
    }

}
