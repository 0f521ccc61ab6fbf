/*
 * Binds FeedbackFragment's mainLayout to the fragment_support_layout view on top of the base
 * fragment's bindings, and clears it on unbind.
 */
package it.zalvanex.bitride.fragments.support;

import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.view.View;

import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class FeedbackFragment_ViewBinding extends BaseSupportFragment_ViewBinding {
  private FeedbackFragment target;

  @UiThread
  public FeedbackFragment_ViewBinding(FeedbackFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.fragment_support_layout, "field 'mainLayout'", PercentRelativeLayout.class);
  }

  @Override
  public void unbind() {
    FeedbackFragment target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLayout = null;

    // The base bindings are cleared after this class's own field.
    super.unbind();
  }
}
