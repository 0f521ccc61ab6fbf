/*
 * Tests the profile page of a signed-in user under Robolectric, against the replacement server
 * that Host provides. Each test saves a user in the preferences, opens the dashboard and then the
 * profile from the drawer through openProfile, acts on the page, and checks the screen, the stored
 * preferences and, for the reset, the server's stored password. The After hook closes every
 * activity AccountScreens opened, so a later test hears none of these screens' events.
 */
package it.zalvanex.bitride.fragments.user;

import static it.zalvanex.bitride.fragments.user.AccountScreens.click;
import static it.zalvanex.bitride.fragments.user.AccountScreens.clickInDialog;
import static it.zalvanex.bitride.fragments.user.AccountScreens.dialogMessage;
import static it.zalvanex.bitride.fragments.user.AccountScreens.nextStarted;
import static it.zalvanex.bitride.fragments.user.AccountScreens.open;
import static it.zalvanex.bitride.fragments.user.AccountScreens.shown;
import static it.zalvanex.bitride.fragments.user.AccountScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.AuthenticationActivity;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.activities.SignedInRoot;
import it.zalvanex.bitride.model.data_models.User;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import stubs.host.Host;
import stubs.host.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * Shared by both tests and set once before any of them runs.
     */
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.server();
    }

    @After
    public void closeScreens() {
        AccountScreens.closeAll();
    }

    /** The dashboard of a logged-in user, and its profile page opened from the drawer. */
    private static RootActivity openProfile(String email) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The cached user makes RootActivity start signed in, so it must be saved before open
        // builds the activity.
        new UserPreferenceController(app).setBitrideUserInfo(new User("Elena", "Neri", email, "elenapassword1"));
        RootActivity root = open(RootActivity.class, new Intent(app, RootActivity.class));
        SignedInRoot.tapDrawerRow(root, R.id.navigation_view_profile_layout);
        // The drawer's fragment change lands only as the main looper runs, so waitUntil idles it
        // in 50 ms steps for up to ten seconds.
        waitUntil("the profile opens", () -> shown(root) instanceof ProfileFragment);
        return root;
    }

    @Test
    public void profileShowsTheUserKeepsTheUnitAndLogsOut() throws Exception {
        RootActivity root = openProfile("elena@example.com");
        Fragment profile = shown(root);
        assertEquals("Elena Neri", ((TextView) profile.getView().findViewById(R.id.profile_user_name_lbl)).getText().toString());
        assertEquals("elena@example.com", ((TextView) profile.getView().findViewById(R.id.profile_user_email_lbl)).getText().toString());
        assertEquals("1.0", ((TextView) profile.getView().findViewById(R.id.profile_infos_app_version_lbl)).getText().toString());

        click(profile, R.id.profile_units_preference_segmented_group_mi_choice);
        // The unit choice is stored at once: a fresh controller reading the saved user already
        // sees the miles preference.
        assertFalse(new UserPreferenceController(root).getBitrideUserInfo().isKmPreference());

        click(profile, R.id.profile_logout_btn);
        // Logout asks for confirmation; the last dialog's right button confirms it.
        clickInDialog(R.id.popup_rental_right_lbl);
        // nextStarted waits for the recorded intent; logging out starts AuthenticationActivity,
        // finishes the dashboard and clears the cached user.
        assertEquals(AuthenticationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(root.isFinishing());
        assertFalse(new UserPreferenceController(root).isThereAnUserSavedInCache());
    }

    @Test
    public void resetFromTheProfileReturnsToLogin() throws Exception {
        // The server is given the account so that it has a password to replace; the profile itself
        // only knows the cached copy.
        server.addUser("Elena", "Neri", "elena.r@example.com", "elenapassword1");
        RootActivity root = openProfile("elena.r@example.com");
        click(shown(root), R.id.profile_reset_password_lbl);
        Fragment reset = shown(root);
        assertTrue(reset instanceof ResetPasswordFragment);
        // The reset form comes prefilled with the signed-in user's e-mail.
        assertEquals("elena.r@example.com", ((EditText) reset.getView().findViewById(R.id.reset_password_email_edittext)).getText().toString());

        click(reset, R.id.reset_password_submit_btn);
        // dialogMessage is null while no dialog shows, so the equals call on the expected string
        // handles that case.
        waitUntil("the reset is confirmed", () -> root.getString(R.string.reset_password_success_message).equals(dialogMessage()));
        // The server replaced the old password.
        assertNotEquals("elenapassword1", server.passwordOf("elena.r@example.com"));
        assertEquals(AuthenticationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue("the logged-out dashboard is closed", root.isFinishing());
        assertFalse(new UserPreferenceController(root).isThereAnUserSavedInCache());
    }
}
