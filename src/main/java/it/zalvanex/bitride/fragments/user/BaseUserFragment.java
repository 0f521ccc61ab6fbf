/*
 * Holds the AuthenticationController for user fragments. It is null until
 * setAuthenticationController is called, and subclasses such as ChangePasswordFragment read the
 * field directly.
 */
package it.zalvanex.bitride.fragments.user;

import it.zalvanex.bitride.controllers.AuthenticationController;
import it.zalvanex.bitride.fragments.BaseFragment;

public class BaseUserFragment extends BaseFragment {

    AuthenticationController authenticationController;

    public AuthenticationController getAuthenticationController() {
        return authenticationController;
    }

    public void setAuthenticationController(AuthenticationController authenticationController) {
        this.authenticationController = authenticationController;
    }
}
