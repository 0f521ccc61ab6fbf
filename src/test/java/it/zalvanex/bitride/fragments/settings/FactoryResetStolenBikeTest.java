/*
 * Checks that tapping factory reset on a simulated Bike+ whose MAC the replacement server reports
 * stolen ends with the bike's mode at 0 and the disconnected dashboard shown. No showing dialog
 * may hold a PIN field, and the bike's PIN must still read 1234. The bike connects through the
 * shadowed radio before the server learns of the theft, so only the reset meets the report.
 */
package it.zalvanex.bitride.fragments.settings;

import static it.zalvanex.bitride.activities.SignedInRoot.await;
import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.ConnectedBike;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.fragments.dashboard.DisconnectedDashboardFragment;
import stubs.host.Host;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;

/** The factory reset's refusal: a bike the server reports stolen is not reset; no PIN is asked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class FactoryResetStolenBikeTest {

    private static final String MAC = "00:11:22:33:44:66";

    @Test
    public void aStolenBikeIsSwitchedOffAndLeftInsteadOfReset() throws Exception {
        SimulatedBike bike = new SimulatedBike(SimulatedBike.Kind.BIKE_PLUS, MAC);
        RootActivity root = ConnectedBike.start(bike);
        View reset = ConnectedBike.openSettings(root, BaseSettingsFragment.class).findViewById(R.id.generic_settings_factory_reset_lbl);

        // Set only after the settings are open, so connecting and opening the settings run as they
        // would for any bike.
        Host.server().setStolen(MAC, true);
        click(reset);
        await(() -> bike.getMode() == 0 && shown(root) instanceof DisconnectedDashboardFragment);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs already dismissed pass as null; the test fails only if a dialog that is
            // still showing holds a PIN field.
            assertNull(dialog.isShowing() ? dialog.findViewById(R.id.pin_popup_pin) : null);
        }
        assertEquals("1234", bike.getPin());
    }
}
