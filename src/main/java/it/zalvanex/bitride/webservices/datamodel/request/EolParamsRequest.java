/*
 * Builds the Gson-mapped body that sends a hub's MAC, firmware version, WL, FR and RR values,
 * model, customer and serial number, with fixed defaults for frame number, operator and PC name.
 * The constructor turns the three integer values into strings and stamps the creation time, so one
 * instance describes one moment. Every field can later be overwritten through its setter before
 * serialization.
 */
package it.zalvanex.bitride.webservices.datamodel.request;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.util.Date;

public class EolParamsRequest {

    /**
     * These three keys start with fixed values that the constructor leaves alone; only the
     * matching setters change them.
     */
    @SerializedName("FrameNumber")
    private String frameNumber = "retrofit";

    @SerializedName("Operator")
    private String operator = "Bitride_App";

    @SerializedName("PCName")
    private String pcName = "Android";

    @SerializedName("MAC")
    private String macAddress;
    @SerializedName("FWVersion")
    private String fwVersion;
    /**
     * WL, FR and RR are held as text, so the JSON carries quoted numbers such as "2100" rather
     * than bare integers.
     */
    @SerializedName("WL")
    private String wheelLength;
    @SerializedName("FR")
    private String frontRingGear;
    @SerializedName("RR")
    private String rearRingGear;
    @SerializedName("Timestamp")
    private String timestamp;
    @SerializedName("Model")
    private String model;

    @SerializedName("Customer")
    private String customer;

    @SerializedName("HUB_SN")
    private String serialNumber;


    public EolParamsRequest(String macAddress, String fwVersion, int wheelLength, int frontRingGear, int rearRingGear,
                            String model, String customer, String bikeSerialNumber) {
        this.macAddress = macAddress;
        this.fwVersion = fwVersion;
        // String.valueOf keeps the decimal form, so 28 becomes "28" and -1 stays "-1"; the setters
        // take any string without this conversion.
        this.wheelLength = String.valueOf(wheelLength);
        this.frontRingGear = String.valueOf(frontRingGear);
        this.rearRingGear = String.valueOf(rearRingGear);

        // ISO 8601 timestamp of the request creation
        Date date = new Date();
        // Taken once at construction and never refreshed, so a reused instance keeps its first
        // time; Gson's ISO8601Utils writes it in UTC without milliseconds.
        this.timestamp = ISO8601Utils.format(date);

        this.model = model;
        this.customer= customer;
        // The bikeSerialNumber argument is sent under the HUB_SN key.
        this.serialNumber = bikeSerialNumber;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getWheelLength() {
        return wheelLength;
    }

    public void setWheelLength(String wheelLength) {
        this.wheelLength = wheelLength;
    }

    public String getFrontRingGear() {
        return frontRingGear;
    }

    public void setFrontRingGear(String frontRingGear) {
        this.frontRingGear = frontRingGear;
    }

    public String getRearRingGear() {
        return rearRingGear;
    }

    public void setRearRingGear(String rearRingGear) {
        this.rearRingGear = rearRingGear;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFrameNumber() {
        return frameNumber;
    }

    public void setFrameNumber(String frameNumber) {
        this.frameNumber = frameNumber;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getPcName() {
        return pcName;
    }

    public void setPcName(String pcName) {
        this.pcName = pcName;
    }
}
