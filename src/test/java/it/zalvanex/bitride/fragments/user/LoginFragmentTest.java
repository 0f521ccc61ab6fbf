/*
 * Drives the authentication screens against the replacement server. It covers the login form
 * refusing bad input before any request, the server's refusals shown in the app's dialog, and a
 * successful login that starts RootActivity and stores the credentials. It also covers a reset
 * that mails a temporary password which must then be changed, and leaving the screen while a login
 * is being sent. Each test builds its AuthenticationActivity with AccountScreens.open, acts
 * through the fragment shown and has closeAll run after it; the whole class shares one server, so
 * each test adds its own user.
 */
package it.zalvanex.bitride.fragments.user;

import static it.zalvanex.bitride.fragments.user.AccountScreens.click;
import static it.zalvanex.bitride.fragments.user.AccountScreens.dialogMessage;
import static it.zalvanex.bitride.fragments.user.AccountScreens.nextStarted;
import static it.zalvanex.bitride.fragments.user.AccountScreens.open;
import static it.zalvanex.bitride.fragments.user.AccountScreens.shown;
import static it.zalvanex.bitride.fragments.user.AccountScreens.type;
import static it.zalvanex.bitride.fragments.user.AccountScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.AuthenticationActivity;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import stubs.host.Host;
import stubs.host.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.server();
    }

    @After
    public void closeScreens() {
        // Runs after each test, including a failed one, so one test's activities are gone before
        // the next test opens its own.
        AccountScreens.closeAll();
    }

    private static AuthenticationActivity openLogin() {
        Application app = RuntimeEnvironment.getApplication();
        return open(AuthenticationActivity.class, new Intent(app, AuthenticationActivity.class));
    }

    @Test
    public void loginOpensTheDashboardAndShowsWhatIsRefused() throws Exception {
        server.addUser("Anna", "Rossi", "anna@example.com", "annapassword1");
        AuthenticationActivity auth = openLogin();
        Fragment login = shown(auth);
        EditText email = login.getView().findViewById(R.id.login_email_edittext);

        // A malformed, then an empty e-mail is refused on the form: no request, no progress dialog.
        type(login, R.id.login_email_edittext, "anna@");
        type(login, R.id.login_password_edittext, "annapassword1");
        click(login, R.id.login_submit_btn);
        assertEquals(auth.getString(R.string.forms_control_invalid_email_error), email.getError().toString());
        type(login, R.id.login_email_edittext, "");
        click(login, R.id.login_submit_btn);
        assertNotNull(email.getError());
        // No dialog has been shown at all, so neither refused submit showed a progress dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong password shows the server's message.
        type(login, R.id.login_email_edittext, "Anna@example.com");
        type(login, R.id.login_password_edittext, "wrongpassword");
        click(login, R.id.login_submit_btn);
        // The expected text is the server's message, compared exactly, so the app must show it
        // unchanged.
        waitUntil("the refusal is shown", () -> "The e-mail address or the password is wrong.".equals(dialogMessage()));

        // Only the password is retyped; the e-mail field still holds the capitalised address.
        type(login, R.id.login_password_edittext, "annapassword1");
        click(login, R.id.login_submit_btn);
        // nextStarted keeps running the looper until the app has started an activity, since the
        // login answer does not arrive at once.
        assertEquals(RootActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(auth.isFinishing());
        assertEquals("anna@example.com", new UserPreferenceController(auth).getBitrideUserInfo().getEmail());
        assertEquals("annapassword1", new UserPreferenceController(auth).getBitrideUserInfo().getPassword());
    }

    @Test
    public void leavingWhileTheLoginIsSentEndsQuietly() throws Exception {
        server.addUser("Carlo", "Neri", "carlo@example.com", "carlopassword1");
        AuthenticationActivity auth = openLogin();
        Fragment login = shown(auth);
        type(login, R.id.login_email_edittext, "carlo@example.com");
        type(login, R.id.login_password_edittext, "carlopassword1");
        // The server stays locked while the click and closeAll run, so the answer can only arrive
        // after the screens are gone; the saved credentials show that it did arrive.
        AccountScreens.leaveBeforeTheAnswer(server, () -> login.getView().findViewById(R.id.login_submit_btn).performClick(),
                "the answer arrives", () -> new UserPreferenceController(auth).getBitrideUserInfo() != null);
    }

    @Test
    public void resetFromLoginMailsATemporaryPasswordThatMustBeChanged() throws Exception {
        server.addUser("Bruno", "Verdi", "bruno@example.com", "brunopassword1");
        AuthenticationActivity auth = openLogin();
        type(shown(auth), R.id.login_email_edittext, "bruno@example.com");
        // Tapping reset carries the typed e-mail over to the reset form.
        click(shown(auth), R.id.login_reset_password_lbl);
        Fragment reset = shown(auth);
        assertTrue(reset instanceof ResetPasswordFragment);
        assertEquals("bruno@example.com", ((EditText) reset.getView().findViewById(R.id.reset_password_email_edittext)).getText().toString());

        type(reset, R.id.reset_password_email_edittext, "nobody@example.com");
        click(reset, R.id.reset_password_submit_btn);
        // The server refuses an unknown address, and the reset form stays open for a retry.
        waitUntil("an unknown e-mail is refused", () -> "No account is registered with this e-mail address.".equals(dialogMessage()));

        type(reset, R.id.reset_password_email_edittext, "bruno@example.com");
        click(reset, R.id.reset_password_submit_btn);
        waitUntil("the reset is confirmed", () -> auth.getString(R.string.reset_password_success_message).equals(dialogMessage()));
        // After the success dialog, the app returns to the login page by itself.
        waitUntil("the login page is back", () -> shown(auth) instanceof LoginFragment);

        // The mailed password has 8 characters: the login leads to the change of password.
        String mail = server.outbox().get(server.outbox().size() - 1).body;
        // The temporary password is the last word of the last mail in the outbox.
        String temporary = mail.substring(mail.lastIndexOf(' ') + 1);
        Fragment login = shown(auth);
        type(login, R.id.login_email_edittext, "bruno@example.com");
        type(login, R.id.login_password_edittext, temporary);
        click(login, R.id.login_submit_btn);
        waitUntil("the change of password is asked", () -> shown(auth) instanceof ChangePasswordFragment);

        Fragment change = shown(auth);
        type(change, R.id.change_password_new_password_edittext, "short1");
        type(change, R.id.change_password_confirm_password_edittext, "short1");
        click(change, R.id.change_password_submit_btn);
        // short1 has 6 characters and is refused on the form; the server still holds the temporary
        // password, so no request changed it.
        assertNotNull(((EditText) change.getView().findViewById(R.id.change_password_new_password_edittext)).getError());
        assertEquals(temporary, server.passwordOf("bruno@example.com"));

        type(change, R.id.change_password_new_password_edittext, "brunonew12345");
        type(change, R.id.change_password_confirm_password_edittext, "brunonew12345");
        click(change, R.id.change_password_submit_btn);
        assertEquals(RootActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The new password reaches both the server and the phone's stored credentials.
        assertEquals("brunonew12345", server.passwordOf("bruno@example.com"));
        assertEquals("brunonew12345", new UserPreferenceController(auth).getBitrideUserInfo().getPassword());
    }
}
