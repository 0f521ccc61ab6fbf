/*
 * Builds the shared settings screen: it styles three labels for the current customer, runs a
 * multi-step factory reset and runs a guarded save. The factory reset first checks the network,
 * then asks the controller whether the bike is stolen, then asks for the PIN and a confirmation,
 * and finally follows the states emitted by startFactoryReset until completion posts
 * ReturnToDashboardEvent. Saving checks whether the bike is moving or charging, may show a
 * disclaimer, and then subscribes to the stream from saveSettings. onActivityCreated creates
 * settingsController and networkUtils before any click handler can use them. The PIN dialog
 * controllers are cached in fields and released by dismissPinPopup from onDestroy.
 */
package it.zalvanex.bitride.fragments.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.BindView;

import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bikesdk.utils.NetworkUtils;
import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.BitrideDialogController;
import it.zalvanex.bitride.controllers.DashboardAndSettingsController;
import it.zalvanex.bitride.custom_ui.WarningPopup;
import it.zalvanex.bitride.events.ReturnToDashboardEvent;
import it.zalvanex.bitride.fragments.BaseDashboardSettingsInfoFragment;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.utils.SpartaFonts;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.subjects.PublishSubject;

public class BaseSettingsFragment extends BaseDashboardSettingsInfoFragment {

    /**
     * Bound as optional, so it stays null when the inflated layout lacks this id; canUpdateUI
     * treats a null title as views not yet bound.
     */
    @Nullable
    @BindView(R.id.generic_settings_title_lbl)
    TextView titleLbl;
    /**
     * Optional as well; the reset click handler is attached only when this label exists.
     */
    @Nullable
    @BindView(R.id.generic_settings_factory_reset_lbl)
    TextView factoryResetLbl;
    @Nullable
    @BindView(R.id.generic_settings_save_lbl)
    TextView saveLbl;

    /**
     * Null until onActivityCreated runs; isFactoryResetInProgress checks for that case.
     */
    protected DashboardAndSettingsController settingsController;
    protected NetworkUtils networkUtils;
    /**
     * Created lazily by showPinPopup and reused for wrong-PIN retries until dismissPinPopup clears
     * it.
     */
    private BitrideDialogController pinPopupController;
    /**
     * Created only when the question button of the PIN dialog is pressed.
     */
    private BitrideDialogController sendPinPopupController;
    /**
     * Kept in a field so that a retry after a wrong PIN passes the same listener to the new
     * prompt.
     */
    private ConfirmedPinListener confirmedPinListener;

    @Override
    public void customizeForDeviceTypeAndCustomer() {
        super.customizeForDeviceTypeAndCustomer();
        // Skips styling when the views are not bound, which avoids dereferencing null labels.
        if (canUpdateUI()) {
            if (customer == Customer.SPARTA) {
                Typeface regularTypeface = SpartaFonts.getRegularTypeface(getContext());
                Typeface boldTypeface = SpartaFonts.getBoldTypeface(getContext());
                this.titleLbl.setTypeface(regularTypeface);
                setTextSizeWithDimensionResourceIdToLabel(this.titleLbl, R.dimen.font_size_22);
                this.titleLbl.setTextColor(getResources().getColor(R.color.generic_settings_light_text_color));
                this.factoryResetLbl.setTypeface(regularTypeface);
                setTextSizeWithDimensionResourceIdToLabel(this.factoryResetLbl, R.dimen.font_size_15);
                this.saveLbl.setTypeface(boldTypeface);
                setTextSizeWithDimensionResourceIdToLabel(this.saveLbl, R.dimen.font_size_18);
            } else {
                this.titleLbl.setTypeface(this.book);
                setTextSizeWithDimensionResourceIdToLabel(this.titleLbl, R.dimen.font_size_20);
                this.titleLbl.setTextColor(getResources().getColor(R.color.generic_settings_text_color));
                this.factoryResetLbl.setTypeface(this.book);
                setTextSizeWithDimensionResourceIdToLabel(this.factoryResetLbl, R.dimen.font_size_14);
                this.saveLbl.setTypeface(this.demiBold);
                setTextSizeWithDimensionResourceIdToLabel(this.saveLbl, R.dimen.font_size_17);
            }
            // Applied after both branches, so the save label always takes the customer's accent
            // colour.
            this.saveLbl.setTextColor(Customizer.colorForCustomer(getContext(), customer));
        }
    }

    @Override
    public boolean canUpdateUI() {
        return super.canUpdateUI() && this.titleLbl != null;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_settings_generic;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both helpers are created here rather than in a constructor because they need a Context,
        // which exists only once the fragment is attached.
        this.settingsController = new DashboardAndSettingsController(getContext());
        this.networkUtils = new NetworkUtils();
        if (this.factoryResetLbl != null) {
            this.factoryResetLbl.setOnClickListener(v -> {
                // When the device is offline the flow stops at the internet alert below and makes
                // no controller call.
                if (this.networkUtils.isOnline(this.getContext())) {
                    // The tint falls back to the ZALVANEX colour when no bike is selected.
                    showProgressDialogWithTitleAndMessage(
                            R.drawable.icon_loading,
                            null,
                            getString(R.string.generic_process_message),
                            Customizer.colorForCustomer(getContext(), this.settingsController.getActualBike() != null ? this.settingsController.getActualBike().getCustomer() : Customer.ZALVANEX)
                    );
                    // Items from the stolen check are ignored; completion means the bike is not
                    // stolen and moves the flow on to the PIN prompt.
                    this.settingsController
                            .checkIfBikeIsStolen()
                            .subscribe(
                                    aVoid -> {
                                    },
                                    error -> {
                                        hideProgressDialog();
                                        // An error whose message is "stolen_error" only hides the
                                        // progress; every other error also shows the generic
                                        // alert.
                                        if (!"stolen_error".equals(error.getMessage())) {
                                            showAlertDialog(
                                                    R.drawable.icon_feedback_negative,
                                                    getString(R.string.generic_error_title),
                                                    getString(R.string.generic_error_message)
                                            );
                                        }
                                    },
                                    () -> {
                                        hideProgressDialog();
                                        // The first prompt is not forced; a wrong PIN re-opens the
                                        // dialog with shouldForce set to true.
                                        showPinPopup(
                                                false,
                                                (pin) -> {
                                                    showWarningPopup(
                                                            BitrideDialogController.BitrideDialogType.FACTORY_RESET,
                                                            null,
                                                            actionRequestByUser -> {
                                                                // The reset starts only when the user confirms the
                                                                // warning; cancelling leaves everything unchanged.
                                                                if (actionRequestByUser) {
                                                                    showProgressDialogWithTitleAndMessage(
                                                                            R.drawable.icon_loading,
                                                                            null,
                                                                            getString(R.string.factory_reset_progress_message),
                                                                            Customizer.colorForCustomer(getContext(), this.settingsController.getActualBike() != null ? this.settingsController.getActualBike().getCustomer() : Customer.ZALVANEX)
                                                                    );
                                                                    // Only two emitted states get handled: disconnection
                                                                    // switches to percent progress, and completion
                                                                    // returns to the dashboard. Any other state is
                                                                    // ignored.
                                                                    this.settingsController.startFactoryReset()
                                                                            .subscribe(
                                                                                    factoryResetStartOutput -> {
                                                                                        switch (factoryResetStartOutput) {
                                                                                            case DISCONNECTION_CATCHED_WAITING:
                                                                                                // Dialog changes are posted to the UI thread because
                                                                                                // this callback runs on whatever thread the reset
                                                                                                // stream emits on.
                                                                                                ThreadUtils.runOnUiThread(() -> {
                                                                                                    hideProgressDialog();
                                                                                                    showCircularProgressDialog(getString(R.string.factory_reset_percent_progress_message));
                                                                                                    // The bar restarts at 0, and the first interval tick
                                                                                                    // fires without delay. For example, a 60 s timeout
                                                                                                    // gives a period of 60 * 1000 / 100 = 600 ms, so 100
                                                                                                    // ticks take about 60 s. The period uses integer
                                                                                                    // division.
                                                                                                    getProgressDialog().setProgress(0);
                                                                                                    // One percent step per tick, spread over the reset timeout
                                                                                                    Observable.interval(0,
                                                                                                            this.settingsController.getFactoryResetTimeoutInSeconds() * 1000 / 100,
                                                                                                            TimeUnit.MILLISECONDS)
                                                                                                            .takeWhile(value -> getProgressDialog() != null && getProgressDialog().isShowing())
                                                                                                            .subscribe(value -> ThreadUtils.runOnUiThread(() -> {
                                                                                                                // takeWhile ends the ticker once the dialog is gone;
                                                                                                                // this second check covers a dialog dismissed
                                                                                                                // between the tick and the posted UI run.
                                                                                                                if (getProgressDialog() != null && getProgressDialog().isShowing())
                                                                                                                    getProgressDialog().setProgress(getProgressDialog().getProgress() + 1);
                                                                                                            }));
                                                                                                });
                                                                                                break;
                                                                                            case FACTORY_RESET_COMPLETED:
                                                                                                // Navigation back to the dashboard is left to
                                                                                                // whichever EventBus subscriber handles
                                                                                                // ReturnToDashboardEvent.
                                                                                                EventBus.getDefault().post(new ReturnToDashboardEvent());
                                                                                                break;
                                                                                            default:
                                                                                                break;
                                                                                        }
                                                                                    },
                                                                                    error -> ThreadUtils.runOnUiThread(() -> {
                                                                                        // A failure of the reset stream replaces the
                                                                                        // progress dialog with the generic error alert.
                                                                                        hideProgressDialog();
                                                                                        showAlertDialog(
                                                                                                R.drawable.icon_feedback_negative,
                                                                                                getString(R.string.generic_error_title),
                                                                                                getString(R.string.generic_error_message)
                                                                                        );
                                                                                    })
                                                                            );
                                                                }
                                                            }
                                                    );
                                                }
                                        );
                                    }
                            );
                } else {
                    showAlertDialog(R.drawable.icon_feedback_negative, getString(R.string.generic_error_title), getString(R.string.generic_error_internet_message));
                }
            });
        }
        // Unlike the reset label, saveLbl is not null-checked here.
        this.saveLbl.setOnClickListener(v -> saveActionRequiredByUser());
    }

    @Override
    public void onDestroy() {
        // The popups are dismissed before the fragment is torn down, so no dialog outlives the
        // screen.
        dismissPinPopup();
        super.onDestroy();
    }

    public boolean isFactoryResetInProgress() {
        // Returns false before onActivityCreated has created the controller.
        return settingsController != null && settingsController.isFactoryResetInProgress();
    }

    /**
     * The listener runs only after the entered PIN matches the controller's cached PIN;
     * shouldForce is passed unchanged to the dialog controller.
     */
    void showPinPopup(boolean shouldForce, ConfirmedPinListener confirmedPinListener) {
        this.confirmedPinListener = confirmedPinListener;
        if (pinPopupController == null) {
            pinPopupController = new BitrideDialogController(getContext());
        }
        // The bike shown in the dialog comes from the application's BikeManager, not from
        // settingsController.
        pinPopupController.showPinDialog(BitrideApplication.getInstance().getBikeManager().getActualBike(), shouldForce, new BitrideDialogController.BitridePinDialogActionDelegate() {
            @Override
            public void onClickLeftButton() {
                pinPopupController.dismiss();
            }

            @Override
            public void onClickRightButton(String pin) {
                // The dialog closes first; a null PIN then ends the flow without calling the
                // listener.
                pinPopupController.dismiss();
                if (pin != null) {
                    // A mismatch re-opens a forced prompt with the stored listener, so the user is
                    // asked again until the PIN matches or the left button is pressed.
                    if (settingsController.checkPinWithCachedOne(pin)) {
                        // With a null listener a correct PIN simply closes the dialog.
                        if (BaseSettingsFragment.this.confirmedPinListener != null) {
                            BaseSettingsFragment.this.confirmedPinListener.confirmedPin(pin);
                        }
                    } else
                        showPinPopup(true, BaseSettingsFragment.this.confirmedPinListener);
                }
            }

            @Override
            public void onClickQuestionButton() {
                if (sendPinPopupController == null) {
                    // Built with the activity as its context, while the PIN controller uses
                    // getContext.
                    sendPinPopupController = new BitrideDialogController(getActivity());
                }
                sendPinPopupController.showDialog(BitrideDialogController.BitrideDialogType.SEND_PIN, BitrideApplication.getInstance().getBikeManager().getActualBike(), null,
                        new BitrideDialogController.BitrideDialogActionDelegate() {
                            @Override
                            public void onClickLeftButton() {
                                sendPinPopupController.dismiss();
                            }

                            @Override
                            public void onClickRightButton() {
                                sendPinPopupController.dismiss();
                                // The confirm button closes the dialog and then sends the
                                // forgot-PIN request through the same controller.
                                sendPinPopupController.sendForgotPinRequest();
                            }
                        }
                );
            }
        });
    }

    /**
     * Nulls both controllers so that the next showPinPopup or question click builds fresh ones.
     */
    public void dismissPinPopup() {
        if (pinPopupController != null) {
            pinPopupController.dismiss();
            pinPopupController = null;
        }
        if (sendPinPopupController != null) {
            sendPinPopupController.dismiss();
            sendPinPopupController = null;
        }
    }

    /**
     * Hook called on a successful save, before the progress is hidden and the dashboard event is
     * posted; the base does nothing.
     */
    protected void onSaveSettingsDone() {

    }

    /**
     * startSaveSetting subscribes to this stream: its items are ignored, completion counts as
     * saved, and an error's message becomes the alert text.
     */
    public PublishSubject<Void> saveSettings() {
        return null;
    }

    protected void saveActionRequiredByUser() {
        // Moving is checked before charging, so a moving bike that is also charging shows only the
        // speed alert.
        if (this.settingsController.isBikeMoving()) {
            showAlertDialog(
                    R.drawable.icon_feedback_negative,
                    getString(R.string.generic_error_title),
                    getString(R.string.generic_speed_not_zero_error_message)
            );
        } else if (this.settingsController.isCharginIn()) {
            showAlertDialog(
                    R.drawable.icon_warning,
                    getString(R.string.generic_error_title),
                    getString(R.string.faults_charged_plugged_in_error_message)
            );
        } else {
            // Any disclaimer already showing is hidden and replaced, so only one disclaimer popup
            // is open at a time.
            if (this.settingsController.isSmartpedDisclamerRequired()) {
                if (this.warningPopup != null && this.warningPopup.isShowing()) {
                    this.warningPopup.hide();
                    this.warningPopup = null;
                }
                this.warningPopup = new WarningPopup(getActivity(), WarningPopup.WarningPopupType.SMARTPED_FUN, null, null, new WarningPopup.WarningPopupDelegate() {
                    @Override
                    public void cancel() {
                        // Cancel closes the popup without starting the save.
                        warningPopup.dismiss();
                    }

                    @Override
                    public void confirm() {
                        // Confirm goes straight to the save; the popup itself is not dismissed in
                        // this callback.
                        startSaveSetting();
                    }
                });
                if (!this.warningPopup.isShowing())
                    this.warningPopup.show();
            } else {
                startSaveSetting();
            }
        }
    }

    private void startSaveSetting() {
        try {
            // Without a selected bike no progress appears; the user gets only the generic error
            // alert.
            if (this.settingsController.getActualBike() != null) {
                showProgressDialogWithTitleAndMessage(
                        R.drawable.icon_loading,
                        null,
                        getString(R.string.settings_save_progress_message),
                        Customizer.colorForCustomer(getContext(), this.settingsController.getActualBike().getCustomer())
                );
                // Completion runs onSaveSettingsDone, then hides the progress, then posts
                // ReturnToDashboardEvent, in that order.
                saveSettings()
                        .subscribe(
                                aVoid -> {
                                },
                                error -> {
                                    hideProgressDialog();
                                    // The error's own message is used as the alert body, so the
                                    // stream's errors must carry text meant for the user.
                                    showAlertDialog(
                                            R.drawable.icon_feedback_negative,
                                            getString(R.string.generic_error_title),
                                            error.getMessage()
                                    );
                                },
                                () -> {
                                    onSaveSettingsDone();
                                    hideProgressDialog();
                                    EventBus.getDefault().post(new ReturnToDashboardEvent());
                                }
                        );
            } else
                showAlertDialog(
                        R.drawable.icon_feedback_negative,
                        getString(R.string.generic_error_title),
                        getString(R.string.generic_error_message)
                );
        } catch (IllegalStateException ignored) {
            // Fragment.getString throws IllegalStateException when the fragment is detached, so
            // this handler reads its strings from the application context instead.
            hideProgressDialog();
            showAlertDialog(
                    R.drawable.icon_feedback_negative,
                    BitrideApplication.getInstance().getString(R.string.generic_error_title),
                    BitrideApplication.getInstance().getString(R.string.generic_error_message)
            );
        }
    }

    /**
     * Callback that receives the PIN once showPinPopup has matched it against the cached one.
     */
    interface ConfirmedPinListener {
        void confirmedPin(String pin);
    }
}
