/*
 * Form for three integer parameters, wheel length and front and rear ring gear, configured for
 * DeviceType.SMART_WHEEL. It is filled from the settings controller and saved back through it. 200
 * ms after the activity is created, the current values are read into the fields. A user save first
 * checks that the bike is stopped, not charging and the device is online, then disables the save
 * label and runs the Saripaar validator over the annotated fields. Success hands over to the base
 * class save action, failure marks each bad field with its error, and both re-enable the save
 * label.
 */
package it.zalvanex.bitride.fragments.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.Max;
import com.mobsandgeeks.saripaar.annotation.Min;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.model.enums.DeviceType;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class EolFragment extends BaseSettingsFragment {

    /**
     * Rule sequences: not empty (1), exactly 4 characters (2), digits only (3), then a range of
     * 1200 to 2400 (4, 5). Example: '1100' passes the first three and fails Min, while '12a4'
     * fails the pattern.
     */
    @Length(min = 4, max = 4, sequence = 2, messageResId = R.string.eol_circumference_limit_exceeded_error_message)
    @Min(sequence = 4, value = 1200, messageResId = R.string.eol_circumference_limit_exceeded_error_message)
    @Max(sequence = 5, value = 2400, messageResId = R.string.eol_circumference_limit_exceeded_error_message)
    @NotEmpty(sequence = 1, messageResId = R.string.forms_control_empty_error)
    @Pattern(messageResId = R.string.eol_wrong_parameter_generic_error, regex = "^[0-9]*$", sequence = 3)
    @BindView(R.id.eol_wheel_length_edittext)
    EditText wheelLengthEditText;

    /**
     * Sequences 6–10 repeat the scheme with 1–3 digits and a range of 1 to 99, so '100' passes
     * Length and fails Max.
     */
    @Length(min = 1, max = 3, sequence = 7, messageResId = R.string.eol_front_ring_gear_limit_exceeded_error_message)
    @Min(sequence = 9, value = 1, messageResId = R.string.eol_front_ring_gear_limit_exceeded_error_message)
    @Max(sequence = 10, value = 99, messageResId = R.string.eol_front_ring_gear_limit_exceeded_error_message)
    @NotEmpty(sequence = 6, messageResId = R.string.forms_control_empty_error)
    @Pattern(messageResId = R.string.eol_wrong_parameter_generic_error, regex = "^[0-9]*$", sequence = 8)
    @BindView(R.id.eol_front_ring_gear_edittext)
    EditText frontRingGearEditText;

    /**
     * Sequences 11–15 allow 1–2 digits and require at least 1, so '0' or '00' fails Min.
     */
    @Length(min = 1, max = 2, sequence = 12, messageResId = R.string.eol_rear_ring_gear_limit_exceeded_error_message)
    @Min(sequence = 14, value = 1, messageResId = R.string.eol_rear_ring_gear_limit_exceeded_error_message)
    @Max(sequence = 15, value = 99, messageResId = R.string.eol_rear_ring_gear_limit_exceeded_error_message)
    @NotEmpty(sequence = 11, messageResId = R.string.forms_control_empty_error)
    @Pattern(messageResId = R.string.eol_wrong_parameter_generic_error, regex = "^[0-9]*$", sequence = 13)
    @BindView(R.id.eol_rear_ring_gear_edittext)
    EditText rearRingGearEditText;

    @BindView(R.id.eol_wheel_length_title_lbl)
    TextView wheelLengthTitleLbl;

    @BindView(R.id.eol_wheel_lenght_unit_lbl)
    TextView wheelLengthUnitLbl;

    @BindView(R.id.eol_front_ring_gear_title_lbl)
    TextView frontRingGearTitleLbl;

    @BindView(R.id.eol_front_ring_gear_unit_lbl)
    TextView frontRingGearUnitLbl;

    @BindView(R.id.eol_rear_ring_gear_title_lbl)
    TextView rearRingGearTitleLbl;

    @BindView(R.id.eol_rear_ring_gear_unit_lbl)
    TextView rearRingGearUnitLbl;

    private Validator validator;

    private Subscription startTimerSubscription;

    public EolFragment(){
        customer = Customer.FLYKLY;
        deviceType = DeviceType.SMART_WHEEL;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleLbl.setTypeface(book);
        wheelLengthTitleLbl.setTypeface(semiBold);
        wheelLengthEditText.setTypeface(semiBold);
        frontRingGearTitleLbl.setTypeface(semiBold);
        frontRingGearEditText.setTypeface(semiBold);
        rearRingGearTitleLbl.setTypeface(semiBold);
        rearRingGearEditText.setTypeface(semiBold);
        wheelLengthUnitLbl.setTypeface(book);
        frontRingGearUnitLbl.setTypeface(book);
        rearRingGearUnitLbl.setTypeface(book);

        // The validator reads the rule annotations on this fragment's fields.
        validator = new Validator(this);
        validator.setValidationListener(new Validator.ValidationListener() {
            @Override
            public void onValidationSucceeded() {
                EolFragment.super.saveActionRequiredByUser();
                saveLbl.setEnabled(true);
            }

            @Override
            public void onValidationFailed(List<ValidationError> errors) {
                // Each failing view shows only the message of its first failed rule; views that
                // are not EditTexts are only logged.
                for (ValidationError error : errors) {
                    View view = error.getView();
                    String message = error.getFailedRules().get(0).getMessage(getActivity());

                    if (view instanceof EditText) {
                        ((EditText) view).setError(message);
                    } else {
                        Timber.w("error validating view "+view);
                    }
                }
                saveLbl.setEnabled(true);
            }
        });

        // Reading is deferred 200 ms, and the subscription is kept so onDestroyView can cancel it.
        startTimerSubscription = Observable
                .timer(200, TimeUnit.MILLISECONDS)
                .subscribe(aLong -> startRetrievingEolInitialParams());
    }

    @Override
    public void onDestroyView() {
        // A screen left within the first 200 ms does not start the reading.
        if (startTimerSubscription != null)
            startTimerSubscription.unsubscribe();
        super.onDestroyView();
    }

    private void startRetrievingEolInitialParams(){
        showProgressDialogWithTitleAndMessage(R.drawable.icon_loading, null, getString(R.string.generic_process_message), Customizer.colorForCustomer(getContext(), settingsController.getActualBike().getCustomer()));
        settingsController.getInitialEolParams()
                .subscribe(initialEolParams -> {
                    hideProgressDialog();
                    ThreadUtils.runOnUiThread(() -> {
                        // Fields are filled only when exactly three values arrive, in the order
                        // wheel length, front, rear; a null or differently sized list leaves them
                        // unchanged. The progress dialog is hidden on both success and error.
                        if(canUpdateUI() && initialEolParams != null && initialEolParams.size() == 3){
                            wheelLengthEditText.setText(String.format(Locale.getDefault(), "%d", initialEolParams.get(0)));
                            frontRingGearEditText.setText(String.format(Locale.getDefault(), "%d", initialEolParams.get(1)));
                            rearRingGearEditText.setText(String.format(Locale.getDefault(), "%d", initialEolParams.get(2)));
                        }
                    });
                }, throwable -> {
                    hideProgressDialog();
                });
    }

    private boolean checkConditionsToSaveEolParams(){
        // Checks run in order and the first failing one shows its alert; the result is true only
        // when the bike is not moving, not charging and the device is online.
        if(settingsController.isBikeMoving()){
            showAlertDialog(R.drawable.icon_warning, getString(R.string.generic_error_title), getString(R.string.generic_speed_not_zero_error_message));
        } else if(settingsController.isCharginIn()){
            showAlertDialog(R.drawable.icon_warning, getString(R.string.generic_error_title), getString(R.string.faults_charged_plugged_in_error_message));
        } else if(networkUtils.isOnline(getContext())){
            return true;
        } else{
            showAlertDialog(R.drawable.icon_warning, getString(R.string.generic_error_title), getString(R.string.generic_error_internet_message));
        }
        return false;
    }

    @Override
    public PublishSubject<Void> saveSettings() {
        // Integer.parseInt throws NumberFormatException on empty or non-digit text, so the three
        // fields must hold plain digits when this runs.
        return settingsController.startSaveEolSettings(Integer.parseInt(wheelLengthEditText.getText().toString()), Integer.parseInt(frontRingGearEditText.getText().toString()), Integer.parseInt(rearRingGearEditText.getText().toString()));
    }

    @Override
    protected void saveActionRequiredByUser() {
        hideKeyboard();
        if(checkConditionsToSaveEolParams()) {
            // Disabling the label blocks repeated taps until validation reports back; both
            // outcomes enable it again.
            saveLbl.setEnabled(false);
            validator.validate();
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_settings_eol;
    }
}
