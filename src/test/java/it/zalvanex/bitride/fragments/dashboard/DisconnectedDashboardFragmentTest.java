/*
 * Tests the dashboard shown with no bike connected, fed by GPS fixes simulated through
 * Robolectric's location manager shadow. The first test checks the distance summed between fixes
 * and the speed of the last fix in km/h. It also checks the ride time in seconds. The second test
 * sets the rider's preference to miles and checks that a total past one mile is shown in miles.
 * The fix helper stamps each location with whole elapsed-realtime seconds and the current wall
 * time.
 */
package it.zalvanex.bitride.fragments.dashboard;

import static it.zalvanex.bitride.activities.SignedInRoot.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.activities.SignedInRoot;
import it.zalvanex.bitride.custom_ui.ConnectionScreen;
import it.zalvanex.bitride.model.data_models.User;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;

@RunWith(RobolectricTestRunner.class)
public class DisconnectedDashboardFragmentTest {

    @Test
    public void showsTheRideTimeTheGpsSpeedAndTheDistanceAddedUpFromThePhonesFixes() throws Exception {
        RootActivity root = SignedInRoot.start();
        View dashboard = ConnectionScreen.dashboard(root);
        ShadowLocationManager gps = Shadows.shadowOf((LocationManager) root.getSystemService(Context.LOCATION_SERVICE));

        // Fixes a second apart, as the GPS gives them; the last one more than a second after the start.
        gps.simulateLocation(fix(0, 45.0, 9.0, 4f));
        // A step of 0.0009 degrees of latitude is about 100 m, since one degree is about 111 km.
        gps.simulateLocation(fix(1, 45.0009, 9.0, 5f)); // about 100 m north
        // Ride time follows real time, so the test actually sleeps before the last fix.
        Thread.sleep(1100);
        gps.simulateLocation(fix(2, 45.0018, 9.0, 5f));

        // Waits past 150 m so that both steps have been added, not only the first.
        await(() -> text(dashboard, R.id.disconnected_dashboard_distance_value_lbl).length() > 0 && distance(dashboard) > 150);
        // Two steps of about 100 m each give about 200.1 m, within 1 m.
        assertEquals(200.1, distance(dashboard), 1);
        assertEquals("m", text(dashboard, R.id.disconnected_dashboard_distance_unit_lbl));
        // The last fix's 5 m/s times 3.6 gives 18.0 km/h.
        assertEquals("18.0", text(dashboard, R.id.disconnected_dashboard_speed_value_lbl)); // 5 m/s
        assertEquals("km/h", text(dashboard, R.id.disconnected_dashboard_speed_unit_lbl));
        assertTrue(Integer.parseInt(text(dashboard, R.id.disconnected_dashboard_time_value_lbl)) >= 1);
        assertEquals("s", text(dashboard, R.id.disconnected_dashboard_time_unit_lbl));
    }

    @Test
    public void pastAMileTheTotalIsShownInMilesForARiderWhoChoseThem() throws Exception {
        RootActivity root = SignedInRoot.start();
        View dashboard = ConnectionScreen.dashboard(root);
        User rider = new UserPreferenceController(root).getBitrideUserInfo();
        // false selects miles instead of kilometres.
        rider.setKmPreference(false);
        // Saved back so that the dashboard reads the changed preference.
        new UserPreferenceController(root).setBitrideUserInfo(rider);
        ShadowLocationManager gps = Shadows.shadowOf((LocationManager) root.getSystemService(Context.LOCATION_SERVICE));

        // Four steps of about 500 m, each shorter than a mile: 2 km, 1.24 mi in all.
        for (int i = 0; i <= 4; i++) {
            gps.simulateLocation(fix(i, 45.0 + i * 0.0045, 9.0, 5f));
        }

        await(() -> "mi".equals(text(dashboard, R.id.disconnected_dashboard_distance_unit_lbl)));
        // 2 km divided by about 1.609 km per mile gives 1.24 mi, within 0.05.
        assertEquals(1.24, distance(dashboard), 0.05);
    }

    private static Location fix(int second, double latitude, double longitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Elapsed realtime in whole seconds: fix(2, ...) is stamped 2,000,000,000 ns.
        location.setElapsedRealtimeNanos(second * 1_000_000_000L);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static double distance(View dashboard) {
        // A decimal comma is turned into a dot so the label parses in either locale format.
        return Double.parseDouble(text(dashboard, R.id.disconnected_dashboard_distance_value_lbl).replace(',', '.'));
    }

    private static String text(View dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }
}
