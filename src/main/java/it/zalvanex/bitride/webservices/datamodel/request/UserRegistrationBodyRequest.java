/*
 * Carries a new account's details to the server as JSON, each field written under the key named in
 * its SerializedName annotation.
 */
package it.zalvanex.bitride.webservices.datamodel.request;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body of AddUser; the registration date is an ISO 8601 string.
 */
public class UserRegistrationBodyRequest {

    @SerializedName("Name")
    private String name;

    @SerializedName("Surname")
    private String surname;

    @SerializedName("Email")
    private String email;

    @SerializedName("Password")
    private String password;

    @SerializedName("RegistrationDate")
    private String registrationDate;

    /**
     * Arguments are stored as given, with no validation; the date must already be formatted by the
     * caller.
     */
    public UserRegistrationBodyRequest(String name, String surname, String email, String password, String registrationDate) {
        this.name = name;
        this.surname = surname;
        this.email = email;
        this.password = password;
        this.registrationDate = registrationDate;
    }
}
