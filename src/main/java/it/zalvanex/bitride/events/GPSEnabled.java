package it.zalvanex.bitride.events;

/**
 * Posted by GPSBroadCastReceiver when the GPS provider is switched on or off.
 */
public class GPSEnabled {

    private boolean enabled;

    public GPSEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
