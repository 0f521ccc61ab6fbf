/*
 * Tests the PIN flow for a bike registered from another phone, where the simulated bike and the
 * replacement server know PIN 1234 but this phone doesn't. The test first uses the forgot-PIN
 * popup to have the PIN mailed to the signed-in user. It then enters a wrong PIN and checks that
 * the server receives a WrongPin report and a position. Finally it reconnects with the right PIN
 * and reaches the Bike+ dashboard. Each step waits through await for the dialog, mail or request
 * the previous one should cause.
 */
package it.zalvanex.bitride.custom_ui;

import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.await;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.enterPin;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.message;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.pinDialog;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.setLastKnownLocation;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.tapBike;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import it.zalvanex.bikesdk.BikeManager;
import it.zalvanex.bikesdk.webservices.WebServicesManager;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.activities.SignedInRoot;
import it.zalvanex.bitride.fragments.dashboard.BikePlusDashboardFragment;
import stubs.host.Host;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;
import stubs.host.server.ReplacementServer;

/**
 * BikeRadio's shadow classes are installed so the app's Bluetooth calls meet the simulated bikes
 * attached in the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class ConnectionViewPinTest {

    private static final String MAC = "00:11:22:33:44:55";

    @Test
    public void forgotPinMailsItAWrongPinIsRefusedAndReportedTheRightOneConnects() throws Exception {
        ReplacementServer server = Host.server();
        // Registered earlier from another phone: the bike and the server know it, this phone doesn't.
        new WebServicesManager().registerBikeSync(MAC, "Anna", SignedInRoot.EMAIL, "1234", "0075", false, false);
        // The bike holds the same PIN and name as the server record above, so only the phone lacks
        // them.
        BikeRadio.attach(new SimulatedBike(SimulatedBike.Kind.BIKE_PLUS, MAC).registered("1234", "Anna"));
        BikeRadio.setBluetoothOn(true);
        setLastKnownLocation(45.4642, 9.19);
        RootActivity root = SignedInRoot.start();
        tapBike(root, "Anna");
        // The PIN dialog is found by its hint text, and this reference is reused after the
        // forgot-PIN detour.
        Dialog pin = pinDialog(root.getString(R.string.pin_popup_hint));

        click(pin.findViewById(R.id.pin_popup_quest_lbl));
        // The send confirmation is whatever dialog is latest once it is no longer the PIN dialog.
        Dialog send = await(() -> ShadowDialog.getLatestDialog() != pin ? ShadowDialog.getLatestDialog() : null);
        click(send.findViewById(R.id.popup_rental_right_lbl));
        ReplacementServer.Mail mail = await(() -> server.outbox().isEmpty() ? null : server.outbox().get(0));
        assertEquals(SignedInRoot.EMAIL, mail.to);
        assertTrue(mail.body, mail.body.contains("1234"));
        // The dialog must also be showing, so a dialog that opened and closed again is not taken
        // for the success message.
        Dialog sent = await(() -> ShadowDialog.getLatestDialog() != send && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        assertEquals(root.getString(R.string.pin_popup_forgot_pin_request_success_message), message(sent));
        // Closed so that the PIN dialog underneath receives the next entry.
        sent.dismiss();

        // 9999 differs from the stored 1234, so this entry must be refused.
        enterPin(pin, "9999");
        Dialog wrong = pinDialog(root.getString(R.string.pin_popup_wrong_pin_error));
        JsonObject report = await(() -> server.received("WrongPin").isEmpty() ? null : server.received("WrongPin").get(0));
        assertEquals("001122334455", report.get("mac").getAsString().replace(":", ""));
        JsonObject position = await(() -> server.received("AddBikeGeolocation").isEmpty() ? null : server.received("AddBikeGeolocation").get(0));
        // A wrong-PIN position is sent with Type 1, while the registration test expects 0.
        assertEquals(1, position.get("Type").getAsInt());
        assertEquals("45.464200", position.get("Latitude").getAsString());

        // The wrong-PIN dialog only cancels; a second connection asks again, and its screen follows it.
        enterPin(wrong, "9999");
        tapBike(root, "Anna");
        Dialog again = pinDialog(root.getString(R.string.pin_popup_hint));
        BikeManager bikes = BitrideApplication.getInstance().getBikeManager();
        // The authentication status must still have observers after the cancelled attempt, or the
        // new dialog would not learn the result.
        assertTrue(bikes.getAuthenticationManager().getObservableAuthenticationStatus().hasObservers());
        enterPin(again, "1234");
        await(() -> shown(root) instanceof BikePlusDashboardFragment);
        // Still one report, so the second 9999 typed into the wrong-PIN dialog sent nothing.
        assertEquals(1, server.received("WrongPin").size());
    }
}
