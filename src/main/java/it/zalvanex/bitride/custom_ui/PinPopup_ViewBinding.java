/*
 * Binds the views of a PinPopup dialog to its fields by resource id and clears them again. The
 * one-argument constructor searches the dialog window's decor view, the two-argument constructor
 * fills each field, and unbind sets them all back to null. Unbind works once per instance, because
 * a second call finds the target already cleared and throws.
 */
package it.zalvanex.bitride.custom_ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class PinPopup_ViewBinding implements Unbinder {
    private PinPopup target;

    @UiThread
    public PinPopup_ViewBinding(PinPopup target) {
        // The decor view is the search root, so the popup's window must already hold its content
        // view when this runs, or the lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PinPopup_ViewBinding(PinPopup target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type; the quoted
        // field name is used only in that exception's message.
        target.pinEdiText = Utils.findRequiredViewAsType(source, R.id.popup_pin_request_pin_textfield, "field 'pinEdiText'", EditText.class);
        target.pinLbl = Utils.findRequiredViewAsType(source, R.id.popup_pin_request_pin_lbl, "field 'pinLbl'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.popup_pin_progess_bar, "field 'progressBar'", ProgressBar.class);
        target.messageLbl = Utils.findRequiredViewAsType(source, R.id.popup_pin_request_message, "field 'messageLbl'", TextView.class);
        target.cancelBtnLbl = Utils.findRequiredViewAsType(source, R.id.popup_pin_request_cancel_btn, "field 'cancelBtnLbl'", TextView.class);
        target.forgonBtnLbl = Utils.findRequiredViewAsType(source, R.id.popup_pin_request_forgot_btn, "field 'forgonBtnLbl'", TextView.class);
        target.confirmBntLbl = Utils.findRequiredViewAsType(source, R.id.popup_pin_request_confirm_btn, "field 'confirmBntLbl'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PinPopup target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target before the fields are nulled is what makes any later unbind call hit
        // the check above.
        this.target = null;

        target.pinEdiText = null;
        target.pinLbl = null;
        target.progressBar = null;
        target.messageLbl = null;
        target.cancelBtnLbl = null;
        target.forgonBtnLbl = null;
        target.confirmBntLbl = null;
    }
}
