package it.zalvanex.bitride.webservices.datamodel.request;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body of UpdateUserProfile: the new profile, whose last value is the new password
 * (AuthenticationController.updateProfile passes it there).
 */
public class UserProfileBodyRequest {

    @SerializedName("Name")
    private String firstName;

    @SerializedName("Surname")
    private String lastName;

    @SerializedName("Email")
    private String email;

    @SerializedName("Password")
    private String password;

    public UserProfileBodyRequest(String firstName, String lastName, String email, String password) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
    }
}
