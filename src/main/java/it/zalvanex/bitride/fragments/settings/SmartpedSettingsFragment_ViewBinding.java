/*
 * Binds the fragment's layout views to its fields. The constructor lets the base binder fill the
 * inherited fields first, then looks up each view by id in the source view, checks its type and
 * assigns it to the matching field. unbind clears the same fields and then the base fields, and a
 * second unbind call throws.
 */
package it.zalvanex.bitride.fragments.settings;

import android.support.annotation.UiThread;
import android.support.constraint.Group;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class SmartpedSettingsFragment_ViewBinding extends BaseSettingsFragment_ViewBinding {
  /**
   * Holds the bound fragment until unbind; null afterwards, which marks the bindings as cleared.
   */
  private SmartpedSettingsFragment target;

  @UiThread
  public SmartpedSettingsFragment_ViewBinding(SmartpedSettingsFragment target, View source) {
    // Runs before the local lookups so that the fields declared in BaseSettingsFragment are bound
    // first.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the source view or has another type,
    // and the quoted text names the field in that error.
    target.modeOff = Utils.findRequiredViewAsType(source, R.id.smartped_settings_mode_off, "field 'modeOff'", ImageButton.class);
    target.modePedelec = Utils.findRequiredViewAsType(source, R.id.smartped_settings_mode_pedelec, "field 'modePedelec'", ImageButton.class);
    target.modeFun = Utils.findRequiredViewAsType(source, R.id.smartped_settings_mode_fun, "field 'modeFun'", ImageButton.class);
    target.modeOffLbl = Utils.findRequiredViewAsType(source, R.id.smartped_settings_mode_off_title_lbl, "field 'modeOffLbl'", TextView.class);
    target.modeFunLbl = Utils.findRequiredViewAsType(source, R.id.smartped_settings_mode_fun_title_lbl, "field 'modeFunLbl'", TextView.class);
    target.modePedelecLbl = Utils.findRequiredViewAsType(source, R.id.smartped_settings_mode_pedelec_title_lbl, "field 'modePedelecLbl'", TextView.class);
    target.topTitleLbl = Utils.findRequiredViewAsType(source, R.id.smartped_settings_top_title_lbl, "field 'topTitleLbl'", TextView.class);
    target.middleTitleLbl = Utils.findRequiredViewAsType(source, R.id.smartped_settings_middle_title_lbl, "field 'middleTitleLbl'", TextView.class);
    target.bottomTitleLbl = Utils.findRequiredViewAsType(source, R.id.smartped_settings_bottom_title_lbl, "field 'bottomTitleLbl'", TextView.class);
    target.kersSeekbar = Utils.findRequiredViewAsType(source, R.id.smartped_settings_top_seekbar, "field 'kersSeekbar'", SeekBar.class);
    target.kickIntensitySeekbar = Utils.findRequiredViewAsType(source, R.id.smartped_settings_middle_seekbar, "field 'kickIntensitySeekbar'", SeekBar.class);
    target.assistanceDurationSeekbar = Utils.findRequiredViewAsType(source, R.id.smartped_settings_bottom_seekbar, "field 'assistanceDurationSeekbar'", SeekBar.class);
    target.topMinLbl = Utils.findRequiredViewAsType(source, R.id.smartped_settings_top_seekbar_min_lbl, "field 'topMinLbl'", TextView.class);
    target.topMaxLbl = Utils.findRequiredViewAsType(source, R.id.smartped_settings_top_seekbar_max_lbl, "field 'topMaxLbl'", TextView.class);
    target.middleMinLbl = Utils.findRequiredViewAsType(source, R.id.smartped_settings_middle_seekbar_min_lbl, "field 'middleMinLbl'", TextView.class);
    target.middleMaxLbl = Utils.findRequiredViewAsType(source, R.id.smartped_settings_middle_seekbar_max_lbl, "field 'middleMaxLbl'", TextView.class);
    target.bottomMinLbl = Utils.findRequiredViewAsType(source, R.id.smartped_settings_bottom_seekbar_min_lbl, "field 'bottomMinLbl'", TextView.class);
    target.bottomMaxLbl = Utils.findRequiredViewAsType(source, R.id.smartped_settings_bottom_seekbar_max_lbl, "field 'bottomMaxLbl'", TextView.class);
    // The three slider containers are bound as ConstraintLayout Groups, which the fragment shows
    // or hides as a unit.
    target.kersContainer = Utils.findRequiredViewAsType(source, R.id.smartped_settings_top_slider_container, "field 'kersContainer'", Group.class);
    target.kickIntensityContainer = Utils.findRequiredViewAsType(source, R.id.smartped_settings_middle_slider_container, "field 'kickIntensityContainer'", Group.class);
    target.assistanceDurationContainer = Utils.findRequiredViewAsType(source, R.id.smartped_settings_bottom_slider_container, "field 'assistanceDurationContainer'", Group.class);
  }

  @Override
  public void unbind() {
    SmartpedSettingsFragment target = this.target;
    // Rejects a repeated unbind because target was already set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later unbind call fails the check above.
    this.target = null;

    target.modeOff = null;
    target.modePedelec = null;
    target.modeFun = null;
    target.modeOffLbl = null;
    target.modeFunLbl = null;
    target.modePedelecLbl = null;
    target.topTitleLbl = null;
    target.middleTitleLbl = null;
    target.bottomTitleLbl = null;
    target.kersSeekbar = null;
    target.kickIntensitySeekbar = null;
    target.assistanceDurationSeekbar = null;
    target.topMinLbl = null;
    target.topMaxLbl = null;
    target.middleMinLbl = null;
    target.middleMaxLbl = null;
    target.bottomMinLbl = null;
    target.bottomMaxLbl = null;
    target.kersContainer = null;
    target.kickIntensityContainer = null;
    target.assistanceDurationContainer = null;

    // Called last, so the base binder clears its fields only after this subclass has released its
    // own.
    super.unbind();
  }
}
