/*
 * A live dashboard for a connected bike that shows motor power, speed, trip distance, battery and
 * fault icons, and handles the lock, disconnect and trip-reset gestures. onActivityCreated wires
 * the listeners, starts a five-second timer that rotates fault icons, and sets unit labels.
 * updateValuesFromData takes each data sample, queues active faults under activeFaultsLock, and
 * posts label updates to the UI thread. showTipMessageWithText, startTimerToHideTipMessage and
 * stopTimerToHideTipMessage share underHeaderLbl and hideAnimationTimer to slide a tip in and, two
 * seconds later, out again. The fault timer started in onActivityCreated is stopped in
 * onDestroyView.
 */
package it.zalvanex.bitride.fragments.dashboard;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.enums.BikePlusMode;
import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bikesdk.events.DisconnectFromCurrentBikeRequestEvent;
import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.BitrideDialogController;
import it.zalvanex.bitride.controllers.DashboardAndSettingsController;
import it.zalvanex.bitride.controllers.LockController;
import it.zalvanex.bitride.custom_ui.AutoResizeTextView;
import it.zalvanex.bitride.custom_ui.MotorPowerView;
import it.zalvanex.bitride.custom_ui.SemiCircleProgressView;
import it.zalvanex.bitride.events.LockedEvent;
import it.zalvanex.bitride.events.ShowMaintenanceMenuItemEvent;
import it.zalvanex.bitride.fragments.BaseDashboardSettingsInfoFragment;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.model.enums.FaultType;
import it.zalvanex.bitride.utils.Constants;
import it.zalvanex.bitride.utils.SpartaFonts;
import it.zalvanex.bitride.utils.UnitsUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;

/**
 * Binds the generic dashboard layout and adds package-private color and resource hooks that return
 * fixed defaults and are not final.
 */
public class BaseConnectedDashboardFragment extends BaseDashboardSettingsInfoFragment {

    /**
     * Serves two timings: how long the trip box must be held before a reset starts, and how long a
     * tip stays shown before it slides out.
     */
    private static final int HOLD_TRIP_TO_RESET_TIMEOUT_MILLIS = 2000;
    /**
     * Length of the slide-in and slide-out animations of the tip label.
     */
    private static final int ANIMATIONS_DURATION_MILLIS = 400;
    /**
     * Each tick of the fault timer shows one queued fault, so with three faults queued each is
     * shown for five seconds and the queue empties after fifteen.
     */
    private static final int FAULTS_SHOWING_CYCLE_DURATION_SECONDS = 5;

    @BindView(R.id.generic_dashboard_left_semicircle_progress)
    SemiCircleProgressView leftSemiCircleProgressView;

    @BindView(R.id.generic_dashboard_under_header_lbl)
    TextView underHeaderLbl;

    @BindView(R.id.generic_dashboard_motorpower_value_lbl)
    TextView motorPowerValueLbl;

    @BindView(R.id.generic_dashboard_motorpower_view)
    MotorPowerView motorPowerView;

    @BindView(R.id.generic_dashboard_speed_value_lbl)
    TextView speedValueLbl;

    @BindView(R.id.generic_dashboard_speed_value_decimals_lbl)
    TextView speedValueDecimalsLbl;

    @BindView(R.id.generic_dashboard_speed_unit_title_lbl)
    TextView speedUnitTitleLbl;

    @BindView(R.id.generic_dashboard_battery_value_lbl)
    TextView batteryValueLbl;

    @BindView(R.id.generic_dashboard_right_semicircle_progress)
    SemiCircleProgressView rightSemiCircleProgressView;

    @BindView(R.id.generic_dashboard_trip_values_left_title_lbl)
    TextView tripValuesLeftTitleLbl;

    @BindView(R.id.generic_dashboard_trip_values_left_value_lbl)
    TextView tripValuesLeftValueLbl;

    @BindView(R.id.generic_dashboard_trip_values_left_unit_lbl)
    TextView tripValuesLeftUnitLbl;

    @BindView(R.id.generic_dashboard_trip_values_right_title_lbl)
    TextView tripValuesRightTitleLbl;

    @BindView(R.id.generic_dashboard_trip_values_right_value_lbl)
    TextView tripvaluesRightValueLbl;

    @BindView(R.id.generic_dashboard_trip_values_right_unit_lbl)
    TextView tripValuesRightUnitLbl;

    @BindView(R.id.generic_dashboard_action_button_left_img)
    ImageView actionButtonLeftImg;

    @BindView(R.id.generic_dashboard_action_button_right_img)
    ImageView actionButtonRightImg;

    @BindView(R.id.generic_dashboard_values_left_layout)
    ViewGroup tripValuesLeftContainerLayout;

    @BindView(R.id.generic_dashboard_trip_values_container_layout)
    PercentRelativeLayout tripValuesContainerLayout;

    @BindView(R.id.generic_dashboard_values_right_layout)
    ViewGroup tripValuesRightContainerLayout;

    @BindView(R.id.generic_dashboard_under_trip_values_lbl)
    AutoResizeTextView underTripValuesLbl;

    @BindView(R.id.generic_dashboard_maintenance_container_layout)
    LinearLayout maintenanceLayout;

    @BindView(R.id.generic_dashboard_view_maintenance_img)
    ImageView maintenanceImage;

    @BindView(R.id.generic_dashboard_maintenance_lbl)
    AutoResizeTextView maintenanceLbl;

    @BindView(R.id.generic_dashboard_values_warning_container_layout)
    PercentRelativeLayout warningContainerLayout;

    @BindView(R.id.generic_dashboard_values_warning_icon_img)
    ImageView warningIconImg;

    /**
     * Created in onActivityCreated, so it is null until then.
     */
    DashboardAndSettingsController dashboardController;

    /**
     * Created in onActivityCreated; updateValuesFromData checks it for null because samples may
     * arrive before that.
     */
    LockController lockController;


    /**
     * FIFO queue of faults waiting to be shown: updateValuesFromData appends faults not already
     * present, and the fault timer removes the head.
     */
    private List<FaultType> activeFaults = new ArrayList<>();
    /**
     * Guards activeFaults, which is written from the data thread and read from the UI thread.
     */
    private final Object activeFaultsLock = new Object();
    /**
     * Last fault taken from the queue; it is kept after the queue empties, so the click listener
     * also checks that the icon is visible.
     */
    private FaultType activeFault;
    /**
     * Kept so onDestroyView can stop the interval before the views go away.
     */
    private Subscription faultsSubscription;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The left action button and its semicircle start hidden, although the lock gesture
        // listener is still attached below.
        actionButtonLeftImg.setVisibility(View.GONE);
        leftSemiCircleProgressView.setVisibility(View.GONE);

        dashboardController = new DashboardAndSettingsController(getContext());

        this.lockController = new LockController();

        // The interval first fires after five seconds, then every five seconds, and each tick hops
        // to the UI thread. A tick with faults queued pops the head and shows its icon, while an
        // empty queue hides the icon. Errors from the interval are ignored.
        faultsSubscription = Observable.interval(FAULTS_SHOWING_CYCLE_DURATION_SECONDS, TimeUnit.SECONDS).subscribe(aLong -> ThreadUtils.runOnUiThread(() -> {
            if (canUpdateUI()) {
                if (activeFaults != null && activeFaults.size() > 0) {
                    synchronized (activeFaultsLock) {
                        activeFault = activeFaults.get(0);
                        activeFaults.remove(0);
                    }
                    // Only faults with an icon for this customer are queued, so the icon normally
                    // becomes visible here.
                    warningIconImg.setVisibility(activeFault.hasIconToShow(customer) ? View.VISIBLE : View.INVISIBLE);
                    if (activeFault.hasIconToShow(customer)) {
                        warningIconImg.setImageDrawable(getResources().getDrawable(activeFault.getIconResourceIdForCustomer(customer)));
                    }
                } else {
                    warningIconImg.setVisibility(View.INVISIBLE);
                }
            }
        }), throwable -> {});

        // A tap opens a popup with the current fault's message, and does so only while its icon is
        // showing.
        warningContainerLayout.setOnClickListener(view -> {
            if (warningIconImg.getVisibility() == View.VISIBLE && activeFault != null) {
                showAlertDialog(0, null, activeFault.getPopupMessage(getContext(), customer));
            }
        });

        // completed is true when the gesture on the semicircle finished.
        // checkConditionsToLockDevice shows its own alert when it fails, so nothing else is shown
        // in that case. On success a progress dialog covers the requireLock call.
        leftSemiCircleProgressView.setOnSemiCircleProgressBarChangeListener(completed -> {
            if (completed && checkConditionsToLockDevice()) {
                showProgressDialogWithTitleAndMessage(R.drawable.icon_loading, null,
                        String.format(Locale.getDefault(), getString(R.string.lock_ensure_lock_possibility_progress_message), dashboardController.getActualDeviceType().getPrettyName()),
                        Customizer.colorForCustomer(getContext(), dashboardController.getActualBike().getCustomer()));
                // Each emission hides the progress dialog and opens the lock warning with the time
                // the lock is possible. An error prints the trace and shows the generic error
                // alert. Completion hides the dialog and posts LockedEvent.
                lockController.requireLock().subscribe(aBoolean -> ThreadUtils.runOnUiThread(() -> {
                    ConfirmedAfterWarningListener confirmListener = new ConfirmedAfterWarningListener() {
                        @Override
                        public void userChoose(boolean confirmedAfterWarning) {
                            ThreadUtils.runOnUiThread(() -> {
                                if (confirmedAfterWarning) {
                                    // Conditions are checked again because the bike may have
                                    // started moving or charging while the warning was open.
                                    if (checkConditionsToLockDevice()) {
                                        showProgressDialogWithTitleAndMessage(R.drawable.icon_loading, null,
                                                String.format(Locale.getDefault(), getString(R.string.lock_locking_progress_message), dashboardController.getActualDeviceType().getPrettyName()),
                                                Customizer.colorForCustomer(getContext(), dashboardController.getActualBike().getCustomer()));
                                        lockController.confirmLock();
                                    }
                                } else {
                                    // Declining the warning cancels the pending lock on the
                                    // controller.
                                    lockController.cancelLock();
                                }
                            });
                        }
                    };
                    hideProgressDialog();
                    showWarningPopup(BitrideDialogController.BitrideDialogType.LOCK, lockController.getActualLockPossibleTime(), confirmListener);
                }), throwable -> {
                    throwable.printStackTrace();
                    hideProgressDialog();
                    showAlertDialog(R.drawable.icon_feedback_negative, getString(R.string.generic_error_title), getString(R.string.generic_error_message));
                }, () -> {
                    hideProgressDialog();
                    EventBus.getDefault().post(new LockedEvent());
                });
            } else if (!completed) {
                // A gesture released before completion only shows a tip on how to lock.
                showTipMessageWithText(getString(R.string.dashboard_lock_tip));
            }
        });

        // Disconnecting needs a connected bike, so a completed gesture with no current bike does
        // nothing.
        rightSemiCircleProgressView.setOnSemiCircleProgressBarChangeListener(completed -> {
            if(completed) {
                if (dashboardController.getActualBike() != null) {
                    int drawableResourceId;
                    // The progress icon depends on the customer: VELLO and FLYKLY get the fk icon,
                    // the five listed brands the red one, and any other customer the green one.
                    switch (dashboardController.getActualBike().getCustomer()) {
                        case VELLO:
                        case FLYKLY:
                            drawableResourceId = R.drawable.icon_disconnecting_fk;
                            break;
                        case SPARTA:
                        case VITTORIA:
                        case KOSTKA:
                        case FIXIE:
                        case COOPER:
                            drawableResourceId = R.drawable.icon_disconnecting_red;
                            break;
                        default:
                            drawableResourceId = R.drawable.icon_disconnecting_green;
                    }
                    showProgressDialogWithTitleAndMessage(drawableResourceId, null, getString(R.string.dashboard_disconnection_progress), false);
                    // Only a request is posted here; the disconnection itself is done by whoever
                    // handles the event.
                    EventBus.getDefault().post(new DisconnectFromCurrentBikeRequestEvent());
                }
            } else {
                showTipMessageWithText(getString(R.string.dashboard_disconnect_tip));
            }
        });

        // Pressing starts a one-shot timer of HOLD_TRIP_TO_RESET_TIMEOUT_MILLIS. Lifting earlier
        // cancels it and shows a tip, and holding longer lets it fire and start the reset. Every
        // event is consumed, so the view keeps receiving the UP after a DOWN.
        tripValuesRightContainerLayout.setOnTouchListener(new View.OnTouchListener() {

            // Timer and press start time are per listener, so only one hold can be tracked at a
            // time.
            private Timer timer;
            private long startTime;
            private BaseConnectedDashboardFragment fragment = BaseConnectedDashboardFragment.this;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startTime = System.currentTimeMillis();
                        startTimer();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Release at 1500 ms: 1500 < 2000, the timer is cancelled and the tip is
                        // shown. Release at 2500 ms: the timer has already fired once and ended,
                        // so nothing more happens.
                        if (Math.abs(startTime - System.currentTimeMillis()) < HOLD_TRIP_TO_RESET_TIMEOUT_MILLIS) {
                            //click
                            stopTimer();
                            showTipMessageWithText(fragment.getString(R.string.dashboard_distance_reset_tip));
                        }
                        return true;
                }
                return true;
            }

            private void startTimer() {
                timer = new Timer();
                // run executes on the Timer's own thread; showTipMessageWithText posts to the UI
                // thread itself, so calling it here is allowed.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // A trip already reset only gets a tip. Otherwise a progress tip is shown
                        // and the reset process starts.
                        if (dashboardController.tripHasAlreadyReset()) {
                            showTipMessageWithText(fragment.getString(R.string.dashboard_reset_trip_already_done));
                        } else {
                            showTipMessageWithText(fragment.getString(R.string.dashboard_reset_trip_progress));
                            // An error shows the generic error message; completion shows the completion tip.
                            dashboardController.startResetTripProcess().subscribe(aVoid -> {},
                                    throwable -> showTipMessageWithText(fragment.getString(R.string.generic_error_message)),
                                    () -> showTipMessageWithText(fragment.getString(R.string.dashboard_reset_trip_complete)));
                        }
                    }
                }, HOLD_TRIP_TO_RESET_TIMEOUT_MILLIS);
            }

            // cancel stops a reset that has not fired yet, and setting the field to null makes a
            // second call do nothing.
            private void stopTimer() {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
            }
        });

        // Units follow the user preference: km/h and km for metric, otherwise mph and mi for both
        // trip boxes.
        if (dashboardController.isKmUnitPreferenceForCurrentUser()) {
            speedUnitTitleLbl.setText(getString(R.string.units_kmh));
            tripValuesLeftUnitLbl.setText(getString(R.string.units_km));
            tripValuesRightUnitLbl.setText(getString(R.string.units_km));
        } else {
            speedUnitTitleLbl.setText(getString(R.string.units_mph));
            tripValuesLeftUnitLbl.setText(getString(R.string.units_mi));
            tripValuesRightUnitLbl.setText(getString(R.string.units_mi));
        }
    }


    @Override
    public void onDestroyView() {
        // Stops the fault interval so its ticks no longer touch views that are being destroyed.
        if (faultsSubscription != null) {
            faultsSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Callable from any thread because all work is posted to the UI thread. If the label is
     * already visible at full alpha, only the text changes and the hide timer restarts. Otherwise
     * the label starts at alpha 0, slides in, and the hide timer starts when the animation ends.
     */
    final void showTipMessageWithText(final String tipText) {
        BaseConnectedDashboardFragment fragment = this;
        ThreadUtils.runOnUiThread(() -> {
            // The label is null once the views are unbound, so a late tip is dropped.
            if (underHeaderLbl != null) {
                if (underHeaderLbl.getVisibility() == View.VISIBLE &&
                        underHeaderLbl.getAlpha() == 1) {
                    stopTimerToHideTipMessage();
                    underHeaderLbl.setText(tipText);
                    startTimerToHideTipMessage();
                } else {
                    underHeaderLbl.setText(tipText);
                    underHeaderLbl.setAlpha(0);
                    underHeaderLbl.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.SlideInDown).duration(ANIMATIONS_DURATION_MILLIS)
                            .withListener(new AnimationEndListener() {
                                @Override
                                void onAnimationEnd() {
                                    fragment.startTimerToHideTipMessage();
                                }
                            }).playOn(underHeaderLbl);
                }
            }
        });
    }

    /**
     * Only one slide-out is pending at a time; each new tip cancels the previous timer.
     */
    private Timer hideAnimationTimer;

    /**
     * Cancels any pending hide first, so quick successive tips stack no timers. After
     * HOLD_TRIP_TO_RESET_TIMEOUT_MILLIS the label slides up. It is then cleared, reset to alpha 1
     * and set INVISIBLE, so the next tip takes the slide-in branch.
     */
    final void startTimerToHideTipMessage() {
        stopTimerToHideTipMessage();
        hideAnimationTimer = new Timer();
        hideAnimationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadUtils.runOnUiThread(() -> {
                    if (underHeaderLbl != null) {
                        YoYo.with(Techniques.SlideOutUp).duration(ANIMATIONS_DURATION_MILLIS)
                                .withListener(new AnimationEndListener() {
                                    @Override
                                    void onAnimationEnd() {
                                        // Checked again because the view may be unbound while the
                                        // animation runs.
                                        if (underHeaderLbl != null) {
                                            underHeaderLbl.setText("");
                                            underHeaderLbl.setAlpha(1);
                                            underHeaderLbl.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }).playOn(underHeaderLbl);
                    }
                });
            }
        }, HOLD_TRIP_TO_RESET_TIMEOUT_MILLIS);
    }

    /**
     * cancel plus purge drops the pending task, and nulling the field makes repeated calls
     * harmless.
     */
    private void stopTimerToHideTipMessage() {
        if (hideAnimationTimer != null) {
            hideAnimationTimer.cancel();
            hideAnimationTimer.purge();
            hideAnimationTimer = null;
        }
    }

    /**
     * Checks run in order: moving, then charging, then battery level, and only the first failure
     * shows its alert. A bike that is both moving and charging gets only the speed alert.
     */
    final boolean checkConditionsToLockDevice() {
        if (lockController.isBikeMoving()) {
            showAlertDialog(R.drawable.icon_feedback_negative, getString(R.string.generic_error_title), getString(R.string.generic_speed_not_zero_error_message));
            return false;
        } else if (lockController.isInCharge()) {
            showAlertDialog(R.drawable.icon_feedback_negative, getString(R.string.generic_error_title), getString(R.string.faults_charged_plugged_in_error_message));
            return false;
        } else if (lockController.isSocLessThanMinimumForLock()) {
            showAlertDialog(R.drawable.icon_feedback_negative, getString(R.string.generic_error_title), getString(R.string.lock_soc_error_message));
            return false;
        }
        return true;
    }

    @Override
    public boolean canUpdateUI() {
        // A null motorPowerValueLbl shows the views are not bound, so callers treat that, or a
        // detached activity, as no UI to update.
        return getActivity() != null && motorPowerValueLbl != null;
    }

    /**
     * SPARTA labels use three weights of the brand font. Other customers use the book and semiBold
     * typefaces. A button color of 0 clears the tint on both action images and leaves the
     * semicircle colors unchanged.
     */
    @Override
    public void customizeForDeviceTypeAndCustomer() {
        super.customizeForDeviceTypeAndCustomer();
        if (canUpdateUI()) {
            if (customer == Customer.SPARTA) {
                Typeface spartaRegular = SpartaFonts.getRegularTypeface(getContext());
                Typeface spartaSemibold = SpartaFonts.getSemiBoldTypeface(getContext());
                Typeface spartaLight = SpartaFonts.getLightTypeface(getContext());

                underHeaderLbl.setTypeface(spartaLight);
                motorPowerValueLbl.setTypeface(spartaSemibold);
                speedValueLbl.setTypeface(spartaRegular);
                speedValueDecimalsLbl.setTypeface(spartaRegular);
                speedUnitTitleLbl.setTypeface(spartaRegular);
                batteryValueLbl.setTypeface(spartaRegular);
                tripValuesLeftTitleLbl.setTypeface(spartaLight);
                tripValuesLeftValueLbl.setTypeface(spartaRegular);
                tripValuesLeftUnitLbl.setTypeface(spartaLight);
                tripValuesRightTitleLbl.setTypeface(spartaLight);
                tripvaluesRightValueLbl.setTypeface(spartaRegular);
                tripValuesRightUnitLbl.setTypeface(spartaLight);
                underTripValuesLbl.setTypeface(spartaLight);
                maintenanceLbl.setTypeface(spartaLight);
            } else {
                underHeaderLbl.setTypeface(book);
                motorPowerValueLbl.setTypeface(book);
                speedValueLbl.setTypeface(semiBold);
                speedValueDecimalsLbl.setTypeface(semiBold);
                speedUnitTitleLbl.setTypeface(book);
                tripValuesLeftValueLbl.setTypeface(book);
                tripValuesLeftTitleLbl.setTypeface(book);
                tripValuesLeftUnitLbl.setTypeface(book);
                tripvaluesRightValueLbl.setTypeface(book);
                tripValuesRightTitleLbl.setTypeface(book);
                tripValuesRightUnitLbl.setTypeface(book);
                underTripValuesLbl.setTypeface(book);
                maintenanceLbl.setTypeface(book);
                batteryValueLbl.setTypeface(book);
            }

            underHeaderLbl.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
            int actionButtonsColor = getActionButtonsColor();
            if (actionButtonsColor == 0) {
                actionButtonLeftImg.setColorFilter(null);
                actionButtonRightImg.setColorFilter(null);
            } else {
                actionButtonLeftImg.setColorFilter(actionButtonsColor);
                actionButtonRightImg.setColorFilter(actionButtonsColor);
                leftSemiCircleProgressView.setColor(actionButtonsColor);
                rightSemiCircleProgressView.setColor(actionButtonsColor);
            }
        }
    }

    @Override
    public void updateValuesFromData(DataModelInterface data) {
        super.updateValuesFromData(data);
        if (lockController != null) {
            this.lockController.handleBikeModeChangesForLockEvent(BikePlusMode.getModeForValue(data.getMode()));
        }
        synchronized (activeFaultsLock) {
            // Every fault that is active in this sample and has an icon for the customer is queued
            // once. Faults that are no longer active stay queued until the timer shows them.
            for (FaultType faultType : FaultType.values()) {
                if (faultType.isActive(data) && faultType.hasIconToShow(customer)) {
                    // A fault already in the queue is skipped. With queue [A] or [A, B], an active
                    // A is not added again.
                    if (!activeFaults.contains(faultType)) {
                        activeFaults.add(faultType);
                    }
                }
            }
        }
        ThreadUtils.runOnUiThread(() -> {
            if (canUpdateUI()) {
                int motoPower = data.getMotoPower();
                motorPowerValueLbl.setText(String.valueOf(motoPower));
                int assistancePercentage;
                // Integer division truncates, and abs makes recovery read as a positive share.
                // Power equal to half of MAX_MOTOR_POWER gives 50, and its negative also gives 50.
                assistancePercentage = Math.abs(motoPower * 100 / Constants.MAX_MOTOR_POWER);
                motorPowerView.setMotorPowerProgress(assistancePercentage);
                // Zero power gets the recovery color.
                if (motoPower > 0) {
                    motorPowerView.setMotorPowerColor(getColorForMotorPowerAssistancePhase());
                } else {
                    motorPowerView.setMotorPowerColor(getColorForMotorPowerRecoveryPhase());
                }

                // The speed is formatted with one decimal in the default locale, then split at
                // that locale's decimal separator. The whole part is shown with a trailing dot,
                // whatever the locale. For example, 23.4 in a locale using a comma becomes "23,4",
                // so the labels get "23." and "4".
                String convertedSpeed = String.format(Locale.getDefault(), "%.1f",
                        dashboardController.getBikeSpeed());

                NumberFormat nf = NumberFormat.getInstance();
                // A comma is assumed when the default NumberFormat is not a DecimalFormat.
                char decimalSeparator = ',';
                if (nf instanceof DecimalFormat) {
                    decimalSeparator = ((DecimalFormat) nf).getDecimalFormatSymbols().getDecimalSeparator();
                }

                String[] speedValuesSplitted;
                if (decimalSeparator == '.') {
                    // The dot is escaped because split takes a regular expression.
                    speedValuesSplitted = convertedSpeed.split("\\.");
                } else {
                    speedValuesSplitted = convertedSpeed.split(Character.toString(decimalSeparator));
                }

                // Anything other than two parts leaves both speed labels showing the previous
                // values.
                if (speedValuesSplitted.length == 2) {
                    speedValueLbl.setText(String.format(Locale.getDefault(), "%s.", speedValuesSplitted[0]));
                    speedValueDecimalsLbl.setText(speedValuesSplitted[1]);
                }
                // Partial distance gets one decimal in the default locale.
                tripvaluesRightValueLbl.setText(String.format(Locale.getDefault(), "%.1f", dashboardController.getPartialDistance()));
                // SOC 1 to 9 shows the empty text and above 90 the full text, while 0 shows the
                // loading text. Other values, 10 through 90, show as a percentage, so 45 becomes
                // "45 %".
                String socValue = (data.getSoc() > 0 && data.getSoc() < 10) ? getString(R.string.dashboard_battery_value_empty) : (data.getSoc() > 90) ? getString(R.string.dashboard_battery_value_full) : (data.getSoc() != 0) ? String.format(Locale.getDefault(), "%d %%", data.getSoc()) : "Loading data...";
                batteryValueLbl.setText(socValue);

                // With firmware 7.5 or higher, a recall and no error in the km reset, the
                // maintenance area replaces the text below the trip values and the event is posted
                // on every sample. Otherwise, outside SPARTA, an active activation fault shows its
                // message with a speed of 10 put in the user's units, and in all other cases the
                // text is cleared.
                if (dashboardController.getFirmwareVersion() >= 7.5 && dashboardController.isBikeRecall() && !dashboardController.errorInResetKmProcedure()){
                    underTripValuesLbl.setVisibility(View.INVISIBLE);
                    maintenanceLayout.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new ShowMaintenanceMenuItemEvent(true));
                } else if (FaultType.ACTIVATION_PROCEDURE_FAULT.isActive(data) && customer != Customer.SPARTA) {
                    underTripValuesLbl.setText(UnitsUtils.replacePlh(getString(R.string.faults_activation_procedure_message),
                            (dashboardController.isKmUnitPreferenceForCurrentUser() ? UnitsUtils.UnitMeasure.METRIC : UnitsUtils.UnitMeasure.IMPERIAL), new UnitsUtils.MeasureValues(UnitsUtils.MeasureType.SPEED, 10)));

                } else underTripValuesLbl.setText("");

            }
        });


    }

    /**
     * 0 means no tint in customizeForDeviceTypeAndCustomer.
     */
    int getActionButtonsColor() {
        return 0;
    }

    /**
     * Adapts Animator.AnimatorListener so anonymous listeners implement only the no-argument end
     * callback; the other callbacks do nothing.
     */
    abstract static class AnimationEndListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onAnimationEnd();
        }

        abstract void onAnimationEnd();

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }
    }

    /**
     * Used when motor power is above zero.
     */
    int getColorForMotorPowerAssistancePhase() {
        return Color.RED;
    }

    /**
     * Used when motor power is zero or negative.
     */
    int getColorForMotorPowerRecoveryPhase() {
        return Color.GREEN;
    }

    int getBatteryProgressDrawableResourceId() {
        return R.drawable.battery_progressbar_background_zalvanex;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_dashboard_generic;
    }
}
