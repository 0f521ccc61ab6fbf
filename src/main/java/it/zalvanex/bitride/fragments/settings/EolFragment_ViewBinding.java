/*
 * Binds the nine wheel-length and front and rear ring-gear views of an EolFragment from its
 * inflated layout, then clears them on request. The constructor lets the base binding fill the
 * inherited fields first, then fills its own. unbind() reverses this order, and a second call
 * throws because the stored target is already null.
 */
package it.zalvanex.bitride.fragments.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class EolFragment_ViewBinding extends BaseSettingsFragment_ViewBinding {
    /**
     * Held only until unbind(); null afterwards marks the binding as cleared.
     */
    private EolFragment target;

    @UiThread
    public EolFragment_ViewBinding(EolFragment target, View source) {
        super(target, source);
        this.target = target;
        // findRequiredViewAsType throws when the id is missing under source or the view has
        // another type, and the quoted field name goes into that error message.
        target.wheelLengthTitleLbl = Utils.findRequiredViewAsType(source, R.id.eol_wheel_length_title_lbl, "field 'wheelLengthTitleLbl'", TextView.class);
        target.wheelLengthEditText = Utils.findRequiredViewAsType(source, R.id.eol_wheel_length_edittext, "field 'wheelLengthEditText'", EditText.class);
        target.wheelLengthUnitLbl = Utils.findRequiredViewAsType(source, R.id.eol_wheel_lenght_unit_lbl, "field 'wheelLengthUnitLbl'", TextView.class);
        target.frontRingGearTitleLbl = Utils.findRequiredViewAsType(source, R.id.eol_front_ring_gear_title_lbl, "field 'frontRingGearTitleLbl'", TextView.class);
        target.frontRingGearEditText = Utils.findRequiredViewAsType(source, R.id.eol_front_ring_gear_edittext, "field 'frontRingGearEditText'", EditText.class);
        target.frontRingGearUnitLbl = Utils.findRequiredViewAsType(source, R.id.eol_front_ring_gear_unit_lbl, "field 'frontRingGearUnitLbl'", TextView.class);
        target.rearRingGearTitleLbl = Utils.findRequiredViewAsType(source, R.id.eol_rear_ring_gear_title_lbl, "field 'rearRingGearTitleLbl'", TextView.class);
        target.rearRingGearEditText = Utils.findRequiredViewAsType(source, R.id.eol_rear_ring_gear_edittext, "field 'rearRingGearEditText'", EditText.class);
        target.rearRingGearUnitLbl = Utils.findRequiredViewAsType(source, R.id.eol_rear_ring_gear_unit_lbl, "field 'rearRingGearUnitLbl'", TextView.class);
    }

    @Override
    public void unbind() {
        EolFragment target = this.target;
        // A repeated unbind() fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wheelLengthTitleLbl = null;
        target.wheelLengthEditText = null;
        target.wheelLengthUnitLbl = null;
        target.frontRingGearTitleLbl = null;
        target.frontRingGearEditText = null;
        target.frontRingGearUnitLbl = null;
        target.rearRingGearTitleLbl = null;
        target.rearRingGearEditText = null;
        target.rearRingGearUnitLbl = null;

        // Base fields are cleared last, after this class's own views.
        super.unbind();
    }
}
