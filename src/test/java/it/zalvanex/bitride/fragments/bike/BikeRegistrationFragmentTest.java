/*
 * Tests registering a new Bike+ that is first seen moving. The first submission is refused while
 * the bike goes at speed 5: the form returns with the typed name and PIN, and a toast explains
 * why. Once speed 0 has reached the app's bike data, resubmitting registers the bike and opens the
 * Bike+ dashboard. The server then receives the bike, a position with Type 0 and a mail carrying
 * the PIN.
 */
package it.zalvanex.bitride.fragments.bike;

import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.await;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.registrationForm;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.setLastKnownLocation;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.submitRegistration;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.tapBike;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.activities.SignedInRoot;
import it.zalvanex.bitride.fragments.dashboard.BikePlusDashboardFragment;
import stubs.host.Host;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;
import stubs.host.server.ReplacementServer;

/** The phone speaks Italian, whose decimal comma must not reach the server's coordinates. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class}, qualifiers = "it-rIT")
public class BikeRegistrationFragmentTest {

    @Test
    public void newBikeIsRegisteredOnceItStandsStillAndTheServerGetsItItsPositionAndAMailToTheUser() throws Exception {
        ReplacementServer server = Host.server();
        // The bike is unregistered and moving, so registration must be refused at first.
        SimulatedBike bike = BikeRadio.attach(new SimulatedBike(SimulatedBike.Kind.BIKE_PLUS, "00:11:22:33:44:66").setSpeed(5));
        BikeRadio.setBluetoothOn(true);
        setLastKnownLocation(45.4642, 9.19);
        RootActivity root = SignedInRoot.start();
        // With no name of its own, the bike is tapped by its label 4466, the last four hex digits
        // of its MAC.
        tapBike(root, "4466");

        // Refused while the bike moves: the form comes back with what the user typed.
        View form = submitRegistration(registrationForm(root, null), "Anna", "4321");
        View again = registrationForm(root, form);
        assertEquals("Anna", text(again, R.id.registration_popup_bike_name_edit_text));
        assertEquals("4321", text(again, R.id.registration_popup_confirm_pin_edittext));
        // The refusal is reported through a toast with the moving-bike error text.
        await(() -> root.getString(R.string.bike_registration_error_while_moving).equals(ShadowToast.getTextOfLatestToast()));

        bike.setSpeed(0);
        // The submission waits until the app itself reads speed 0, otherwise the click could be
        // refused again.
        await(() -> BitrideApplication.getInstance().getBikeManager().getData().getBikeSpeed() == 0);
        click(again.findViewById(R.id.registration_popup_submit_btn));
        await(() -> shown(root) instanceof BikePlusDashboardFragment);

        assertTrue(bike.isRegistered());
        // The bike's name becomes "Bike+_" followed by the name typed in the form.
        assertEquals("Bike+_Anna", bike.getName());
        JsonObject added = server.bike("00:11:22:33:44:66");
        assertEquals("Anna", added.get("BikeName").getAsString());
        assertEquals("4321", added.get("PIN").getAsString());
        assertEquals(SignedInRoot.EMAIL, added.get("Email").getAsString());
        JsonObject position = await(() -> server.received("AddBikeGeolocation").isEmpty() ? null : server.received("AddBikeGeolocation").get(0));
        // Under the Italian locale 45.4642 could format with a comma; the server must get
        // "45.464200" with a dot and six decimals.
        assertEquals("45.464200", position.get("Latitude").getAsString());
        assertEquals("9.190000", position.get("Longitude").getAsString());
        // A registration position is sent with Type 0, unlike the wrong-PIN report's 1.
        assertEquals(0, position.get("Type").getAsInt());
        ReplacementServer.Mail mail = await(() -> server.outbox().isEmpty() ? null : server.outbox().get(0));
        assertEquals(SignedInRoot.EMAIL, mail.to);
        // The mail to the user carries the new PIN 4321.
        assertTrue(mail.body, mail.body.contains("4321"));
    }

    private static String text(View form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }
}
