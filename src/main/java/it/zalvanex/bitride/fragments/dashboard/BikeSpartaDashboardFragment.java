package it.zalvanex.bitride.fragments.dashboard;

import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bitride.model.enums.DeviceType;

/**
 * Dashboard of SPARTA bikes: the generic dashboard with SPARTA's fonts and colours.
 */
public class BikeSpartaDashboardFragment extends BikeGenericDashboardFragment {

    public BikeSpartaDashboardFragment() {
        deviceType = DeviceType.BIKE;
        customer = Customer.SPARTA;
    }
}
