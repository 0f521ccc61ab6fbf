/*
 * Connects a BluetoothDeviceListAdapter.DeviceViewHolder to its row by looking up the name label,
 * logo image and protocol label by id in the constructor, and clears those three fields again in
 * unbind.
 */
package it.zalvanex.bitride.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class BluetoothDeviceListAdapter$DeviceViewHolder_ViewBinding implements Unbinder {
  private BluetoothDeviceListAdapter.DeviceViewHolder target;

  @UiThread
  public BluetoothDeviceListAdapter$DeviceViewHolder_ViewBinding(BluetoothDeviceListAdapter.DeviceViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field when its id is missing or the view is of
    // another type.
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
    target.deviceLogoImg = Utils.findRequiredViewAsType(source, R.id.device_logo_img, "field 'deviceLogoImg'", ImageView.class);
    target.deviceProtocol = Utils.findRequiredViewAsType(source, R.id.device_protocol, "field 'deviceProtocol'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BluetoothDeviceListAdapter.DeviceViewHolder target = this.target;
    // Calling unbind twice throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceName = null;
    target.deviceLogoImg = null;
    target.deviceProtocol = null;
  }
}
