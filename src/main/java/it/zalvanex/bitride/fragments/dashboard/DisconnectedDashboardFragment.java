package it.zalvanex.bitride.fragments.dashboard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.zalvanex.bitride.controllers.DisconnectedDashboardController;
import it.zalvanex.bitride.custom_ui.ConnectionView;
import it.zalvanex.bitride.fragments.BaseFragment;

import java.util.Locale;

/**
 * Dashboard shown while no bike is connected: the ride time, GPS speed and distance measured by
 * the phone above a ConnectionView that scans for bikes and connects to one. The views are built
 * in code, as RetrieveInfoFragment builds its ConnectionView.
 */
public class DisconnectedDashboardFragment extends BaseFragment implements
        DisconnectedDashboardController.DisconnectedDashboardControllerDelegate {

    private TextView timeLbl, speedLbl, distanceLbl;
    private ConnectionView connectionView;
    private DisconnectedDashboardController controller;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout valuesLayout = new LinearLayout(getContext());
        valuesLayout.setOrientation(LinearLayout.HORIZONTAL);
        timeLbl = addValueLabel(valuesLayout);
        speedLbl = addValueLabel(valuesLayout);
        distanceLbl = addValueLabel(valuesLayout);
        rootView.addView(valuesLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        connectionView = new ConnectionView(getContext());
        connectionView.setActivity(getActivity());
        connectionView.activate();
        rootView.addView(connectionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        controller = new DisconnectedDashboardController(getContext(), this);
        return rootView;
    }

    private TextView addValueLabel(LinearLayout parent) {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTypeface(demiBold);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        label.setPadding(0, 24, 0, 24);
        parent.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return label;
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.initLocationUpdates();
    }

    @Override
    public void onPause() {
        controller.stopLocationUpdates();
        super.onPause();
    }

    @Override
    public void updateFields(int secondsValue, String secondsUnits, double speedValue, String speedUnits, double actualDistance, String unitString) {
        if (timeLbl == null || getView() == null) return;
        timeLbl.setText(String.format(Locale.getDefault(), "%d %s", secondsValue, secondsUnits));
        speedLbl.setText(String.format(Locale.getDefault(), "%.1f %s", speedValue, speedUnits));
        distanceLbl.setText(String.format(Locale.getDefault(), "%.1f %s", actualDistance, unitString));
    }
}
