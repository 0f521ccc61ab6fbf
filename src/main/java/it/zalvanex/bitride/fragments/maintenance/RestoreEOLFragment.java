/*
 * Runs a restore procedure from a single button. It fetches end-of-line values for the current
 * bike's address from a web service, validates them with checkEOLValidity, and writes them to the
 * bike through DashboardAndSettingsController. After a successful write it reloads the bike's last
 * stored record, registers the bike again with that record, mails a summary report, clears the
 * bike's recall-needed preference and requests a disconnect on the EventBus. Each step starts only
 * from the success callback of the step before it, so a failure stops the chain. Failed steps show
 * an error dialog, except the report mail, whose failure is only logged.
 */
package it.zalvanex.bitride.fragments.maintenance;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import it.zalvanex.bikesdk.PreferenceController;
import it.zalvanex.bikesdk.events.DisconnectFromCurrentBikeRequestEvent;
import it.zalvanex.bikesdk.utils.AppInfoUtils;
import it.zalvanex.bikesdk.utils.DeviceUtils;
import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.DashboardAndSettingsController;
import it.zalvanex.bitride.controllers.MaintenanceController;
import it.zalvanex.bitride.fragments.BaseDashboardSettingsInfoFragment;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import it.zalvanex.bitride.utils.BitrideFonts;
import it.zalvanex.bitride.webservices.WebServicesManager;
import it.zalvanex.bitride.webservices.datamodel.response.EolResponse;

import java.util.Locale;

import okhttp3.Credentials;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;

public class RestoreEOLFragment extends BaseDashboardSettingsInfoFragment {

    @BindView(R.id.imgMaintenance)
    ImageView imgMaintenance;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvDescription)
    TextView tvDescription;
    @BindView(R.id.btnProcedure)
    Button btnProcedure;


    /**
     * Both controllers are built from the context in onActivityCreated; maintenanceController
     * supplies the bike used for the request and the report, and settingsController performs the
     * save.
     */
    MaintenanceController maintenanceController;
    DashboardAndSettingsController settingsController;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_maintenance_eol;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        maintenanceController = new MaintenanceController(getContext());
        settingsController = new DashboardAndSettingsController(getContext());

        Typeface regularTypeface = BitrideFonts.getRegularTypeface(getContext());
        BitrideFonts.getExtraLightTypeface(getContext());
        BitrideFonts.getDemiBoldTypeface(getContext());
        Typeface semiBoldTypeface = BitrideFonts.getSemiBoldTypeface(getContext());

        tvTitle.setTypeface(semiBoldTypeface);
        tvDescription.setTypeface(regularTypeface);
        btnProcedure.setTypeface(semiBoldTypeface);

        // Without a current bike, neither the colours nor the click listener are set, so the
        // button does nothing.
        if (maintenanceController.getActualBike() != null) {

            // All four views take the colour of the current bike's customer, which is looked up
            // again for each call.
            imgMaintenance.setColorFilter(Customizer.colorForCustomer(getContext(), maintenanceController.getActualBike().getCustomer()));
            btnProcedure.setTextColor(Customizer.colorForCustomer(getContext(), maintenanceController.getActualBike().getCustomer()));
            tvDescription.setTextColor(Customizer.colorForCustomer(getContext(), maintenanceController.getActualBike().getCustomer()));
            tvTitle.setTextColor(Customizer.colorForCustomer(getContext(), maintenanceController.getActualBike().getCustomer()));


            // The request is built at click time, so it uses the address of whichever bike is
            // current when the button is pressed.
            btnProcedure.setOnClickListener(view -> {

                new WebServicesManager().getEndOfLineInformationsForMacAddress(maintenanceController.getActualBike().getAddress(),
                        new Callback<EolResponse>() {

                            @Override
                            public void onResponse(Call<EolResponse> call, Response<EolResponse> response) {

                                // Retrofit leaves body() null for unsuccessful HTTP responses;
                                // checkEOLValidity turns that null into a failure.
                                EolResponse eolResponse = response.body();

                                // The callback can arrive after the fragment is detached;
                                // returning early avoids getString and dialog calls, which need an
                                // attached fragment.
                                if (!isAdded()) {
                                    return;
                                }

                                if (checkEOLValidity(eolResponse)) {

                                    // The progress dialog covers only the save; both the error and
                                    // the completion callback of the save hide it first.
                                    showProgressDialogWithTitleAndMessage(R.drawable.icon_loading, null, getString(R.string.settings_save_progress_message), Customizer.colorForCustomer(getContext(), settingsController.getActualBike().getCustomer()));

                                    // The three validated values are passed in the order wl, fr,
                                    // rr; emitted items are ignored, and only completion or an
                                    // error moves the chain on.
                                    settingsController.startSaveEolSettings(eolResponse.getWl(), eolResponse.getFr(), eolResponse.getRr())
                                            .subscribe(o -> {

                                            }, throwable -> {

                                                // A save error ends the chain here, so the bike is
                                                // neither registered again nor disconnected.
                                                hideProgressDialog();
                                                showAlertDialog(R.drawable.icon_feedback_negative, getString(R.string.generic_error_title), throwable.getMessage());
                                            }, () -> {

                                                hideProgressDialog();

                                                // The follow-up requests are started on the UI
                                                // thread once the save has completed.
                                                ThreadUtils.runOnUiThread(() -> {

                                                    // Reloads the last stored record for the bike's
                                                    // address; the registration uses this record's
                                                    // fields, not the in-memory bike.
                                                    new it.zalvanex.bikesdk.webservices.WebServicesManager().getLastBike(getContext(), maintenanceController.getActualBike().getAddress())
                                                            .subscribe(bikeFromDatabase -> {

                                                                // Registers again with the stored MAC, name, email,
                                                                // PIN and firmware version plus two false flags;
                                                                // only completion or an error is acted on.
                                                                new it.zalvanex.bikesdk.webservices.WebServicesManager().registerBike(getContext(), bikeFromDatabase.getMacAddress(), bikeFromDatabase.getName(),
                                                                        bikeFromDatabase.getEmail(), bikeFromDatabase.getPin(), bikeFromDatabase.getFwVersion(),
                                                                        false, false).subscribe(new Observer<Void>() {
                                                                    @Override
                                                                    public void onCompleted() {

                                                                        UserPreferenceController userPreferenceController = new UserPreferenceController(getContext());
                                                                        // The report is formatted with Locale.getDefault(),
                                                                        // so numbers follow the device locale. Each %d needs
                                                                        // an integer argument, otherwise String.format
                                                                        // throws IllegalFormatConversionException; the total
                                                                        // km goes through Math.round for this reason, so
                                                                        // 1234.6 becomes 1235. Faults and warnings are
                                                                        // always reported as "-".
                                                                        String content = String.format(Locale.getDefault(), "The device has successfully been restored KM data.\n" +
                                                                                         "-------------------------------------------------------------------\n" +
                                                                                         "User e-mail: %s\n" +
                                                                                         "Mobile info \n" +
                                                                                         "Os type: %s\n" +
                                                                                         "Os version: %d\n" +
                                                                                         "Device brand: %s\n" +
                                                                                         "Device model: %s\n" +
                                                                                         "App version: %s\n" +
                                                                                         "Device: %s\n" +
                                                                                         "Mac address: %s\n" +
                                                                                         "Firmware version : %s\n" +
                                                                                         "Total km: %d\n" +
                                                                                         "Faults: %s\n" +
                                                                                         "Detected warnings: %s\n" +
                                                                                         "Wheel length [mm]: %d\n" +
                                                                                         "Front ring gear: %d\n" +
                                                                                         "Rear ring gear: %d\n",

                                                                                         userPreferenceController.getBitrideUserInfo().getEmail(),
                                                                                         "Android",
                                                                                         Build.VERSION.SDK_INT,
                                                                                         DeviceUtils.getDeviceManufacturer(),
                                                                                         DeviceUtils.getDeviceModel(),
                                                                                         AppInfoUtils.getAppVersion(getContext()),
                                                                                         maintenanceController.getActualBike().getName(),
                                                                                         maintenanceController.getActualBike().getAddress(),
                                                                                         maintenanceController.getActualBike().getFwVersion(),
                                                                                         Math.round(maintenanceController.getActualBike().getLastTotalKmSent()),
                                                                                         "-",
                                                                                         "-",
                                                                                         maintenanceController.getActualBike().getWheelLength(),
                                                                                         maintenanceController.getActualBike().getFrontRingGear(),
                                                                                         maintenanceController.getActualBike().getRearRingGear());

                                                                        // A Basic auth header is built from the stored
                                                                        // user's email and password. A failure to send
                                                                        // the message is only logged.
                                                                        String zalvanexAuthorizationToken = Credentials.basic(userPreferenceController.getBitrideUserInfo().getEmail(),
                                                                                userPreferenceController.getBitrideUserInfo().getPassword());

                                                                        // The send is subscribed without waiting, so the
                                                                        // steps below run at once whatever the outcome of
                                                                        // the mail.
                                                                        new it.zalvanex.bikesdk.webservices.WebServicesManager().sendEmail("support@vendor.example",
                                                                                "noreply@vendor.example",
                                                                                "Total Km reset procedure completed",
                                                                                content, zalvanexAuthorizationToken).subscribe(o -> {
                                                                                }, throwable -> Log.e("RestoreEOLFragment", "sendEmail failed", throwable));

                                                                        PreferenceController preferenceController = new PreferenceController(getContext());
                                                                        // Cleared for this bike's address only after
                                                                        // registration completes, so a failed registration
                                                                        // leaves the recall flag set.
                                                                        preferenceController.setRecallNeeded(maintenanceController.getActualBike().getAddress(), false);

                                                                        // Posted last, after the report send has started and
                                                                        // the recall flag has been cleared.
                                                                        EventBus.getDefault().post(new DisconnectFromCurrentBikeRequestEvent());
                                                                    }

                                                                    @Override
                                                                    public void onError(Throwable throwable) {

                                                                        // Guarded because the error can arrive after the
                                                                        // fragment is detached, when getString would fail.
                                                                        if (isAdded()) {
                                                                            showAlertDialog(R.drawable.icon_feedback_negative, getString(R.string.generic_error_title), throwable.getMessage());
                                                                        }
                                                                    }

                                                                    // Registration emits nothing of interest;
                                                                    // onCompleted carries the result.
                                                                    @Override
                                                                    public void onNext(Void aVoid) {

                                                                    }
                                                                });
                                                            }, throwable -> {

                                                                // Hides the dialog again when the record lookup
                                                                // fails; the save's completion callback had already
                                                                // hidden it.
                                                                hideProgressDialog();
                                                                if (isAdded()) {
                                                                    showAlertDialog(R.drawable.icon_feedback_negative, getString(R.string.generic_error_title), throwable.getMessage());
                                                                }
                                                            });
                                                });
                                            });
                                } else {

                                    // Reached both when the body is null and when any value lies
                                    // outside its accepted range.
                                    Log.e("RestoreEOLFragment", "checkEOLValidity: FALSE");

                                    if (isAdded()) {

                                        showAlertDialog(getString(R.string.generic_error_title), getString(R.string.maintenance_wrong_cloud_eol));
                                    }
                                }
                            }

                            // Network or conversion failures arrive here instead of in onResponse;
                            // the throwable's message is shown as it is.
                            @Override
                            public void onFailure(Call<EolResponse> call, Throwable t) {

                                if (isAdded()) {
                                    showAlertDialog(R.drawable.icon_feedback_negative, getString(R.string.generic_error_title), t.getMessage());
                                }
                            }
                        });
            });
        }
    }

    /**
     * Returns false for a null response. Otherwise all bounds are inclusive: wl must lie in
     * 1200..2400, and fr and rr in 1..99. For example, wl 2100, fr 44 and rr 11 pass, while wl
     * 1199 or rr 0 fails the whole check.
     */
    final boolean checkEOLValidity(EolResponse eolResponse) {

        if (eolResponse == null) {
            return false;
        }

        return eolResponse.getWl() >= 1200 && eolResponse.getWl() <= 2400 && eolResponse.getFr() >= 1 && eolResponse.getFr() <= 99 && eolResponse.getRr() >= 1 && eolResponse.getRr() <= 99;
    }
}
