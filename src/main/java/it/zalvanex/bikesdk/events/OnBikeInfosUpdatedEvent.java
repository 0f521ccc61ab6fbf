/*
 * Pairs an EolResponse with a MAC address string, both set by the constructor and each exposed
 * through its own getter and setter. The two fields are independent: nothing ties the response to
 * that address, and nulls are kept as given.
 */
package it.zalvanex.bikesdk.events;

import it.zalvanex.bikesdk.webservices.datamodel.response.EolResponse;

@SuppressWarnings("UnusedDeclaration")
public class OnBikeInfosUpdatedEvent
{
    private EolResponse eolResponse;
    private String macAddress;

    public OnBikeInfosUpdatedEvent(EolResponse eolResponse, String macAddress)
    {
        this.eolResponse = eolResponse;
        this.macAddress = macAddress;
    }

    public EolResponse getEolResponse()
    {
        return eolResponse;
    }

    public void setEolResponse(EolResponse eolResponse)
    {
        this.eolResponse = eolResponse;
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
