package it.zalvanex.bitride.custom_ui;

import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.activities.SignedInRoot.shown;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.BikeSteps;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.fragments.bike.BikeRegistrationFragment;
import it.zalvanex.bitride.fragments.dashboard.DisconnectedDashboardFragment;

/**
 * Test set-up shared by the connection jobs: the disconnected dashboard's ConnectionView, its list
 * of bikes, the PIN dialog, the registration form, and the phone's last known position.
 */
public final class ConnectionScreen {

    private ConnectionScreen() { }

    /** The disconnected dashboard's view, once it shows. */
    public static View dashboard(RootActivity root) throws InterruptedException {
        return await(() -> shown(root) instanceof DisconnectedDashboardFragment && shown(root).isResumed() ? shown(root).getView() : null);
    }

    /** Waits until the list shows a row named like the bike, and taps it. */
    public static void tapBike(RootActivity root, String name) throws InterruptedException {
        View dashboard = dashboard(root);
        click(await(() -> {
            RecyclerView list = dashboard.findViewById(R.id.view_connection_device_list);
            for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                TextView row = list.getChildAt(i).findViewById(R.id.device_name);
                if (row.getText().toString().contains(name)) return list.getChildAt(i);
            }
            return null;
        }));
    }

    /** Waits for the PIN dialog showing with that message. */
    public static Dialog pinDialog(String message) throws InterruptedException {
        return await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.pin_popup_pin) != null && message(dialog).equals(message) ? dialog : null;
        });
    }

    public static void enterPin(Dialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.pin_popup_pin)).setText(pin);
        click(dialog.findViewById(R.id.popup_rental_right_lbl));
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_bitride_message_lbl)).getText().toString();
    }

    /** The registration form shown after the one given (null for the first). */
    public static View registrationForm(RootActivity root, View previous) throws InterruptedException {
        return await(() -> shown(root) instanceof BikeRegistrationFragment && shown(root).getView() != previous ? shown(root).getView() : null);
    }

    public static View submitRegistration(View form, String name, String pin) {
        ((EditText) form.findViewById(R.id.registration_popup_bike_name_edit_text)).setText(name);
        ((EditText) form.findViewById(R.id.registration_popup_pin_edittext)).setText(pin);
        ((EditText) form.findViewById(R.id.registration_popup_confirm_pin_edittext)).setText(pin);
        click(form.findViewById(R.id.registration_popup_submit_btn));
        return form;
    }

    /**
     * As SignedInRoot.await, for at most 30 s: a discovery, a connection and the server's checks
     * take several seconds together, more on a busy machine.
     */
    public static <T> T await(Supplier<T> what) throws InterruptedException {
        return BikeSteps.awaitSeconds(30, what);
    }

    /** The phone's last known GPS position, as the host's LocationManager gives it. */
    public static void setLastKnownLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
