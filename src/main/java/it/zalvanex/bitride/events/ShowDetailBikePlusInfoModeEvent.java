/*
 * Carries one BikePlusMode value. The setter allows it to be replaced after construction, and the
 * getter returns whatever was set last.
 */
package it.zalvanex.bitride.events;

import it.zalvanex.bikesdk.enums.BikePlusMode;

public class ShowDetailBikePlusInfoModeEvent {

    private BikePlusMode bikePlusMode;

    public ShowDetailBikePlusInfoModeEvent(BikePlusMode bikePlusMode) {
        this.bikePlusMode = bikePlusMode;
    }

    public BikePlusMode getBikePlusMode() {
        return bikePlusMode;
    }

    public void setBikePlusMode(BikePlusMode bikePlusMode) {
        this.bikePlusMode = bikePlusMode;
    }
}
