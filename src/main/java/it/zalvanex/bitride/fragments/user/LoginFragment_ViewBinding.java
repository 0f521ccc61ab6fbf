/*
 * Attaches LoginFragment's views to its fields and detaches them again. The constructor looks up
 * each view by id inside source and assigns it directly, which is why those fields are
 * package-private. This object is the Unbinder that ButterKnife.bind returns in
 * LoginFragment.onCreateView, and its unbind() nulls each field it set.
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

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(). Once it is null, the bindings count as cleared.
   */
  private LoginFragment target;

  @UiThread
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // A missing id, or a view of another type, throws at once, and the quoted field name appears
    // in the exception message.
    target.titleLbl = Utils.findRequiredViewAsType(source, R.id.login_title_lbl, "field 'titleLbl'", TextView.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.login_email_edittext, "field 'emailEditText'", EditText.class);
    // The underlines are plain Views, so they are looked up without a type check.
    target.emailBottomLine = Utils.findRequiredView(source, R.id.login_email_bottom_line, "field 'emailBottomLine'");
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.login_password_edittext, "field 'passwordEditText'", EditText.class);
    target.passwordBottomLine = Utils.findRequiredView(source, R.id.login_password_bottom_line, "field 'passwordBottomLine'");
    target.passwordResetLbl = Utils.findRequiredViewAsType(source, R.id.login_reset_password_lbl, "field 'passwordResetLbl'", TextView.class);
    target.submitBtn = Utils.findRequiredViewAsType(source, R.id.login_submit_btn, "field 'submitBtn'", Button.class);
    target.tipLbl = Utils.findRequiredViewAsType(source, R.id.login_signup_tip_lbl, "field 'tipLbl'", TextView.class);
    target.registerLbl = Utils.findRequiredViewAsType(source, R.id.login_signup_register_lbl, "field 'registerLbl'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind() fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call hits the check above.
    this.target = null;

    target.titleLbl = null;
    target.emailEditText = null;
    target.emailBottomLine = null;
    target.passwordEditText = null;
    target.passwordBottomLine = null;
    target.passwordResetLbl = null;
    target.submitBtn = null;
    target.tipLbl = null;
    target.registerLbl = null;
  }
}
