/*
 * Shows a bike registration form with a bike name, a PIN and a PIN confirmation, checked by
 * Saripaar when submit is pressed. A passing check posts a BikeRegistrationConfirmationEvent with
 * the name, the PIN and the stored user email, and the back arrow posts a disconnect request
 * followed by a cancellation event. The caller passes data through setInitialValues and setError,
 * which store it in fields that onActivityCreated applies once the views are bound. ButterKnife
 * binds the views in onCreateView and clears them in onDestroyView, so any code that runs later on
 * a timer must check them for null.
 */
package it.zalvanex.bitride.fragments.bike;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bikesdk.events.DisconnectFromCurrentBikeRequestEvent;
import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.custom_ui.BitrideHeader;
import it.zalvanex.bitride.events.BikeRegistrationCancelledEvent;
import it.zalvanex.bitride.events.BikeRegistrationConfirmationEvent;
import it.zalvanex.bitride.fragments.BaseFragment;
import it.zalvanex.bitride.listeners.ChangePasswordEditTextOnClickListener;
import it.zalvanex.bitride.listeners.FormFieldsBottomLineOnFocusChangeListener;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import it.zalvanex.bitride.utils.BitrideFonts;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class BikeRegistrationFragment extends BaseFragment {

  @BindView(R.id.registration_popup_bitride_header) BitrideHeader bitrideHeader;
  @BindView(R.id.registration_popup_title_lbl) TextView titleLbl;
  @BindView(R.id.registration_popup_tip_lbl) TextView tipLbl;

  @BindView(R.id.registration_popup_bike_name_title_lbl) TextView bikeNameTitleLbl;
  @NotEmpty @Length(min=2, max=10, messageResId = R.string.forms_control_name_too_shorts_least_2_char_error) @Pattern(regex = "^[a-zA-Z0-9]*$", messageResId = R.string.forms_control_invalid_char_in_name_error) @Order(1) @BindView(R.id.registration_popup_bike_name_edit_text) EditText bikeNameEditText;
  @BindView(R.id.registration_popup_bike_name_bottom_line) View bikeNameBottomLine;

  @BindView(R.id.registration_popup_pin_title_lbl) TextView pinTitleLbl;
  /**
   * The PIN must be exactly 4 characters under the numeric scheme, so "1234" passes while "12a4"
   * or "123" fail.
   */
  @Length(min=4, max=4, messageResId = R.string.forms_control_pin_too_short_error) @Password(min = 4, scheme = Password.Scheme.NUMERIC, messageResId = R.string.forms_control_invalid_pin_error) @Order(2) @BindView(R.id.registration_popup_pin_edittext) EditText pinEditText;
  @BindView(R.id.registration_popup_pin_bottom_line) View pinBottomLine;
  @BindView(R.id.registration_popup_show_pin_btn) ImageButton showPinBtn;

  @BindView(R.id.registration_popup_confirm_pin_title_lbl) TextView confirmPinTitleLbl;
  @ConfirmPassword(messageResId = R.string.forms_control_confirm_pin_error) @Order(3) @BindView(R.id.registration_popup_confirm_pin_edittext) EditText confirmPinEditText;
  @BindView(R.id.registration_popup_confirm_pin_bottom_line) View confirmPinBottomLine;
  @BindView(R.id.registration_popup_show_confirm_pin_btn) ImageButton showConfirmPinBtn;

  @BindView(R.id.registration_popup_submit_btn) Button submitBtn;

  private Validator validator;

  /**
   * Set by the submit button and cleared on a failed check. Success is reported only while it is
   * true, so a validation started any other way posts nothing.
   */
  private boolean registerClicked;
  private Unbinder unbinder;
  
  /**
   * Stored by setError and read once in onActivityCreated to decide whether to show the "moving"
   * toast.
   */
  private boolean wasMoving;
  /**
   * Stored by setInitialValues and written into the fields after they are cleared in
   * onActivityCreated.
   */
  private String initialName;
  private String initialPin;

  private boolean genericError;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_bike_registration, container, false);
    // The Unbinder is kept so that onDestroyView can clear every bound view field.
    unbinder = ButterKnife.bind(this, view);

    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Typeface titlesTypeface = BitrideFonts.getRegularTypeface(getContext());
    titleLbl.setTypeface(titlesTypeface);
    tipLbl.setTypeface(titlesTypeface);
    bikeNameTitleLbl.setTypeface(titlesTypeface);
    pinTitleLbl.setTypeface(titlesTypeface);
    confirmPinTitleLbl.setTypeface(titlesTypeface);

    Typeface insertedTextTypeface = BitrideFonts.getSemiBoldTypeface(getContext());
    bikeNameEditText.setTypeface(insertedTextTypeface);
    pinEditText.setTypeface(insertedTextTypeface);
    confirmPinEditText.setTypeface(insertedTextTypeface);

    submitBtn.setTypeface(BitrideFonts.getDemiBoldTypeface(getContext()));

    // The fields are cleared first, then refilled from the stored initial values, so the form
    // shows only what setInitialValues supplied. The confirm field gets the same PIN.
    resetFields();
    bikeNameEditText.setText(initialName);
    pinEditText.setText(initialPin);
    confirmPinEditText.setText(initialPin);

    // Uses the logo of the connected bike's customer, and falls back to ZALVANEX when there is no
    // bike manager or no current bike.
    bitrideHeader.getLogo().setImageResource(Customizer.getExtendedLogoResourseIdForCustomer(BitrideApplication.getInstance().getBikeManager() != null && BitrideApplication.getInstance().getBikeManager().getActualBike() != null ? BitrideApplication.getInstance().getBikeManager().getActualBike().getCustomer() : Customer.ZALVANEX));
    bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
    // The disconnect request is posted before the cancellation event, so listeners receive them in
    // that order.
    bitrideHeader.getLeftButtonLayout().setOnClickListener(view -> {
      EventBus.getDefault().post(new DisconnectFromCurrentBikeRequestEvent());
      EventBus.getDefault().post(new BikeRegistrationCancelledEvent());
    });

    // The name is trimmed when its field loses focus, so "  Bike1 " becomes "Bike1" rather than
    // failing the letters-and-digits pattern on its spaces.
    bikeNameEditText.setOnFocusChangeListener(new FormFieldsBottomLineOnFocusChangeListener(getContext(), bikeNameBottomLine, (v, hasFocus) -> {
        if (!hasFocus) {
          EditText editText = ((EditText)v);
          editText.setText(editText.getText().toString().trim());
        }
      }));
    pinEditText.setOnFocusChangeListener(new FormFieldsBottomLineOnFocusChangeListener(getContext(), pinBottomLine));
    confirmPinEditText.setOnFocusChangeListener(new FormFieldsBottomLineOnFocusChangeListener(getContext(), confirmPinBottomLine));

    showPinBtn.setOnClickListener(new ChangePasswordEditTextOnClickListener(getContext(), pinEditText, showPinBtn));
    showConfirmPinBtn.setOnClickListener(new ChangePasswordEditTextOnClickListener(getContext(), confirmPinEditText, showConfirmPinBtn));

    // The Validator reads the Saripaar annotations on this fragment's fields, so it must be
    // created after ButterKnife has filled them.
    validator = new Validator(this);
    validator.setValidationListener(new Validator.ValidationListener() {

      @Override
      public void onValidationSucceeded() {
        if(registerClicked) {
          UserPreferenceController preferenceController = new UserPreferenceController(getContext());
          // The email comes from the user info stored in preferences, not from the form.
          EventBus.getDefault().post(new BikeRegistrationConfirmationEvent(bikeNameEditText.getText().toString(),
                                                                           pinEditText.getText().toString(),
                                                                           preferenceController.getBitrideUserInfo().getEmail()));
        }
      }

      @Override
      public void onValidationFailed(List<ValidationError> errors) {
        // Clearing the flag means the next success counts only after the user presses submit
        // again.
        registerClicked = false;
        for (ValidationError error : errors) {
          View view = error.getView();
          String message = error.getCollatedErrorMessage(getActivity());

          // Errors are shown only on EditText views. The matching bottom line is turned to the
          // error colour by comparing the failed view with each of the three fields.
          if (view instanceof EditText) {
            ((EditText) view).setError(message);
            if(view == bikeNameEditText)
              bikeNameBottomLine.setBackgroundColor(getContext().getResources().getColor(R.color.forms_error_color));
            else if(view == pinEditText)
              pinBottomLine.setBackgroundColor(getContext().getResources().getColor(R.color.forms_error_color));
            else if(view == confirmPinEditText)
              confirmPinBottomLine.setBackgroundColor(getContext().getResources().getColor(R.color.forms_error_color));
          } else {
            Timber.w("error validating view " + view);
          }
        }
      }
    });

    submitBtn.setOnClickListener(view1 -> {
      registerClicked = true;
      validator.validate();
    });

    // The warning toast appears after a 500 ms delay on the UI thread and is cancelled 500 ms
    // later. The timer cancels itself in its single run so that its thread ends.
    if(wasMoving) {
      final Timer timer = new Timer();
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          timer.cancel();
          ThreadUtils.runOnUiThread(() -> {
            // The fragment may have been detached during the delay, and then there is no activity
            // to build the toast from.
            if (getActivity() == null)
              return;
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.bike_registration_error_while_moving), Toast.LENGTH_SHORT);
            toast.show();
            new Handler().postDelayed(() -> {
              toast.cancel();
            }, 500);
          });
        }
      }, 500);
    }
  }

  @Override
  public void onDestroyView() {
    // unbind nulls every view field, so later callbacks such as the delayed write in
    // setInitialValues must check for null.
    unbinder.unbind();
    super.onDestroyView();
  }

  public void setError(boolean wasMoving) {
    this.wasMoving = wasMoving;
  }

  /**
   * Stores the values for onActivityCreated and also writes them into the fields 200 ms later on
   * the UI thread, which covers a form that is already showing. The delayed write skips a null or
   * empty name or PIN and leaves that field as it is. The PIN goes into both PIN fields.
   */
  public void setInitialValues(final String initialName, final String initialPin) {
    this.initialName = initialName;
    this.initialPin = initialPin;
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        timer.cancel();
        ThreadUtils.runOnUiThread(() -> {
          // The views may not be bound yet, or may already be unbound, when the 200 ms timer
          // fires.
          if(initialName != null && !initialName.isEmpty() && bikeNameEditText != null)
            bikeNameEditText.setText(initialName);
          if(initialPin != null && !initialPin.isEmpty() && pinEditText != null) {
            pinEditText.setText(initialPin);
            confirmPinEditText.setText(initialPin);
          }
        });
      }
    }, 200);

  }

  private void resetFields() {
    bikeNameEditText.setText("");
    pinEditText.setText("");
    confirmPinEditText.setText("");
  }

}
