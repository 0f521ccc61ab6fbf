/*
 * Checks the connection panel while Bluetooth starts off. Its warning shows, and the warning's
 * button raises the system enable request. Accepting the request turns the adapter on, after which
 * the warning is hidden and the device list fills. Of the two devices attached, only the
 * registered Bike+ is expected in the list.
 */
package it.zalvanex.bitride.custom_ui;

import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.await;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.dashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.activities.SignedInRoot;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class ConnectionViewTest {

    @Test
    public void bluetoothOffPanelAsksToTurnItOnThenListsTheBikesFound() throws Exception {
        // Registered under the name Anna, so its row shows that name and the Bikeplus protocol.
        BikeRadio.attach(new SimulatedBike(SimulatedBike.Kind.BIKE_PLUS, "00:11:22:33:44:55").registered("1234", "Anna"));
        BikeRadio.attach(new SimulatedBike(SimulatedBike.Kind.GENERIC, "00:11:22:33:44:77").setFactoryName("Headset_77"));
        RootActivity root = SignedInRoot.start();
        View dashboard = dashboard(root);
        // Bluetooth is never switched on here, so the warning layout is what the panel must show
        // first.
        await(() -> dashboard.findViewById(R.id.view_connection_bluetooth_warning_layout).isShown());

        click(dashboard.findViewById(R.id.view_connection_bluetooth_warning_btn));
        // answerEnableRequest tells whether the enable request was raised, and passing true
        // accepts it.
        assertTrue("the system's enable request", BikeRadio.answerEnableRequest(root, true));
        assertEquals(BluetoothAdapter.STATE_ON, BluetoothAdapter.getDefaultAdapter().getState());

        RecyclerView list = dashboard.findViewById(R.id.view_connection_device_list);
        await(() -> list.isShown() && list.getChildCount() > 0);
        // The warning is removed with GONE, not merely made invisible.
        assertEquals(View.GONE, dashboard.findViewById(R.id.view_connection_bluetooth_warning_layout).getVisibility());
        assertEquals("only the bike's name is known", 1, list.getAdapter().getItemCount());
        assertEquals("Anna", ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        assertEquals("Bikeplus", ((TextView) list.getChildAt(0).findViewById(R.id.device_protocol)).getText().toString());
    }
}
