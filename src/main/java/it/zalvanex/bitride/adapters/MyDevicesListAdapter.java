/*
 * Lists the user's bikes in a RecyclerView, one fixed-height row per Bike, with favourites sorted
 * to the top and the rest ordered by name. Each row shows the customer logo, device-type icon,
 * name, type, address, firmware and a customer link, and its holder keeps the Bike it last showed.
 * Taps on the star and on the customer area are handed to a MyDeviceItemDelegate with that Bike,
 * so the adapter itself changes no data. Row height comes from childHeight at the moment a row
 * view is created.
 */
package it.zalvanex.bitride.adapters;

import android.graphics.Typeface;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.model.enums.DeviceType;
import it.zalvanex.bitride.utils.BitrideFonts;

import java.util.Collections;
import java.util.List;

public class MyDevicesListAdapter extends RecyclerView.Adapter<MyDevicesListAdapter.MyDeviceViewHolder> {

    /**
     * Implemented by the screen that owns the list; each call receives the Bike of the tapped row.
     */
    public interface MyDeviceItemDelegate {
        void toggleFavourite(Bike bike);
        void clickOnLink(Bike bike);
    }

    private List<Bike> deviceList;
    /**
     * Row height in pixels; the default of 200 is replaced by the constructor argument.
     */
    private int childHeight = 200;

    private MyDeviceItemDelegate delegate;

    public MyDevicesListAdapter(List<Bike> deviceList, int childHeight, MyDeviceItemDelegate delegate) {
        this.setDeviceList(deviceList);
        this.childHeight = childHeight;
        this.delegate = delegate;
    }


    // Public methods

    public void setDeviceList(List<Bike> deviceList) {
        // Sorts the given list in place, so the caller's list is reordered too. Example: a
        // favourite "Zeta" comes before a non-favourite "alpha", while non-favourites "beta" and
        // "Alpha" order as "Alpha", "beta" because case is ignored.
        Collections.sort(deviceList, (o1, o2) -> {
            if (o1.isFavourite() && !o2.isFavourite())
                return -1;
            else if (!o1.isFavourite() && o2.isFavourite())
                return 1;
            else
                return o1.getBikeNameWithouthDeviceType().compareToIgnoreCase(o2.getBikeNameWithouthDeviceType());
        });
        // No notify call is made here; a caller replacing the list on an attached adapter must
        // notify the adapter for the rows to refresh.
        this.deviceList = deviceList;
    }

    public int getChildHeight() {
        return childHeight;
    }

    /**
     * Only rows created after this call use the new height; existing holders keep theirs until
     * they are recreated.
     */
    public void setChildHeight(int childHeight) {
        this.childHeight = childHeight;
    }

    // Methods from RecyclerView.Adapter

    @Override
    public MyDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device_list, parent, false);

        // Setting both the minimum height and the layout height pins the row to childHeight.
        rowView.setMinimumHeight(childHeight);
        rowView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, childHeight));

        return new MyDeviceViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final MyDeviceViewHolder holder, final int position) {
        // The delegate is set on every bind because holders are reused across positions.
        holder.setDelegate(delegate);
        holder.setBike(deviceList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }



    // View holder - MyDeviceViewHolder

    static class MyDeviceViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.device_separator) View separator;

        @BindView(R.id.device_bike_customer_img) ImageView bikeCustomerImg;
        @BindView(R.id.device_bike_type_icon_img) ImageView bikeTypeIconImg;
        @BindView(R.id.device_bike_name_lbl) TextView bikeNameLbl;
        @BindView(R.id.device_bike_favourite_icon_img) ImageView favouriteIconImg;

        @BindView(R.id.device_type_title_lbl) TextView typeTitleLbl;
        @BindView(R.id.device_type_lbl) TextView typeLbl;

        @BindView(R.id.device_address_title_lbl) TextView addressTitleLbl;
        @BindView(R.id.device_address_lbl) TextView addressLbl;

        @BindView(R.id.device_firmware_title_lbl) TextView firmwareTitleLbl;
        @BindView(R.id.device_firmware_lbl) TextView firmwareLbl;

        @BindView(R.id.device_customer_layout) PercentRelativeLayout customerLayout;
        @BindView(R.id.device_customer_link_lbl) TextView customerLinkLbl;

        private MyDeviceItemDelegate delegate;

        private Bike bike;

        public MyDeviceViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Fonts are set once per holder rather than per bind, since they do not depend on the
            // bike.
            bikeNameLbl.setTypeface(BitrideFonts.getSemiBoldTypeface(itemView.getContext()));
            Typeface regularTypeface = BitrideFonts.getRegularTypeface(itemView.getContext());
            Typeface extraLightTypeface = BitrideFonts.getExtraLightTypeface(itemView.getContext());
            typeTitleLbl.setTypeface(extraLightTypeface);
            addressTitleLbl.setTypeface(extraLightTypeface);
            firmwareTitleLbl.setTypeface(extraLightTypeface);
            typeLbl.setTypeface(regularTypeface);
            addressLbl.setTypeface(regularTypeface);
            firmwareLbl.setTypeface(regularTypeface);
            customerLinkLbl.setTypeface(regularTypeface);
        }

        public void setDelegate(MyDeviceItemDelegate delegate) {
            this.delegate = delegate;
        }

        public void setBike(Bike bike, int position) {
            this.bike = bike;

            bikeCustomerImg.setImageResource(Customizer.getLogoResourceIdForBike(bike));
            bikeTypeIconImg.setImageBitmap(Customizer.getIconTypeForBike(bikeTypeIconImg.getContext(), bike));

            // A null name blanks both the name and the type label, since the type is derived from
            // the bike.
            bikeNameLbl.setText(bike.getName() != null ? bike.getBikeNameWithouthDeviceType() : "");
            typeLbl.setText(bike.getName() != null ? DeviceType.fromBike(bike).getPrettyName() : "");
            addressLbl.setText(bike.getAddress() != null ? addPointsToMacAddress(bike.getAddress()).toUpperCase() : "");
            // A null or empty firmware string leaves the label blank instead of being formatted.
            firmwareLbl.setText(bike.getFwVersion() != null && !bike.getFwVersion().equals("") ? readableFirmwareVersion(bike.getFwVersion()) : "");
            customerLinkLbl.setText(Customizer.linkForCustomer(bikeTypeIconImg.getContext(), bike.getCustomer()));
            customerLinkLbl.setTextColor(Customizer.colorForCustomer(bikeTypeIconImg.getContext(), bike.getCustomer()));

            favouriteIconImg.setImageResource(bike.isFavourite() ? R.drawable.icon_star_on : R.drawable.icon_star_off);
            // Listeners are replaced on each bind and capture this bind's bike, so a recycled row
            // reports its current bike.
            favouriteIconImg.setOnClickListener(v -> delegate.toggleFavourite(bike));

            customerLayout.setOnClickListener(v -> delegate.clickOnLink(bike));
        }


        // Private utility methods

        private String addPointsToMacAddress(String address) {
            // Addresses without colons are split into two-character groups: "a1b2c3" becomes
            // "a1:b2:c3", which setBike then upper-cases.
            if (!address.contains(":")) {
                String newAddress = "";
                int step = 2;
                int i = 0;
                while ((step + i) <= address.length()) {
                    newAddress += address.substring(i, i + step) + (i + step >= address.length() ? "" : ":");
                    i += step;
                }
                return newAddress;
            }
            return address;
        }

        private String readableFirmwareVersion(String fwVersionString) {
            // A string containing a dot gives "-", and exactly "000" gives "5.8"; neither goes
            // through the digit split below.
            if (fwVersionString.contains(".") || fwVersionString.equals("000")) {
                return fwVersionString.equals("000") ? "5.8" : "-";
            }
            int zeroCounter = 0;
            // Leading zeros are skipped, but the loop stops before the last character, so one
            // character is kept: "0123" leaves "123".
            while (zeroCounter < fwVersionString.length() - 1 && "0".equals(fwVersionString.substring(zeroCounter, zeroCounter + 1)))
                zeroCounter++;

            String major = fwVersionString.substring(zeroCounter);
            // The last digit becomes the minor part and the rest the major part, so "123" reads
            // "12.3".
            String minor = major.substring(major.length()-1);
            major = major.substring(0, major.length()-1);
            return major + "." + minor;
        }
    }
}
