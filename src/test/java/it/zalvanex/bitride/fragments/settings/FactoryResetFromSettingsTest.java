package it.zalvanex.bitride.fragments.settings;

import static it.zalvanex.bitride.activities.BikeSteps.awaitSeconds;
import static it.zalvanex.bitride.activities.BikeSteps.inDialog;
import static it.zalvanex.bitride.activities.ConnectedBike.awaitDialog;
import static it.zalvanex.bitride.activities.SignedInRoot.await;
import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.ConnectedBike;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.fragments.dashboard.DisconnectedDashboardFragment;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;

/** The factory reset from the settings' label, refused for a wrong PIN (a stolen bike: FactoryResetStolenBikeTest). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class FactoryResetFromSettingsTest {

    private static final String MAC = "00:11:22:33:44:55";

    @Test
    public void aWrongPinIsRefusedTheRightPinResetsTheBike() throws Exception {
        SimulatedBike bike = new SimulatedBike(SimulatedBike.Kind.BIKE_PLUS, MAC);
        RootActivity root = ConnectedBike.start(bike);
        View reset = ConnectedBike.openSettings(root, BaseSettingsFragment.class).findViewById(R.id.generic_settings_factory_reset_lbl);

        // A wrong PIN is asked again with the wrong-PIN message.
        click(reset);
        typePin("0000");
        awaitDialog(root.getString(R.string.pin_popup_wrong_pin_error));
        assertEquals("1234", bike.getPin());

        // The right PIN and the warning's confirm reset the bike: PIN and name gone, link dropped;
        // the app counts the reset down, then shows the dashboard without the bike.
        typePin("1234");
        click(inDialog(R.id.popup_rental_right_lbl));
        await(() -> bike.getPin() == null && !bike.isRegistered());
        awaitSeconds(30, () -> ShadowDialog.getShownDialogs().stream().<View>map(dialog -> dialog.isShowing() ? dialog.findViewById(R.id.dialog_bitride_circular_progress) : null)
                .anyMatch(progress -> progress != null && progress.isShown()));
        awaitSeconds(40, () -> shown(root) instanceof DisconnectedDashboardFragment);
    }

    /** Types the PIN into the PIN dialog and confirms it. */
    private static void typePin(String pin) throws InterruptedException {
        EditText field = inDialog(R.id.pin_popup_pin);
        field.setText(pin);
        click(inDialog(R.id.popup_rental_right_lbl));
    }
}
