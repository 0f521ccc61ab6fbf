/*
 * Changes a Bike+'s mode from the dashboard carousel and then from the settings carousel, saves a
 * slider value, and runs the calibration. swipe waits for the carousel to centre the bike's
 * current mode before scrolling by whole item widths, so each mode change is computed from a known
 * start. Save and calibration are checked against a moving bike, and save also against a charging
 * one; after the refusals clear, the save returns to the dashboard and the calibration asks for
 * the PIN, warns, and reports success.
 */
package it.zalvanex.bitride.fragments.settings;

import static it.zalvanex.bitride.activities.BikeSteps.awaitSeconds;
import static it.zalvanex.bitride.activities.BikeSteps.inDialog;
import static it.zalvanex.bitride.activities.ConnectedBike.awaitDialog;
import static it.zalvanex.bitride.activities.ConnectedBike.data;
import static it.zalvanex.bitride.activities.ConnectedBike.dialogMessage;
import static it.zalvanex.bitride.activities.ConnectedBike.openSettings;
import static it.zalvanex.bitride.activities.SignedInRoot.await;
import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static it.zalvanex.bitride.activities.SignedInRoot.tapOkInDialog;
import static org.junit.Assert.assertArrayEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.zalvanex.bikesdk.enums.BikePlusMode;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.ConnectedBike;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.fragments.dashboard.BikePlusDashboardFragment;
import it.zalvanex.bitride.model.enums.FaultType;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;

/** A Bike+'s mode from the carousels, its settings saved, its calibration. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class BikePlusSettingsFragmentTest {

    /** Swipes the carousel by a number of items, once it shows the bike's mode, the item in its centre. */
    private static void swipe(RecyclerView carousel, int fromPosition, int items) throws InterruptedException {
        // The cast holds only while the carousel uses a CarouselLayoutManager.
        CarouselLayoutManager layout = (CarouselLayoutManager) carousel.getLayoutManager();
        // Scrolling is relative, so it waits until fromPosition is centred; starting elsewhere
        // would land on a different mode.
        await(() -> layout.getCenterItemPosition() == fromPosition);
        // Distance is items times the width of the first child; for −3 that is three widths toward
        // the start.
        carousel.scrollBy(items * carousel.getChildAt(0).getWidth(), 0);
    }

    @Test
    public void carouselsChangeTheModeSettingsReachTheBikeAndTheCalibrationRuns() throws Exception {
        SimulatedBike bike = new SimulatedBike(SimulatedBike.Kind.BIKE_PLUS, "00:11:22:33:44:55");
        RootActivity root = ConnectedBike.start(bike);

        // Dashboard carousel: TURBO (item 6) one item back is EBIKE.
        swipe(shown(root).getView().findViewById(R.id.bikeplus_dashboard_carousel), 6, -1);
        // The centred item is sent to the bike as its mode.
        await(() -> bike.getMode() == BikePlusMode.EBIKE.getValue());

        // Settings carousel: three items back is RANGE_1; then the brake slider and save.
        View settings = openSettings(root, BikePlusSettingsFragment.class);
        // The settings carousel starts on the bike's mode, EBIKE at 5; three back is position 2,
        // RANGE_1.
        swipe(settings.findViewById(R.id.bikeplus_settings_carousel), 5, -3);
        await(() -> bike.getMode() == BikePlusMode.RANGE_1.getValue());
        ((SeekBar) settings.findViewById(R.id.bikeplus_settings_seekbar)).setProgress(40);

        // A moving or charging bike refuses the save, and a moving one the calibration.
        bike.setSpeed(5);
        await(() -> data().getBikeSpeed() > 0);
        click(settings.findViewById(R.id.generic_settings_save_lbl));
        awaitDialog(root.getString(R.string.generic_speed_not_zero_error_message));
        tapOkInDialog();
        click(settings.findViewById(R.id.bikeplus_settings_calibration_lbl));
        awaitDialog(root.getString(R.string.generic_speed_not_zero_error_message));
        tapOkInDialog();
        bike.setSpeed(0).setCharging(true);
        // The save checks the charger fault, so the wait is on that fault rather than on a
        // charging flag.
        await(() -> data().getBikeSpeed() == 0 && FaultType.CHARGER_PLUGGED_IN.isActive(data()));
        click(settings.findViewById(R.id.generic_settings_save_lbl));
        awaitDialog(root.getString(R.string.faults_charged_plugged_in_error_message));
        tapOkInDialog();
        bike.setCharging(false);
        await(() -> !FaultType.CHARGER_PLUGGED_IN.isActive(data()));

        click(settings.findViewById(R.id.generic_settings_save_lbl));
        await(() -> shown(root) instanceof BikePlusDashboardFragment);
        // Only the middle entry carries the slider's 40.
        assertArrayEquals(new int[]{0, 40, 0}, bike.getSettings());

        // Calibration: PIN, warning, then the bike calibrates for 36 s.
        settings = openSettings(root, BikePlusSettingsFragment.class);
        click(settings.findViewById(R.id.bikeplus_settings_calibration_lbl));
        ((EditText) inDialog(R.id.pin_popup_pin)).setText("1234");
        // Confirms the PIN typed above.
        click(inDialog(R.id.popup_rental_right_lbl));
        awaitDialog(root.getString(R.string.calibration_procedure_warning_message));
        click(inDialog(R.id.popup_rental_right_lbl));
        // Up to 45 s, which covers the bike's 36 s calibration.
        awaitSeconds(45, () -> root.getString(R.string.calibration_success_message).equals(dialogMessage()));
    }
}
