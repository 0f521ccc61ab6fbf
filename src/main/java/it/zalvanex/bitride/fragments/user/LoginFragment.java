/*
 * Sign-in screen: it validates the email and password fields, then calls the inherited
 * authenticationController's login and routes the result. A submit tap disables the button, hides
 * the keyboard and runs the Saripaar validator. A failure marks each bad field. A success shows a
 * progress dialog and subscribes to login. A non-null user leads to either a
 * ChangePasswordRequestEvent or a UserAuthenticatedEvent on the default EventBus, and each outcome
 * turns the button back on. Views are bound in onCreateView, wired in onActivityCreated and
 * released in onDestroyView after the pending login is dropped.
 */
package it.zalvanex.bitride.fragments.user;

import android.graphics.Typeface;
import android.os.Bundle;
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

import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.events.ChangePasswordRequestEvent;
import it.zalvanex.bitride.events.PasswordResetRequestedEvent;
import it.zalvanex.bitride.events.SignupRequestedEvent;
import it.zalvanex.bitride.events.UserAuthenticatedEvent;
import it.zalvanex.bitride.listeners.FormFieldsBottomLineOnFocusChangeListener;
import it.zalvanex.bitride.utils.BitrideFonts;
import it.zalvanex.bitride.utils.ValidationFieldHelper;

import java.net.UnknownHostException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import timber.log.Timber;

public class LoginFragment extends BaseUserFragment {

    /**
     * Binding returned in onCreateView. Calling unbind() nulls every bound view, so it is called
     * only once, in onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * Built in onActivityCreated from this fragment's annotated fields. Its listener holds the
     * whole submit flow.
     */
    private Validator validator;

    /**
     * Holds only the latest login request. It is cancelled in onDestroyView so a late result
     * cannot reach the views.
     */
    private Subscription loginSubscription;

    //BINDED Views
    @BindView(R.id.login_title_lbl) TextView titleLbl;
    /**
     * Sequence numbers order the rules, so the email checks 0 and 1 run before the password checks
     * 2 and 3.
     */
    @NotEmpty(messageResId = R.string.forms_control_empty_error, sequence = 0)
    @Email(messageResId = R.string.forms_control_invalid_email_error, sequence = 1)
    @BindView(R.id.login_email_edittext) EditText emailEditText;
    /**
     * Underline under the email field. It turns to the error color when the email fails validation
     * and is handed to a focus listener below.
     */
    @BindView(R.id.login_email_bottom_line) View emailBottomLine;
    /**
     * Scheme ANY asks for no particular character classes, so apart from non-emptiness only the
     * annotation's length rule applies.
     */
    @NotEmpty(messageResId = R.string.forms_control_empty_error, sequence = 2)
    @Password(scheme = Password.Scheme.ANY, messageResId = R.string.forms_control_invalid_password_error, sequence = 3)
    @BindView(R.id.login_password_edittext) EditText passwordEditText;
    @BindView(R.id.login_password_bottom_line) View passwordBottomLine;
    @BindView(R.id.login_reset_password_lbl) TextView passwordResetLbl;
    @BindView(R.id.login_submit_btn) Button submitBtn;
    @BindView(R.id.login_signup_tip_lbl) TextView tipLbl;
    @BindView(R.id.login_signup_register_lbl) TextView registerLbl;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public LoginFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Set typeface
        Typeface typeface = BitrideFonts.getRegularTypeface(getContext());
        titleLbl.setTypeface(typeface);
        tipLbl.setTypeface(typeface);
        registerLbl.setTypeface(typeface);
        passwordResetLbl.setTypeface(typeface);

        emailEditText.setTypeface(BitrideFonts.getSemiBoldTypeface(getContext()));
        passwordEditText.setTypeface(BitrideFonts.getSemiBoldTypeface(getContext()));
        submitBtn.setTypeface(BitrideFonts.getDemiBoldTypeface(getContext()));

        // validate() reads the annotated EditText fields, which onCreateView has already bound
        // before this callback runs.
        validator = new Validator(LoginFragment.this);
        validator.setValidationListener(new Validator.ValidationListener() {
            @Override
            public void onValidationSucceeded() {
                // The dialog is shown before the request starts, and both the result and the error
                // callback hide it.
                showProgressDialogWithTitleAndMessage(R.drawable.icon_loading, null,
                        LoginFragment.this.getString(R.string.login_progress_message));

                // Reads the field text at the moment validation succeeds, so edits made while the
                // request runs are not sent.
                loginSubscription = authenticationController.login(emailEditText.getText().toString(),
                        passwordEditText.getText().toString())
                        .subscribe(user -> {
                            hideProgressDialog();
                            // A null user without an error still ends in the generic error alert.
                            if (user == null)
                                showAlertDialog(R.drawable.icon_feedback_negative,
                                                getString(R.string.generic_error_title),
                                                getString(R.string.generic_error_message));
                            else {
                                // Users the controller flags must change their password first. All
                                // other users are announced as authenticated.
                                if (authenticationController.hasUserToChangePassword(user))
                                    EventBus.getDefault().post(new ChangePasswordRequestEvent());
                                else
                                    EventBus.getDefault().post(new UserAuthenticatedEvent());
                            }
                            // Turned back on in both branches, so a failed attempt can be retried.
                            submitBtn.setEnabled(true);
                        }, err -> {
                            hideProgressDialog();
                            String message = getString(R.string.generic_error_internet_message);
                            // An UnknownHostException, raised when the host name cannot be
                            // resolved, gets the generic internet message, and so does a null
                            // error. Any other error shows its own message.
                            if (err != null && !(err instanceof UnknownHostException))
                                message = err.getMessage();
                            showAlertDialog(R.drawable.icon_feedback_negative,
                                    getString(R.string.generic_error_title), message);
                            submitBtn.setEnabled(true);
                        });
            }

            @Override
            public void onValidationFailed(List<ValidationError> errors) {
                // Each error names one view. Only EditTexts can show a message, so any other view
                // is just logged.
                for (ValidationError error : errors) {
                    View view = error.getView();
                    if (view instanceof EditText) {
                        EditText editText = (EditText) view;
                        // An error already shown on the field is kept. Android clears it when the
                        // user edits the text, so the next failed submit sets a fresh one.
                        if (editText.getError() == null)
                            editText.setError(error.getFailedRules().get(0).getMessage(getActivity()));
                        if (view == emailEditText)
                            emailBottomLine.setBackgroundColor(getResources().getColor(R.color.forms_error_color));
                        else if (view == passwordEditText)
                            passwordBottomLine.setBackgroundColor(getResources().getColor(R.color.forms_error_color));
                    }
                    else
                        Timber.w("error validating view " + view);
                }
                // Failure ends the attempt right away, so the button is turned back on here rather
                // than in a callback.
                submitBtn.setEnabled(true);
            }
        });

        // Disabling first stops a second tap from starting a parallel validation and login. Every
        // path out of validation turns the button back on.
        submitBtn.setOnClickListener(v -> {
            submitBtn.setEnabled(false);
            hideKeyboard();
            validator.validate();
        });

        emailEditText.setOnFocusChangeListener(new FormFieldsBottomLineOnFocusChangeListener(getContext(), emailBottomLine));
        passwordEditText.setOnFocusChangeListener(new FormFieldsBottomLineOnFocusChangeListener(getContext(), passwordBottomLine));

        // Both signup labels post the same event, so a tap on either opens signup.
        tipLbl.setOnClickListener(v -> EventBus.getDefault().post(new SignupRequestedEvent()));
        registerLbl.setOnClickListener(v -> EventBus.getDefault().post(new SignupRequestedEvent()));

        passwordResetLbl.setOnClickListener(v -> EventBus.getDefault().post(new PasswordResetRequestedEvent()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A login still in flight must not reach the unbound views.
        if (loginSubscription != null)
            loginSubscription.unsubscribe();
        // Unbinding after the unsubscribe leaves no login callback able to touch the views that
        // are now null.
        unbinder.unbind();
    }

    /**
     * Returns the typed email only when ValidationFieldHelper accepts it, and null otherwise. For
     * example, "abc" gives null, and so does any call after onDestroyView, once emailEditText has
     * been nulled.
     */
    @Nullable
    public String getCurrentEmail() {
        if (emailEditText != null && ValidationFieldHelper.isEmailValid(emailEditText.getText().toString()))
            return emailEditText.getText().toString();
        return null;
    }
}
