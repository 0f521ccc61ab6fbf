package it.zalvanex.bitride.fragments.dashboard;

import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.model.enums.DeviceType;

/**
 * Device type stays BIKE_PLUS; only the customer changes, which sets the action buttons colour.
 */
public class BikePlusVelloDashboardFragment extends BikePlusDashboardFragment {

    public BikePlusVelloDashboardFragment() {
        deviceType = DeviceType.BIKE_PLUS;
        customer = Customer.VELLO;
    }

    @Override
    int getActionButtonsColor() {
        return Customizer.colorForCustomer(getContext(), customer);
    }
}
