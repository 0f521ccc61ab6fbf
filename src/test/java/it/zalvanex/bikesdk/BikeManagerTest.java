/*
 * Runs the app under Robolectric with a simulated bike reached through shadowed radio classes and
 * a replacement server, to check what happens on connecting to a bike the server reports stolen.
 */
package it.zalvanex.bikesdk;

import static it.zalvanex.bitride.custom_ui.ConnectionScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.activities.SignedInRoot;
import it.zalvanex.bitride.custom_ui.ConnectionScreen;
import stubs.host.Host;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;
import stubs.host.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class BikeManagerTest {

    @Test
    public void aBikeTheServerMarksStolenIsDisabledAndItsPositionAndAMailAreSent() throws Exception {
        String mac = "00:11:22:33:44:88";
        ReplacementServer server = Host.server();
        // Flagged before the app starts, so the server already reports the bike stolen when the
        // app first asks.
        server.setStolen(mac, true);
        SimulatedBike bike = BikeRadio.attach(new SimulatedBike(SimulatedBike.Kind.BIKE_PLUS, mac).registered("1234", "Anna"));
        // The signed-in user's saved bike and last connected device both point at the simulated
        // bike's MAC.
        SignedInRoot.saveBike(mac, bike.getName(), Customer.ZALVANEX).saveAsLastConnectedDevice(RuntimeEnvironment.getApplication());
        BikeRadio.setBluetoothOn(true);
        // Set before start so any position the app reports carries these coordinates.
        ConnectionScreen.setLastKnownLocation(45.4642, 9.19);
        SignedInRoot.start();

        await(() -> bike.getMode() == 0); // BIKE_0
        // Only a geolocation entry with Type 2 is awaited; its latitude is expected with six
        // decimals, so 45.4642 is sent as "45.464200".
        JsonObject position = await(() -> server.received("AddBikeGeolocation").stream().filter(p -> p.get("Type").getAsInt() == 2).findFirst().orElse(null));
        assertEquals("45.464200", position.get("Latitude").getAsString());
        ReplacementServer.Mail mail = await(() -> server.outbox().stream().filter(m -> m.subject.equals("Stolen device found")).findFirst().orElse(null));
        // The body is also the failure message, so a mismatch prints the whole mail.
        assertTrue(mail.body, mail.body.contains(mac) && mail.body.contains(SignedInRoot.EMAIL));
        // Last, the app must drop the link to the stolen bike.
        await(() -> BitrideApplication.getInstance().getBikeManager().getActualStatus() == BikeManager.BikeStatus.NOT_CONNECTED);
    }
}
