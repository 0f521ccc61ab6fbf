/*
 * Binds the ten title, value, seek bar and eol label views of a GenericSettingsFragment from its
 * inflated layout, then clears them on request. The constructor lets the base binding fill the
 * inherited fields first from the same root view. unbind() nulls this class's fields before
 * handing over to the base, and a second call throws because the stored target is already null.
 */
package it.zalvanex.bitride.fragments.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class GenericSettingsFragment_ViewBinding extends BaseSettingsFragment_ViewBinding {
    /**
     * Held only until unbind(); null afterwards marks the binding as cleared.
     */
    private GenericSettingsFragment target;

    @UiThread
    public GenericSettingsFragment_ViewBinding(GenericSettingsFragment target, View source) {
        super(target, source);
        this.target = target;
        // findRequiredViewAsType throws if the id is missing under source or has another view
        // type, naming the quoted field in the error.
        target.centerTitleLbl = Utils.findRequiredViewAsType(source, R.id.generic_settings_center_title_lbl, "field 'centerTitleLbl'", TextView.class);
        target.leftTitleLbl = Utils.findRequiredViewAsType(source, R.id.generic_settings_left_title_lbl, "field 'leftTitleLbl'", TextView.class);
        target.rightTitleLbl = Utils.findRequiredViewAsType(source, R.id.generic_settings_right_title_lbl, "field 'rightTitleLbl'", TextView.class);
        target.centerValueLbl = Utils.findRequiredViewAsType(source, R.id.generic_settings_center_value_lbl, "field 'centerValueLbl'", TextView.class);
        target.leftValueLbl = Utils.findRequiredViewAsType(source, R.id.generic_settings_left_value_lbl, "field 'leftValueLbl'", TextView.class);
        target.rightValueLbl = Utils.findRequiredViewAsType(source, R.id.generic_settings_right_value_lbl, "field 'rightValueLbl'", TextView.class);
        target.centralSeekBar = Utils.findRequiredViewAsType(source, R.id.generic_settings_central_seekbar, "field 'centralSeekBar'", SeekBar.class);
        target.leftSeekBar = Utils.findRequiredViewAsType(source, R.id.generic_settings_left_seekbar, "field 'leftSeekBar'", SeekBar.class);
        target.rightSeekBar = Utils.findRequiredViewAsType(source, R.id.generic_settings_right_seekbar, "field 'rightSeekBar'", SeekBar.class);
        target.eolLbl = Utils.findRequiredViewAsType(source, R.id.generic_settings_eol_lbl, "field 'eolLbl'", TextView.class);
    }

    @Override
    public void unbind() {
        GenericSettingsFragment target = this.target;
        // A repeated unbind() fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.centerTitleLbl = null;
        target.leftTitleLbl = null;
        target.rightTitleLbl = null;
        target.centerValueLbl = null;
        target.leftValueLbl = null;
        target.rightValueLbl = null;
        target.centralSeekBar = null;
        target.leftSeekBar = null;
        target.rightSeekBar = null;
        target.eolLbl = null;

        // Base fields are cleared last, after this class's own views.
        super.unbind();
    }
}
