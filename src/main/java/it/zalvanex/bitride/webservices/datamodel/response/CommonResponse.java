package it.zalvanex.bitride.webservices.datamodel.response;

import com.google.gson.annotations.SerializedName;

/**
 * The error flag and message that every reply of the app's web service carries.
 */
public class CommonResponse {

    @SerializedName("IsError")
    private boolean error;

    @SerializedName("ErrorMessage")
    public String errorMessage;

    public boolean isError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
