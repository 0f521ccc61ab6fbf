/*
 * Parsed reply holding a bike's stored parameters under the keys explained in the block comment
 * below. Every field except timestamp has @Expose and a @SerializedName key. Fields are read
 * through getters, and customer alone can be replaced, via setCustomer.
 */
package it.zalvanex.bikesdk.webservices.datamodel.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class EolResponse {

    /* MAC = Bike Mac Address
     * FWVersion = Firmware Version
     * WL = Wheel Length
     * FR = Front Ring Gear
     * RR = Rear Ring Gear
     * EOLId = the bike EOL ID
     * */

    @Expose
    @SerializedName("EOLId")
    private int eolId;

    @Expose
    @SerializedName("MAC")
    private String mac;

    @Expose
    @SerializedName("FWVersion")
    private String fwVersion;

    @Expose
    @SerializedName("WL")
    private int wl;

    @Expose
    @SerializedName("FR")
    private int fr;

    @Expose
    @SerializedName("RR")
    private int rr;

    /**
     * Has neither annotation. A Gson built with excludeFieldsWithoutExposeAnnotation neither reads
     * nor writes it. Otherwise it maps to a key named timestamp under the default naming policy.
     */
    private Date timestamp;

    @Expose
    @SerializedName("Model")
    private String model;

    @Expose
    @SerializedName("FrameNumber")
    private String frameNumber;

    @Expose
    @SerializedName("Customer")
    private String customer;

    @Expose
    @SerializedName("HUB_SN")
    private String hubSn;

    @Expose
    @SerializedName("Operator")
    private String operator;

    /**
     * Builds a response in code. Gson does not call it during parsing, since without a no-arg
     * constructor Gson allocates the object without running any constructor.
     */
    public EolResponse(int eolId, String mac, String fwVersion, int wl, int fr, int rr, Date timestamp, String model, String frameNumber, String customer, String hubSn, String operator) {
        this.eolId = eolId;
        this.mac = mac;
        this.fwVersion = fwVersion;
        this.wl = wl;
        this.fr = fr;
        this.rr = rr;
        this.timestamp = timestamp;
        this.model = model;
        this.frameNumber = frameNumber;
        this.customer = customer;
        this.hubSn = hubSn;
        this.operator = operator;
    }

    public String getCustomer() {
        return customer;
    }

    public int getEolId() {
        return eolId;
    }

    public String getMac() {
        return mac;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public int getWl() {
        return wl;
    }

    public int getFr() {
        return fr;
    }

    public int getRr() {
        return rr;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getModel() {
        return model;
    }

    public String getFrameNumber() {
        return frameNumber;
    }

    public String getHubSn() {
        return hubSn;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * The only mutator, letting the customer be replaced after parsing.
     */
    public void setCustomer(String customer) {
        this.customer = customer;
    }
}
