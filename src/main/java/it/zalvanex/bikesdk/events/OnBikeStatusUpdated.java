/*
 * Pairs a BikeStolenRecallStatus with a MAC address string, both set by the constructor and each
 * readable and replaceable through its own getter and setter.
 */
package it.zalvanex.bikesdk.events;

import it.zalvanex.bikesdk.webservices.datamodel.BikeStolenRecallStatus;

@SuppressWarnings("UnusedDeclaration")
public class OnBikeStatusUpdated
{
    /**
     * Stored exactly as passed, null included; nothing here derives or checks it.
     */
    private BikeStolenRecallStatus bikeStolenRecallStatus;
    /**
     * Free-form string; its format is not validated, so any value, empty or null, is kept.
     */
    private String macAddress;

    public OnBikeStatusUpdated(BikeStolenRecallStatus bikeStolenRecallStatus, String macAddress)
    {
        this.bikeStolenRecallStatus = bikeStolenRecallStatus;
        this.macAddress = macAddress;
    }

    public BikeStolenRecallStatus getBikeStolenRecallStatus()
    {
        return bikeStolenRecallStatus;
    }

    public void setBikeStolenRecallStatus(BikeStolenRecallStatus bikeStolenRecallStatus)
    {
        this.bikeStolenRecallStatus = bikeStolenRecallStatus;
    }

    public String getMacAddress()
    {
        return macAddress;
    }

    public void setMacAddress(String macAddress)
    {
        this.macAddress = macAddress;
    }
}
