/*
 * Response that adds a nested BikeStatus object, parsed into BikeStolenRecallStatus, to the fields
 * of CommonResponse. getBikeStatus returns null when the JSON has no such key.
 */
package it.zalvanex.bikesdk.webservices.datamodel.response;

import com.google.gson.annotations.SerializedName;

import it.zalvanex.bikesdk.webservices.datamodel.BikeStolenRecallStatus;

public class BikeStatusResponse extends CommonResponse {

    @SerializedName("BikeStatus")
    private BikeStolenRecallStatus bikeStatus;

    public BikeStolenRecallStatus getBikeStatus() {
        return bikeStatus;
    }
}
