/*
 * Geolocation event kinds, each carrying a fixed numeric code read through getValue.
 */
package it.zalvanex.bikesdk.enums;

public enum GeolocationType {

    REGISTRATION_COMPLETED (0),
    AFTER_WRONG_PIN_NOTIFICATION (1),
    AFTER_STOLEN_NOTIFICATION (2),
    SAVE_GPS (3);

    int value = 0;

    private GeolocationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
