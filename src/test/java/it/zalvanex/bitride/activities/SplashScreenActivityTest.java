/*
 * Checks where the splash sends a user already cached on the phone. A replacement server holding
 * one account is set up once for the class. Each test caches that email with a password, opens the
 * launcher, and judges the outcome by the class name of the next started activity. A password the
 * server accepts leads to RootActivity, and one it refuses leads to AuthenticationActivity.
 */
package it.zalvanex.bitride.activities;

import static it.zalvanex.bitride.fragments.user.AccountScreens.nextStarted;
import static it.zalvanex.bitride.fragments.user.AccountScreens.open;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.zalvanex.bitride.fragments.user.AccountScreens;
import it.zalvanex.bitride.model.data_models.User;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import stubs.host.Host;
import stubs.host.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private static ReplacementServer server;

    /**
     * Runs once for the class, so both tests share the same server and its single account.
     */
    @BeforeClass
    public static void startServer() {
        server = Host.server();
        server.addUser("Dario", "Gialli", "dario@example.com", "dariopassword1");
    }

    @After
    public void closeScreens() {
        AccountScreens.closeAll();
    }

    /** Caches the user as a login does (the password in the key store), then starts the launcher. */
    private static String nextScreenForCachedUser(String password) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // First and last names are cached empty, so a name of Dario afterwards can only have come
        // from the server.
        new UserPreferenceController(app).setBitrideUserInfo(new User("", "", "dario@example.com", password));
        open(SplashScreenActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void cachedUserIsLoggedInAgainWithTheKeptPassword() throws Exception {
        assertEquals(RootActivity.class.getName(), nextScreenForCachedUser("dariopassword1"));
        // The login again brought the name from the server.
        assertEquals("Dario", new UserPreferenceController(RuntimeEnvironment.getApplication()).getBitrideUserInfo().getName());
    }

    @Test
    public void keptPasswordThatTheServerRefusesLeadsToLogin() throws Exception {
        // The registered password is dariopassword1, so the server refuses this one.
        assertEquals(AuthenticationActivity.class.getName(), nextScreenForCachedUser("changedelsewhere1"));
    }
}
