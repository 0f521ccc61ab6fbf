package it.zalvanex.bitride.webservices.datamodel.response;

import com.google.gson.annotations.SerializedName;

/**
 * Body of GetUserProfile: the user's name and surname besides the error fields.
 */
public class UserDataResponse extends CommonResponse {

    @SerializedName("Name")
    private String name;

    @SerializedName("Surname")
    private String surname;

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }
}
