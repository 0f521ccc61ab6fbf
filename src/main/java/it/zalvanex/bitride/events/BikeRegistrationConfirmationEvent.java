package it.zalvanex.bitride.events;

/**
 * The name and PIN chosen for the bike being registered, and the email of its owner.
 */
public class BikeRegistrationConfirmationEvent {

    private String name;
    private String pin;
    private String email;

    public BikeRegistrationConfirmationEvent(String name, String pin, String email) {
        this.name = name;
        this.pin = pin;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getPin() {
        return pin;
    }

    public String getEmail() {
        return email;
    }
}
