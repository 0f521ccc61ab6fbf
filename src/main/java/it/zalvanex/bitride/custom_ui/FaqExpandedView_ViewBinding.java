/*
 * Holds the ButterKnife bindings for FaqExpandedView. Construction looks up each annotated child
 * by id in the source view and writes it into the target's package-private fields. unbind clears
 * those fields again.
 */
package it.zalvanex.bitride.custom_ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class FaqExpandedView_ViewBinding implements Unbinder {
  private FaqExpandedView target;

  @UiThread
  public FaqExpandedView_ViewBinding(FaqExpandedView target) {
    this(target, target);
  }

  @UiThread
  public FaqExpandedView_ViewBinding(FaqExpandedView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source or the view has a different type, so
    // the layout and these fields must stay in step.
    target.faqQuestionLayout = Utils.findRequiredViewAsType(source, R.id.item_support_faq_question_layout, "field 'faqQuestionLayout'", PercentRelativeLayout.class);
    target.faqQuestionText = Utils.findRequiredViewAsType(source, R.id.item_support_faq_question_text, "field 'faqQuestionText'", TextView.class);
    target.faqAnswerText = Utils.findRequiredViewAsType(source, R.id.item_support_faq_answer_text, "field 'faqAnswerText'", TextView.class);
    target.buttonImage = Utils.findRequiredViewAsType(source, R.id.item_support_button_image, "field 'buttonImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaqExpandedView target = this.target;
    // A second unbind throws, because the first one already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.faqQuestionLayout = null;
    target.faqQuestionText = null;
    target.faqAnswerText = null;
    target.buttonImage = null;
  }
}
