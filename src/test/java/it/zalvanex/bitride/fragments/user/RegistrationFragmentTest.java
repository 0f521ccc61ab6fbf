/*
 * Tests sign-up from AuthenticationActivity's login screen under Robolectric, against the
 * replacement server: the mailed-code check, leaving before the server answers, and the privacy
 * policy download, both whole and cut off. openRegistration and fill bring the form to a
 * submittable state. openPrivacyPolicyAndDownloadIt runs the download service by hand, because
 * Robolectric only records started services. The After hook closes every opened activity so a
 * test's EventBus registrations do not hear the next test's events.
 */
package it.zalvanex.bitride.fragments.user;

import static it.zalvanex.bitride.fragments.user.AccountScreens.click;
import static it.zalvanex.bitride.fragments.user.AccountScreens.clickInDialog;
import static it.zalvanex.bitride.fragments.user.AccountScreens.dialogMessage;
import static it.zalvanex.bitride.fragments.user.AccountScreens.idle;
import static it.zalvanex.bitride.fragments.user.AccountScreens.nextStarted;
import static it.zalvanex.bitride.fragments.user.AccountScreens.open;
import static it.zalvanex.bitride.fragments.user.AccountScreens.shown;
import static it.zalvanex.bitride.fragments.user.AccountScreens.type;
import static it.zalvanex.bitride.fragments.user.AccountScreens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.rey.material.widget.Switch;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.AuthenticationActivity;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.custom_ui.EmailValidationPopup;
import it.zalvanex.bitride.services.DownloadIntentService;
import stubs.host.Host;
import stubs.host.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationFragmentTest {

    /**
     * Shared by all tests and set once before any of them runs.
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

    private static Fragment openRegistration(AuthenticationActivity auth) {
        // shown idles the main looper first, so the fragment transaction started by the sign-up
        // label has run before the check.
        click(shown(auth), R.id.login_signup_register_lbl);
        Fragment registration = shown(auth);
        assertTrue(registration instanceof RegistrationFragment);
        return registration;
    }

    /** Fills the form with a new user's data, e-mail and password confirmed, terms accepted. */
    private static void fill(Fragment registration, String name, String surname, String email, String password) {
        type(registration, R.id.registration_name_edit_text, name);
        type(registration, R.id.registration_surname_edit_text, surname);
        type(registration, R.id.registration_email_edittext, email);
        type(registration, R.id.registration_confirm_email_edittext, email);
        type(registration, R.id.registration_password_edittext, password);
        type(registration, R.id.registration_confirm_password_edittext, password);
        ((Switch) registration.getView().findViewById(R.id.registration_terms_switch)).setChecked(true);
    }

    @Test
    public void signUpWithTheMailedCodeOpensTheDashboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AuthenticationActivity auth = open(AuthenticationActivity.class, new Intent(app, AuthenticationActivity.class));
        Fragment registration = openRegistration(auth);
        fill(registration, "Carla", "Bianchi", "carla@example.com", "carlapassword1");
        click(registration, R.id.registration_submit_btn);
        // Submitting asks the server to mail a code; the popup appears only once that answer
        // arrives, hence the wait.
        waitUntil("the code popup shows", () -> ShadowDialog.getLatestDialog() instanceof EmailValidationPopup
                && ShadowDialog.getLatestDialog().isShowing());
        // The test reads the code from the server, not from a mail.
        String code = server.lastCodeSentTo("carla@example.com");

        // A wrong code is refused; the alert's OK opens the popup again.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.email_validation_popup_code_edittext)).setText(code.equals("000000") ? "111111" : "000000");
        // The wrong code is any value other than the real one: 000000, or 111111 when the real
        // code happens to be 000000.
        clickInDialog(R.id.email_validation_popup_confirm_btn_lbl);
        waitUntil("the wrong code is refused", () -> auth.getString(R.string.email_validation_wrong_code_error).equals(dialogMessage()));
        // The alert's centre button dismisses it and leaves the code popup open for another try.
        clickInDialog(R.id.popup_rental_center_lbl);
        assertTrue(popup.isShowing());
        // No account exists yet: passwordOf stays null until a code is accepted.
        assertNull(server.passwordOf("carla@example.com"));

        ((EditText) popup.findViewById(R.id.email_validation_popup_code_edittext)).setText(code);
        clickInDialog(R.id.email_validation_popup_confirm_btn_lbl);
        // The right code creates the account and starts RootActivity.
        assertEquals(RootActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("carlapassword1", server.passwordOf("carla@example.com"));
    }

    @Test
    public void leavingWhileTheCodeIsAskedForEndsQuietly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AuthenticationActivity auth = open(AuthenticationActivity.class, new Intent(app, AuthenticationActivity.class));
        Fragment registration = openRegistration(auth);
        fill(registration, "Dario", "Gialli", "dario@example.com", "dariopassword1");
        // The helper clicks submit and closes the screens while holding the server's lock, so the
        // code is mailed only after the activity is destroyed; the test fails if the main thread
        // throws once the answer arrives.
        AccountScreens.leaveBeforeTheAnswer(server, () -> registration.getView().findViewById(R.id.registration_submit_btn).performClick(),
                "the code is mailed", () -> server.lastCodeSentTo("dario@example.com") != null);
    }

    /** Opens the privacy policy from the sign-up form and runs its download as the system would. */
    private static void openPrivacyPolicyAndDownloadIt(Application app) throws Exception {
        AuthenticationActivity auth = open(AuthenticationActivity.class, new Intent(app, AuthenticationActivity.class));
        TextView terms = openRegistration(auth).getView().findViewById(R.id.registration_terms_title_lbl);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        // The terms label's first clickable span opens the policy; calling onClick directly needs
        // an idle afterwards for the fragment to show.
        idle();
        Fragment policy = shown(auth);
        assertTrue(policy instanceof PrivacyPolicyFragment);
        // Back does not cancel the progress dialog: it stays until the download ends.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Back does not dismiss the progress dialog, so it stays up until the download ends.
        progress.onBackPressed();
        assertTrue(progress.isShowing());

        // Robolectric only records the startService intent, so the test builds
        // DownloadIntentService and runs handleIntent itself.
        Intent download = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(DownloadIntentService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildIntentService(DownloadIntentService.class, download).create().handleIntent();
        waitUntil("the progress dialog goes", () -> !progress.isShowing());
    }

    @Test
    public void privacyPolicyIsDownloadedAndHandedToItsView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The progress dialog goes as the file is handed to the PDF view, whose native part (pdfium)
        // runs on the device only.
        openPrivacyPolicyAndDownloadIt(app);
        // The saved file must equal stubs/data/privacy_policy.pdf byte for byte.
        File file = new File(app.getFilesDir(), "privacy_en.pdf");
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/privacy_policy.pdf").toPath()), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aDownloadCutOffLeavesNoFileToShow() throws Exception {
        // A host that sends the headers and the first bytes of the policy, then drops the line.
        ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The host accepts one connection on a free loopback port, announces 4096 bytes and writes
        // only the first eight.
        new Thread(() -> {
            try (Socket socket = host.accept()) {
                // SO_LINGER with a zero timeout makes close send a reset instead of a normal end,
                // so the client sees a broken stream rather than a short file.
                socket.setSoLinger(true, 0);
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
                // The pause keeps the socket open long enough for the client to read the headers
                // and first bytes before the reset.
                Thread.sleep(500);
            } catch (Exception ignored) {
            }
        }).start();
        Application app = RuntimeEnvironment.getApplication();
        // The download is pointed at this host through the server URL property; the finally block
        // restores it so later tests reach the replacement server again.
        String serverUrl = System.getProperty(ReplacementServer.URL_PROPERTY);
        System.setProperty(ReplacementServer.URL_PROPERTY, "http://127.0.0.1:" + host.getLocalPort());
        try {
            openPrivacyPolicyAndDownloadIt(app);
        } finally {
            System.setProperty(ReplacementServer.URL_PROPERTY, serverUrl);
            // Only the listening socket is closed here; the accepted socket closes itself through
            // its try-with-resources block.
            host.close();
        }
        // Nothing is kept that a later visit would show as the whole policy.
        assertFalse(new File(app.getFilesDir(), "privacy_en.pdf").exists());
    }
}
