/*
 * Binds twelve view fields of ConnectionView by id and nulls them again in unbind. The lookups
 * cover an icon, a central progress area with its bar and message label, a device-list area with
 * title and RecyclerView, a lateral progress bar with its layout, and a warning area with label
 * and button. The one-argument constructor searches the view itself. Each lookup fails with the
 * quoted field name if its id is missing or has another class. An instance can be unbound only
 * once.
 */
package it.zalvanex.bitride.custom_ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class ConnectionView_ViewBinding implements Unbinder {
  /**
   * View whose fields are filled; null after unbind, which marks the binding as cleared.
   */
  private ConnectionView target;

  @UiThread
  public ConnectionView_ViewBinding(ConnectionView target) {
    // ConnectionView is used as its own root, so its layout must already be attached under it when
    // this binding is built.
    this(target, target);
  }

  @UiThread
  public ConnectionView_ViewBinding(ConnectionView target, View source) {
    this.target = target;

    // All twelve ids must be present with the listed classes. The first missing one throws, and
    // the fields after it are left unset.
    target.bluetoothIcon = Utils.findRequiredViewAsType(source, R.id.view_connection_bluetooth_icon, "field 'bluetoothIcon'", ImageView.class);
    target.centralProgressLayout = Utils.findRequiredViewAsType(source, R.id.view_connection_central_progress_layout, "field 'centralProgressLayout'", PercentRelativeLayout.class);
    target.centralProgressBar = Utils.findRequiredViewAsType(source, R.id.view_connection_central_progress_bar, "field 'centralProgressBar'", ProgressBar.class);
    target.centralProgressMessageLbl = Utils.findRequiredViewAsType(source, R.id.view_connection_central_progress_message_lbl, "field 'centralProgressMessageLbl'", TextView.class);
    target.deviceListLayout = Utils.findRequiredViewAsType(source, R.id.view_connection_device_list_layout, "field 'deviceListLayout'", PercentRelativeLayout.class);
    target.deviceListTitleLbl = Utils.findRequiredViewAsType(source, R.id.view_connection_device_list_title_lbl, "field 'deviceListTitleLbl'", TextView.class);
    // Only the RecyclerView reference is set here; no adapter or layout manager is attached by
    // this binding.
    target.deviceList = Utils.findRequiredViewAsType(source, R.id.view_connection_device_list, "field 'deviceList'", RecyclerView.class);
    target.lateralProgressBar = Utils.findRequiredViewAsType(source, R.id.view_connection_lateral_progress_bar, "field 'lateralProgressBar'", ProgressBar.class);
    target.lateralProgressBarLayout = Utils.findRequiredViewAsType(source, R.id.view_connection_lateral_progress_layout, "field 'lateralProgressBarLayout'", PercentRelativeLayout.class);
    target.bluetoothWarningLayout = Utils.findRequiredViewAsType(source, R.id.view_connection_bluetooth_warning_layout, "field 'bluetoothWarningLayout'", PercentRelativeLayout.class);
    target.bluetoothWarningLbl = Utils.findRequiredViewAsType(source, R.id.view_connection_bluetooth_warning_lbl, "field 'bluetoothWarningLbl'", TextView.class);
    target.bluetoothWarningBtn = Utils.findRequiredViewAsType(source, R.id.view_connection_bluetooth_warning_btn, "field 'bluetoothWarningBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectionView target = this.target;
    // Repeated unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding releases its own reference before clearing fields, so it no longer holds the
    // view either way.
    this.target = null;

    // After this every field is null, so code that updates progress or warning views after unbind
    // gets a NullPointerException.
    target.bluetoothIcon = null;
    target.centralProgressLayout = null;
    target.centralProgressBar = null;
    target.centralProgressMessageLbl = null;
    target.deviceListLayout = null;
    target.deviceListTitleLbl = null;
    target.deviceList = null;
    target.lateralProgressBar = null;
    target.lateralProgressBarLayout = null;
    target.bluetoothWarningLayout = null;
    target.bluetoothWarningLbl = null;
    target.bluetoothWarningBtn = null;
  }
}
