/*
 * Adds the mainLayout binding for SendReportFragment on top of the bindings its base class already
 * makes, and unbind clears that field before delegating upward.
 */
package it.zalvanex.bitride.fragments.support;

import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.view.View;

import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class SendReportFragment_ViewBinding extends BaseSupportFragment_ViewBinding {
  private SendReportFragment target;

  @UiThread
  public SendReportFragment_ViewBinding(SendReportFragment target, View source) {
    super(target, source);
    this.target = target;

    // Utils.findRequiredViewAsType throws if the id is missing from the inflated view or has
    // another type.
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.fragment_support_layout, "field 'mainLayout'", PercentRelativeLayout.class);
  }

  @Override
  public void unbind() {
    SendReportFragment target = this.target;
    // A second unbind fails here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLayout = null;

    super.unbind();
  }
}
