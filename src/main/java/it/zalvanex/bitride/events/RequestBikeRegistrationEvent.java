/*
 * Holds one boolean flag that the receiver reads through isShowErrorRegisteringWhileMoving. It is
 * false unless the constructor or the setter sets it.
 */
package it.zalvanex.bitride.events;

public class RequestBikeRegistrationEvent {

    private boolean showErrorRegisteringWhileMoving;

    public RequestBikeRegistrationEvent(boolean showErrorRegisteringWhileMoving) {
        this.showErrorRegisteringWhileMoving = showErrorRegisteringWhileMoving;
    }

    public boolean isShowErrorRegisteringWhileMoving() {
        return showErrorRegisteringWhileMoving;
    }

    /**
     * The flag can be changed after construction, so every holder of the event sees the new value.
     */
    public void setShowErrorRegisteringWhileMoving(boolean showErrorRegisteringWhileMoving) {
        this.showErrorRegisteringWhileMoving = showErrorRegisteringWhileMoving;
    }
}
