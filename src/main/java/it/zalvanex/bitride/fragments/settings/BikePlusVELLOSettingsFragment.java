/*
 * Variant of the bike-plus settings screen for the VELLO customer: same device type and behaviour,
 * with the customer color on the slider title and its own seek bar thumb and progress drawable.
 */
package it.zalvanex.bitride.fragments.settings;

import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.model.enums.DeviceType;

public class BikePlusVELLOSettingsFragment extends BikePlusSettingsFragment {

    public BikePlusVELLOSettingsFragment(){
        deviceType = DeviceType.BIKE_PLUS;
        customer = Customer.VELLO;
    }

    @Override
    public void customizeForDeviceTypeAndCustomer() {
        super.customizeForDeviceTypeAndCustomer();
        if(canUpdateUI()){
            carouselTitleLbl.setTypeface(book);
            sliderTitleLbl.setTypeface(semiBold);
            sliderTitleLbl.setTextColor(Customizer.colorForCustomer(getContext(), customer));
            // The thumb and progress drawables are set only here; the parent restyles only fonts
            // and the title color.
            seekBar.setThumb(getResources().getDrawable(R.drawable.thumb_flykly));
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.settings_progress_drawable_flykly));
            minLbl.setTypeface(book);
            maxLbl.setTypeface(book);
            calibrationLbl.setTypeface(book);
        }
    }
}
