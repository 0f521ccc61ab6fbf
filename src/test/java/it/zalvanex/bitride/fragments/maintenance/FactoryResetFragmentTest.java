package it.zalvanex.bitride.fragments.maintenance;

import static it.zalvanex.bitride.activities.BikeSteps.awaitSeconds;
import static it.zalvanex.bitride.activities.BikeSteps.inDialog;
import static it.zalvanex.bitride.activities.BikeSteps.maintenanceRow;
import static it.zalvanex.bitride.activities.ConnectedBike.awaitDialog;
import static it.zalvanex.bitride.activities.SignedInRoot.await;
import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

/**
 * The factory reset from the maintenance menu; before it, the deep reset of a bike with no EOL
 * record on the server gives up after its three attempts and leaves the bike as it was.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class FactoryResetFragmentTest {

    private static final String MAC = "00:11:22:33:44:88";

    @Test
    public void deepResetWithoutEolGivesUpFactoryResetReRegistersAndMails() throws Exception {
        ReplacementServer server = Host.server();
        SimulatedBike bike = new SimulatedBike(SimulatedBike.Kind.BIKE_PLUS, MAC).setKm(3.5, 1234);
        RootActivity root = ConnectedBike.start(bike);
        BikeSteps.backedUpOnServer(bike);
        SignedInRoot.tapDrawerRow(root, R.id.navigation_view_maintenance_layout);

        // No EOL record on the server: the deep reset gives up after three attempts, the km stay.
        click(maintenanceRow(root, R.id.clDeep));
        click(await(() -> shown(root) instanceof DeepMemoryResetFragment ? root.findViewById(R.id.btnProcedure) : null));
        awaitDialog(root.getString(R.string.generic_error_message));
        SignedInRoot.tapOkInDialog();
        assertEquals(1234, bike.getTotalKm(), 0);

        // Back to the menu: the factory reset wipes the bike, then re-registers it from the backup and mails.
        int addBikes = server.received("AddBike").size();
        click(root.findViewById(R.id.header_left_button_layout));
        click(maintenanceRow(root, R.id.clFactory));
        click(await(() -> shown(root) instanceof FactoryResetFragment ? root.findViewById(R.id.btnProcedure) : null));
        click(inDialog(R.id.popup_rental_right_lbl));
        await(() -> bike.getPin() == null && !bike.isRegistered());
        awaitSeconds(40, () -> shown(root) instanceof DisconnectedDashboardFragment && server.received("AddBike").size() == addBikes + 1);
        await(() -> server.outbox().stream().anyMatch(mail -> mail.subject.equals("Total Km reset procedure completed")));
    }
}
