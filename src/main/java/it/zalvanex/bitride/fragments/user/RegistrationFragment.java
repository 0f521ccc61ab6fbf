/*
 * Runs a registration form. It binds and styles the views, then checks the annotated fields with a
 * Saripaar Validator when submit is tapped. A failed check marks fields inline or shows a short
 * toast. A passed check requests an email code; a popup collects the code, and confirmCode checks
 * it and then registers the user, posting UserAuthenticatedEvent when done. codeSubscription
 * always holds the latest request, and onDestroyView unsubscribes it before unbinding the views.
 * onCreateView must bind the views before onActivityCreated uses them.
 */
package it.zalvanex.bitride.fragments.user;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.adapter.ViewDataAdapter;
import com.mobsandgeeks.saripaar.annotation.Checked;
import com.mobsandgeeks.saripaar.annotation.ConfirmEmail;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Pattern;
import com.mobsandgeeks.saripaar.exception.ConversionException;
import com.rey.material.widget.Switch;

import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.custom_ui.EmailValidationPopup;
import it.zalvanex.bitride.events.ShowPrivacyPolicyEvent;
import it.zalvanex.bitride.events.UserAuthenticatedEvent;
import it.zalvanex.bitride.listeners.ChangePasswordEditTextOnClickListener;
import it.zalvanex.bitride.listeners.FormFieldsBottomLineOnFocusChangeListener;
import it.zalvanex.bitride.utils.BitrideFonts;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * Form state lives in the bound views. The fields below hold the validator, the popup and the
 * request in flight.
 */
public class RegistrationFragment extends BaseUserFragment {

    /**
     * Created in onActivityCreated. It reads the Saripaar annotations on this fragment's fields.
     */
    private Validator validator;

    /**
     * Created lazily on first show. It is reset to null on dismiss, so the next show builds a
     * fresh popup.
     */
    private EmailValidationPopup emailValidationPopup;

    /**
     * Replaced by each new request, including the registration chained inside confirmCode, so only
     * the latest one can be cancelled.
     */
    private Subscription codeSubscription;

    @BindView(R.id.registration_name_title_lbl)
    TextView nameTitleLbl;

    @NotEmpty(messageResId = R.string.forms_control_empty_error, sequence = 1)
    @Order(1)
    @BindView(R.id.registration_name_edit_text)
    EditText nameEditText;

    @BindView(R.id.registration_name_bottom_line)
    View nameBottomLine;

    @BindView(R.id.registration_surname_title_lbl)
    TextView surnameTitleLbl;

    @NotEmpty(messageResId = R.string.forms_control_empty_error, sequence = 2)
    @Order(2)
    @BindView(R.id.registration_surname_edit_text)
    EditText surnameEditText;

    @BindView(R.id.registration_surname_bottom_line)
    View surnameBottomLine;

    @BindView(R.id.registration_email_title_lbl)
    TextView emailTitleLbl;

    /**
     * Two rules apply here. An empty field fails NotEmpty (sequence 3) and also fails Email
     * (sequence 4), but only the first failed rule's message is shown.
     */
    @Email(messageResId = R.string.forms_control_invalid_email_error, sequence = 4)
    @NotEmpty(messageResId = R.string.forms_control_empty_error, sequence = 3)
    @Order(3)
    @BindView(R.id.registration_email_edittext)
    EditText emailEditText;

    @BindView(R.id.registration_email_bottom_line)
    View emailBottomLine;

    @BindView(R.id.registration_confirm_email_title_lbl)
    TextView confirmEmailTitleLbl;

    @ConfirmEmail(messageResId = R.string.forms_control_confirm_email_error, sequence = 5)
    @Order(4)
    @BindView(R.id.registration_confirm_email_edittext)
    EditText confirmEmailEditText;

    @BindView(R.id.registration_confirm_email_bottom_line)
    View confirmEmailBottomLine;

    @BindView(R.id.registration_password_title_lbl)
    TextView passwordTitleLbl;

    /**
     * Accepts only ASCII letters and digits, 10 to 15 characters long. "abcde12345" passes;
     * "abc123" fails the length rule; "abcdefgh12!" fails the pattern.
     */
    @Password(messageResId = R.string.forms_control_invalid_password_error, min = 1, sequence = 7)
    @Pattern(regex = "^[a-zA-Z0-9]*$", messageResId = R.string.forms_control_invalid_password_error)
    @Order(5)
    @NotEmpty(messageResId = R.string.forms_control_empty_error, sequence = 6)
    @Length(max = 15, min = 10, messageResId = R.string.forms_control_invalid_user_password_error, sequence = 8)
    @BindView(R.id.registration_password_edittext)
    EditText passwordEditText;

    @BindView(R.id.registration_show_password_btn)
    ImageButton showPasswordBtn;

    @BindView(R.id.registration_password_bottom_line)
    View passwordBottomLine;

    @BindView(R.id.registration_confirm_password_title_lbl)
    TextView confirmPasswordTitleLbl;

    @ConfirmPassword(messageResId = R.string.forms_control_confirm_user_password_error, sequence = 9)
    @Order(6)
    @BindView(R.id.registration_confirm_password_edittext)
    EditText confirmPasswordEditText;

    @BindView(R.id.registration_show_confirm_password_btn)
    ImageButton showConfirmPasswordBtn;

    @BindView(R.id.registration_confirm_password_bottom_line)
    View confirmPasswordBottomLine;

    @BindView(R.id.registration_terms_title_lbl)
    TextView termsTitleLbl;

    /**
     * This material Switch has no built-in Saripaar reader. Its checked state comes from the
     * adapter registered in onActivityCreated.
     */
    @Checked(messageResId = R.string.forms_control_check_terms_error, sequence = 10)
    @Order(7)
    @BindView(R.id.registration_terms_switch)
    Switch termsSwitch;

    @BindView(R.id.registration_submit_btn)
    Button submitBtn;

    @BindView(R.id.registration_bottom_space)
    View bottomSpace;

    @BindView(R.id.registration_title_lbl)
    TextView titleLbl;

    /**
     * Returned by ButterKnife.bind. onDestroyView uses it to null the bound fields.
     */
    private Unbinder unbinder;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_user_registration, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Titles and fields currently use the same regular typeface. Only the submit button gets
        // the demi-bold one.
        Typeface titleTypeface = BitrideFonts.getRegularTypeface(getContext());
        Typeface fieldTypeface = BitrideFonts.getRegularTypeface(getContext());
        nameTitleLbl.setTypeface(titleTypeface);
        surnameTitleLbl.setTypeface(titleTypeface);
        emailTitleLbl.setTypeface(titleTypeface);
        confirmEmailTitleLbl.setTypeface(titleTypeface);
        passwordTitleLbl.setTypeface(titleTypeface);
        confirmPasswordTitleLbl.setTypeface(titleTypeface);
        termsTitleLbl.setTypeface(titleTypeface);
        nameEditText.setTypeface(fieldTypeface);
        surnameEditText.setTypeface(fieldTypeface);
        emailEditText.setTypeface(fieldTypeface);
        confirmEmailEditText.setTypeface(fieldTypeface);
        passwordEditText.setTypeface(fieldTypeface);
        confirmPasswordEditText.setTypeface(fieldTypeface);
        submitBtn.setTypeface(BitrideFonts.getDemiBoldTypeface(getContext()));

        // Only the substring given by the clickable-part string becomes a link inside the full
        // sentence.
        String wholeAcceptTermsText = getString(R.string.registration_accept_terms);
        String acceptTermsClickablePart = getString(R.string.registration_accept_terms_clickable_part);
        SpannableString acceptTermsSpannableString = new SpannableString(wholeAcceptTermsText);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                EventBus.getDefault().post(new ShowPrivacyPolicyEvent());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link colour from super but drops the underline.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        int acceptTermsStartIndex = wholeAcceptTermsText.indexOf(acceptTermsClickablePart);
        acceptTermsSpannableString.setSpan(clickableSpan, acceptTermsStartIndex, acceptTermsStartIndex + acceptTermsClickablePart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsTitleLbl.setText(acceptTermsSpannableString);
        // Without LinkMovementMethod, taps never reach the ClickableSpan. The transparent
        // highlight hides the pressed-link background.
        termsTitleLbl.setMovementMethod(LinkMovementMethod.getInstance());
        termsTitleLbl.setHighlightColor(Color.TRANSPARENT);

        validator = new Validator(this);
        validator.setValidationListener(new Validator.ValidationListener() {
            @Override
            public void onValidationSucceeded() {
                // Starts the email-code request only once every annotated field has passed.
                requestEmailValidation();
            }

            @Override
            public void onValidationFailed(List<ValidationError> errors) {
                // Each error carries the failed rules for one view. Only the first rule's message
                // is shown.
                for (ValidationError error : errors) {
                    View view = error.getView();
                    String errorMessage = error.getFailedRules().get(0).getMessage(getActivity());

                    // Text fields show the message inline and turn their bottom line to the error
                    // colour. Other views, in practice the terms switch, get a toast.
                    if (view instanceof EditText) {
                        ((EditText) view).setError(errorMessage);

                        if (view == nameEditText) {
                            nameBottomLine.setBackgroundColor(getResources().getColor(R.color.forms_error_color));
                        } else if (view == surnameEditText) {
                            surnameBottomLine.setBackgroundColor(getResources().getColor(R.color.forms_error_color));
                        } else if (view == emailEditText) {
                            emailBottomLine.setBackgroundColor(getResources().getColor(R.color.forms_error_color));
                        } else if (view == confirmEmailEditText) {
                            confirmEmailBottomLine.setBackgroundColor(getResources().getColor(R.color.forms_error_color));
                        } else if (view == passwordEditText) {
                            passwordBottomLine.setBackgroundColor(getResources().getColor(R.color.forms_error_color));
                        } else if (view == confirmPasswordEditText) {
                            confirmPasswordBottomLine.setBackgroundColor(getResources().getColor(R.color.forms_error_color));
                        }
                    } else {
                        final Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                        toast.show();

                        // Cancels the toast after 500 ms, well before LENGTH_SHORT would end it.
                        new Handler().postDelayed(() -> toast.cancel(), 500);

                        Timber.w("error validating view " + view);
                    }
                }

                // The submit click disabled the button, so a failed check must enable it again.
                submitBtn.setEnabled(true);
            }
        });

        // Add support for the material Switch widget
        validator.registerAdapter(Switch.class, new ViewDataAdapter<Switch, Boolean>() {
            @Override
            public Boolean getData(Switch switchView) throws ConversionException {
                return switchView.isChecked();
            }
        });

        // Each field's listener gets its own bottom line. The name and surname listeners also get
        // a callback that trims the text on focus loss, so "  Ann " becomes "Ann".
        nameEditText.setOnFocusChangeListener(new FormFieldsBottomLineOnFocusChangeListener(getContext(), nameBottomLine, (v, hasFocus) -> {
            if (!hasFocus) {
                EditText nameEditText = (EditText)v;
                nameEditText.setText(nameEditText.getText().toString().trim());
            }
        }));
        surnameEditText.setOnFocusChangeListener(new FormFieldsBottomLineOnFocusChangeListener(getContext(), surnameBottomLine, (v, hasFocus) -> {
            if (!hasFocus) {
                EditText surnameEditText = (EditText)v;
                surnameEditText.setText(surnameEditText.getText().toString().trim());
            }
        }));
        emailEditText.setOnFocusChangeListener(new FormFieldsBottomLineOnFocusChangeListener(getContext(), emailBottomLine));
        confirmEmailEditText.setOnFocusChangeListener(new FormFieldsBottomLineOnFocusChangeListener(getContext(), confirmEmailBottomLine));
        passwordEditText.setOnFocusChangeListener(new FormFieldsBottomLineOnFocusChangeListener(getContext(), passwordBottomLine));
        confirmPasswordEditText.setOnFocusChangeListener(new FormFieldsBottomLineOnFocusChangeListener(getContext(), confirmPasswordBottomLine));

        // Each show-password button is wired to its own password field.
        showPasswordBtn.setOnClickListener(new ChangePasswordEditTextOnClickListener(getContext(), passwordEditText, showPasswordBtn));
        showConfirmPasswordBtn.setOnClickListener(new ChangePasswordEditTextOnClickListener(getContext(), confirmPasswordEditText, showConfirmPasswordBtn));

        // Disabling first stops repeated taps from starting a second validation. The button is
        // re-enabled on failure or when the code request ends.
        submitBtn.setOnClickListener(v -> {
            submitBtn.setEnabled(false);
            hideKeyboard();
            validator.validate();
        });
    }

    @Override
    public void onDestroyView() {
        // The dismissal is run through ThreadUtils on the UI thread.
        dismissEmailValidationPopup();
        // A code or registration request still in flight must not reach the unbound views.
        if (codeSubscription != null)
            codeSubscription.unsubscribe();
        // Must come after the unsubscribe, since the unsubscribed callbacks use the bound views.
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Called after a successful validation and from the popup's resend action. Both the error and
     * the completion paths hide the progress dialog and re-enable submit.
     */
    final void requestEmailValidation() {
        hideKeyboard();
        showProgressDialogWithTitleAndMessage(R.drawable.icon_loading, null, getString(R.string.generic_process_message));

        // The email text is read when the request starts. observeOn routes the callbacks, which
        // touch views, to the main thread.
        codeSubscription = authenticationController.requestEmailValidationCode(emailEditText.getText().toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess -> {
                    // do nothing onSuccess, rely on onCompleted
                }, error -> {
                    hideProgressDialog();
                    showAlertDialog(R.drawable.icon_feedback_negative, getString(R.string.generic_error_title), error.getMessage());
                    submitBtn.setEnabled(true);
                }, () -> {
                    hideProgressDialog();
                    // false is passed here; the flag only reaches the popup when it is first
                    // created.
                    showEmailValidationPopup(false);
                    submitBtn.setEnabled(true);
                });
    }

    /**
     * Checks the code, and only when that check completes, registers the user. A wrong code shows
     * an alert whose OK button reopens the popup with shouldChangeCode true.
     */
    final void confirmCode(String code) {
        hideKeyboard();
        showProgressDialogWithTitleAndMessage(R.drawable.icon_loading, null, getString(R.string.generic_process_message));

        codeSubscription = authenticationController.validateEmailWithCode(emailEditText.getText().toString(), code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess -> {
                    // do nothing onSuccess, rely on onCompleted
                }, error -> {
                    hideProgressDialog();
                    showAlertDialog(R.drawable.icon_feedback_negative, getString(R.string.generic_error_title), getString(R.string.email_validation_wrong_code_error), getString(R.string.generic_ok), v -> showEmailValidationPopup(true));
                }, () -> {
                    // The form fields are read again at this moment. The new subscription replaces
                    // the code check, so onDestroyView cancels the registration instead.
                    codeSubscription = authenticationController.registerUser(nameEditText.getText().toString(), surnameEditText.getText().toString(), emailEditText.getText().toString(), passwordEditText.getText().toString())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(onSuccess -> {
                                // do nothing onSuccess, rely on onCompleted
                            }, error -> {
                                hideProgressDialog();
                                showAlertDialog(R.drawable.icon_feedback_negative, getString(R.string.generic_error_title), error.getMessage());
                            }, () -> {
                                hideProgressDialog();
                                // Posted only after registration completes without error.
                                EventBus.getDefault().post(new UserAuthenticatedEvent());
                            });
                });
    }

    /**
     * The first call builds the popup with this delegate and flag. Later calls only reset its
     * fields and show it again if hidden; a popup already showing is left as it is.
     */
    private void showEmailValidationPopup(boolean shouldChangeCode) {
        ThreadUtils.runOnUiThread(() -> {
            if (emailValidationPopup == null) {
                // Routes the popup's cancel, resend and confirm actions back to this fragment,
                // hiding the keyboard first each time.
                emailValidationPopup = new EmailValidationPopup(getActivity(), new EmailValidationPopup.EmailValidationPopupDelegate() {
                    @Override
                    public void cancel() {
                        hideKeyboard();
                    }

                    @Override
                    public void resendCode() {
                        hideKeyboard();
                        requestEmailValidation();
                    }

                    @Override
                    public void confirmCode(String code) {
                        hideKeyboard();
                        RegistrationFragment.this.confirmCode(code);
                    }
                }, shouldChangeCode);
                emailValidationPopup.show();
            } else if (!emailValidationPopup.isShowing()) {
                emailValidationPopup.resetFields();
                emailValidationPopup.show();
            }
        });
    }

    /**
     * Nulling the field after dismiss lets showEmailValidationPopup create a new popup next time.
     */
    private void dismissEmailValidationPopup() {
        ThreadUtils.runOnUiThread(() -> {
            if (emailValidationPopup != null) {
                emailValidationPopup.dismiss();
                emailValidationPopup = null;
            }
        });
    }
}
