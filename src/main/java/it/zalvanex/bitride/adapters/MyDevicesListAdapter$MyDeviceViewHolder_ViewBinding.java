/*
 * Binds the thirteen views of a MyDeviceViewHolder from its row layout by resource id: one
 * separator, three images, one PercentRelativeLayout and eight text labels. Each lookup is
 * required, so a row layout missing any of these ids, or holding one with another view type, fails
 * when the binding is built. unbind nulls every field so the holder no longer references the
 * views, and it can run only once.
 */
package it.zalvanex.bitride.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class MyDevicesListAdapter$MyDeviceViewHolder_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null here marks the bindings as already released.
   */
  private MyDevicesListAdapter.MyDeviceViewHolder target;

  @UiThread
  public MyDevicesListAdapter$MyDeviceViewHolder_ViewBinding(MyDevicesListAdapter.MyDeviceViewHolder target,
      View source) {
    this.target = target;

    // separator is found as a plain View, so it is not checked against a specific widget class.
    target.separator = Utils.findRequiredView(source, R.id.device_separator, "field 'separator'");
    target.bikeCustomerImg = Utils.findRequiredViewAsType(source, R.id.device_bike_customer_img, "field 'bikeCustomerImg'", ImageView.class);
    target.bikeTypeIconImg = Utils.findRequiredViewAsType(source, R.id.device_bike_type_icon_img, "field 'bikeTypeIconImg'", ImageView.class);
    target.bikeNameLbl = Utils.findRequiredViewAsType(source, R.id.device_bike_name_lbl, "field 'bikeNameLbl'", TextView.class);
    target.favouriteIconImg = Utils.findRequiredViewAsType(source, R.id.device_bike_favourite_icon_img, "field 'favouriteIconImg'", ImageView.class);
    target.typeTitleLbl = Utils.findRequiredViewAsType(source, R.id.device_type_title_lbl, "field 'typeTitleLbl'", TextView.class);
    target.typeLbl = Utils.findRequiredViewAsType(source, R.id.device_type_lbl, "field 'typeLbl'", TextView.class);
    target.addressTitleLbl = Utils.findRequiredViewAsType(source, R.id.device_address_title_lbl, "field 'addressTitleLbl'", TextView.class);
    target.addressLbl = Utils.findRequiredViewAsType(source, R.id.device_address_lbl, "field 'addressLbl'", TextView.class);
    target.firmwareTitleLbl = Utils.findRequiredViewAsType(source, R.id.device_firmware_title_lbl, "field 'firmwareTitleLbl'", TextView.class);
    target.firmwareLbl = Utils.findRequiredViewAsType(source, R.id.device_firmware_lbl, "field 'firmwareLbl'", TextView.class);
    target.customerLayout = Utils.findRequiredViewAsType(source, R.id.device_customer_layout, "field 'customerLayout'", PercentRelativeLayout.class);
    target.customerLinkLbl = Utils.findRequiredViewAsType(source, R.id.device_customer_link_lbl, "field 'customerLinkLbl'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyDevicesListAdapter.MyDeviceViewHolder target = this.target;
    // A second unbind throws IllegalStateException instead of returning quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.separator = null;
    target.bikeCustomerImg = null;
    target.bikeTypeIconImg = null;
    target.bikeNameLbl = null;
    target.favouriteIconImg = null;
    target.typeTitleLbl = null;
    target.typeLbl = null;
    target.addressTitleLbl = null;
    target.addressLbl = null;
    target.firmwareTitleLbl = null;
    target.firmwareLbl = null;
    target.customerLayout = null;
    target.customerLinkLbl = null;
  }
}
