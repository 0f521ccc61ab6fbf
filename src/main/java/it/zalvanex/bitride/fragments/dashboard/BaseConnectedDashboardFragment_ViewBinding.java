/*
 * Wires a dashboard fragment to the views of its layout and later releases them. The constructor
 * looks each view up by id under source, checks its class, and stores it straight into a field of
 * target, so the fragment's view fields are usable only between construction and unbind. unbind
 * works once: it drops the target reference first, then nulls every field the constructor set, and
 * a second call fails. Subclass bindings for richer dashboards build on this by calling super both
 * when binding and when unbinding.
 */
package it.zalvanex.bitride.fragments.dashboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.custom_ui.AutoResizeTextView;
import it.zalvanex.bitride.custom_ui.MotorPowerView;
import it.zalvanex.bitride.custom_ui.SemiCircleProgressView;

public class BaseConnectedDashboardFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; null once unbind has run, which is how a repeated unbind is detected.
   */
  private BaseConnectedDashboardFragment target;

  /**
   * Must run on the UI thread, and source must contain every id looked up below.
   */
  @UiThread
  public BaseConnectedDashboardFragment_ViewBinding(BaseConnectedDashboardFragment target,
      View source) {
    this.target = target;

    // Each lookup throws when the id is absent under source or the view is not of the requested
    // class; the quoted field name only feeds that error message. A layout used with this binding
    // therefore has to define all 26 ids.
    target.underHeaderLbl = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_under_header_lbl, "field 'underHeaderLbl'", TextView.class);
    target.motorPowerView = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_motorpower_view, "field 'motorPowerView'", MotorPowerView.class);
    target.motorPowerValueLbl = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_motorpower_value_lbl, "field 'motorPowerValueLbl'", TextView.class);
    target.speedValueLbl = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_speed_value_lbl, "field 'speedValueLbl'", TextView.class);
    target.speedValueDecimalsLbl = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_speed_value_decimals_lbl, "field 'speedValueDecimalsLbl'", TextView.class);
    target.speedUnitTitleLbl = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_speed_unit_title_lbl, "field 'speedUnitTitleLbl'", TextView.class);
    target.actionButtonLeftImg = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_action_button_left_img, "field 'actionButtonLeftImg'", ImageView.class);
    target.leftSemiCircleProgressView = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_left_semicircle_progress, "field 'leftSemiCircleProgressView'", SemiCircleProgressView.class);
    target.actionButtonRightImg = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_action_button_right_img, "field 'actionButtonRightImg'", ImageView.class);
    target.rightSemiCircleProgressView = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_right_semicircle_progress, "field 'rightSemiCircleProgressView'", SemiCircleProgressView.class);
    target.tripValuesContainerLayout = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_trip_values_container_layout, "field 'tripValuesContainerLayout'", PercentRelativeLayout.class);
    // Looked up as a plain ViewGroup, so the layout may use any container type for this block; the
    // right block below follows the same rule.
    target.tripValuesLeftContainerLayout = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_values_left_layout, "field 'tripValuesLeftContainerLayout'", ViewGroup.class);
    target.tripValuesLeftTitleLbl = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_trip_values_left_title_lbl, "field 'tripValuesLeftTitleLbl'", TextView.class);
    target.tripValuesLeftValueLbl = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_trip_values_left_value_lbl, "field 'tripValuesLeftValueLbl'", TextView.class);
    target.tripValuesLeftUnitLbl = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_trip_values_left_unit_lbl, "field 'tripValuesLeftUnitLbl'", TextView.class);
    // Typed as PercentRelativeLayout like the trip-values container, so changing this view's type
    // in the layout makes the lookup fail.
    target.warningContainerLayout = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_values_warning_container_layout, "field 'warningContainerLayout'", PercentRelativeLayout.class);
    target.warningIconImg = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_values_warning_icon_img, "field 'warningIconImg'", ImageView.class);
    target.tripValuesRightContainerLayout = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_values_right_layout, "field 'tripValuesRightContainerLayout'", ViewGroup.class);
    target.tripValuesRightTitleLbl = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_trip_values_right_title_lbl, "field 'tripValuesRightTitleLbl'", TextView.class);
    target.tripvaluesRightValueLbl = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_trip_values_right_value_lbl, "field 'tripvaluesRightValueLbl'", TextView.class);
    target.tripValuesRightUnitLbl = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_trip_values_right_unit_lbl, "field 'tripValuesRightUnitLbl'", TextView.class);
    target.underTripValuesLbl = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_under_trip_values_lbl, "field 'underTripValuesLbl'", AutoResizeTextView.class);
    target.maintenanceLayout = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_maintenance_container_layout, "field 'maintenanceLayout'", LinearLayout.class);
    target.maintenanceImage = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_view_maintenance_img, "field 'maintenanceImage'", ImageView.class);
    target.maintenanceLbl = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_maintenance_lbl, "field 'maintenanceLbl'", AutoResizeTextView.class);
    target.batteryValueLbl = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_battery_value_lbl, "field 'batteryValueLbl'", TextView.class);
  }

  /**
   * CallSuper: an override in a subclass binding must call this so the base fields are cleared
   * too.
   */
  @Override
  @CallSuper
  public void unbind() {
    BaseConnectedDashboardFragment target = this.target;
    // A second call throws IllegalStateException rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding stops holding the fragment before any field is touched; the local copy is used
    // for the resets below.
    this.target = null;

    // After these resets the fragment no longer references any of these views, and code that
    // touches these fields after unbind meets null.
    target.underHeaderLbl = null;
    target.motorPowerView = null;
    target.motorPowerValueLbl = null;
    target.speedValueLbl = null;
    target.speedValueDecimalsLbl = null;
    target.speedUnitTitleLbl = null;
    target.actionButtonLeftImg = null;
    target.leftSemiCircleProgressView = null;
    target.actionButtonRightImg = null;
    target.rightSemiCircleProgressView = null;
    target.tripValuesContainerLayout = null;
    target.tripValuesLeftContainerLayout = null;
    target.tripValuesLeftTitleLbl = null;
    target.tripValuesLeftValueLbl = null;
    target.tripValuesLeftUnitLbl = null;
    target.warningContainerLayout = null;
    target.warningIconImg = null;
    target.tripValuesRightContainerLayout = null;
    target.tripValuesRightTitleLbl = null;
    target.tripvaluesRightValueLbl = null;
    target.tripValuesRightUnitLbl = null;
    target.underTripValuesLbl = null;
    target.maintenanceLayout = null;
    target.maintenanceImage = null;
    target.maintenanceLbl = null;
    target.batteryValueLbl = null;
  }
}
