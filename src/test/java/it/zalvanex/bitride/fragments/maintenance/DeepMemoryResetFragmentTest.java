/*
 * Runs the deep memory reset of a Bike+ from the drawer's maintenance row. It first checks the two
 * refusals: a moving bike gets an alert, and a charging bike shows the charger label. Then, with
 * the server's EOL record changed after connecting, the reset uploads the bike's own EOL, zeroes
 * both km counters, keeps the EOL and PIN, re-registers the bike twice and sends two completion
 * mails. The server stub records every request, so counts taken before the reset are compared with
 * counts after it.
 */
package it.zalvanex.bitride.fragments.maintenance;

import static it.zalvanex.bitride.activities.BikeSteps.awaitSeconds;
import static it.zalvanex.bitride.activities.ConnectedBike.awaitDialog;
import static it.zalvanex.bitride.activities.SignedInRoot.await;
import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.zalvanex.bikesdk.BikeManager;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bitride.BitrideApplication;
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

/** The deep (km) memory reset, from the drawer's maintenance row; a moving or charging bike is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class DeepMemoryResetFragmentTest {

    // The server's EOL record and the simulated bike share this MAC, so the app matches them.
    private static final String MAC = "00:11:22:33:44:77";

    @Test
    public void deepResetZeroesTheKmKeepsTheEolReRegistersAndMails() throws Exception {
        ReplacementServer server = Host.server();
        // Server and bike start with the same EOL, 2100, 44 and 16, and the bike carries 1234
        // total km to be zeroed.
        server.saveEol(MAC, 2100, 44, 16, "Zalvanex");
        SimulatedBike bike = new SimulatedBike(SimulatedBike.Kind.BIKE_PLUS, MAC).setEol(2100, 44, 16).setKm(3.5, 1234);
        RootActivity root = ConnectedBike.start(bike);
        BikeSteps.backedUpOnServer(bike);
        SignedInRoot.tapDrawerRow(root, R.id.navigation_view_maintenance_layout);
        View deep = BikeSteps.maintenanceRow(root, R.id.clDeep);
        BikeManager bikeManager = BitrideApplication.getInstance().getBikeManager();

        // Moving: an alert; charging: the charger label.
        bike.setSpeed(8);
        // The refusal reads the speed from the BikeManager's data, so the click waits until that
        // data shows the bike moving.
        await(() -> bikeManager.getData().getBikeSpeed() > 0);
        click(deep);
        awaitDialog(root.getString(R.string.generic_speed_not_zero_error_message));
        SignedInRoot.tapOkInDialog();
        bike.setSpeed(0).setCharging(true);
        await(() -> bikeManager.getData().getBikeSpeed() == 0 && bikeManager.getData().isInCharge());
        click(deep);
        // Checked right after the click with no wait: a charging bike shows the charger label
        // instead of a dialog.
        assertEquals(View.VISIBLE, root.findViewById(R.id.tvCharging).getVisibility());
        bike.setCharging(false);
        await(() -> !bikeManager.getData().isInCharge());

        // The server's EOL record changed since the bike connected: the bike's own values go up first.
        server.saveEol(MAC, 2050, 40, 15, "Zalvanex");
        // Baseline count; the reset must add exactly two AddBike requests on top of it.
        int addBikes = server.received("AddBike").size();
        // Held before the reset so its attempt counter can be read afterwards.
        Bike connected = bikeManager.getActualBike();
        click(deep);
        click(await(() -> shown(root) instanceof DeepMemoryResetFragment ? root.findViewById(R.id.btnProcedure) : null));
        // The progress dialog's message names the restore phase.
        awaitDialog(root.getString(R.string.recovery_restore_data)); // the progress dialog tells the phase
        // Up to 60 s: the flow ends on the disconnected dashboard after both re-registrations.
        awaitSeconds(60, () -> shown(root) instanceof DisconnectedDashboardFragment && server.received("AddBike").size() == addBikes + 2);
        assertEquals(0, bike.getTotalKm(), 0);
        assertEquals(0, bike.getTripKm(), 0);
        // The EOL keeps the bike's own values, not the server's changed 2050, 40, 15.
        assertArrayEquals(new int[]{2100, 44, 16}, bike.getEol());
        assertTrue(bike.isRegistered());
        assertEquals("1234", bike.getPin());
        // The first EOL saved on the server carries the bike's wheel length 2100.
        assertEquals("2100", server.received("SaveEOLNew").get(0).get("WL").getAsString());
        assertEquals(0, connected.getResetKmAttemps()); // the upload counted as no failed attempt
        // Two completion mails are expected, matching the two re-registrations.
        await(() -> server.outbox().stream().filter(mail -> mail.subject.equals("Total Km reset procedure completed")).count() == 2);
    }
}
