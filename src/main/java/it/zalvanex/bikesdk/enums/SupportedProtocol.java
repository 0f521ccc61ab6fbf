/*
 * Names the device protocols with numeric codes and guesses a protocol from an advertised device
 * name. detectProtocol never returns the DEMO values, which only come from direct use.
 */
package it.zalvanex.bikesdk.enums;

public enum SupportedProtocol {

    UNKNOWN(0),
    BIKEPLUS(1),
    FLYKLY(2),
    BIKE(3),
    SMARTPED(4),
    DEMO_FLYKLY(5),
    DEMO_BIKE_PLUS(6);

    private int protocol = 0;

    private SupportedProtocol(int protocol) {
        this.protocol = protocol;
    }

    public int getValue() {
        return  protocol;
    }

    /**
     * Matches lowercase name prefixes and returns UNKNOWN for null or unmatched names. For
     * example, "SmartPed-7" gives SMARTPED.
     */
    public static SupportedProtocol detectProtocol(String deviceName) {

        SupportedProtocol protocol = SupportedProtocol.UNKNOWN;

        if (deviceName == null) {
            return protocol;
        }

        deviceName = deviceName.toLowerCase();

        // The checks run in order, so "bikep" and "bike+" are tested before the broader "bike".
        // That way "BikePlus01" gives BIKEPLUS, while "bike_9" gives BIKE.
        if (deviceName.startsWith("rn-") || deviceName.startsWith("bikep") || deviceName.startsWith("bike+")) {
            protocol = SupportedProtocol.BIKEPLUS;
        } else if (deviceName.startsWith("flykly") ) {
            protocol = SupportedProtocol.FLYKLY;
        } else if (deviceName.startsWith("bike") || deviceName.startsWith("sporthub") || deviceName.startsWith("addon")) {
            protocol = SupportedProtocol.BIKE;
        } else if (deviceName.startsWith("smartped")) {
            protocol = SupportedProtocol.SMARTPED;
        }

        return protocol;
    }
}
