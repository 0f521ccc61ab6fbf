/*
 * Builds the dashboard from its layout, starts the ConnectionView and creates a
 * DisconnectedDashboardController with the fragment as its delegate. Location updates run only
 * between onResume and onPause. The controller reports each reading back through updateFields,
 * which writes the six labels.
 */
package it.zalvanex.bitride.fragments.dashboard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.DisconnectedDashboardController;
import it.zalvanex.bitride.custom_ui.ConnectionView;
import it.zalvanex.bitride.fragments.BaseFragment;

import java.util.Locale;

/**
 * Dashboard shown while no bike is connected: a ConnectionView that scans for bikes and connects
 * to one, above the ride time, GPS speed and distance measured by the phone.
 */
public class DisconnectedDashboardFragment extends BaseFragment implements
        DisconnectedDashboardController.DisconnectedDashboardControllerDelegate {

    private TextView timeValueLbl, timeUnitLbl, speedValueLbl, speedUnitLbl, distanceValueLbl, distanceUnitLbl;
    /**
     * Made in onCreateView, which the fragment lifecycle runs before onResume, so the call there
     * finds it set.
     */
    private DisconnectedDashboardController controller;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard_disconnected, container, false);
        timeValueLbl = rootView.findViewById(R.id.disconnected_dashboard_time_value_lbl);
        timeUnitLbl = rootView.findViewById(R.id.disconnected_dashboard_time_unit_lbl);
        speedValueLbl = rootView.findViewById(R.id.disconnected_dashboard_speed_value_lbl);
        speedUnitLbl = rootView.findViewById(R.id.disconnected_dashboard_speed_unit_lbl);
        distanceValueLbl = rootView.findViewById(R.id.disconnected_dashboard_distance_value_lbl);
        distanceUnitLbl = rootView.findViewById(R.id.disconnected_dashboard_distance_unit_lbl);

        ConnectionView connectionView = rootView.findViewById(R.id.disconnected_dashboard_connection_view);
        connectionView.setActivity(getActivity());
        connectionView.activate();

        controller = new DisconnectedDashboardController(getContext(), this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.initLocationUpdates();
    }

    @Override
    public void onPause() {
        // Stopped before super.onPause, mirroring the start in onResume, so location updates are
        // not left running while the fragment is paused.
        controller.stopLocationUpdates();
        super.onPause();
    }

    @Override
    public void updateFields(int secondsValue, String secondsUnits, double speedValue, String speedUnits, double actualDistance, String unitString) {
        // With no view, as before onCreateView returns or after the view is destroyed, the call is
        // ignored.
        if (getView() == null) return;
        // Seconds are shown as a whole number, unformatted.
        timeValueLbl.setText(String.valueOf(secondsValue));
        timeUnitLbl.setText(secondsUnits);
        // One decimal in the device locale: 12.34 shows as "12.3" in English and "12,3" in
        // Italian.
        speedValueLbl.setText(String.format(Locale.getDefault(), "%.1f", speedValue));
        speedUnitLbl.setText(speedUnits);
        distanceValueLbl.setText(String.format(Locale.getDefault(), "%.1f", actualDistance));
        distanceUnitLbl.setText(unitString);
    }
}
