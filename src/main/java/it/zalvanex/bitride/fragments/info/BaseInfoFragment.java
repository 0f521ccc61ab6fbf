/*
 * Shows an info screen whose title label is styled for the current bike's customer.
 * onActivityCreated builds a DashboardAndSettingsController, reads the current bike's customer and
 * the device type from it, and passes them to the inherited setDeviceTypeAndCustomer.
 * customizeForDeviceTypeAndCustomer then styles the title, guarded by canUpdateUI so that nothing
 * is written once the bound views are cleared. Subclasses call super.onActivityCreated first, so
 * the controller and customer are ready when their own code runs.
 */
package it.zalvanex.bitride.fragments.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.BindView;

import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.DashboardAndSettingsController;
import it.zalvanex.bitride.fragments.BaseDashboardSettingsInfoFragment;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.utils.SpartaFonts;

public class BaseInfoFragment extends BaseDashboardSettingsInfoFragment {

    @BindView(R.id.info_title_lbl)
    TextView titleLbl;

    /**
     * Null until onActivityCreated runs; subclasses read it only after their super call.
     */
    public DashboardAndSettingsController dashboardAndSettingsController;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dashboardAndSettingsController = new DashboardAndSettingsController(getContext());

        customer = dashboardAndSettingsController.getActualBike().getCustomer();

        setDeviceTypeAndCustomer(dashboardAndSettingsController.getActualDeviceType(), dashboardAndSettingsController.getActualBike().getCustomer());
    }

    @Override
    public boolean canUpdateUI() {
        // The binding nulls titleLbl on unbind, so this returns false for a fragment whose views
        // are gone.
        return super.canUpdateUI() && titleLbl != null;
    }

    @Override
    public void customizeForDeviceTypeAndCustomer() {
        super.customizeForDeviceTypeAndCustomer();

        if(canUpdateUI()) {
            // SPARTA gets its own regular typeface and every other customer gets the inherited
            // book typeface; the text colour comes from Customizer in both cases.
            if (customer == Customer.SPARTA) {
                titleLbl.setTypeface(SpartaFonts.getRegularTypeface(getContext()));
            } else {
                titleLbl.setTypeface(book);
            }
            titleLbl.setTextColor(Customizer.colorForCustomer(getContext(), customer));
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_info_bike;
    }

}
