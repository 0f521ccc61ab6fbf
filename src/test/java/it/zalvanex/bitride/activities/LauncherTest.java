/*
 * Follows a first start with no cached user. The activity the launcher intent names must be the
 * splash, which must start AuthenticationActivity by itself. That activity must then show
 * LoginFragment with its email field.
 */
package it.zalvanex.bitride.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.fragments.user.LoginFragment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @SuppressWarnings("unchecked")
    @Test
    public void newUserIsLedFromTheLauncherToTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);

        // The class comes from the launcher intent's component, so the test checks what the
        // manifest declares rather than naming the splash directly.
        Activity splashActivity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup().get();
        assertTrue(splashActivity instanceof SplashScreenActivity);

        Intent next = null;
        // Polls up to 100 rounds of 100 ms, about 10 s in all. Each round sleeps for background
        // threads and runs the main looper's pending work, stopping once a started activity is
        // recorded.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            next = Shadows.shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash moves on by itself", next);
        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());

        // Built from the recorded intent, so whatever the splash put in it reaches the activity.
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, next).setup().get();
        // Runs pending main-looper work so fragment transactions are committed before the
        // container is looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = auth.getSupportFragmentManager().findFragmentById(R.id.root_fragment_container);
        assertTrue(shown instanceof LoginFragment);
        assertNotNull(shown.getView().findViewById(R.id.login_email_edittext));
    }
}
