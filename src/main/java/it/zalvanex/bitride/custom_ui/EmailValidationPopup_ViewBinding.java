/*
 * Binds EmailValidationPopup's eight view fields by id and nulls them in unbind. The popup calls
 * ButterKnife.bind with its inflated layout, which goes through the two-argument constructor with
 * that layout as the search root. The one-argument constructor searches the window's decor view
 * instead. Each lookup fails with the quoted field name when its id is missing or has another
 * class.
 */
package it.zalvanex.bitride.custom_ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class EmailValidationPopup_ViewBinding implements Unbinder {
  private EmailValidationPopup target;

  @UiThread
  public EmailValidationPopup_ViewBinding(EmailValidationPopup target) {
    // The decor view only contains the popup's views after setContentView, so this path is valid
    // only once content is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmailValidationPopup_ViewBinding(EmailValidationPopup target, View source) {
    this.target = target;

    // All eight ids must exist in the searched layout, or construction throws before the popup
    // applies fonts or listeners.
    target.iconImage = Utils.findRequiredViewAsType(source, R.id.email_validation_popup_icon, "field 'iconImage'", ImageView.class);
    target.titleLbl = Utils.findRequiredViewAsType(source, R.id.email_validation_popup_title_lbl, "field 'titleLbl'", TextView.class);
    target.messageLbl = Utils.findRequiredViewAsType(source, R.id.email_validation_popup_message_lbl, "field 'messageLbl'", TextView.class);
    target.insertCodeLbl = Utils.findRequiredViewAsType(source, R.id.email_validation_popup_insert_code_label, "field 'insertCodeLbl'", TextView.class);
    target.codeEditText = Utils.findRequiredViewAsType(source, R.id.email_validation_popup_code_edittext, "field 'codeEditText'", EditText.class);
    target.backBtnLbl = Utils.findRequiredViewAsType(source, R.id.email_validation_popup_back_btn_lbl, "field 'backBtnLbl'", TextView.class);
    target.resendBtnLbl = Utils.findRequiredViewAsType(source, R.id.email_validation_popup_resend_btn_lbl, "field 'resendBtnLbl'", TextView.class);
    target.confirmBtnLbl = Utils.findRequiredViewAsType(source, R.id.email_validation_popup_confirm_btn_lbl, "field 'confirmBtnLbl'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailValidationPopup target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The popup's click handlers read codeEditText through this field, so unbind must not run
    // while the dialog can still receive a confirm tap.
    target.iconImage = null;
    target.titleLbl = null;
    target.messageLbl = null;
    target.insertCodeLbl = null;
    target.codeEditText = null;
    target.backBtnLbl = null;
    target.resendBtnLbl = null;
    target.confirmBtnLbl = null;
  }
}
