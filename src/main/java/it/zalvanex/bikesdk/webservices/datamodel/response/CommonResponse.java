package it.zalvanex.bikesdk.webservices.datamodel.response;

import com.google.gson.annotations.SerializedName;

/**
 * The error flag and message that every reply of the SDK's web service carries.
 */
public class CommonResponse {

    @SerializedName("IsError")
    private boolean error;

    @SerializedName("ErrorMessage")
    private String errorMessage;

    public boolean isError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
