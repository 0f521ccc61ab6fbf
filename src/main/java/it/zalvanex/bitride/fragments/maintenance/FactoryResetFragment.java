/*
 * Runs a factory reset of the current bike after the user confirms a warning popup.
 * DashboardAndSettingsController.startFactoryReset emits statuses. On the disconnection status the
 * loading dialog is replaced by a circular percentage dialog that a timer advances. On completion
 * the bike's last backup is fetched from the web services, the bike is registered again with it, a
 * summary mail is sent and the app returns to the dashboard via EventBus. actualBike is captured
 * in onActivityCreated for these later steps. isFactoryResetInProgress lets callers ask the
 * controller whether a reset is running.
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
import it.zalvanex.bikesdk.utils.AppInfoUtils;
import it.zalvanex.bikesdk.utils.DeviceUtils;
import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bikesdk.webservices.WebServicesManager;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.BitrideDialogController;
import it.zalvanex.bitride.controllers.DashboardAndSettingsController;
import it.zalvanex.bitride.controllers.MaintenanceController;
import it.zalvanex.bitride.events.ReturnToDashboardEvent;
import it.zalvanex.bitride.fragments.BaseDashboardSettingsInfoFragment;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import it.zalvanex.bitride.utils.BitrideFonts;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

public class FactoryResetFragment extends BaseDashboardSettingsInfoFragment {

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
    Bike actualBike;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_maintenance_factory_reset;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        maintenanceController = new MaintenanceController(getContext());
        // Captured before the null check below. When it is null the click listener is never
        // attached, so the completion callbacks cannot read a missing bike.
        actualBike = maintenanceController.getActualBike();
        // Drives the reset itself, the dialog colour and the timeout used by the progress timer.
        settingsController = new DashboardAndSettingsController(getContext());

        Typeface regularFontTypeface = BitrideFonts.getRegularTypeface(getContext());
        BitrideFonts.getExtraLightTypeface(getContext());
        BitrideFonts.getDemiBoldTypeface(getContext());
        Typeface semiBold = BitrideFonts.getSemiBoldTypeface(getContext());

        tvTitle.setTypeface(semiBold);
        tvDescription.setTypeface(regularFontTypeface);
        btnProcedure.setTypeface(semiBold);

        if (maintenanceController.getActualBike() != null) {
            //Customize colors for the bike's customer
            imgMaintenance.setColorFilter(Customizer.colorForCustomer(getContext(), maintenanceController.getActualBike().getCustomer()));
            btnProcedure.setTextColor(Customizer.colorForCustomer(getContext(), maintenanceController.getActualBike().getCustomer()));
            tvDescription.setTextColor(Customizer.colorForCustomer(getContext(), maintenanceController.getActualBike().getCustomer()));
            tvTitle.setTextColor(Customizer.colorForCustomer(getContext(), maintenanceController.getActualBike().getCustomer()));


            // A click first shows the factory reset warning; the reset starts only if the callback
            // reports confirmed.
            btnProcedure.setOnClickListener((v) -> {
                showWarningPopup(BitrideDialogController.BitrideDialogType.FACTORY_RESET, null, (confirmed) -> {
                    if (confirmed) {
                        // The dialog colour comes from settingsController's bike, while the view
                        // colours above come from maintenanceController's bike.
                        showProgressDialogWithTitleAndMessage(R.drawable.icon_loading, null, getString(R.string.factory_reset_progress_message), Customizer.colorForCustomer(getContext(), settingsController.getActualBike().getCustomer()));
                        settingsController.startFactoryReset()
                                .subscribe((status) -> {
                                    // Only these two statuses are handled; any other status leaves
                                    // the dialogs unchanged.
                                    switch (status) {
                                        case DISCONNECTION_CATCHED_WAITING:
                                            // The dialog swap is posted to the UI thread through
                                            // ThreadUtils: the spinner is hidden and a circular
                                            // dialog starting at 0 percent takes its place.
                                            ThreadUtils.runOnUiThread(() -> {
                                                hideProgressDialog();
                                                showCircularProgressDialog(getString(R.string.factory_reset_percent_progress_message));
                                                getProgressDialog().setProgress(0);

                                                // The period splits the reset timeout into 100
                                                // ticks, so the bar fills at about the timeout. With
                                                // a 60 second timeout: 60 * 1000 / 100 = 600 ms per
                                                // tick, and each tick adds 1 percent. takeWhile ends
                                                // the timer once the dialog is gone or hidden.
                                                Observable.interval(0, settingsController.getFactoryResetTimeoutInSeconds() * 1000 / 100, TimeUnit.MILLISECONDS).takeWhile(atomicLong ->
                                                        getProgressDialog() != null && getProgressDialog().isShowing()
                                                ).subscribe((tick) -> {
                                                    ThreadUtils.runOnUiThread(() -> {
                                                        // The check is repeated on the UI thread, and
                                                        // progress is capped at 100 so late ticks cannot
                                                        // overfill the bar.
                                                        if (getProgressDialog() != null && getProgressDialog().isShowing() && getProgressDialog().getProgress() < 100)
                                                            getProgressDialog().setProgress(getProgressDialog().getProgress() + 1);
                                                    });
                                                });
                                            });
                                            break;
                                        case FACTORY_RESET_COMPLETED:
                                            // Completion follows the same backup lookup and
                                            // registration as the deep memory reset, keyed by the
                                            // captured bike's address.
                                            new WebServicesManager().getLastBike(getContext(), actualBike.getAddress()).subscribe(lastBikeBackupAPIModel -> {
                                                new WebServicesManager().registerBike(getContext(), lastBikeBackupAPIModel.getMacAddress(),
                                                        lastBikeBackupAPIModel.getName(), lastBikeBackupAPIModel.getEmail(), lastBikeBackupAPIModel.getPin(),
                                                        lastBikeBackupAPIModel.getFwVersion(), false, false)
                                                        .subscribe(new rx.Observer<Void>() {
                                                            @Override
                                                            public void onCompleted() {
                                                                // The summary is filled from the cached Bike and the
                                                                // device; faults and warnings are written as "-".
                                                                // Total km is rounded, so 1234.6 becomes 1235.
                                                                UserPreferenceController preferenceController = new UserPreferenceController(getContext());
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

                                                                // The mail request uses HTTP Basic credentials built
                                                                // from the stored user's email and password.
                                                                String authorization = Credentials.basic(preferenceController.getBitrideUserInfo().getEmail(), preferenceController.getBitrideUserInfo().getPassword());
                                                                // Mail failures are only logged; the return to the
                                                                // dashboard is posted without waiting for the mail
                                                                // result.
                                                                new WebServicesManager().sendEmail("support@bikes.example", "noreply@bikes.example", "Total Km reset procedure completed", bodyMessage, authorization).subscribe(ignored -> {
                                                                }, throwable -> Log.e("TAG", "sendEmail onError: " + throwable.getMessage()));
                                                                EventBus.getDefault().post(new ReturnToDashboardEvent());
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                Log.e("TAG", "onError: " + e.getMessage());
                                                                // If registration fails, the dialog is hidden on the
                                                                // UI thread and the dashboard is shown, with no
                                                                // error message.
                                                                ThreadUtils.runOnUiThread(() -> hideProgressDialog());
                                                                EventBus.getDefault().post(new ReturnToDashboardEvent());
                                                            }

                                                            @Override
                                                            public void onNext(Void aVoid) {

                                                            }
                                                        });
                                            }, throwable -> {
                                                // A failed backup lookup only hides the dialog; no
                                                // alert or navigation follows.
                                                hideProgressDialog();
                                            });
                                            break;
                                    }
                                }, throwable -> ThreadUtils.runOnUiThread(() -> hideProgressDialog()));
                    }
                });
            });

        }

    }

    /**
     * Returns false before onActivityCreated has created the controller; after that it asks the
     * controller.
     */
    public boolean isFactoryResetInProgress() {
        return settingsController != null && settingsController.isFactoryResetInProgress();
    }


}
