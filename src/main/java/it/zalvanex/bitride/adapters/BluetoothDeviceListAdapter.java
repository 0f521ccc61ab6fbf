package it.zalvanex.bitride.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.zalvanex.bikesdk.bluetooth.BluetoothSimpleDevice;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.events.ChooseBluetoothDeviceEvent;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.utils.BitrideFonts;
import it.zalvanex.bitride.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Shows found Bluetooth devices as rows of fixed height. Tapping a row posts a
 * ChooseBluetoothDeviceEvent carrying that device.
 */
public class BluetoothDeviceListAdapter extends RecyclerView.Adapter<BluetoothDeviceListAdapter.DeviceViewHolder> {

    private List<BluetoothSimpleDevice> deviceList;
    private int childHeight = 200;

    /**
     * Initialize list of devices
     * @param deviceList list of devices
     */
    public BluetoothDeviceListAdapter(List<BluetoothSimpleDevice> deviceList, int childHeight) {
        // The list is kept by reference. getItemCount calls size(), so it must not be null.
        this.deviceList = deviceList;
        this.childHeight = childHeight;
    }

    /**
     * Get list of devices
     * @return list of devices
     */
    public List<BluetoothSimpleDevice> getDeviceList() {
        return deviceList;
    }

    /**
     * Set list of devices
     * @param deviceList list of devices
     */
    public void setDeviceList(List<BluetoothSimpleDevice> deviceList) {
        // Every row is redrawn because no per-item change is worked out.
        this.deviceList = deviceList;
        notifyDataSetChanged();
    }

    public int getChildHeight() {
        return childHeight;
    }

    /**
     * Affects only rows created after this call.
     */
    public void setChildHeight(int childHeight) {
        this.childHeight = childHeight;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bt_device_list, parent, false);

        // Both the minimum height and the layout height are set, so each row is exactly
        // childHeight pixels tall.
        v.setMinimumHeight(childHeight);
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, childHeight));
        return new DeviceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        holder.setDevice(deviceList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    /**
     * Class that holds the views for a card in the RecycleView
     */
    static class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Device for this view
         */
        private BluetoothSimpleDevice device;

        /**
         * Views that show the device name, logo and protocol
         */

        @BindView(R.id.device_name)
        TextView deviceName;

        @BindView(R.id.device_logo_img)
        ImageView deviceLogoImg;

        @BindView(R.id.device_protocol)
        TextView deviceProtocol;

        /**
         * Constructor. Get the references for views
         *
         * @param itemView card view of recycle view
         */
        DeviceViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);

            deviceName.setTypeface(BitrideFonts.getDemiBoldTypeface(itemView.getContext()));
            deviceProtocol.setTypeface(BitrideFonts.getRegularTypeface(itemView.getContext()));
        }

        /**
         * Get device to bind and save in a variable
         * and set the name, protocol and logo of the device in the view
         * @param device device
         */
        void setDevice(BluetoothSimpleDevice device, int position) {
            this.device = device;
            // The name is shown with its type removed by Bike.bikeNameWithoutType.
            deviceName.setText(Bike.bikeNameWithoutType(device.getName()));
            // The protocol's enum name is lower-cased, then its first letter is capitalised. A
            // constant named ABC would show as "Abc".
            deviceProtocol.setText(StringUtils.capitalizeFirstLetter(device.getProtocol().name().toLowerCase()));
            // The logo is chosen from both the MAC address and the name.
            deviceLogoImg.setImageResource(Customizer.getLogoResourceIdForDeviceMacAddressAndName(deviceLogoImg.getContext(), device.getMacAddress(), device.getName()));
        }

        @Override
        public void onClick(View v) {
            Timber.d("device selected name: " + device.getName() + ",address: " + device.getMacAddress());
            // Posts the device most recently bound to this holder, so recycled rows report their
            // current device.
            EventBus.getDefault().post(new ChooseBluetoothDeviceEvent(device));
        }

    }

}
