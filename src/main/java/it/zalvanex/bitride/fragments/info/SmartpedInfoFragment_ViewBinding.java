/*
 * Connects SmartpedInfoFragment's view fields to the views inside a given root view, and clears
 * them again. The constructor lets BaseInfoFragment_ViewBinding bind the inherited fields first,
 * then looks up each id declared here. unbind reverses that order: it nulls this class's fields
 * before delegating to the base unbind. One instance serves a single bind/unbind cycle.
 */
package it.zalvanex.bitride.fragments.info;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class SmartpedInfoFragment_ViewBinding extends BaseInfoFragment_ViewBinding {
  private SmartpedInfoFragment target;

  @UiThread
  public SmartpedInfoFragment_ViewBinding(SmartpedInfoFragment target, View source) {
    super(target, source);

    // The target is kept so unbind can reach the fragment, and its null state marks the bindings
    // as already cleared.
    this.target = target;

    // Each lookup fails with an exception if the id is missing from source or its view is not a
    // TextView, so the layout must define every one of these ids.
    target.firstParagraphTitleLbl = Utils.findRequiredViewAsType(source, R.id.info_smartped_first_paragraph_title_lbl, "field 'firstParagraphTitleLbl'", TextView.class);
    target.offModeTitleLbl = Utils.findRequiredViewAsType(source, R.id.info_smartped_off_mode_title_lbl, "field 'offModeTitleLbl'", TextView.class);
    target.offModeTextLbl = Utils.findRequiredViewAsType(source, R.id.info_smartped_off_mode_text_lbl, "field 'offModeTextLbl'", TextView.class);
    target.kickAssistedModeTitleLbl = Utils.findRequiredViewAsType(source, R.id.info_smartped_kick_assisted_mode_title_lbl, "field 'kickAssistedModeTitleLbl'", TextView.class);
    target.kickAssistedModeTextLbl = Utils.findRequiredViewAsType(source, R.id.info_smartped_kick_assisted_mode_text_lbl, "field 'kickAssistedModeTextLbl'", TextView.class);
    target.secondParagraphTitleLbl = Utils.findRequiredViewAsType(source, R.id.info_smartped_second_paragraph_title_lbl, "field 'secondParagraphTitleLbl'", TextView.class);
    target.assistanceDurationTitleLbl = Utils.findRequiredViewAsType(source, R.id.info_smartped_assistance_duration_title_lbl, "field 'assistanceDurationTitleLbl'", TextView.class);
    target.assistanceDurationTextLbl = Utils.findRequiredViewAsType(source, R.id.info_smartped_assistance_duration_text_lbl, "field 'assistanceDurationTextLbl'", TextView.class);
    target.kersTitleLbl = Utils.findRequiredViewAsType(source, R.id.info_smartped_kers_title_lbl, "field 'kersTitleLbl'", TextView.class);
    target.kersTextLbl = Utils.findRequiredViewAsType(source, R.id.info_smartped_kers_text_lbl, "field 'kersTextLbl'", TextView.class);
    target.bottomTitleLbl = Utils.findRequiredViewAsType(source, R.id.info_smartped_bottom_title_lbl, "field 'bottomTitleLbl'", TextView.class);
    target.bottomTextLbl = Utils.findRequiredViewAsType(source, R.id.info_smartped_bottom_text_lbl, "field 'bottomTextLbl'", TextView.class);
    // The spacer needs no specific type, so findRequiredView returns it as a plain View.
    target.spaceUnderFirstParagraph = Utils.findRequiredView(source, R.id.info_smartped_space_under_first_paragraph, "field 'spaceUnderFirstParagraph'");
  }

  @Override
  public void unbind() {
    SmartpedInfoFragment target = this.target;
    // A second unbind call throws here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstParagraphTitleLbl = null;
    target.offModeTitleLbl = null;
    target.offModeTextLbl = null;
    target.kickAssistedModeTitleLbl = null;
    target.kickAssistedModeTextLbl = null;
    target.secondParagraphTitleLbl = null;
    target.assistanceDurationTitleLbl = null;
    target.assistanceDurationTextLbl = null;
    target.kersTitleLbl = null;
    target.kersTextLbl = null;
    target.bottomTitleLbl = null;
    target.bottomTextLbl = null;
    target.spaceUnderFirstParagraph = null;

    // The base unbind runs last, after this class's own fields are cleared.
    super.unbind();
  }
}
