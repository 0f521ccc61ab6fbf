/*
 * Connects the fields of AnalysisFragment.AnalysisButtonsView to the views of its inflated layout,
 * following ButterKnife's Unbinder contract, and later clears them. The constructor looks up each
 * view by id and assigns it straight into the target's package-visible fields. unbind drops the
 * target and nulls the same nine fields, so the view objects are no longer reachable through the
 * target afterwards.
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

public class AnalysisFragment$AnalysisButtonsView_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the fields. It is null once unbind has run, and that is how a
   * second unbind is detected.
   */
  private AnalysisFragment.AnalysisButtonsView target;

  @UiThread
  public AnalysisFragment$AnalysisButtonsView_ViewBinding(AnalysisFragment.AnalysisButtonsView target) {
    // The buttons view is itself the root of its inflated layout, so it is both the object that
    // receives the fields and the view searched for ids.
    this(target, target);
  }

  @UiThread
  public AnalysisFragment$AnalysisButtonsView_ViewBinding(AnalysisFragment.AnalysisButtonsView target,
      View source) {
    this.target = target;

    // Utils.findRequiredViewAsType fails with an exception naming the quoted field if the id is
    // absent or the view has another type, so the layout must contain all nine ids.
    target.suggestionText = Utils.findRequiredViewAsType(source, R.id.support_analysis_suggestion_text, "field 'suggestionText'", TextView.class);
    target.yesNoBoxLayout = Utils.findRequiredViewAsType(source, R.id.support_analysis_yes_no_box_layout, "field 'yesNoBoxLayout'", PercentRelativeLayout.class);
    target.yesButtonLayout = Utils.findRequiredViewAsType(source, R.id.support_analysis_yes_button_layout, "field 'yesButtonLayout'", PercentRelativeLayout.class);
    target.yesButtonText = Utils.findRequiredViewAsType(source, R.id.support_analysis_yes_button_text, "field 'yesButtonText'", TextView.class);
    target.noButtonLayout = Utils.findRequiredViewAsType(source, R.id.support_analysis_no_button_layout, "field 'noButtonLayout'", PercentRelativeLayout.class);
    target.noButtonText = Utils.findRequiredViewAsType(source, R.id.support_analysis_no_button_text, "field 'noButtonText'", TextView.class);
    target.doneBoxLayout = Utils.findRequiredViewAsType(source, R.id.support_analysis_done_box_layout, "field 'doneBoxLayout'", PercentRelativeLayout.class);
    target.doneButtonLayout = Utils.findRequiredViewAsType(source, R.id.support_analysis_done_button_layout, "field 'doneButtonLayout'", PercentRelativeLayout.class);
    target.doneButtonText = Utils.findRequiredViewAsType(source, R.id.support_analysis_done_button_text, "field 'doneButtonText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnalysisFragment.AnalysisButtonsView target = this.target;
    // A second call throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.suggestionText = null;
    target.yesNoBoxLayout = null;
    target.yesButtonLayout = null;
    target.yesButtonText = null;
    target.noButtonLayout = null;
    target.noButtonText = null;
    target.doneBoxLayout = null;
    target.doneButtonLayout = null;
    target.doneButtonText = null;
  }
}
