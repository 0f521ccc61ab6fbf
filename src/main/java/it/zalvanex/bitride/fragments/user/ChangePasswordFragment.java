/*
 * Lets the user pick a new password. A click on submit disables the button, hides the keyboard and
 * runs Saripaar validation on the two password fields. On failure each bad field is marked and the
 * button is enabled again. On success a progress dialog appears and
 * authenticationController.changePassword is subscribed on the main thread. An error shows an
 * alert and enables the button again, while completion posts UserAuthenticatedEvent. The
 * controller must be set before submit, and the pending request is cancelled when the view is
 * destroyed.
 */
package it.zalvanex.bitride.fragments.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.events.UserAuthenticatedEvent;
import it.zalvanex.bitride.listeners.ChangePasswordEditTextOnClickListener;
import it.zalvanex.bitride.listeners.FormFieldsBottomLineOnFocusChangeListener;
import it.zalvanex.bitride.utils.BitrideFonts;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.Subscription;

import timber.log.Timber;

public class ChangePasswordFragment extends BaseUserFragment {

    @BindView(R.id.change_password_title_lbl)
    TextView titleLbl;

    @BindView(R.id.change_password_new_password_title_lbl)
    TextView newPasswordTitleLbl;

    /**
     * Rules in sequence: not empty, Password with min 1, then a length of 10 to 15, and Pattern
     * allows only ASCII letters and digits. For example "abc123" fails the length rule,
     * "abcdefghij" (10 letters) passes everything, and "abcdefghij!" fails Pattern.
     */
    @NotEmpty(sequence = 1, messageResId = R.string.forms_control_empty_error)
    @Password(sequence = 2, messageResId = R.string.forms_control_invalid_password_error, min = 1)
    @Pattern(regex = "^[a-zA-Z0-9]*$", messageResId = R.string.forms_control_invalid_password_error)
    @Length(sequence = 3, min = 10, max = 15, messageResId = R.string.forms_control_invalid_user_password_error)
    @BindView(R.id.change_password_new_password_edittext)
    EditText newPasswordEditText;

    @BindView(R.id.change_password_new_password_bottom_line)
    View newPasswordBottomLine;

    @BindView(R.id.change_passwrod_show_new_password_btn)
    ImageButton showNewPasswordBtn;

    @BindView(R.id.change_password_confirm_password_title_lbl)
    TextView confirmPasswordTitleLbl;

    @ConfirmPassword(sequence = 4, messageResId = R.string.forms_control_confirm_user_password_error)
    @BindView(R.id.change_password_confirm_password_edittext)
    EditText confirmPasswordEditText;

    @BindView(R.id.change_password_confirm_password_bottom_line)
    View confirmPasswordBottomLine;

    @BindView(R.id.change_password_show_confirm_password_btn)
    ImageButton showComfirmPasswordBtn;

    @BindView(R.id.change_password_submit_btn)
    Button submitBtn;

    // validators
    private Validator validator;

    // ButterKnife Stuff
    private Unbinder unbinder;

    // Pending change password request
    private Subscription changePasswordSubscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        // The Unbinder is kept so onDestroyView can clear the bound views.
        this.unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Form Validator
        this.validator = new Validator(this);
        // The listener is registered before any click can call validate, so every validation
        // result reaches it.
        this.validator.setValidationListener(new Validator.ValidationListener() {
            @Override
            public void onValidationSucceeded() {
                showProgressDialogWithTitleAndMessage(R.drawable.icon_loading, null, getString(R.string.change_password_progress_message));
                // onNext is empty because only the terminal events matter, and observeOn moves
                // those callbacks onto the main thread where they touch views.
                changePasswordSubscription = authenticationController.changePassword(newPasswordEditText.getText().toString()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object result) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The click handler disabled submit, so the error path must enable it
                        // again or the form stays stuck.
                        hideProgressDialog();
                        showAlertDialog(R.drawable.icon_feedback_negative, getString(R.string.generic_error_title), throwable.getMessage());
                        submitBtn.setEnabled(true);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // On completion submit stays disabled and the outcome is announced only
                        // through the default EventBus.
                        hideProgressDialog();
                        EventBus.getDefault().post(new UserAuthenticatedEvent());
                    }
                });
            }

            @Override
            public void onValidationFailed(List<ValidationError> errors) {
                // Only the first failed rule of each view supplies the message, and submit is
                // enabled again after all errors are shown.
                for (ValidationError error : errors) {
                    View view = error.getView();
                    String message = error.getFailedRules().get(0).getMessage(getActivity());

                    // Display error messages
                    if (view instanceof EditText) {
                        ((EditText) view).setError(message);

                        if (view == newPasswordEditText) {
                            // Turns the field's bottom line to the error color, next to the
                            // setError message above.
                            newPasswordBottomLine.setBackgroundColor(getResources().getColor(R.color.forms_error_color));
                        } else if (view == confirmPasswordEditText) {
                            confirmPasswordBottomLine.setBackgroundColor(getResources().getColor(R.color.forms_error_color));
                        }
                    } else {
                        // Errors on anything other than an EditText are only logged and not shown
                        // to the user.
                        Timber.w("error validating view " + view);
                    }
                }

                // enable confirm button
                submitBtn.setEnabled(true);
            }
        });

        // Setup UI Fonts
        this.titleLbl.setTypeface(BitrideFonts.getRegularTypeface(this.getContext()));
        this.newPasswordTitleLbl.setTypeface(BitrideFonts.getRegularTypeface(this.getContext()));
        this.newPasswordEditText.setTypeface(BitrideFonts.getSemiBoldTypeface(this.getContext()));
        this.confirmPasswordTitleLbl.setTypeface(BitrideFonts.getRegularTypeface(this.getContext()));
        this.confirmPasswordEditText.setTypeface(BitrideFonts.getSemiBoldTypeface(this.getContext()));
        this.submitBtn.setTypeface(BitrideFonts.getDemiBoldTypeface(this.getContext()));

        // Setup Listeners
        this.newPasswordEditText.setOnFocusChangeListener(new FormFieldsBottomLineOnFocusChangeListener(this.getContext(), this.newPasswordBottomLine));
        this.confirmPasswordEditText.setOnFocusChangeListener(new FormFieldsBottomLineOnFocusChangeListener(this.getContext(), this.confirmPasswordBottomLine));

        this.showNewPasswordBtn.setOnClickListener(new ChangePasswordEditTextOnClickListener(this.getContext(), this.newPasswordEditText, this.showNewPasswordBtn));
        this.showComfirmPasswordBtn.setOnClickListener(new ChangePasswordEditTextOnClickListener(this.getContext(), this.confirmPasswordEditText, this.showComfirmPasswordBtn));

        this.submitBtn.setOnClickListener(v -> {
            // Disabled first so repeated taps cannot start a second validation or request; the
            // failure and error paths enable it again.
            this.submitBtn.setEnabled(false);
            this.hideKeyboard();
            this.validator.validate();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The subscription is null if submit never succeeded validation, and unsubscribing stops
        // callbacks from touching views after the view is gone.
        if (this.changePasswordSubscription != null) {
            this.changePasswordSubscription.unsubscribe();
        }
        // Unbinding comes after unsubscribing, so no late callback sees the view fields already
        // set to null.
        this.unbinder.unbind();
    }
}
