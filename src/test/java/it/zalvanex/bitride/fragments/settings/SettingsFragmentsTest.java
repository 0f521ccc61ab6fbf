/*
 * Drives the settings screens of two simulated bikes on one running app and reads back what each
 * bike received. First come the generic bike's three seek bars. Then, after switching to a
 * Smartped on firmware 7.0, only the bottom seek bar is set, and the app turns it into a mode and
 * calibrations. Each change reaches the bike through save. Reopening the Smartped settings checks
 * the value the phone kept.
 */
package it.zalvanex.bitride.fragments.settings;

import static it.zalvanex.bitride.activities.ConnectedBike.openSettings;
import static it.zalvanex.bitride.activities.SignedInRoot.await;
import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.zalvanex.bikesdk.enums.BikePlusMode;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.ConnectedBike;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.fragments.dashboard.BaseConnectedDashboardFragment;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;
import stubs.host.bike.SimulatedBike.Kind;

/** The settings of a generic bike and a Smartped (the Bike+ one: BikePlusSettingsFragmentTest). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class SettingsFragmentsTest {

    private static SeekBar seekBar(View screen, int id) {
        return screen.findViewById(id);
    }

    // Waits for the connected dashboard to come back, so the assertions that follow read the bike
    // after the save has finished; the Smartped screen uses the same save label.
    private static void save(RootActivity root, View screen) throws InterruptedException {
        click(screen.findViewById(R.id.generic_settings_save_lbl));
        await(() -> shown(root) instanceof BaseConnectedDashboardFragment);
    }

    @Test
    public void genericAndSmartpedSettingsReachTheBike() throws Exception {
        BikeRadio.discoveryMillis = 1000;
        SimulatedBike generic = new SimulatedBike(Kind.GENERIC, "00:11:22:33:44:01");
        RootActivity root = ConnectedBike.start(generic);

        // Generic: assistance (centre), brake (right) and top boost (left) reach the bike.
        View settings = openSettings(root, GenericSettingsFragment.class);
        seekBar(settings, R.id.generic_settings_central_seekbar).setProgress(50);
        seekBar(settings, R.id.generic_settings_right_seekbar).setProgress(30);
        seekBar(settings, R.id.generic_settings_left_seekbar).setProgress(20);
        save(root, settings);
        // The bike's order is left, right, centre (20 top boost, 30 brake, 50 assistance), not the
        // order in which the bars were set.
        assertArrayEquals(new int[]{20, 30, 50}, generic.getSettings());

        // Smartped with firmware 7.0: the kick assistance of 30 % in FUN is the bike's TURBO mode
        // with calibrations 46 and 44, kept on the phone and shown again when the settings reopen.
        SimulatedBike smartped = new SimulatedBike(Kind.SMARTPED, "00:11:22:33:44:02").setFirmware(7.0f);
        // Moves the same activity from the generic bike to the Smartped.
        ConnectedBike.switchTo(root, generic, smartped);
        settings = openSettings(root, SmartpedSettingsFragment.class);
        seekBar(settings, R.id.smartped_settings_bottom_seekbar).setProgress(30);
        save(root, settings);
        assertEquals(BikePlusMode.TURBO.getValue(), smartped.getMode());
        // The calibrations sit first and last with 0 between them; the 30 set on the bar appears
        // in neither.
        assertArrayEquals(new int[]{46, 0, 44}, smartped.getSettings());
        settings = openSettings(root, SmartpedSettingsFragment.class);
        assertEquals(30, seekBar(settings, R.id.smartped_settings_bottom_seekbar).getProgress());
    }
}
