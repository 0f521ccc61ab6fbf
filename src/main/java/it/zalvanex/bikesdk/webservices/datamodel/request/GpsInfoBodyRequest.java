/*
 * Request body pairing a MAC address with a position, a type code and a timestamp; coordinates and
 * timestamp go out as the strings given. The two constructors differ only in how Type is supplied:
 * a raw int, or a GeolocationType whose getValue() gives the int. Every field carries @Expose,
 * which matters only when the Gson instance requires exposure.
 */
package it.zalvanex.bikesdk.webservices.datamodel.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.zalvanex.bikesdk.enums.GeolocationType;

public class GpsInfoBodyRequest {

    @Expose
    @SerializedName("MAC")
    private String address;

    @Expose
    @SerializedName("Longitude")
    private String longitude;

    @Expose
    @SerializedName("Latitude")
    private String latitude;

    @Expose
    @SerializedName("Type")
    private int type;

    @Expose
    @SerializedName("Timestamp")
    private String timeStamp;

    public GpsInfoBodyRequest(String address, String longitude, String latitude, int type, String timeStamp) {
        this.address = address;
        this.longitude = longitude;
        this.latitude = latitude;
        this.type = type;
        this.timeStamp = timeStamp;
    }

    public GpsInfoBodyRequest(String address, String longitude, String latitude, GeolocationType geolocationType, String timeStamp) {
        this.address = address;
        this.longitude = longitude;
        this.latitude = latitude;
        // A null geolocationType throws NullPointerException here, while the int constructor
        // accepts any value.
        this.type = geolocationType.getValue();
        this.timeStamp = timeStamp;
    }
}
