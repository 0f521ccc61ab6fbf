package it.zalvanex.bitride.fragments.dashboard;

import static it.zalvanex.bitride.activities.ConnectedBike.hold;
import static it.zalvanex.bitride.activities.SignedInRoot.await;
import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.ConnectedBike;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.activities.SignedInRoot;
import it.zalvanex.bitride.custom_ui.ConnectionScreen;
import stubs.host.Host;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;
import stubs.host.bike.SimulatedBike.Kind;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class ConnectedDashboardTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits until speed, power, battery and trip read as expected, else fails showing what they read. */
    private static void awaitValues(View dashboard, String expected) throws InterruptedException {
        Supplier<String> values = () -> text(dashboard, R.id.generic_dashboard_speed_value_lbl)
                + text(dashboard, R.id.generic_dashboard_speed_value_decimals_lbl) + " km/h, "
                + text(dashboard, R.id.generic_dashboard_motorpower_value_lbl) + " W, "
                + text(dashboard, R.id.generic_dashboard_battery_value_lbl) + ", trip "
                + text(dashboard, R.id.generic_dashboard_trip_values_right_value_lbl);
        try {
            await(() -> values.get().equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, values.get());
        }
    }

    /**
     * One bike of each kind in turn, its customer from the server's EOL record: the dashboard
     * RootActivity picks for it shows the bike's telemetry; holding the right control disconnects
     * it, and the next bike is picked from the disconnected dashboard's list. The first bike also
     * shows a fault and resets its trip; the last one goes out of range (the link is lost).
     */
    @Test
    public void eachKindShowsItsDashboardWithLiveValuesUntilDisconnected() throws Exception {
        Kind[] kinds = {Kind.BIKE_PLUS, Kind.VELLO, Kind.GENERIC, Kind.SPARTA, Kind.SMARTPED, Kind.SMART_WHEEL};
        Class<?>[] dashboards = {BikePlusDashboardFragment.class, BikePlusVelloDashboardFragment.class, BikeGenericDashboardFragment.class,
                BikeSpartaDashboardFragment.class, BikeGenericDashboardFragment.class, BikeGenericDashboardFragment.class};
        SimulatedBike[] bikes = new SimulatedBike[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            bikes[i] = new SimulatedBike(kinds[i], "00:11:22:33:44:0" + i);
            String customer = bikes[i].getCustomer().name();
            Host.server().saveEol(bikes[i].getMac(), 2280, 42, 18, customer.charAt(0) + customer.substring(1).toLowerCase());
        }
        BikeRadio.discoveryMillis = 1000;
        RootActivity root = ConnectedBike.start(bikes[0].setSpeed(12.5f).setKm(3.4, 1234));
        for (int i = 0; ; i++) {
            assertEquals(kinds[i].name(), dashboards[i], shown(root).getClass());
            View dashboard = shown(root).getView();
            awaitValues(dashboard, "12.5 km/h, 125 W, 80 %, trip 3.4");
            if (i == 0) {
                bikes[0].setFault(1, 9, true); // hub upside down
                View warning = dashboard.findViewById(R.id.generic_dashboard_values_warning_icon_img);
                await(() -> warning.getVisibility() == View.VISIBLE);
                click(dashboard.findViewById(R.id.generic_dashboard_values_warning_container_layout));
                ConnectedBike.awaitDialog(root.getString(R.string.faults_hub_upside_down_message));
                SignedInRoot.tapOkInDialog();

                hold(dashboard.findViewById(R.id.generic_dashboard_values_right_layout));
                await(() -> bikes[0].getTripKm() < 0.1 && text(dashboard, R.id.generic_dashboard_trip_values_right_value_lbl).equals("0.0"));
            }
            if (i + 1 == kinds.length) break;
            // Hold to disconnect, then the next bike from the disconnected dashboard's list.
            ConnectedBike.switchTo(root, bikes[i], bikes[i + 1].setSpeed(12.5f).setKm(3.4, 1234));
        }
        BikeRadio.detach(bikes[kinds.length - 1]);
        ConnectionScreen.dashboard(root);
    }
}
