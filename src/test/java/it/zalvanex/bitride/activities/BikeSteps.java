package it.zalvanex.bitride.activities;

import android.app.Dialog;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.Supplier;

import it.zalvanex.bikesdk.webservices.WebServicesManager;
import it.zalvanex.bitride.fragments.maintenance.MaintenanceFragment;
import stubs.host.bike.SimulatedBike;

/** Test steps shared by the bike's maintenance screens: the dialog on top, the menu's rows, longer waits, a server backup. */
public final class BikeSteps {

    private BikeSteps() { }

    /** Waits until the dialog shown last is showing the view, and returns it. */
    public static <T extends View> T inDialog(int id) throws InterruptedException {
        return SignedInRoot.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            T view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
            return view != null && view.isShown() ? view : null;
        });
    }

    /** The maintenance menu's row, once the first data from the bike has made it tappable. */
    public static View maintenanceRow(RootActivity root, int id) throws InterruptedException {
        return SignedInRoot.await(() -> SignedInRoot.shown(root) instanceof MaintenanceFragment && root.findViewById(id).hasOnClickListeners() ? root.findViewById(id) : null);
    }

    /** SignedInRoot.await for procedures that take longer than its 20 s. */
    public static <T> T awaitSeconds(int seconds, Supplier<T> what) throws InterruptedException {
        for (int waited = 20; ; waited += 20) {
            try {
                return SignedInRoot.await(what);
            } catch (AssertionError e) {
                if (waited >= seconds) throw e;
            }
        }
    }

    /** The bike's record on the server, as its registration left it (AddBike): the maintenance's backup. */
    public static void backedUpOnServer(SimulatedBike bike) throws IOException {
        new WebServicesManager().registerBikeSync(bike.getMac(), bike.getName(), SignedInRoot.EMAIL, bike.getPin(), "0075", false, false);
    }
}
