/*
 * Holds one bike's identity (MAC address, device name, customer) with its hub serial, firmware
 * version, distance counters and wheel and gear sizes. Every value is set once through the single
 * constructor and read back through getters, and with no setters the class gives no way to change
 * them afterwards.
 */
package it.zalvanex.bitride.model.data_models;

import it.zalvanex.bikesdk.enums.Customer;

public class EmailBikeInfo {

    private String macAddress;
    private String deviceName;
    private Customer customer;

    private String hubSN;
    private String fwVersion;
    private int totalKilometers;
    /**
     * Only the partial distance is a float; the total is an int, so any fractional part of the
     * total is lost before it reaches this object.
     */
    private float partialKilometers;
    private int wheelLength;
    private int frontRingGear;
    private int rearRingGear;

    /**
     * Ten positional arguments, several of them int, are assigned in field order; swapping two
     * same-typed arguments such as frontRingGear and rearRingGear still compiles and just stores
     * the values in the wrong fields.
     */
    public EmailBikeInfo(String macAddress, String deviceName, Customer customer, String hubSN, String fwVersion, int totalKilometers, float partialKilometers, int wheelLength, int frontRingGear, int rearRingGear) {
        this.macAddress = macAddress;
        this.deviceName = deviceName;
        this.customer = customer;
        this.hubSN = hubSN;
        this.fwVersion = fwVersion;
        this.totalKilometers = totalKilometers;
        this.partialKilometers = partialKilometers;
        this.wheelLength = wheelLength;
        this.frontRingGear = frontRingGear;
        this.rearRingGear = rearRingGear;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Customer getCustomer() {
        return customer;
    }

    public String getHubSN() {
        return hubSN;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public int getTotalKilometers() {
        return totalKilometers;
    }

    public float getPartialKilometers() {
        return partialKilometers;
    }

    public int getWheelLength() {
        return wheelLength;
    }

    public int getFrontRingGear() {
        return frontRingGear;
    }

    public int getRearRingGear() {
        return rearRingGear;
    }
}
