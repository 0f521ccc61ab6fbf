/*
 * Holds the two flags read from the JSON keys Recall and Stolen; BikeStatusResponse nests it under
 * BikeStatus. As primitives, a key missing from the JSON leaves its flag false.
 */
package it.zalvanex.bikesdk.webservices.datamodel;

import com.google.gson.annotations.SerializedName;

public class BikeStolenRecallStatus {

    @SerializedName("Recall")
    private boolean recall;

    @SerializedName("Stolen")
    private boolean stolen;

    public BikeStolenRecallStatus(boolean recall, boolean stolen) {
        this.recall = recall;
        this.stolen = stolen;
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
