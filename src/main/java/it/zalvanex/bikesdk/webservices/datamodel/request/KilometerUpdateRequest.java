/*
 * Request body sending a list of values and a list of date-times for one MAC address. The lists
 * are stored by reference, so caller changes made before serialization appear in the JSON.
 */
package it.zalvanex.bikesdk.webservices.datamodel.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class KilometerUpdateRequest {

    @SerializedName("Values")
    private ArrayList<String> values;

    @SerializedName("DateTimes")
    private ArrayList<String> dateTimes;

    @SerializedName("MAC")
    private String macAddress;

    public KilometerUpdateRequest(ArrayList<String> values, ArrayList<String> dateTimes, String macAddress) {
        this.values = values;
        this.dateTimes = dateTimes;
        this.macAddress = macAddress;
    }
}
