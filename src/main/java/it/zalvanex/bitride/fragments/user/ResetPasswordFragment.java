/*
 * Shows a one-field form that asks the backend to reset the password for an email address, then
 * sends the user back to login. Views are bound in onCreateView, and onActivityCreated wires a
 * Saripaar Validator whose rules come from the annotations on emailEditText. Tapping submit
 * disables the button and runs validation. If validation passes, the inherited
 * authenticationController is called; on completion a success dialog shows and
 * ReturnToLoginRequestedEvent is posted after a delay. A failed rule or request marks the field or
 * shows an alert and re-enables the button, and onDestroyView cancels a pending request before
 * unbinding.
 */
package it.zalvanex.bitride.fragments.user;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.custom_ui.BitrideDialog;
import it.zalvanex.bitride.events.ReturnToLoginRequestedEvent;
import it.zalvanex.bitride.listeners.FormFieldsBottomLineOnFocusChangeListener;
import it.zalvanex.bitride.utils.BitrideFonts;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class ResetPasswordFragment extends BaseUserFragment {

    /* VIEWS */
    @BindView(R.id.reset_password_title_lbl)
    TextView titleLbl;
    @BindView(R.id.reset_password_email_title_lbl)
    TextView emailTitleLbl;
    /**
     * sequence orders these two rules, and onValidationFailed shows only the first failed rule's
     * message, so an empty field gets the empty-field text rather than the invalid-email one.
     */
    @NotEmpty(messageResId = R.string.forms_control_empty_error, sequence = 1)
    @Email(messageResId = R.string.forms_control_invalid_email_error, sequence = 2)
    @BindView(R.id.reset_password_email_edittext)
    EditText emailEditText;
    @BindView(R.id.reset_password_email_bottom_line)
    View emailBottomLine;
    @BindView(R.id.reset_password_submit_btn)
    Button submitBtn;

    /**
     * Returned by ButterKnife.bind; onDestroyView uses it to null the view fields.
     */
    private Unbinder unbinder;

    /* UTILS */
    private Validator validator;
    /**
     * The running reset request, kept so onDestroyView can cancel it. It is null until the first
     * validated submit and is replaced by each later one.
     */
    private Subscription resetSubscription;

    // External variable
    private String presetEmail;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The Validator is created after the views are bound because it reads this fragment's
        // annotated fields.
        validator = new Validator(this);
        validator.setValidationListener(new Validator.ValidationListener() {
            @Override
            public void onValidationSucceeded() {

                showProgressDialogWithTitleAndMessage(R.drawable.icon_loading, null, ResetPasswordFragment.this.getString(R.string.reset_password_progress_message));

                // Results are observed on the main thread because every callback touches views or
                // dialogs. The emitted value is ignored; only the error or completion signal
                // matters.
                resetSubscription = authenticationController.resetPassword(emailEditText.getText().toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                r -> {

                                },
                                throwable -> {
                                    // On failure the progress dialog is replaced by an alert
                                    // showing the exception message, and the button is re-enabled
                                    // so the user can retry.
                                    hideProgressDialog();
                                    showAlertDialog(R.drawable.icon_feedback_negative, getString(R.string.generic_error_title), throwable.getMessage());
                                    submitBtn.setEnabled(true);
                                },
                                () -> {
                                    // On success the button stays disabled. The success dialog
                                    // stays up for 1500 ms, then it is dismissed before the event
                                    // requests the login screen.
                                    hideProgressDialog();
                                    BitrideDialog successDialog = new BitrideDialog.BitrideDialogBuilder(ResetPasswordFragment.this.getActivity())
                                            .setIcon(R.drawable.icon_feedback_positive)
                                            .setTitle(ResetPasswordFragment.this.getString(R.string.reset_password_success_title))
                                            .setMessage(ResetPasswordFragment.this.getString(R.string.reset_password_success_message))
                                            .create();
                                    successDialog.show();

                                    new Handler().postDelayed(() -> {
                                        successDialog.dismiss();
                                        EventBus.getDefault().post(new ReturnToLoginRequestedEvent());
                                    }, 1500);
                                }
                        );
            }

            @Override
            public void onValidationFailed(List<ValidationError> errors) {
                // Each error belongs to one view, and only its first failed rule's message is
                // shown; for example, an empty email gets the empty-field text.
                for(ValidationError error: errors) {
                    View view = error.getView();
                    String message = error.getFailedRules().get(0).getMessage(getActivity());

                    if(view instanceof EditText) {
                        ((EditText) view).setError(message);

                        if(view == emailEditText) {
                            // Only the email underline is tinted with the error color, since email
                            // is the one annotated field here.
                            emailBottomLine.setBackgroundColor(getResources().getColor(R.color.forms_error_color));
                        }
                    }
                    else {
                        // A failing view that is not an EditText cannot show an inline error, so
                        // it is only logged.
                        Timber.w("error validating view " + view);
                    }
                }
                // Re-enabling undoes the click handler's disable, because no request starts when
                // validation fails.
                submitBtn.setEnabled(true);
            }
        });

        titleLbl.setTypeface(BitrideFonts.getRegularTypeface(getContext()));
        emailTitleLbl.setTypeface(BitrideFonts.getRegularTypeface(getContext()));
        emailEditText.setTypeface(BitrideFonts.getSemiBoldTypeface(getContext()));
        emailEditText.setOnFocusChangeListener(new FormFieldsBottomLineOnFocusChangeListener(getContext(), emailBottomLine));
        if(presetEmail != null && !presetEmail.isEmpty())
            emailEditText.setText(presetEmail);

        submitBtn.setTypeface(BitrideFonts.getDemiBoldTypeface(getContext()));
        submitBtn.setOnClickListener((view) -> {
            // Disabling first stops repeated taps from starting several validations or requests.
            // Every outcome except success turns the button back on.
            submitBtn.setEnabled(false);
            hideKeyboard();
            validator.validate();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing before unbind stops the callbacks from running against views that unbind
        // is about to null.
        if(resetSubscription != null)
            resetSubscription.unsubscribe();
        unbinder.unbind();
    }


    /* External variables methods */
    public void presetEmail(String email) {
        // A null argument is ignored and leaves any earlier preset in place. An empty string is
        // stored but never copied into the field.
        if(email != null)
            this.presetEmail = email;
    }
}
