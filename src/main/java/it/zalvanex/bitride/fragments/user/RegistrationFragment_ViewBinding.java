/*
 * Looks up the registration screen's labels, form fields, field underlines, password-visibility
 * buttons, terms switch, submit button and bottom spacer in an inflated layout, and stores them in
 * the fragment's package-visible fields. It clears those same fields when asked. The constructor
 * does every lookup at once, so the fragment can use the fields only after this binder has been
 * built. unbind() drops the references and works only once. Implementing Butter Knife's Unbinder
 * lets the fragment keep the returned object and release its views without knowing the field list.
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

import com.rey.material.widget.Switch;

import it.zalvanex.bitride.R;

public class RegistrationFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It becomes null after unbind(), which is how a second
   * unbind() call is detected.
   */
  private RegistrationFragment target;

  @UiThread
  public RegistrationFragment_ViewBinding(RegistrationFragment target, View source) {
    this.target = target;

    // A required lookup throws an exception quoting the given field description if the id is
    // missing from source. The typed lookup also throws if the view has a different class. The
    // first failure stops the constructor, so later fields stay unset.
    target.titleLbl = Utils.findRequiredViewAsType(source, R.id.registration_title_lbl, "field 'titleLbl'", TextView.class);
    target.nameTitleLbl = Utils.findRequiredViewAsType(source, R.id.registration_name_title_lbl, "field 'nameTitleLbl'", TextView.class);
    target.nameEditText = Utils.findRequiredViewAsType(source, R.id.registration_name_edit_text, "field 'nameEditText'", EditText.class);
    // The underlines are fetched with the untyped lookup because the fragment holds them only as
    // plain View instances.
    target.nameBottomLine = Utils.findRequiredView(source, R.id.registration_name_bottom_line, "field 'nameBottomLine'");
    target.surnameTitleLbl = Utils.findRequiredViewAsType(source, R.id.registration_surname_title_lbl, "field 'surnameTitleLbl'", TextView.class);
    target.surnameEditText = Utils.findRequiredViewAsType(source, R.id.registration_surname_edit_text, "field 'surnameEditText'", EditText.class);
    target.surnameBottomLine = Utils.findRequiredView(source, R.id.registration_surname_bottom_line, "field 'surnameBottomLine'");
    target.emailTitleLbl = Utils.findRequiredViewAsType(source, R.id.registration_email_title_lbl, "field 'emailTitleLbl'", TextView.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.registration_email_edittext, "field 'emailEditText'", EditText.class);
    target.emailBottomLine = Utils.findRequiredView(source, R.id.registration_email_bottom_line, "field 'emailBottomLine'");
    target.confirmEmailTitleLbl = Utils.findRequiredViewAsType(source, R.id.registration_confirm_email_title_lbl, "field 'confirmEmailTitleLbl'", TextView.class);
    target.confirmEmailEditText = Utils.findRequiredViewAsType(source, R.id.registration_confirm_email_edittext, "field 'confirmEmailEditText'", EditText.class);
    target.confirmEmailBottomLine = Utils.findRequiredView(source, R.id.registration_confirm_email_bottom_line, "field 'confirmEmailBottomLine'");
    target.passwordTitleLbl = Utils.findRequiredViewAsType(source, R.id.registration_password_title_lbl, "field 'passwordTitleLbl'", TextView.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.registration_password_edittext, "field 'passwordEditText'", EditText.class);
    target.passwordBottomLine = Utils.findRequiredView(source, R.id.registration_password_bottom_line, "field 'passwordBottomLine'");
    target.showPasswordBtn = Utils.findRequiredViewAsType(source, R.id.registration_show_password_btn, "field 'showPasswordBtn'", ImageButton.class);
    target.confirmPasswordTitleLbl = Utils.findRequiredViewAsType(source, R.id.registration_confirm_password_title_lbl, "field 'confirmPasswordTitleLbl'", TextView.class);
    target.confirmPasswordEditText = Utils.findRequiredViewAsType(source, R.id.registration_confirm_password_edittext, "field 'confirmPasswordEditText'", EditText.class);
    target.confirmPasswordBottomLine = Utils.findRequiredView(source, R.id.registration_confirm_password_bottom_line, "field 'confirmPasswordBottomLine'");
    target.showConfirmPasswordBtn = Utils.findRequiredViewAsType(source, R.id.registration_show_confirm_password_btn, "field 'showConfirmPasswordBtn'", ImageButton.class);
    target.termsTitleLbl = Utils.findRequiredViewAsType(source, R.id.registration_terms_title_lbl, "field 'termsTitleLbl'", TextView.class);
    // This Switch is the widget imported from com.rey.material, not the platform class, so the
    // fragment's field must be declared with that type.
    target.termsSwitch = Utils.findRequiredViewAsType(source, R.id.registration_terms_switch, "field 'termsSwitch'", Switch.class);
    target.submitBtn = Utils.findRequiredViewAsType(source, R.id.registration_submit_btn, "field 'submitBtn'", Button.class);
    target.bottomSpace = Utils.findRequiredView(source, R.id.registration_bottom_space, "field 'bottomSpace'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RegistrationFragment target = this.target;
    // A second unbind() throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Forgetting the fragment here marks the binder as spent before the fields are cleared.
    this.target = null;

    // Nulling every field removes the fragment's references to the old view hierarchy, so those
    // views are no longer reachable through the fragment.
    target.titleLbl = null;
    target.nameTitleLbl = null;
    target.nameEditText = null;
    target.nameBottomLine = null;
    target.surnameTitleLbl = null;
    target.surnameEditText = null;
    target.surnameBottomLine = null;
    target.emailTitleLbl = null;
    target.emailEditText = null;
    target.emailBottomLine = null;
    target.confirmEmailTitleLbl = null;
    target.confirmEmailEditText = null;
    target.confirmEmailBottomLine = null;
    target.passwordTitleLbl = null;
    target.passwordEditText = null;
    target.passwordBottomLine = null;
    target.showPasswordBtn = null;
    target.confirmPasswordTitleLbl = null;
    target.confirmPasswordEditText = null;
    target.confirmPasswordBottomLine = null;
    target.showConfirmPasswordBtn = null;
    target.termsTitleLbl = null;
    target.termsSwitch = null;
    target.submitBtn = null;
    target.bottomSpace = null;
  }
}
