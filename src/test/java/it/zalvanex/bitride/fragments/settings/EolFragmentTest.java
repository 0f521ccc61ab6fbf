/*
 * Edits a smart wheel's end-of-line data: settings, then a PIN, then the EOL screen, which loads
 * the wheel's current length 2280. Out-of-range values are marked per field and not sent, a moving
 * wheel refuses the save, and a valid save writes the wheel and sends SaveEOLNew to the server.
 * The values are then read back from the wheel through the SDK's settings controller.
 */
package it.zalvanex.bitride.fragments.settings;

import static it.zalvanex.bitride.activities.BikeSteps.inDialog;
import static it.zalvanex.bitride.activities.ConnectedBike.awaitDialog;
import static it.zalvanex.bitride.activities.ConnectedBike.data;
import static it.zalvanex.bitride.activities.SignedInRoot.await;
import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static it.zalvanex.bitride.activities.SignedInRoot.tapOkInDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.ConnectedBike;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.fragments.dashboard.BaseConnectedDashboardFragment;
import stubs.host.Host;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;

/** The smart wheel's end-of-line data from its settings, to the wheel and to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class EolFragmentTest {

    // Fills all three fields, then saves; validation and the speed check run on that click.
    private static void type(View screen, String wheelLength, String front, String rear) {
        ((EditText) screen.findViewById(R.id.eol_wheel_length_edittext)).setText(wheelLength);
        ((EditText) screen.findViewById(R.id.eol_front_ring_gear_edittext)).setText(front);
        ((EditText) screen.findViewById(R.id.eol_rear_ring_gear_edittext)).setText(rear);
        click(screen.findViewById(R.id.generic_settings_save_lbl));
    }

    // Null when the field shows no error.
    private static CharSequence error(View screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    @Test
    public void wheelLengthAndGearsReachTheWheelAndTheServerOutOfRangeValuesAreRefused() throws Exception {
        SimulatedBike wheel = new SimulatedBike(SimulatedBike.Kind.SMART_WHEEL, "00:11:22:33:44:55");
        RootActivity root = ConnectedBike.start(wheel);
        View settings = ConnectedBike.openSettings(root, GenericSettingsFragment.class);
        // The EOL screen is behind the PIN dialog.
        click(settings.findViewById(R.id.generic_settings_eol_lbl));
        ((EditText) inDialog(R.id.pin_popup_pin)).setText("1234");
        click(inDialog(R.id.popup_rental_right_lbl));
        View eol = await(() -> shown(root) instanceof EolFragment ? shown(root).getView() : null);
        // Waits for the loaded wheel length, so the values typed next are not replaced by that
        // load.
        await(() -> ((EditText) eol.findViewById(R.id.eol_wheel_length_edittext)).getText().toString().equals("2280"));

        // Out of range: each field says why, nothing is sent.
        type(eol, "2500", "42", "100");
        assertEquals(root.getString(R.string.eol_circumference_limit_exceeded_error_message), error(eol, R.id.eol_wheel_length_edittext));
        assertNull(error(eol, R.id.eol_front_ring_gear_edittext));
        assertEquals(root.getString(R.string.eol_rear_ring_gear_limit_exceeded_error_message), error(eol, R.id.eol_rear_ring_gear_edittext));

        // A moving wheel refuses the save.
        wheel.setSpeed(5);
        await(() -> data().getBikeSpeed() > 0);
        type(eol, "2205", "44", "16");
        awaitDialog(root.getString(R.string.generic_speed_not_zero_error_message));
        tapOkInDialog();
        wheel.setSpeed(0);
        await(() -> data().getBikeSpeed() == 0);
        // No SaveEOLNew yet: neither the refused values nor the moving wheel sent anything.
        assertEquals(0, Host.server().received("SaveEOLNew").size());

        type(eol, "2205", "44", "16");
        // A valid save returns to the dashboard.
        await(() -> shown(root) instanceof BaseConnectedDashboardFragment);
        assertArrayEquals(new int[]{2205, 44, 16}, wheel.getEol());
        JsonObject saved = Host.server().received("SaveEOLNew").get(0);
        // The server gets the MAC without colons and the three values as sent.
        assertEquals("001122334455 2205 44 16", saved.get("MAC").getAsString() + " " + saved.get("WL").getAsString()
                + " " + saved.get("FR").getAsString() + " " + saved.get("RR").getAsString());

        // The wheel's EOL frame read back through the SDK, as the maintenance's EOL restore reads it.
        AtomicReference<List<Integer>> readBack = new AtomicReference<>();
        // Errors are ignored, so readBack stays null on failure and the await below does not end.
        BitrideApplication.getInstance().getBikeManager().getSaveSettingsController().retrieveEolSavedOnBike().subscribe(readBack::set, e -> { });
        // await returns the list once the subscription has set it.
        assertEquals(Arrays.asList(2205, 44, 16), await(readBack::get));
    }
}
