package it.zalvanex.bitride.fragments.dashboard;

import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.model.enums.DeviceType;

/**
 * Dashboard of SPARTA bikes: the generic dashboard with SPARTA's fonts, colours and motor power view.
 */
public class BikeSpartaDashboardFragment extends BikeGenericDashboardFragment {

    public BikeSpartaDashboardFragment() {
        deviceType = DeviceType.BIKE;
        customer = Customer.SPARTA;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_dashboard_sparta;
    }
}
