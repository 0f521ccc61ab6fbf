/*
 * Lower-case name prefixes of supported devices; isKnownDevice lowercases a device name and
 * accepts it if it starts with any of these.
 */
package it.zalvanex.bikesdk.bluetooth;

/**
 * Values must stay lower case, because they are matched against lowercased names.
 */
public class KnownDevices {
    public static final String ADD_ON = "addon";
    public static final String SPORT_HUB = "sporthub";
    public static final String SMART_PED = "smartped";
    public static final String RN = "rn-";
    public static final String BIKE = "bike";
    public static final String FLYKLY = "flykly";
    public static final String BIKE_PLUS_UNREGISTERED = "bikep";
    public static final String BIKE_PLUS_REGISTERED = "bike+";
}
