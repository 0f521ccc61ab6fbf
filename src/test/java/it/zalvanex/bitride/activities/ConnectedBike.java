package it.zalvanex.bitride.activities;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.fragments.dashboard.BaseConnectedDashboardFragment;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;

/**
 * Test set-up shared by the bike's screens: a signed-in user (SignedInRoot) whose phone already
 * knows the simulated bike, in range with Bluetooth on, so that RootActivity connects to it and
 * authenticates with the PIN kept on the phone, as after an earlier ride. Test classes that use it
 * run with @Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class}).
 */
public final class ConnectedBike {

    private ConnectedBike() { }

    /** Starts RootActivity and waits until the bike's dashboard shows. The bike is registered with PIN 1234. */
    public static RootActivity start(SimulatedBike bike) throws InterruptedException {
        Bike saved = inRange(bike);
        saved.saveAsLastConnectedDevice(org.robolectric.RuntimeEnvironment.getApplication());
        BikeRadio.setBluetoothOn(true);
        RootActivity root = SignedInRoot.start();
        SignedInRoot.await(() -> SignedInRoot.shown(root) instanceof BaseConnectedDashboardFragment);
        return root;
    }

    /** The bike registered with PIN 1234, known to the phone and in range; not connected. */
    public static Bike inRange(SimulatedBike bike) {
        bike.registered("1234", bike.getName());
        Bike saved = SignedInRoot.saveBike(bike.getMac(), bike.getName(), bike.getCustomer());
        BikeRadio.attach(bike);
        return saved;
    }

    /** Puts a finger down on the view and keeps it there (the hold controls act on their own timers). */
    public static void hold(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        SignedInRoot.idle();
    }

    /** Waits until the dialog shown last says the message. */
    public static void awaitDialog(String message) throws InterruptedException {
        SignedInRoot.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView label = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_bitride_message_lbl);
            return label != null && message.contentEquals(label.getText());
        });
    }
}
