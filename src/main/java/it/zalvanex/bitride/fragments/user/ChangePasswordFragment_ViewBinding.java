/*
 * Binds each of ChangePasswordFragment's view fields to its view in the inflated layout, and
 * clears them all again on unbind. The constructor must run on the UI thread with the fragment's
 * root view as source. unbind may be called only once: a second call throws, because target is set
 * to null first. Clearing the fields lets the views be collected after the fragment's view is
 * destroyed, while the fragment itself lives on.
 */
package it.zalvanex.bitride.fragments.user;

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

public class ChangePasswordFragment_ViewBinding implements Unbinder {
  private ChangePasswordFragment target;

  @UiThread
  public ChangePasswordFragment_ViewBinding(ChangePasswordFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is absent from source or the
    // view has another type, so a layout missing any of these ids fails at bind time.
    target.titleLbl = Utils.findRequiredViewAsType(source, R.id.change_password_title_lbl, "field 'titleLbl'", TextView.class);
    target.newPasswordTitleLbl = Utils.findRequiredViewAsType(source, R.id.change_password_new_password_title_lbl, "field 'newPasswordTitleLbl'", TextView.class);
    target.newPasswordEditText = Utils.findRequiredViewAsType(source, R.id.change_password_new_password_edittext, "field 'newPasswordEditText'", EditText.class);
    // The bottom lines are plain View fields, so findRequiredView is used with no type check.
    target.newPasswordBottomLine = Utils.findRequiredView(source, R.id.change_password_new_password_bottom_line, "field 'newPasswordBottomLine'");
    target.showNewPasswordBtn = Utils.findRequiredViewAsType(source, R.id.change_passwrod_show_new_password_btn, "field 'showNewPasswordBtn'", ImageButton.class);
    target.confirmPasswordTitleLbl = Utils.findRequiredViewAsType(source, R.id.change_password_confirm_password_title_lbl, "field 'confirmPasswordTitleLbl'", TextView.class);
    target.confirmPasswordEditText = Utils.findRequiredViewAsType(source, R.id.change_password_confirm_password_edittext, "field 'confirmPasswordEditText'", EditText.class);
    target.confirmPasswordBottomLine = Utils.findRequiredView(source, R.id.change_password_confirm_password_bottom_line, "field 'confirmPasswordBottomLine'");
    target.showComfirmPasswordBtn = Utils.findRequiredViewAsType(source, R.id.change_password_show_confirm_password_btn, "field 'showComfirmPasswordBtn'", ImageButton.class);
    target.submitBtn = Utils.findRequiredViewAsType(source, R.id.change_password_submit_btn, "field 'submitBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is set to null before the fields are cleared, so a repeated call hits the check
    // above.
    this.target = null;

    target.titleLbl = null;
    target.newPasswordTitleLbl = null;
    target.newPasswordEditText = null;
    target.newPasswordBottomLine = null;
    target.showNewPasswordBtn = null;
    target.confirmPasswordTitleLbl = null;
    target.confirmPasswordEditText = null;
    target.confirmPasswordBottomLine = null;
    target.showComfirmPasswordBtn = null;
    target.submitBtn = null;
  }
}
