package it.zalvanex.bitride.events;

/**
 * Tells whether the maintenance row of the drawer is to be shown.
 */
public class ShowMaintenanceMenuItemEvent {

    private boolean show;

    public ShowMaintenanceMenuItemEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
