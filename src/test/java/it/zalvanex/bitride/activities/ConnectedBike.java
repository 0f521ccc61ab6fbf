package it.zalvanex.bitride.activities;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.custom_ui.ConnectionScreen;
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
        ConnectionScreen.await(() -> SignedInRoot.shown(root) instanceof BaseConnectedDashboardFragment);
        return root;
    }

    /** From the dashboard, the header's right control opens the bike's settings; waits for that screen and returns its view. */
    public static View openSettings(RootActivity root, Class<?> screen) throws InterruptedException {
        SignedInRoot.click(root.findViewById(R.id.header_right_button_layout));
        return SignedInRoot.await(() -> screen.isInstance(SignedInRoot.shown(root)) ? SignedInRoot.shown(root).getView() : null);
    }

    /** The bike registered with PIN 1234, known to the phone and in range; not connected. */
    public static Bike inRange(SimulatedBike bike) {
        bike.registered("1234", bike.getName());
        Bike saved = SignedInRoot.saveBike(bike.getMac(), bike.getName(), bike.getCustomer());
        BikeRadio.attach(bike);
        return saved;
    }

    /**
     * From the current bike's dashboard to the next bike's: the next one comes in range, the
     * dashboard's right control is held to disconnect, the current one goes out of range (bikes
     * found together reach the SDK's debounced device list as one) and the next one is picked from
     * the disconnected dashboard's list.
     */
    public static void switchTo(RootActivity root, SimulatedBike current, SimulatedBike next) throws InterruptedException {
        String listed = next.getName();
        inRange(next);
        hold(SignedInRoot.shown(root).getView().findViewById(R.id.generic_dashboard_right_semicircle_progress));
        ConnectionScreen.dashboard(root);
        BikeRadio.detach(current);
        ConnectionScreen.tapBike(root, listed);
        ConnectionScreen.await(() -> SignedInRoot.shown(root) instanceof BaseConnectedDashboardFragment);
    }

    /** Puts a finger down on the view and keeps it there (the hold controls act on their own timers). */
    public static void hold(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        SignedInRoot.idle();
    }

    /** The message of the dialog shown last, while it shows; else null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView label = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_bitride_message_lbl);
        return label == null ? null : label.getText().toString();
    }

    /** Waits until the dialog shown last says the message. */
    public static void awaitDialog(String message) throws InterruptedException {
        SignedInRoot.await(() -> message.equals(dialogMessage()));
    }

    /** The bike's telemetry as the app last read it. */
    public static DataModelInterface data() {
        return BitrideApplication.getInstance().getBikeManager().getData();
    }
}
