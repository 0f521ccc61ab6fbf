/*
 * Mutable holder for one account's profile, password and distance unit choice; each field is read
 * and written through a plain getter and setter, with no checks on any value.
 */
package it.zalvanex.bitride.model.data_models;

/**
 * The Bitride account: profile fields, the password and the km/miles unit preference.
 * A new user prefers kilometres.
 */
public class User {

    private String name;
    private String lastName;
    private String email;
    private String password;
    /**
     * true stands for kilometres, false for miles.
     */
    private boolean kmPreference = true;

    public User(String name, String lastName, String email, String password) {
        this.name = name;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isKmPreference() {
        return kmPreference;
    }

    public void setKmPreference(boolean kmPreference) {
        this.kmPreference = kmPreference;
    }
}
