/*
 * ButterKnife view binding for BaseSettingsFragment. The constructor finds three optional labels
 * in the source view and assigns them to the fragment; a missing id leaves its field null instead
 * of throwing. unbind clears those fields and the target reference.
 */
package it.zalvanex.bitride.fragments.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class BaseSettingsFragment_ViewBinding implements Unbinder {
    private BaseSettingsFragment target;

    @UiThread
    public BaseSettingsFragment_ViewBinding(BaseSettingsFragment target, View source) {
        this.target = target;

        target.titleLbl = Utils.findOptionalViewAsType(source, R.id.generic_settings_title_lbl, "field 'titleLbl'", TextView.class);
        target.factoryResetLbl = Utils.findOptionalViewAsType(source, R.id.generic_settings_factory_reset_lbl, "field 'factoryResetLbl'", TextView.class);
        target.saveLbl = Utils.findOptionalViewAsType(source, R.id.generic_settings_save_lbl, "field 'saveLbl'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseSettingsFragment target = this.target;
        // A second unbind call throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleLbl = null;
        target.factoryResetLbl = null;
        target.saveLbl = null;
    }
}
