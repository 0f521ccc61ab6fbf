/*
 * Request body carrying a bike's MAC, firmware version, WL/FR/RR values, model, customer and
 * serial number, plus fixed defaults. The constructor takes WL, FR and RR as ints and stores them
 * as decimal strings, so the JSON carries them as strings. Timestamp is taken when the object is
 * built, not when it is sent. FrameNumber, Operator and PCName come from field initializers and
 * change only through their setters.
 */
package it.zalvanex.bikesdk.webservices.datamodel.request;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.util.Date;

public class EolParamsRequest {

    @SerializedName("MAC")
    private String macAddress;
    @SerializedName("FWVersion")
    private String fwVersion;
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

    @SerializedName("FrameNumber")
    private String frameNumber = "retrofit";

    @SerializedName("Customer")
    private String customer;

    @SerializedName("HUB_SN")
    private String serialNumber;

    /**
     * Like PCName below, this default is set by the initializer and untouched by the constructor.
     */
    @SerializedName("Operator")
    private String operator = "Bitride_App";

    @SerializedName("PCName")
    private String pcName = "Android";

    public EolParamsRequest(String macAddress, String fwVersion, int wheelLength, int frontRingGear, int rearRingGear, String model, String customer, String serialNumber) {
        this.macAddress = macAddress;
        this.fwVersion = fwVersion;
        // String.valueOf turns an int such as 2100 into "2100" and keeps a minus sign for
        // negatives; no range is checked.
        this.wheelLength = String.valueOf(wheelLength);
        this.frontRingGear = String.valueOf(frontRingGear);
        this.rearRingGear = String.valueOf(rearRingGear);
        // ISO8601Utils.format(Date) renders the instant in UTC, ending in Z.
        this.timestamp = ISO8601Utils.format(new Date()); //ISO 8601 format without milliseconds
        this.model = model;
        this.customer = customer;
        this.serialNumber = serialNumber;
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

    /**
     * Unlike the constructor, this accepts any string, so a numeric form is not kept after
     * construction.
     */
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
