/*
 * Finds the fifteen views of BikeRegistrationFragment's layout by id and assigns them to its
 * fields. The constructor runs on the UI thread and must finish before the fragment uses the
 * fields. unbind nulls all fifteen fields and can be called only once.
 */
package it.zalvanex.bitride.fragments.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.custom_ui.BitrideHeader;

public class BikeRegistrationFragment_ViewBinding implements Unbinder {
  private BikeRegistrationFragment target;

  @UiThread
  public BikeRegistrationFragment_ViewBinding(BikeRegistrationFragment target, View source) {
    // The target is kept so that unbind can clear the same fragment's fields later.
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field, given in the description
    // string, when the id is missing or the view has another type.
    target.bitrideHeader = Utils.findRequiredViewAsType(source, R.id.registration_popup_bitride_header, "field 'bitrideHeader'", BitrideHeader.class);
    target.titleLbl = Utils.findRequiredViewAsType(source, R.id.registration_popup_title_lbl, "field 'titleLbl'", TextView.class);
    target.tipLbl = Utils.findRequiredViewAsType(source, R.id.registration_popup_tip_lbl, "field 'tipLbl'", TextView.class);
    target.bikeNameTitleLbl = Utils.findRequiredViewAsType(source, R.id.registration_popup_bike_name_title_lbl, "field 'bikeNameTitleLbl'", TextView.class);
    target.bikeNameEditText = Utils.findRequiredViewAsType(source, R.id.registration_popup_bike_name_edit_text, "field 'bikeNameEditText'", EditText.class);
    // The bottom lines are bound as plain View with no cast, because the fragment only changes
    // their background colour.
    target.bikeNameBottomLine = Utils.findRequiredView(source, R.id.registration_popup_bike_name_bottom_line, "field 'bikeNameBottomLine'");
    target.pinTitleLbl = Utils.findRequiredViewAsType(source, R.id.registration_popup_pin_title_lbl, "field 'pinTitleLbl'", TextView.class);
    target.pinEditText = Utils.findRequiredViewAsType(source, R.id.registration_popup_pin_edittext, "field 'pinEditText'", EditText.class);
    target.pinBottomLine = Utils.findRequiredView(source, R.id.registration_popup_pin_bottom_line, "field 'pinBottomLine'");
    target.showPinBtn = Utils.findRequiredViewAsType(source, R.id.registration_popup_show_pin_btn, "field 'showPinBtn'", ImageButton.class);
    target.confirmPinTitleLbl = Utils.findRequiredViewAsType(source, R.id.registration_popup_confirm_pin_title_lbl, "field 'confirmPinTitleLbl'", TextView.class);
    target.confirmPinEditText = Utils.findRequiredViewAsType(source, R.id.registration_popup_confirm_pin_edittext, "field 'confirmPinEditText'", EditText.class);
    target.confirmPinBottomLine = Utils.findRequiredView(source, R.id.registration_popup_confirm_pin_bottom_line, "field 'confirmPinBottomLine'");
    target.showConfirmPinBtn = Utils.findRequiredViewAsType(source, R.id.registration_popup_show_confirm_pin_btn, "field 'showConfirmPinBtn'", ImageButton.class);
    target.submitBtn = Utils.findRequiredViewAsType(source, R.id.registration_popup_submit_btn, "field 'submitBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BikeRegistrationFragment target = this.target;
    // Clearing the target before the fields makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any fragment code that touches these fields sees null, which is why its delayed
    // UI updates check for null first.
    target.bitrideHeader = null;
    target.titleLbl = null;
    target.tipLbl = null;
    target.bikeNameTitleLbl = null;
    target.bikeNameEditText = null;
    target.bikeNameBottomLine = null;
    target.pinTitleLbl = null;
    target.pinEditText = null;
    target.pinBottomLine = null;
    target.showPinBtn = null;
    target.confirmPinTitleLbl = null;
    target.confirmPinEditText = null;
    target.confirmPinBottomLine = null;
    target.showConfirmPinBtn = null;
    target.submitBtn = null;
  }
}
