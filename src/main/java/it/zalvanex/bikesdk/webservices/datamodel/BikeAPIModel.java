/*
 * Gson-mapped bike record exchanged with the web service, adding name, email, PIN, MAC, firmware
 * and recall/stolen flags to whatever CommonResponse carries. Both constructors and the setter
 * pass the MAC address through Bike.purifiedAddress before storing it. Gson deserialization writes
 * the field directly and does not go through that path. The five-argument constructor leaves
 * recall and stolen at false.
 */
package it.zalvanex.bikesdk.webservices.datamodel;

import com.google.gson.annotations.SerializedName;

import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.webservices.datamodel.response.CommonResponse;

public class BikeAPIModel extends CommonResponse {

    @SerializedName("BikeName")
    private String name;

    @SerializedName("Email")
    private String email;

    @SerializedName("PIN")
    private String pin;

    @SerializedName("MAC")
    private String macAddress;

    @SerializedName("FWVersion")
    private String fwVersion;

    @SerializedName("Recall")
    private boolean recall;

    @SerializedName("Stolen")
    private boolean stolen;

    /**
     * Recall and stolen keep their default false here, and since they are primitives Gson still
     * writes both as false when this object is serialized.
     */
    public BikeAPIModel(String name, String email, String pin, String macAddress, String firmwareVersion) {
        this.name = name;
        this.email = email;
        this.pin = pin;
        setMacAddress(macAddress);
        this.fwVersion = firmwareVersion;
    }

    public BikeAPIModel(String name, String email, String pin, String macAddress, String firmwareVersion, boolean recall, boolean stolen) {
        this.name = name;
        this.email = email;
        this.pin = pin;
        setMacAddress(macAddress);
        this.fwVersion = firmwareVersion;
        this.recall = recall;
        this.stolen = stolen;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        // Stores what Bike.purifiedAddress returns, not the raw input, so getMacAddress can differ
        // from the string passed in.
        this.macAddress = Bike.purifiedAddress(macAddress);
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public boolean isRecall() {
        return recall;
    }

    public void setRecall(boolean recall) {
        this.recall = recall;
    }

    public boolean isStolen() {
        return stolen;
    }

    public void setStolen(boolean stolen) {
        this.stolen = stolen;
    }
}
