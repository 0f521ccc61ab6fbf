/*
 * Supplies the behaviour shared by the app's activities: it keeps the screen on while the activity
 * exists, loads the app fonts, stores the device language as the default, and sends the user to
 * the splash screen whenever location permission is missing. It registers with the default
 * EventBus between onStart and onStop, so subclass @Subscribe methods receive events only while
 * the activity is started. Subclasses show screens through openFragment, which swaps a
 * BaseFragment into the root fragment container with an optional slide and records it in
 * currentFragment for back-navigation decisions. Back presses go through a yes/no dialog before
 * the activity closes.
 */
package it.zalvanex.bitride.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import it.zalvanex.bikesdk.PermissionsManager;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.fragments.BaseFragment;
import it.zalvanex.bitride.fragments.support.AnalysisFragment;
import it.zalvanex.bitride.fragments.support.RetrieveInfoFragment;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import it.zalvanex.bitride.utils.BitrideFonts;
import it.zalvanex.bitride.utils.DialogFactory;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity {

    /**
     * Last fragment that openFragment actually showed; null until the first one, and unchanged
     * when openFragment skips a duplicate.
     */
    protected BaseFragment currentFragment;

    /**
     * Loaded in onCreate; null before that.
     */
    protected Typeface book = null;
    protected Typeface demiBold = null;
    protected Typeface semiBold = null;
    protected Typeface bold = null;
    protected Typeface extraLightFace = null;

    public BaseActivity() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.bold = BitrideFonts.getBoldTypeface((this));
        this.book = BitrideFonts.getRegularTypeface(this);
        this.semiBold = BitrideFonts.getSemiBoldTypeface(this);
        this.demiBold = BitrideFonts.getDemiBoldTypeface(this);
        this.extraLightFace = BitrideFonts.getExtraLightTypeface(this);

        // setting the default language using the current local
        UserPreferenceController userPreferenceController = new UserPreferenceController(this);
        String currentLanguage = Locale.getDefault().getLanguage();
        // Runs on every activity creation, so the stored default follows the current system
        // locale; for example, an Italian locale stores "it".
        userPreferenceController.setDefaultLanguage(currentLanguage);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // sending the user back to the splash screen until the location permission is granted
        if (!(this instanceof SplashScreenActivity) && !getPermissionsManager().isLocationPermissionAvailable(this)) {
            Intent restartApplicationIntent = new Intent(this.getApplicationContext(), SplashScreenActivity.class);
            restartApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(restartApplicationIntent);
            // finish removes this activity so it cannot be resumed again without the permission.
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with unregister in onStop; events posted while the activity is stopped are not
        // delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        // asking for confirmation before closing the app
        DialogFactory.showAlertDialog(this, getString(R.string.generic_close_app_title),
                getString(R.string.generic_close_app_message), getString(R.string.generic_yes),
                view -> super.onBackPressed(), getString(R.string.generic_no), null);
    }

    /**
     * Hook called just before the transaction for each fragment that will actually be shown; empty
     * here so subclasses can override it.
     */
    void willOpenFragment(BaseFragment baseFragment) {

    }

    /**
     * Gives every subclass at least one subscriber method, which EventBus requires for register to
     * succeed; because it takes Object, it also receives every posted event.
     */
    @Subscribe
    public void onEvent(Object object) {

    }

    public void openFragment(BaseFragment fragment) {
        this.openFragment(fragment, SlideAnimation.NO_ANIMATION);
    }

    public void openFragment(BaseFragment fragment, SlideAnimation slideAnimation) {

        this.openFragment(fragment, slideAnimation, true);
    }

    public void openFragment(BaseFragment fragment, SlideAnimation slideAnimation, boolean replacePreviousFragment) {

        // Opening a fragment of the same class as the current one is ignored, for example a second
        // LoginFragment; RetrieveInfoFragment and AnalysisFragment are exceptions and are always
        // opened anew.
        if (this.currentFragment == null || !fragment.getClass().equals(this.currentFragment.getClass()) ||
                fragment.getClass().equals(RetrieveInfoFragment.class) || fragment.getClass().equals(AnalysisFragment.class)) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();

            this.willOpenFragment(fragment);

            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // NO_ANIMATION matches no case, so the transaction keeps its default transitions.
                switch (slideAnimation) {
                    case SLIDE_LEFT_TO_RIGHT:
                        fragmentTransaction.setCustomAnimations(R.anim.slide_enter_from_left_to_right,
                                R.anim.slide_exit_from_left_to_right);
                        break;

                    case SLIDE_RIGHT_TO_LEFT:
                        // The last two animations apply when this fragment is popped from the back
                        // stack, so it leaves the way it came.
                        fragmentTransaction.setCustomAnimations(R.anim.slide_enter_from_right_to_left,
                                R.anim.slide_exit_from_right_to_left,
                                R.anim.slide_enter_from_left_to_right,
                                R.anim.slide_exit_from_left_to_right);
                        break;

                    case SLIDE_TOP_TO_BOTTOM:
                        fragmentTransaction.setCustomAnimations(R.anim.slide_enter_from_top_to_bottom,
                                R.anim.slide_exit_from_top_to_bottom);
                        break;

                    case SLIDE_BOTTOM_TO_TOP:
                        fragmentTransaction.setCustomAnimations(R.anim.slide_enter_from_bottom_to_top,
                                R.anim.slide_exit_from_bottom_to_top);
                        break;
                }

                if (replacePreviousFragment) {
                    // Also while the app is in the background, e.g. the dashboard the SDK's
                    // disconnection leads back to.
                    fragmentTransaction.replace(R.id.root_fragment_container, fragment).commitAllowingStateLoss();
                } else {
                    // Adding keeps the previous fragment beneath and records a back-stack entry
                    // named after the class; this path uses plain commit, so it must run before
                    // the activity saves its state.
                    fragmentTransaction.add(R.id.root_fragment_container, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
                }
                // Set only when a fragment manager is available; otherwise the call changes
                // nothing.
                this.currentFragment = fragment;
            }
        }
    }

    public void setStatusBarColorLight(boolean lightColor) {

        if (lightColor) {
            // Light mode uses a white bar and, on API 23 and above, the light-status-bar flag, so
            // the status icons are drawn dark.
            this.setStatusBarColor(Color.WHITE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View view = this.getWindow().getDecorView().findViewById(android.R.id.content);
                if (view != null) {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        } else {
            this.setStatusBarColor(this.getResources().getColor(R.color.lock_background_color));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View view = this.getWindow().getDecorView().findViewById(android.R.id.content);
                if (view != null) {
                    // Clearing all system UI flags on the content view turns the icons light again
                    // for the darker bar.
                    view.setSystemUiVisibility(0);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor(int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // The window must draw system bar backgrounds for setStatusBarColor to take effect;
            // below API 21 nothing changes.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    PermissionsManager getPermissionsManager() {
        // Assumes the application object is a BitrideApplication; the cast fails otherwise.
        BitrideApplication baseApplication = (BitrideApplication) this.getApplication();
        return baseApplication.getPermissionsManager();
    }

    /**
     * Direction of the slide that openFragment applies when it swaps fragments.
     */
    public enum SlideAnimation {
        NO_ANIMATION,
        SLIDE_LEFT_TO_RIGHT,
        SLIDE_RIGHT_TO_LEFT,
        SLIDE_TOP_TO_BOTTOM,
        SLIDE_BOTTOM_TO_TOP
    }
}
