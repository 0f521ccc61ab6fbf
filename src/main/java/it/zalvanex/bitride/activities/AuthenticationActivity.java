/*
 * Hosts the sign-in flow in a single activity that swaps user fragments in one container. It
 * starts on the login screen, then reacts to EventBus events posted by those fragments to open
 * registration, password reset, password change or the privacy policy, and it moves on to
 * RootActivity once authentication succeeds. Every fragment it opens receives the same
 * AuthenticationController. Each screen switch also sets the shared header's back arrow to lead
 * where the back key would. Fragment switches run inside runOnUiThread because events may arrive
 * on the thread that posted them.
 */
package it.zalvanex.bitride.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.AuthenticationController;
import it.zalvanex.bitride.custom_ui.BitrideHeader;
import it.zalvanex.bitride.events.ChangePasswordRequestEvent;
import it.zalvanex.bitride.events.PasswordResetRequestedEvent;
import it.zalvanex.bitride.events.ReturnToLoginRequestedEvent;
import it.zalvanex.bitride.events.ShowPrivacyPolicyEvent;
import it.zalvanex.bitride.events.SignupRequestedEvent;
import it.zalvanex.bitride.events.UserAuthenticatedEvent;
import it.zalvanex.bitride.fragments.user.BaseUserFragment;
import it.zalvanex.bitride.fragments.user.ChangePasswordFragment;
import it.zalvanex.bitride.fragments.user.LoginFragment;
import it.zalvanex.bitride.fragments.user.PrivacyPolicyFragment;
import it.zalvanex.bitride.fragments.user.RegistrationFragment;
import it.zalvanex.bitride.fragments.user.ResetPasswordFragment;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;

import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class AuthenticationActivity extends BaseActivity {

    /**
     * Created in onCreate and handed to every fragment opened here; setAuthenticationController
     * can replace it later.
     */
    private AuthenticationController authenticationController;
    @BindView(R.id.bitride_header)
    BitrideHeader bitrideHeader;

    /**
     * Created on first use and reused afterwards, so returning from the privacy policy reopens the
     * same registration instance instead of building a new one.
     */
    private RegistrationFragment registrationFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, which looks up the header view in it.
        this.setContentView(R.layout.activity_authentication);
        this.setStatusBarColorLight(true);

        ButterKnife.bind(this);

        this.authenticationController = new AuthenticationController(this,new UserPreferenceController(this));

        // The first screen appears without animation; openFragment sets currentFragment, which
        // onBackPressed and the reset flow inspect.
        this.showLogin(false);
    }

    @Override
    public void onBackPressed() {

        // Back from login falls through to BaseActivity, which asks for confirmation before
        // closing. Back from the privacy policy returns to registration, back on the
        // change-password screen is ignored, and every other screen goes back to login.
        if (this.currentFragment instanceof LoginFragment) {
            super.onBackPressed();
        } else if (this.currentFragment instanceof PrivacyPolicyFragment) {
            this.showRegistration(true);
        } else if (this.currentFragment instanceof ChangePasswordFragment) {
            // do nothing
        } else {
            this.showLogin(true);
        }
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    public void setAuthenticationController(AuthenticationController authenticationController) {
        this.authenticationController = authenticationController;

        // Also pushes the new controller into the fragment on screen, which is cast to
        // BaseUserFragment.
        if (this.currentFragment != null) {
            ((BaseUserFragment)this.currentFragment).setAuthenticationController(authenticationController);
        }
    }

    @Subscribe
    public void onEvent(SignupRequestedEvent signupRequestedEvent) {
        this.showRegistration(false);
    }

    @Subscribe
    public void onEvent(PasswordResetRequestedEvent passwordResetRequestedEvent) {

        // Reads the email while the login fragment is still current, before openFragment replaces
        // it, so the reset form can be prefilled; opened from any other screen, the form starts
        // without a preset email.
        runOnUiThread(() -> {
            String currentEmail = null;
            if (this.currentFragment instanceof LoginFragment) {
                currentEmail = ((LoginFragment)this.currentFragment).getCurrentEmail();
            }

            ResetPasswordFragment fragment = new ResetPasswordFragment();

            if (currentEmail != null) {
                fragment.presetEmail(currentEmail);
            }
            fragment.setAuthenticationController(this.authenticationController);
            this.openFragment(fragment, SlideAnimation.SLIDE_RIGHT_TO_LEFT);

            this.bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
            // The header back arrow mirrors onBackPressed and returns to login.
            this.bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> {
                this.showLogin(true);
            });
            this.bitrideHeader.hideRightButton();
        });
    }

    @Subscribe
    public void onEvent(ReturnToLoginRequestedEvent returnToLoginRequestedEvent) {
        this.showLogin(true);
    }

    @Subscribe
    public void onEvent(ChangePasswordRequestEvent changePasswordRequestEvent) {

        runOnUiThread(() -> {
            ChangePasswordFragment fragment = new ChangePasswordFragment();

            fragment.setAuthenticationController(this.authenticationController);
            this.openFragment(fragment, SlideAnimation.SLIDE_RIGHT_TO_LEFT);

            this.bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
            this.bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> {
                this.showLogin(true);
            });
            this.bitrideHeader.hideRightButton();
        });
    }

    @Subscribe
    public void onEvent(UserAuthenticatedEvent userAuthenticatedEvent) {

        Timber.d("authenticationController:OK2");
        // Finishing after starting RootActivity removes this screen, so back from the main screen
        // does not return here.
        runOnUiThread(() -> {
            this.startActivity(new Intent(getApplicationContext(), RootActivity.class));
            this.finish();
        });
    }

    @Subscribe
    public void onEvent(ShowPrivacyPolicyEvent showPrivacyPolicyEvent) {

        runOnUiThread(() -> {
            PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();

            fragment.setAuthenticationController(this.authenticationController);
            this.openFragment(fragment, SlideAnimation.SLIDE_RIGHT_TO_LEFT);

            this.bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
            // Unlike the other screens, the back arrow here returns to registration, matching
            // onBackPressed.
            this.bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> {
                this.showRegistration(true);
            });
            this.bitrideHeader.hideRightButton();
        });
    }

    private void showLogin(boolean animate) {

        runOnUiThread(() -> {
            LoginFragment fragment = new LoginFragment();

            fragment.setAuthenticationController(this.authenticationController);
            // Login slides in from the left as a backward move; openFragment ignores the call if a
            // LoginFragment is already current, but the header is still reset.
            this.openFragment(fragment, animate ? SlideAnimation.SLIDE_LEFT_TO_RIGHT : SlideAnimation.NO_ANIMATION);

            this.bitrideHeader.hideLeftButton();
            this.bitrideHeader.hideRightButton();
        });
    }

    private void showRegistration(boolean animate) {

        runOnUiThread(() -> {
            // The controller is set only when the instance is created; a later controller change
            // reaches it only through setAuthenticationController while it is the current
            // fragment.
            if (this.registrationFragment == null) {
                this.registrationFragment = new RegistrationFragment();

                this.registrationFragment.setAuthenticationController(this.authenticationController);
            }
            this.openFragment(this.registrationFragment, animate ? SlideAnimation.SLIDE_LEFT_TO_RIGHT : SlideAnimation.NO_ANIMATION);

            this.bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
            this.bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> {
                this.showLogin(true);
            });
            this.bitrideHeader.hideRightButton();
        });
    }
}
