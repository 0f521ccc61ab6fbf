/*
 * Bundles four values about one bike: MAC address, name, firmware version string and total
 * kilometres. All are set by the constructor and each has its own getter and setter. Nothing is
 * validated, so null strings or a negative count pass through unchanged.
 */
package it.zalvanex.bikesdk.events;

@SuppressWarnings("UnusedDeclaration")
public class RecognizedStolenBikeEvent
{
    private String macAddress;
    private String bikeName;
    private String firmwareVersion;
    /**
     * Whole kilometres as an int, so fractions cannot be held here.
     */
    private int totalKm;

    public RecognizedStolenBikeEvent(String macAddress, String bikeName, String firmwareVersion, int totalKm)
    {
        this.macAddress = macAddress;
        this.bikeName = bikeName;
        this.firmwareVersion = firmwareVersion;
        this.totalKm = totalKm;
    }

    public String getMacAddress()
    {
        return macAddress;
    }

    public void setMacAddress(String macAddress)
    {
        this.macAddress = macAddress;
    }

    public String getBikeName()
    {
        return bikeName;
    }

    public void setBikeName(String bikeName)
    {
        this.bikeName = bikeName;
    }

    public String getFirmwareVersion()
    {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion)
    {
        this.firmwareVersion = firmwareVersion;
    }

    public int getTotalKm()
    {
        return totalKm;
    }

    public void setTotalKm(int totalKm)
    {
        this.totalKm = totalKm;
    }
}
