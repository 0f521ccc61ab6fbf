/*
 * Classifies a connected device into one of four product kinds from its advertised name and
 * customer. The name is reduced by the SDK's Bike.deviceTypeWithoutName, then matched against each
 * constant's prefix list. BIKE is the fallback whenever there is no bike or no match.
 */
package it.zalvanex.bitride.model.enums;

import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.enums.Customer;

import java.util.Arrays;
import java.util.List;

public enum DeviceType {
    /**
     * Each constant carries a short text returned by toString, the exact name values it matches,
     * and a display name.
     */
    BIKE("bike", Arrays.asList("Bike", "BikeJP", "BikeUS"), "Bike"), BIKE_PLUS("bikep", Arrays.asList("Bike+", "BikepJP", "BikepUS", "Bikep"), "Bike Plus"),
    SMART_WHEEL("flysw", Arrays.asList("FlyKly"), "Smart Wheel"),
    SMART_PED("flysp", Arrays.asList("SmartPed"), "Smart Ped");

    private final String text;
    private final List<String> prefixes;
    private final String prettyName;

    DeviceType(String text, List<String> prefixes, String prettyName) {
        this.text = text;
        this.prefixes = prefixes;
        this.prettyName = prettyName;
    }

    /**
     * Returns the short code, e.g. "bikep", not the constant name, so valueOf cannot parse this
     * output.
     */
    @Override
    public String toString() {
        return text;
    }

    public String getPrettyName() {
        return prettyName;
    }

    /**
     * A null bike yields BIKE instead of throwing.
     */
    public static DeviceType fromBike(Bike bike) {
        DeviceType result = DeviceType.BIKE;
        if (bike != null) {
            result = DeviceType.fromBikeNameAndCustomer(bike.getName(), bike.getCustomer());
        }
        return result;
    }

    /**
     * Constants are checked in declaration order and the first exact, case-sensitive List.contains
     * match wins. A value matching no prefix list, e.g. "Unknown", gives BIKE.
     */
    public static DeviceType fromBikeNameAndCustomer(String name, Customer customer) {
        String value = Bike.deviceTypeWithoutName(name);
        DeviceType result = DeviceType.BIKE;

        for (DeviceType deviceType : DeviceType.values()) {
            if (deviceType.prefixes.contains(value)) {
                // A BIKE match from a Customer.FLYKLY device is reported as SMART_WHEEL. A
                // BIKE_PLUS match is kept whatever the customer.
                if (deviceType == DeviceType.BIKE && (customer != null && customer == Customer.FLYKLY)) {
                    result = DeviceType.SMART_WHEEL;
                } else {
                    result = deviceType;
                }
                break;
            }
        }
        return result;
    }
}
