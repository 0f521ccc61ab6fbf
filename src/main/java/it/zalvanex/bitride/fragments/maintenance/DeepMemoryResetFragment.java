/*
 * Runs a deep memory reset on the connected bike from a maintenance screen and reports each step
 * in a progress dialog. onActivityCreated sets up the views and, when a bike is present, wires the
 * button to startResetKmFormFragment, which subscribes to MaintenanceController.deepResetMemory().
 * Emitted phases change the dialog text, and errors become alert dialogs or EventBus events. On
 * completion the fragment fetches the bike's last backup from the web services, registers the bike
 * again with that backup's data, sends a summary mail and returns to the dashboard. actualBike is
 * captured during setup and read by these later callbacks, so the button must be wired only after
 * it is set.
 */
package it.zalvanex.bitride.fragments.maintenance;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.events.DisconnectFromCurrentBikeRequestEvent;
import it.zalvanex.bikesdk.utils.AppInfoUtils;
import it.zalvanex.bikesdk.utils.DeviceUtils;
import it.zalvanex.bikesdk.webservices.WebServicesManager;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.DashboardAndSettingsController;
import it.zalvanex.bitride.controllers.MaintenanceController;
import it.zalvanex.bitride.events.ReturnToDashboardEvent;
import it.zalvanex.bitride.events.ShowAlertDialogEvent;
import it.zalvanex.bitride.events.ShowMaintenanceMenuItemEvent;
import it.zalvanex.bitride.fragments.BaseDashboardSettingsInfoFragment;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import it.zalvanex.bitride.utils.BitrideFonts;

import java.util.Locale;

import okhttp3.Credentials;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class DeepMemoryResetFragment extends BaseDashboardSettingsInfoFragment {

    /**
     * Log tag for the phase messages written while the reset runs.
     */
    public static final String TAG = "DeepMemoryReset";
    private boolean automaticStartResetKm = false;
    //CONTROLLERS
    private MaintenanceController maintenanceController;
    private DashboardAndSettingsController settingsController;
    //VIEWS
    @BindView(R.id.imgMaintenance)
    ImageView imgMaintenance;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvDescription)
    TextView tvDescription;
    @BindView(R.id.btnProcedure)
    Button btnProcedure;
    /**
     * Bike taken from the controller in onActivityCreated. The completion path uses its address to
     * look up the backup and its fields to fill the summary mail. It is assigned in the same
     * null-checked block that wires the button, so it is never null once a reset can start.
     */
    Bike actualBike;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_maintenance_deep_reset;
    }

    /**
     * Creates the controller and applies fonts. Only when a current bike exists does it tint the
     * views and attach the click listener; with no bike the button does nothing.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        maintenanceController = new MaintenanceController(getContext());

        Typeface regularFontTypeface = BitrideFonts.getRegularTypeface(getContext());
        BitrideFonts.getExtraLightTypeface(getContext());
        BitrideFonts.getDemiBoldTypeface(getContext());
        Typeface semiBold = BitrideFonts.getSemiBoldTypeface(getContext());

        tvTitle.setTypeface(semiBold);
        tvDescription.setTypeface(regularFontTypeface);
        btnProcedure.setTypeface(semiBold);

        if (maintenanceController.getActualBike() != null) {
            //Customize colors for the bike's customer
            actualBike = maintenanceController.getActualBike();
            // The same customer colour from Customizer is used for the icon, the button text and
            // both labels.
            imgMaintenance.setColorFilter(Customizer.colorForCustomer(getContext(), maintenanceController.getActualBike().getCustomer()));
            btnProcedure.setTextColor(Customizer.colorForCustomer(getContext(), maintenanceController.getActualBike().getCustomer()));
            tvDescription.setTextColor(Customizer.colorForCustomer(getContext(), maintenanceController.getActualBike().getCustomer()));
            tvTitle.setTextColor(Customizer.colorForCustomer(getContext(), maintenanceController.getActualBike().getCustomer()));
            // Passes true, so a successful reset also posts a disconnect request before the backup
            // lookup.
            btnProcedure.setOnClickListener((v) -> startResetKmFormFragment(true));
        }


    }

    /**
     * Does nothing unless checkConditionsToStartMaintenance passes. Otherwise it shows a loading
     * dialog and subscribes with three callbacks: one per phase, one for errors and one for
     * completion.
     */
    private void startResetKmFormFragment(boolean disconnectAfter) {
        if (checkConditionsToStartMaintenance()) {
            showProgressDialogWithTitleAndMessage(R.drawable.icon_loading, getString(R.string.recovery_process_title), getString(R.string.recovery_process_get_bike_data));
            maintenanceController.deepResetMemory()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(phase -> {
                                // Each phase only changes the dialog message. The last three
                                // phases share the restore-data text, so only the log tells them
                                // apart.
                                switch (phase) {
                                    case SEND_RESETKM_COMMAND:
                                        Log.i(TAG, "SEND_RESETKM_COMMAND");
                                        editProgressDialogWithTitleAndMessage(getString(R.string.recovery_process_title), getString(R.string.recovery_send_reset_command));
                                        break;
                                    case CHECK_DEFAULT_PARAMS:
                                        Log.i(TAG, "CHECK_DEFAULT_PARAMS");
                                        editProgressDialogWithTitleAndMessage(getString(R.string.recovery_process_title), getString(R.string.recovery_check_dafault_params));
                                        break;
                                    case RESTORE_EOL:
                                        Log.i(TAG, "RESTORE_EOL");
                                        editProgressDialogWithTitleAndMessage(getString(R.string.recovery_process_title), getString(R.string.recovery_restore_data));
                                        break;
                                    case RESET_RECALL_FLAG:
                                        Log.i(TAG, "RESET_RECALL_FLAG");
                                        editProgressDialogWithTitleAndMessage(getString(R.string.recovery_process_title), getString(R.string.recovery_restore_data));
                                        break;
                                    case SILENT_BIKE_REGISTRATION:
                                        Log.i(TAG, "SILENT_BIKE_REGISTRATION");
                                        editProgressDialogWithTitleAndMessage(getString(R.string.recovery_process_title), getString(R.string.recovery_restore_data));
                                        break;
                                }
                            },
                            throwable -> {
                                // Hides the progress dialog, then picks an alert on the UI thread
                                // by comparing the error message with MaintenanceStatus names. For
                                // example, a throwable whose message is MAINTENANCE_SPEED_ERROR
                                // leads to the speed-not-zero alert.
                                hideProgressDialog();
                                Timber.d("MAINTENANCE: ERROR " + throwable.getMessage());
                                getActivity().runOnUiThread(() -> {
                                    if (it.zalvanex.bikesdk.controllers.MaintenanceController.MaintenanceStatus.MAINTENANCE_CHARGER_ERROR.name().equals(throwable.getMessage())) {
                                        showAlertDialog(R.drawable.icon_warning, getString(R.string.recovery_process_title), getString(R.string.faults_charged_plugged_in_error_message));
                                    } else if (it.zalvanex.bikesdk.controllers.MaintenanceController.MaintenanceStatus.MAINTENANCE_SPEED_ERROR.name().equals(throwable.getMessage())) {
                                        showAlertDialog(R.drawable.icon_warning, getString(R.string.recovery_process_title), getString(R.string.generic_speed_not_zero_error_message));
                                    } else if (it.zalvanex.bikesdk.controllers.MaintenanceController.MaintenanceStatus.MAINTENANCE_TOO_MANY_ATTEMPS_ERROR.name().equals(throwable.getMessage())) {
                                        // Too many attempts shows a generic alert and also hides
                                        // the maintenance menu item.
                                        showAlertDialog(R.drawable.icon_warning, getString(R.string.recovery_process_title), getString(R.string.generic_error_message));
                                        EventBus.getDefault().post(new ShowMaintenanceMenuItemEvent(false));
                                    } else {
                                        // Any other error, including one with a null message
                                        // (name().equals(null) is false), is shown through an
                                        // event and followed by a disconnect request.
                                        EventBus.getDefault().post(new ShowAlertDialogEvent(getString(R.string.recovery_process_title), getString(R.string.generic_error_message)));
                                        EventBus.getDefault().post(new DisconnectFromCurrentBikeRequestEvent());
                                    }
                                });

                            },
                            () -> {
                                // On completion the maintenance menu item is hidden. Because
                                // disconnectAfter is true here, a disconnect is posted before the
                                // web calls start. Those calls use the cached actualBike, so they
                                // do not need the bike connection.
                                hideProgressDialog();
                                EventBus.getDefault().post(new ShowMaintenanceMenuItemEvent(false));
                                if (disconnectAfter) {
                                    EventBus.getDefault().post(new DisconnectFromCurrentBikeRequestEvent());
                                }
                                // Looks up the last backup stored for this bike's address. It then
                                // registers the bike again with the backup's MAC address, name,
                                // email, PIN and firmware version, passing false for both trailing
                                // flags.
                                new WebServicesManager().getLastBike(getContext(), actualBike.getAddress()).subscribe(lastBikeBackupAPIModel -> {
                                    new WebServicesManager().registerBike(getContext(), lastBikeBackupAPIModel.getMacAddress(),
                                            lastBikeBackupAPIModel.getName(), lastBikeBackupAPIModel.getEmail(), lastBikeBackupAPIModel.getPin(),
                                            lastBikeBackupAPIModel.getFwVersion(), false, false)
                                            .subscribe(new rx.Observer<Void>() {
                                                @Override
                                                public void onCompleted() {
                                                    // The summary body is filled from the cached Bike
                                                    // and the device, not from the backup. Faults and
                                                    // warnings are written as "-".
                                                    UserPreferenceController preferenceController = new UserPreferenceController(getContext());
                                                    // Total km is rounded before %d, so a value of
                                                    // 1234.6 sent earlier prints as 1235.
                                                    String bodyMessage = String.format(Locale.getDefault(),
                                                            "The device has successfully been restored KM data.\n" +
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
                                                            preferenceController.getBitrideUserInfo().getEmail(),
                                                            "Android",
                                                            android.os.Build.VERSION.SDK_INT,
                                                            DeviceUtils.getDeviceManufacturer(),
                                                            DeviceUtils.getDeviceModel(),
                                                            AppInfoUtils.getAppVersion(getContext()),
                                                            actualBike.getName(),
                                                            actualBike.getAddress(),
                                                            actualBike.getFwVersion(),
                                                            Math.round(actualBike.getLastTotalKmSent()),
                                                            "-",
                                                            "-",
                                                            actualBike.getWheelLength(),
                                                            actualBike.getFrontRingGear(),
                                                            actualBike.getRearRingGear());

                                                    // The mail request is authorised with HTTP Basic
                                                    // credentials built from the stored user's email and
                                                    // password.
                                                    String authorization = Credentials.basic(preferenceController.getBitrideUserInfo().getEmail(), preferenceController.getBitrideUserInfo().getPassword());
                                                    // The mail is not awaited: a send failure is only
                                                    // logged, and the return to the dashboard is posted
                                                    // right after subscribing.
                                                    new WebServicesManager().sendEmail("support@bikes.example", "noreply@bikes.example", "Total Km reset procedure completed", bodyMessage, authorization).subscribe(result -> {
                                                    }, mailError -> Timber.e(mailError, "Summary mail not sent"));
                                                    EventBus.getDefault().post(new ReturnToDashboardEvent());
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // If registration fails, a generic error is shown
                                                    // through an event and the user still goes back to
                                                    // the dashboard.
                                                    Log.e("TAG", "onError: " + e.getMessage());
                                                    EventBus.getDefault().post(new ShowAlertDialogEvent(getString(R.string.recovery_process_title), getString(R.string.generic_error_message)));
                                                    EventBus.getDefault().post(new ReturnToDashboardEvent());
                                                }

                                                @Override
                                                public void onNext(Void aVoid) {
                                                    // The Void values carry no data; only completion or
                                                    // error drives the flow.
                                                    Log.i("TAG", "onNext:");
                                                }
                                            });
                                }, throwable -> {
                                    // A failed backup lookup hides the dialog again, shows an
                                    // error message and returns to the dashboard.
                                    hideProgressDialog();
                                    Timber.e(throwable, "Backup lookup failed");
                                    EventBus.getDefault().post(new ShowAlertDialogEvent(getString(R.string.recovery_process_title), getString(R.string.generic_error_message)));
                                    EventBus.getDefault().post(new ReturnToDashboardEvent());
                                });
                            }
                    );
        }
    }


    /**
     * Returns true only when the bike is stopped, not charging and online. A moving bike gets the
     * speed alert. A charging or offline bike returns false with no message, so the button press
     * shows nothing.
     */
    private boolean checkConditionsToStartMaintenance() {
        if (maintenanceController.isBikeMoving()) {
            showAlertDialog(R.drawable.icon_warning,
                    getString(R.string.generic_error_title),
                    getString(R.string.generic_speed_not_zero_error_message));
        } else if (!maintenanceController.isInCharge() && maintenanceController.isOnline()) {
            return true;
        }
        return false;
    }

}
