/*
 * Covers the EOL restore a server recall forces: the bike is made the last connected device and in
 * range, its backup and a recall flag are put on the server, and only then does the app start, so
 * it connects straight away. The recall opens the maintenance menu with the factory and deep rows
 * hidden. Running the restore writes the server's EOL to the bike, clears the recall on the server
 * and in local preferences, lets the bike go and mails the completion.
 */
package it.zalvanex.bitride.fragments.maintenance;

import static it.zalvanex.bitride.activities.BikeSteps.maintenanceRow;
import static it.zalvanex.bitride.activities.SignedInRoot.await;
import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import it.zalvanex.bikesdk.PreferenceController;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.BikeSteps;
import it.zalvanex.bitride.activities.ConnectedBike;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.activities.SignedInRoot;
import it.zalvanex.bitride.fragments.dashboard.DisconnectedDashboardFragment;
import stubs.host.Host;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;
import stubs.host.server.ReplacementServer;

/** The maintenance menu's EOL restore: a bike the server recalls opens the maintenance menu, which offers only that. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class RestoreEOLFragmentTest {

    private static final String MAC = "00:11:22:33:44:99";

    @Test
    public void aRecalledBikeGetsTheServersEolBackIsReRegisteredAndMailed() throws Exception {
        ReplacementServer server = Host.server();
        // The bike itself is given no EOL, so the 2100, 44, 16 found on it afterwards can only
        // come from this record.
        server.saveEol(MAC, 2100, 44, 16, "Zalvanex");
        SimulatedBike bike = new SimulatedBike(SimulatedBike.Kind.BIKE_PLUS, MAC);
        // Saved as last connected device, so the app reconnects to this bike on start without a
        // discovery step in the test.
        ConnectedBike.inRange(bike).saveAsLastConnectedDevice(RuntimeEnvironment.getApplication());
        BikeSteps.backedUpOnServer(bike);
        // Set before start so the recall is in place when the app connects.
        server.setRecall(MAC, true);
        // The radio must be on before start for the app to connect on its own.
        BikeRadio.setBluetoothOn(true);
        RootActivity root = SignedInRoot.start();

        // On connecting, the server's recall opens the maintenance menu with only its EOL row.
        View eol = maintenanceRow(root, R.id.clEOL);
        // The other rows are INVISIBLE, not GONE, so they keep their space in the layout.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.clFactory).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.clDeep).getVisibility());
        click(eol);
        click(await(() -> shown(root) instanceof RestoreEOLFragment ? root.findViewById(R.id.btnProcedure) : null));
        // The server's EOL goes to the bike, the recall is cleared by re-registering, then the app lets the bike go.
        BikeSteps.awaitSeconds(30, () -> shown(root) instanceof DisconnectedDashboardFragment);
        assertArrayEquals(new int[]{2100, 44, 16}, bike.getEol());
        // Re-registering clears the recall on the server record.
        assertFalse(server.bike(MAC).get("Recall").getAsBoolean());
        // The local recall flag is cleared too, so the next connection does not reopen the menu.
        assertFalse(new PreferenceController(root).getRecallNeeded(bike.getMac()));
        await(() -> server.outbox().stream().anyMatch(mail -> mail.subject.equals("Total Km reset procedure completed")));
    }
}
