/*
 * Immutable holder that names a fragment to open, the slide animation to use and optional extra
 * arguments. It only stores what it is given and hands it back through getters.
 */
package it.zalvanex.bitride.events;

import it.zalvanex.bitride.activities.BaseActivity;
import it.zalvanex.bitride.model.enums.SupportFragmentsType;

public class OpenFragmentEvent {

    private SupportFragmentsType fragmentToOpen;
    private BaseActivity.SlideAnimation animation;
    private Object[] arguments;

    public OpenFragmentEvent(SupportFragmentsType fragmentToOpen, BaseActivity.SlideAnimation animation) {
        // Leaves arguments null, so receivers have to handle a null array, not just an empty one.
        this(fragmentToOpen, animation, null);
    }

    public OpenFragmentEvent(SupportFragmentsType fragmentToOpen, BaseActivity.SlideAnimation animation, Object[] arguments) {
        this.fragmentToOpen = fragmentToOpen;
        this.animation      = animation;
        this.arguments      = arguments;
    }

    public SupportFragmentsType getFragmentToOpen() {
        return fragmentToOpen;
    }

    public BaseActivity.SlideAnimation getAnimation() {
        return animation;
    }

    /**
     * Returns the stored array itself, so a receiver that changes its elements changes the event's
     * data.
     */
    public Object[] getArguments() {
        return arguments;
    }
}
