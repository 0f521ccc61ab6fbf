/*
 * Checks the lock flow on a generic bike: holding the dashboard's lock control is refused first
 * for low charge, then for a moving bike, and accepted once both pass, after which the lock screen
 * opens in its own container and the bike is put in the locked mode. Holding the lock screen's
 * control unlocks it and leaves the bike in TURBO. Each change made on the simulated bike is
 * awaited in the app's data before the next hold, so the check runs on the new value.
 */
package it.zalvanex.bitride.fragments.lock;

import static it.zalvanex.bitride.activities.BikeSteps.inDialog;
import static it.zalvanex.bitride.activities.ConnectedBike.awaitDialog;
import static it.zalvanex.bitride.activities.ConnectedBike.data;
import static it.zalvanex.bitride.activities.ConnectedBike.dialogMessage;
import static it.zalvanex.bitride.activities.ConnectedBike.hold;
import static it.zalvanex.bitride.activities.SignedInRoot.await;
import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static it.zalvanex.bitride.activities.SignedInRoot.tapOkInDialog;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.zalvanex.bikesdk.enums.BikePlusMode;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.ConnectedBike;
import it.zalvanex.bitride.activities.RootActivity;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;

/** Lock from the dashboard, unlock from the lock screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class LockFragmentTest {

    // Reads the lock container rather than shown(root), since the lock fragment lives in a
    // container of its own; the result is null once the bike is unlocked.
    private static Fragment lockScreen(RootActivity root) {
        return root.getSupportFragmentManager().findFragmentById(R.id.root_lock_fragment_container);
    }

    @Test
    public void lowBatteryOrMovingRefusedThenLockedForTheChargeLeftAndUnlocked() throws Exception {
        SimulatedBike bike = new SimulatedBike(SimulatedBike.Kind.GENERIC, "00:11:22:33:44:55").setBattery(15);
        RootActivity root = ConnectedBike.start(bike);
        // The dashboard keeps its left (lock) control hidden; a hold on it still reaches its listener.
        View lock = shown(root).getView().findViewById(R.id.generic_dashboard_left_semicircle_progress);

        // Without this wait the hold could be checked against a charge the app has not yet read.
        await(() -> data().getSoc() == 15);
        hold(lock);
        awaitDialog(root.getString(R.string.lock_soc_error_message));
        tapOkInDialog();
        // Charge and speed change together, so the next refusal must come from the speed alone.
        bike.setBattery(80).setSpeed(5);
        await(() -> data().getSoc() == 80 && data().getBikeSpeed() > 0);
        hold(lock);
        awaitDialog(root.getString(R.string.generic_speed_not_zero_error_message));
        tapOkInDialog();
        bike.setSpeed(0);
        await(() -> data().getBikeSpeed() == 0);

        // 80 % of charge keeps it locked for (80 - 20) x 30 minutes.
        hold(lock);
        // The confirmation ends with the lock time: (80 − 20) × 30 = 1800 minutes, which is 30h
        // 0m.
        await(() -> dialogMessage() != null && dialogMessage().endsWith("30h 0m."));
        click(inDialog(R.id.popup_rental_right_lbl));
        // Waiting for resumed, not just present, makes the time label below safe to read.
        await(() -> lockScreen(root) instanceof LockFragment && lockScreen(root).isResumed());
        // By the time the lock screen is resumed, the bike has been put in the locked mode.
        assertEquals(BikePlusMode.BIKEPLUS_MODE_LOCKED.getValue(), bike.getMode());
        TextView timeLeft = lockScreen(root).getView().findViewById(R.id.lock_time_remaining_lbl);
        // The lock screen shows the same 30h 0m inside its elapsed-time string.
        await(() -> timeLeft.getText().toString().equals(root.getString(R.string.lock_elapsed_time, "30h 0m")));

        // Holding the lock screen's progress control unlocks, which removes the fragment from its
        // container.
        hold(lockScreen(root).getView().findViewById(R.id.lock_image_semicircleprogress));
        await(() -> lockScreen(root) == null);
        // After unlocking the bike is back in TURBO.
        assertEquals(BikePlusMode.TURBO.getValue(), bike.getMode());
    }
}
