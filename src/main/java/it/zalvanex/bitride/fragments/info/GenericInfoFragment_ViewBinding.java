/*
 * Binds the seven GenericInfoFragment labels after BaseInfoFragment_ViewBinding has bound the
 * title. Each lookup fails if the id is missing from the inflated layout or the view has a
 * different type. unbind nulls these fields first and then calls super.unbind, which clears
 * titleLbl and meets the base method's CallSuper requirement. A second unbind throws because
 * target is already null.
 */
package it.zalvanex.bitride.fragments.info;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class GenericInfoFragment_ViewBinding extends BaseInfoFragment_ViewBinding {
  private GenericInfoFragment target;

  @UiThread
  public GenericInfoFragment_ViewBinding(GenericInfoFragment target, View source) {
    super(target, source);
    // Holds the fragment with its own type, because the base binding keeps a private
    // BaseInfoFragment reference that cannot reach these fields.
    this.target = target;

    target.firstParagraphTitleLbl = Utils.findRequiredViewAsType(source, R.id.info_generic_first_paragraph_title_lbl, "field 'firstParagraphTitleLbl'", TextView.class);
    target.topBoostSpeedTitleLbl = Utils.findRequiredViewAsType(source, R.id.info_generic_top_boost_speed_title_lbl, "field 'topBoostSpeedTitleLbl'", TextView.class);
    target.topBoostSpeedTextLbl = Utils.findRequiredViewAsType(source, R.id.info_generic_top_boost_speed_text_lbl, "field 'topBoostSpeedTextLbl'", TextView.class);
    target.assistLevelTibleLbl = Utils.findRequiredViewAsType(source, R.id.info_generic_assist_level_title_lbl, "field 'assistLevelTibleLbl'", TextView.class);
    target.assistLevelTextLbl = Utils.findRequiredViewAsType(source, R.id.info_generic_assist_level_text_lbl, "field 'assistLevelTextLbl'", TextView.class);
    target.brakeTitleLbl = Utils.findRequiredViewAsType(source, R.id.info_generic_brake_title_lbl, "field 'brakeTitleLbl'", TextView.class);
    target.brakeTextLbl = Utils.findRequiredViewAsType(source, R.id.info_generic_brake_text_lbl, "field 'brakeTextLbl'", TextView.class);
  }

  @Override
  public void unbind() {
    GenericInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstParagraphTitleLbl = null;
    target.topBoostSpeedTitleLbl = null;
    target.topBoostSpeedTextLbl = null;
    target.assistLevelTibleLbl = null;
    target.assistLevelTextLbl = null;
    target.brakeTitleLbl = null;
    target.brakeTextLbl = null;

    super.unbind();
  }
}
