/*
 * Butter Knife binding for BikePlusSettingsFragment. The constructor lets the base binding set its
 * own fields, then finds each of the seven views by id and assigns it to the fragment, failing if
 * a view is missing or of the wrong type. unbind nulls the same fields and then lets the base
 * binding clear its own, and it may run only once.
 */
package it.zalvanex.bitride.fragments.settings;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class BikePlusSettingsFragment_ViewBinding extends BaseSettingsFragment_ViewBinding {
  private BikePlusSettingsFragment target;

  @UiThread
  public BikePlusSettingsFragment_ViewBinding(BikePlusSettingsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.carouselTitleLbl = Utils.findRequiredViewAsType(source, R.id.bikeplus_settings_carousel_title_lbl, "field 'carouselTitleLbl'", TextView.class);
    target.carousel = Utils.findRequiredViewAsType(source, R.id.bikeplus_settings_carousel, "field 'carousel'", RecyclerView.class);
    target.sliderTitleLbl = Utils.findRequiredViewAsType(source, R.id.bikeplus_settings_slider_title_lbl, "field 'sliderTitleLbl'", TextView.class);
    target.minLbl = Utils.findRequiredViewAsType(source, R.id.bikeplus_settings_seekbar_min_lbl, "field 'minLbl'", TextView.class);
    target.maxLbl = Utils.findRequiredViewAsType(source, R.id.bikeplus_settings_seekbar_max_lbl, "field 'maxLbl'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.bikeplus_settings_seekbar, "field 'seekBar'", SeekBar.class);
    target.calibrationLbl = Utils.findRequiredViewAsType(source, R.id.bikeplus_settings_calibration_lbl, "field 'calibrationLbl'", TextView.class);
  }

  @Override
  public void unbind() {
    BikePlusSettingsFragment target = this.target;
    // target is cleared before the fields are nulled, so a second unbind throws here instead of
    // touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.carouselTitleLbl = null;
    target.carousel = null;
    target.sliderTitleLbl = null;
    target.minLbl = null;
    target.maxLbl = null;
    target.seekBar = null;
    target.calibrationLbl = null;

    super.unbind();
  }
}
