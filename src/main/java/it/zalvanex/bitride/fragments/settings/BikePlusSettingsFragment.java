/*
 * Settings screen for a bike-plus device. The user picks a mode from a horizontal, zoomed carousel
 * of BikePlusModeResources, sets a brake value on a seek bar, and can start a calibration
 * procedure. The settings controller supplies the initial values. It receives a mode-change
 * request half a second after the carousel settles, and gets the chosen mode and seek bar progress
 * when saveSettings is called. The first data update from the bike selects the matching carousel
 * item; after that, updateBikePlusMode runs only from carousel selections, keeping selection,
 * title label and seek bar state in step. onDestroyView cancels the debounce timer, the polling
 * timer and the calibration subscription.
 */
package it.zalvanex.bitride.fragments.settings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.azoft.carousellayoutmanager.ItemTransformation;

import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.controllers.SettingsAndEolController;
import it.zalvanex.bikesdk.enums.BikePlusMode;
import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.adapters.BikePlusModeAdapter;
import it.zalvanex.bitride.controllers.BitrideDialogController;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.model.enums.BikePlusModeResources;
import it.zalvanex.bitride.model.enums.DeviceType;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class BikePlusSettingsFragment extends BaseSettingsFragment {

    /**
     * Period, in milliseconds, of the timer started during calibration; the first run is
     * immediate, then one runs every 250 ms.
     */
    private static final int INTERVAL_UPDATE_PROGRESS_MILLIS = 250;

    @BindView(R.id.bikeplus_settings_carousel_title_lbl)
    TextView carouselTitleLbl;

    @BindView(R.id.bikeplus_settings_carousel)
    RecyclerView carousel;

    @BindView(R.id.bikeplus_settings_slider_title_lbl)
    TextView sliderTitleLbl;

    @BindView(R.id.bikeplus_settings_seekbar_min_lbl)
    TextView minLbl;

    @BindView(R.id.bikeplus_settings_seekbar_max_lbl)
    TextView maxLbl;

    @BindView(R.id.bikeplus_settings_seekbar)
    SeekBar seekBar;

    @BindView(R.id.bikeplus_settings_calibration_lbl)
    TextView calibrationLbl;

    List<BikePlusModeResources> modes;

    private BikePlusModeAdapter bikePlusModeAdapter;

    private CarouselLayoutManager layoutManager;

    /**
     * True until the first data update applies the bike's mode to the carousel; it is cleared
     * there, so later updates leave the user's choice alone.
     */
    private boolean firstUpdateStatus = true;

    /**
     * Debounce timer for mode-change requests; it is replaced on every carousel selection, so only
     * the last selection within 500 ms reaches the controller.
     */
    private CountDownTimer countDownTimer;

    /**
     * Lets the selection callback skip its first call, which arrives before any scroll.
     */
    private boolean carouselIsInitialized = false;

    private Timer timerToUpdateProgressValue;

    private float currentProgress;

    /**
     * Held so onDestroyView can unsubscribe a calibration that is still running when the view goes
     * away.
     */
    private Subscription calibrationSubscription;

    public BikePlusSettingsFragment() {
        deviceType = DeviceType.BIKE_PLUS;
        customer = Customer.ZALVANEX;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Carousel positions follow the declaration order of BikePlusModeResources, so one
        // position indexes both the adapter and modes.
        modes = Arrays.asList(BikePlusModeResources.values());
        bikePlusModeAdapter = new BikePlusModeAdapter(getContext(), modes);

        layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true);
        layoutManager.setPostLayoutListener(
                new CarouselZoomPostLayoutListener() {
                    @NonNull
                    @Override
                    public ItemTransformation transformChild(@NonNull View child, float itemPositionToCenterDiff, int orientation) {
                        // Scale falls from 1 at the centre toward 0 far away. For a diff of 0,
                        // atan(1)·2/π = 0.5, so zoom = 2·(1−0.5) = 1. For a diff of 1, atan(2)·2/π
                        // ≈ 0.705, so zoom ≈ 0.59.
                        double zoom = -Math.atan(Math.abs(itemPositionToCenterDiff) + 1) * 2 / Math.PI + 1;
                        zoom = 2 * zoom;
                        final float scale = (float) zoom;
                        float dx = 0;
                        float dy = 0;
                        // Orientation 1 is the vertical constant. The shrunk item is shifted along
                        // the scroll axis by part of the space it freed, signed by which side of
                        // the centre it lies on. Horizontal example: width 200 and scale 0.59 give
                        // dx = 200·0.41/1.75 ≈ 46.9.
                        if (1 == orientation) {
                            dy = Math.signum(itemPositionToCenterDiff) * child.getMeasuredHeight() * (1 - scale) / 2f;
                        } else {
                            dx = Math.signum(itemPositionToCenterDiff) * child.getMeasuredWidth() * (1 - scale) / 1.75f;
                        }
                        return new ItemTransformation(scale, scale, dx, dy);
                    }
                }
        );
        carousel.setLayoutManager(layoutManager);
        carousel.setHasFixedSize(true);
        // CenterScrollListener settles the nearest item into the centre when a scroll ends.
        carousel.addOnScrollListener(new CenterScrollListener());
        carousel.setAdapter(bikePlusModeAdapter);

        // Each centred item updates the UI at once through updateBikePlusMode, then restarts a 500
        // ms one-shot timer. Only when no other selection arrives in that window does onFinish ask
        // the controller to change mode, so scrolling quickly across three items sends one
        // request, for the last.
        layoutManager.addOnItemSelectionListener(position -> {
            if(carouselIsInitialized){ //Otherwise you get a modeForChangingRequest even if you don't scroll
                updateBikePlusMode(modes.get(position).toBikePlusMode());
            } else {
                carouselIsInitialized = true;
                return;
            }
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // -1 means the layout manager reported no selected item; no request is sent
                    // then.
                    if(-1 != position){
                        settingsController.startChangingBikePlusMode(modes.get(position).toBikePlusMode());
                    }
                }
            };
            countDownTimer.start();

            carouselIsInitialized = true;
        });

        // The seek bar starts at the controller's initial brake value; a later updateBikePlusMode
        // replaces it with the actual value, or with 0 for OFF.
        seekBar.setProgress(settingsController.getInitialBrake());

        // Calibration is refused while the bike moves. Otherwise the user must pass the PIN popup
        // and then confirm a warning before anything is sent; a declined warning does nothing.
        calibrationLbl.setOnClickListener(v -> {
            if(settingsController.isBikeMoving()){
                showAlertDialog(R.drawable.icon_warning, getString(R.string.generic_error_title), getString(R.string.generic_speed_not_zero_error_message));
            } else{
                showPinPopup(false, pin -> showWarningPopup(BitrideDialogController.BitrideDialogType.CALIBRATION, null, confirmed -> {
                    if(confirmed) {
                        showProgressDialogWithTitleAndMessage(R.drawable.icon_loading, null, getString(R.string.calibration_progress_message), false, Customizer.colorForCustomer(getContext(), settingsController.getActualBike().getCustomer()));
                        // A modal progress dialog and the polling timer stay up until the
                        // calibration observable errors or completes. Both terminal paths stop the
                        // timer and hide the dialog before showing the result alert; items emitted
                        // before completion are ignored.
                        startTimerToUpdateProgressValue();
                        calibrationSubscription = settingsController.startCalibrationProcedure()
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        aVoid -> {

                                        }, e -> {
                                            stopTimerToUpdateProgressValue();
                                            hideProgressDialog();
                                            showAlertDialog(R.drawable.icon_feedback_negative, null, getString(R.string.calibration_procedure_error_message));
                                        }, () -> {
                                            stopTimerToUpdateProgressValue();
                                            hideProgressDialog();
                                            showAlertDialog(R.drawable.icon_feedback_positive, null, getString(R.string.calibration_success_message));
                                        });
                    }
                }));
            }
        });
    }

    private void updateBikePlusMode(BikePlusMode update){
        BikePlusModeResources mode = BikePlusModeResources.fromBikePlusMode(update);
        // indexOf gives -1 if the mode has no resource in the list. Comparing with the adapter's
        // selection makes a repeat of the current mode do nothing, and a null title label skips
        // the update once the views are unbound.
        int position = modes.indexOf(mode);
        if(position != bikePlusModeAdapter.getSelectedPosition() && carouselTitleLbl != null){
            bikePlusModeAdapter.setSelectedPosition(position);
            layoutManager.scrollToPosition(position);
            carouselTitleLbl.setText(getString(mode.getTitleResourseId()));
            if(seekBar != null) {
                if (update == BikePlusMode.OFF) { //Reset seekbar if mode is OFF
                    seekBar.setProgress(0);
                    seekBar.setEnabled(false);
                    seekBar.setAlpha(0.6f);
                } else {
                    //Update seekbar
                    seekBar.setProgress((int) settingsController.getActualBrakeValue());
                    seekBar.setEnabled(true);
                    seekBar.setAlpha(1);
                }
            }
        }
    }

    private void startTimerToUpdateProgressValue(){
        // Stopping first keeps a single timer alive if calibration is started again.
        stopTimerToUpdateProgressValue();
        timerToUpdateProgressValue = new Timer();
        timerToUpdateProgressValue.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so the call is posted to the UI
                // thread.
                ThreadUtils.runOnUiThread(BikePlusSettingsFragment.this::getProgressDialog);
            }
        }, 0, INTERVAL_UPDATE_PROGRESS_MILLIS);
    }
    
    private void stopTimerToUpdateProgressValue(){
        if(timerToUpdateProgressValue != null){
            timerToUpdateProgressValue.cancel();
            // purge drops cancelled tasks from the queue; nulling the field makes a second stop a
            // no-op.
            timerToUpdateProgressValue.purge();
            timerToUpdateProgressValue = null;
        }
    }

    @Override
    public void customizeForDeviceTypeAndCustomer() {
        super.customizeForDeviceTypeAndCustomer();
        // Styling applies only when canUpdateUI allows it; the slider title takes the customer's
        // color.
        if(canUpdateUI()){
            carouselTitleLbl.setTypeface(book);
            sliderTitleLbl.setTypeface(semiBold);
            sliderTitleLbl.setTextColor(Customizer.colorForCustomer(getContext(), customer));
            minLbl.setTypeface(book);
            maxLbl.setTypeface(book);
            calibrationLbl.setTypeface(book);
        }
    }

    @Override
    public void updateValuesFromData(DataModelInterface dataModel) {
        super.updateValuesFromData(dataModel);
        // The check and update are posted to the UI thread. The bike's mode is applied only on the
        // first update, and not while the controller reports a bike mode change in progress, so a
        // pending user change is not overwritten.
        ThreadUtils.runOnUiThread(() -> {
            if(canUpdateUI() && firstUpdateStatus && settingsController.getActualSaveSettingsStatus() != SettingsAndEolController.SaveSettingsStatus.UPDATING_BIKE_MODE) {
                //Initial settings
                updateBikePlusMode(BikePlusMode.getModeForValue(dataModel.getMode()));
                firstUpdateStatus = false;
            }
        });
    }

    @Override
    public PublishSubject<Void> saveSettings() {
        // With no selected item (-1) there is nothing to save and null is returned, so callers
        // must handle a null subject. Otherwise the selected mode and the seek bar's current
        // progress are sent.
        if(bikePlusModeAdapter.getSelectedPosition() != -1){
            return settingsController.startSaveBikePlusSettings(modes.get(bikePlusModeAdapter.getSelectedPosition()).toBikePlusMode(), seekBar.getProgress());
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Everything that could call back into the view is stopped before the base class tears it
        // down: the pending mode request, the polling timer and a running calibration.
        stopTimerToUpdateProgressValue();
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if(calibrationSubscription != null){
            calibrationSubscription.unsubscribe();
            calibrationSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_settings_bikeplus;
    }
}
