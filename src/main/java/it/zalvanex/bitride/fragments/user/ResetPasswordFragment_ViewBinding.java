/*
 * Binds the reset-password screen's title label, email label, email field, email underline and
 * submit button from an inflated layout into the fragment's fields, and nulls them again in
 * unbind(). Each lookup throws if its id is missing or its view has another class.
 */
package it.zalvanex.bitride.fragments.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class ResetPasswordFragment_ViewBinding implements Unbinder {
  private ResetPasswordFragment target;

  @UiThread
  public ResetPasswordFragment_ViewBinding(ResetPasswordFragment target, View source) {
    this.target = target;

    target.titleLbl = Utils.findRequiredViewAsType(source, R.id.reset_password_title_lbl, "field 'titleLbl'", TextView.class);
    target.emailTitleLbl = Utils.findRequiredViewAsType(source, R.id.reset_password_email_title_lbl, "field 'emailTitleLbl'", TextView.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.reset_password_email_edittext, "field 'emailEditText'", EditText.class);
    target.emailBottomLine = Utils.findRequiredView(source, R.id.reset_password_email_bottom_line, "field 'emailBottomLine'");
    target.submitBtn = Utils.findRequiredViewAsType(source, R.id.reset_password_submit_btn, "field 'submitBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPasswordFragment target = this.target;
    // target doubles as the already-unbound flag, so a second unbind() throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLbl = null;
    target.emailTitleLbl = null;
    target.emailEditText = null;
    target.emailBottomLine = null;
    target.submitBtn = null;
  }
}
