/*
 * Finds the seven child views of RetrieveInfoYesNoButtonsView by id and stores them in that view's
 * fields, and unbind sets all of them back to null. Each lookup is required, so construction fails
 * if the source view lacks any of these ids.
 */
package it.zalvanex.bitride.fragments.support;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class RetrieveInfoFragment$RetrieveInfoYesNoButtonsView_ViewBinding implements Unbinder {
  private RetrieveInfoFragment.RetrieveInfoYesNoButtonsView target;

  /**
   * With no separate source given, the view itself is searched for its child views.
   */
  @UiThread
  public RetrieveInfoFragment$RetrieveInfoYesNoButtonsView_ViewBinding(
      RetrieveInfoFragment.RetrieveInfoYesNoButtonsView target) {
    this(target, target);
  }

  @UiThread
  public RetrieveInfoFragment$RetrieveInfoYesNoButtonsView_ViewBinding(
      RetrieveInfoFragment.RetrieveInfoYesNoButtonsView target, View source) {
    this.target = target;

    target.infoText = Utils.findRequiredViewAsType(source, R.id.support_retrieve_info_text, "field 'infoText'", TextView.class);
    target.yesButtonLayout = Utils.findRequiredViewAsType(source, R.id.support_retrieve_info_yes_button_layout, "field 'yesButtonLayout'", PercentRelativeLayout.class);
    target.yesButtonText = Utils.findRequiredViewAsType(source, R.id.support_retrieve_info_yes_button_text, "field 'yesButtonText'", TextView.class);
    target.noButtonLayout = Utils.findRequiredViewAsType(source, R.id.support_retrieve_info_no_button_layout, "field 'noButtonLayout'", PercentRelativeLayout.class);
    target.noButtonText = Utils.findRequiredViewAsType(source, R.id.support_retrieve_info_no_button_text, "field 'noButtonText'", TextView.class);
    target.connectDeviceLayout = Utils.findRequiredViewAsType(source, R.id.support_retrieve_info_connect_device_layout, "field 'connectDeviceLayout'", PercentRelativeLayout.class);
    target.connectDeviceText = Utils.findRequiredViewAsType(source, R.id.support_retrieve_info_connect_device_text, "field 'connectDeviceText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RetrieveInfoFragment.RetrieveInfoYesNoButtonsView target = this.target;
    // A second unbind throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.infoText = null;
    target.yesButtonLayout = null;
    target.yesButtonText = null;
    target.noButtonLayout = null;
    target.noButtonText = null;
    target.connectDeviceLayout = null;
    target.connectDeviceText = null;
  }
}
