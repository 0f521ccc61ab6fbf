/*
 * Links the dashboard and settings screens to the connected bike. It reads live telemetry from
 * BikeManager data and converts distances and speed to miles when the user prefers them. The
 * firmware version decides where initial setting values come from: from 7.5 onward they are read
 * back from the bike. Older firmware relies on per-bike values in SettingsPreferenceController,
 * which the save methods write only after the bike accepts a write. Long operations return RxJava
 * PublishSubjects that complete or error, and a save whose values match the current ones completes
 * after a short timer without contacting the bike.
 */
package it.zalvanex.bitride.controllers;

import android.content.Context;
import android.util.Log;

import it.zalvanex.bikesdk.BikeManager;
import it.zalvanex.bikesdk.PreferenceController;
import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.controllers.CalibrationController;
import it.zalvanex.bikesdk.controllers.FactoryResetController;
import it.zalvanex.bikesdk.controllers.SettingsAndEolController;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.enums.BikePlusMode;
import it.zalvanex.bikesdk.enums.SmartpedMode;
import it.zalvanex.bikesdk.webservices.WebServicesManager;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.model.enums.DeviceType;
import it.zalvanex.bitride.model.enums.FaultType;
import it.zalvanex.bitride.model.preferences.SettingsPreferenceController;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import it.zalvanex.bitride.utils.StringUtils;
import it.zalvanex.bitride.utils.UnitsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class DashboardAndSettingsController {

    /**
     * Fallbacks used by the getInitial* methods on firmware below 7.5 when no value has been saved
     * for the current bike.
     */
    private static final int DEFAULT_ASSIST_LEVEL_VALUE = 60;
    private static final int DEFAULT_BRAKE_VALUE = 100;
    private static final int DEFAULT_TOP_BOOST_VALUE = 10;

    /**
     * Message of the Error emitted by checkIfBikeIsStolen, so subscribers can tell a stolen bike
     * apart from other failures by reading getMessage().
     */
    public static final String STOLEN_ERROR="stolen_error";

    private SettingsPreferenceController settingsPreferenceController;
    private PreferenceController preferenceController;
    private FactoryResetController factoryResetController;
    private SettingsAndEolController settingsController;
    /**
     * Held only in memory for this controller instance and starts false.
     */
    private boolean smartpedDisclamerRequired = false;
    private boolean isKmPreference;
    private Context context;


    public DashboardAndSettingsController(Context context) {
        settingsPreferenceController = new SettingsPreferenceController(context);
        preferenceController = new PreferenceController(context);
        this.context=context;

        UserPreferenceController userPreferenceController = new UserPreferenceController(context);
        // Defaults to kilometres when there is no stored user info. The value is read once here
        // and is not refreshed if the preference changes later.
        isKmPreference = userPreferenceController.getBitrideUserInfo() == null || userPreferenceController.getBitrideUserInfo().isKmPreference();

    }

    public DataModelInterface getActualData(){
        return getBikeManager().getData();
    }

    public boolean tripHasAlreadyReset() {
        // True only when the partial trip distance is exactly zero.
        return getBikeManager().getData().getPartialKm() == 0;
    }

    /**
     * The returned subject completes 1000 ms after the reset command is sent, whatever the bike
     * replies, so completion reports elapsed time and not a confirmed reset.
     */
    public PublishSubject<Void> startResetTripProcess() {
        final PublishSubject<Void> publishSubject = PublishSubject.create();

        getBikeManager().getProtocolCommunicationManager().resetTrip();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                publishSubject.onCompleted();
                // Cancelling the Timer after the single run lets its background thread end.
                timer.cancel();
            }
        }, 1000);

        return publishSubject;
    }

    public boolean isKmUnitPreferenceForCurrentUser() {
        return isKmPreference;
    }

    public int getInitialTopBoostSpeed() {
        int res;
        // Bikes on firmware 7.5 or later report their boost value directly. Older ones fall back
        // to the last value this app saved for the bike, or 10 if none was saved.
        if (getActualData().getFirmwareVersion() >= 7.5f) {
            res = (int) getActualData().getBoost();
        } else {
            res = settingsPreferenceController.getSavedSettingForBike(SettingsPreferenceController.SettingsPreference.TOP_BOOST_SPEED, getBikeManager().getActualBike());
            if (res == SettingsPreferenceController.INVALID_VALUE) {
                res = DEFAULT_TOP_BOOST_VALUE;
            }
        }

        return res;
    }

    public float getBikeSpeed() {
        float speed;
        if (isKmUnitPreferenceForCurrentUser()) {
            speed = getActualData().getBikeSpeed();
        } else {
            // In miles mode the km/h reading is converted, for example 30 km/h becomes about 18.6
            // mph.
            speed = (float) UnitsUtils.mphFromKmh(getActualData().getBikeSpeed());
            Timber.d("s:" + speed);
        }

        return speed;
    }

    public float getPartialDistance() {
        float distance;
        if (isKmUnitPreferenceForCurrentUser()) {
            distance = getActualData().getPartialKm();
        } else {
            distance = (float) UnitsUtils.miFromKm(getActualData().getPartialKm());
            Timber.d("p:" + distance);
        }
        return distance;
    }

    public int getTotalDistance() {
        int distance;
        if (isKmUnitPreferenceForCurrentUser()) {
            distance = getActualData().getTotalKm();
        } else {
            // Converted miles are truncated to an integer, so 100 km, about 62.1 mi, returns 62.
            distance = (int) UnitsUtils.miFromKm(getActualData().getTotalKm());
            Timber.d("t:" + distance);
        }

        return distance;
    }

    /**
     * Follows the same firmware 7.5 rule as getInitialTopBoostSpeed, but with the ASSISTANCE_LEVEL
     * preference and a default of 60.
     */
    public int getInitialAssistLevel() {
        int res;
        if (getActualData().getFirmwareVersion() >= 7.5f) {
            res = (int) getActualData().getAssistance();
        } else {
            res = settingsPreferenceController.getSavedSettingForBike(SettingsPreferenceController.SettingsPreference.ASSISTANCE_LEVEL, getBikeManager().getActualBike());
            if (res == SettingsPreferenceController.INVALID_VALUE) {
                res = DEFAULT_ASSIST_LEVEL_VALUE;
            }
        }

        return res;
    }

    /**
     * Follows the same firmware 7.5 rule as getInitialTopBoostSpeed, but with the BRAKE preference
     * and a default of 100.
     */
    public int getInitialBrake() {
        int res;
        if (getActualData().getFirmwareVersion() >= 7.5f) {
            res = (int) getActualData().getBrake();
        } else {
            res = settingsPreferenceController.getSavedSettingForBike(SettingsPreferenceController.SettingsPreference.BRAKE, getBikeManager().getActualBike());
            if (res == SettingsPreferenceController.INVALID_VALUE) {
                res = DEFAULT_BRAKE_VALUE;
            }
        }

        return res;
    }

    /**
     * The branch order matters. Exactly 8.1 takes the raw assistance value. Versions from 7.5 up
     * to 8.2, apart from 8.1, derive the duration from the current mode plus the boost and
     * assistance readings. Older firmware needs both saved preferences and otherwise returns 0.
     */
    public int getSmartpedInitialAssistanceDuration() {
        int res = 0;
        if (getActualData().getFirmwareVersion() >= 8.2f) {
            // map the boost value (starting at 5, range 55) to a 0-100 percentage
            final float boost = getActualData().getBoost();
            final int minValue = 5;
            final float range = 55;
            // For example, boost 32 gives (32-5)*100/55 = 49.09, truncated to 49. Boost 3 gives a
            // negative result clamped to 0, and boost 70 gives 118, clamped to 100.
            res = (int) ((boost - minValue) * 100 / range);
            if (res < 0) {
                res = 0;
            } else if (res > 100) {
                res = 100;
            }
        } else if (getActualData().getFirmwareVersion() == 8.1f) {
            res = (int) getActualData().getAssistance();
        } else if (getActualData().getFirmwareVersion() >= 7.5f) {
            res = SettingsAndEolController.getSmartpedAssistanceDurationFromModeAndCalib0AndCalib1(getActualBikePlusMode(), (int) getActualData().getBoost(), (int) getActualData().getAssistance());
        } else {
            final int boost = settingsPreferenceController.getSavedSettingForBike(SettingsPreferenceController.SettingsPreference.TOP_BOOST_SPEED, getBikeManager().getActualBike());
            final int assistance = settingsPreferenceController.getSavedSettingForBike(SettingsPreferenceController.SettingsPreference.ASSISTANCE_LEVEL, getBikeManager().getActualBike());
            if (boost != SettingsPreferenceController.INVALID_VALUE && assistance != SettingsPreferenceController.INVALID_VALUE) {
                // Saved TOP_BOOST_SPEED is passed as calib0 and ASSISTANCE_LEVEL as calib1, which
                // matches how startSaveSmartpedSettings stores them.
                res = SettingsAndEolController.getSmartpedAssistanceDurationFromModeAndCalib0AndCalib1(getActualBikePlusMode(), boost, assistance);
            }
        }

        return res;
    }

    /**
     * From 8.0 the brake reading already is the sensitivity. Between 7.5 and 8.0 it is converted
     * from a brake level. Below 7.5 the saved BRAKE preference is converted, or 0 is returned when
     * none exists.
     */
    public int getSmartpedInitialKers() {
        int res;
        if (getActualData().getFirmwareVersion() >= 8.0f) {
            res = (int) getActualData().getBrake();
        } else if (getActualData().getFirmwareVersion() >= 7.5f) {
            res = SettingsAndEolController.getSmartpedBrakeDetectionSensitivityFromBrakeLevel((int) getActualData().getBrake());
        } else {
            final int brake = settingsPreferenceController.getSavedSettingForBike(SettingsPreferenceController.SettingsPreference.BRAKE, getBikeManager().getActualBike());
            if (brake == SettingsPreferenceController.INVALID_VALUE) {
                res = 0;
            } else {
                res = SettingsAndEolController.getSmartpedBrakeDetectionSensitivityFromBrakeLevel(brake);
            }
        }

        return res;
    }

    /**
     * Kick intensity exists only from firmware 8.2, where it is carried in the assistance reading.
     * Otherwise 0 is returned.
     */
    public int getSmartpedInitialKickIntensity() {
        int res;
        if (getActualData().getFirmwareVersion() >= 8.2f) {
            res = (int) getActualData().getAssistance();
        } else {
            res = 0;
        }

        return res;
    }

    public SmartpedMode getInitialSmartpedMode() {
        Log.d("test", "actual mode: " + BikePlusMode.getModeForValue(getActualData().getMode()).name());
        // This check uses the integer version parsed from the cached Bike, not the float version
        // in the live data. Below 82 every mode except OFF is shown as FUN.
        if (getFirmwareVersion() < 82) {
            return BikePlusMode.getModeForValue(getActualData().getMode()) == BikePlusMode.OFF ? SmartpedMode.OFF : SmartpedMode.FUN;
        } else {
            switch (BikePlusMode.getModeForValue(getActualData().getMode())) {
                case OFF:
                    return SmartpedMode.OFF;
                case BIKEPLUS:
                    return SmartpedMode.PEDELEC;
                case TURBO:
                    return SmartpedMode.FUN;
            }
        }

        // Reached when the mode on 82 or later is none of OFF, BIKEPLUS or TURBO.
        return SmartpedMode.OFF;
    }

    public boolean isSmartpedDisclamerRequired() {
        return smartpedDisclamerRequired;
    }

    public void setSmartpedDisclamerRequired(boolean smartpedDisclamerRequired) {
        this.smartpedDisclamerRequired = smartpedDisclamerRequired;
    }

    public boolean canShowBrakeDetectionLevel() {
        return getBikeManager().getData().getFirmwareVersion() >= 8.1f;
    }

    public BikePlusMode getInitialBikePlusMode() {
        return BikePlusMode.getModeForValue(getActualData().getMode());
    }

    public boolean isBikeMoving() {
        return getBikeManager().getData().getBikeSpeed() > 0;
    }

    public boolean isBikeRecall() {
        return getBikeManager().getActualBike().isRecall();
    }

    /**
     * Parses the cached Bike's version string as a whole integer and returns 0 when there is no
     * bike or no version. A non-numeric string makes Integer.parseInt throw NumberFormatException.
     */
    public int getFirmwareVersion() {

        if (getBikeManager().getActualBike() != null) {
            return getBikeManager().getActualBike().getFwVersion() != null ? Integer.parseInt(getBikeManager().getActualBike().getFwVersion()) : 0;
        } else {
            return 0;
        }

    }

    public boolean errorInResetKmProcedure() {
        // A stored value of -1 means no maintenance procedure was left unfinished for this bike's
        // address. Any other value counts as an error.
        return preferenceController.getLastMaintenanceStatusNotCompleted(getActualBike().getAddress()) != -1;
    }

    public boolean checkPinWithCachedOne(String pin) {
        Bike actualBike = getBikeManager().getActualBike();
        // Compares case-insensitively with the PIN cached on the Bike, and returns false when
        // there is no bike or no cached PIN.
        return actualBike != null && actualBike.getPin() != null ? actualBike.getPin().equalsIgnoreCase(pin) : false;
    }

    public PublishSubject<Void> startCalibrationProcedure() {
        return getBikeManager().getCalibrationController().startCalibrationProcedure();
    }

    public PublishSubject<FactoryResetController.FactoryResetStatus> startFactoryReset() {
        // Keeping the controller in a field is what lets isFactoryResetInProgress answer later.
        // Before the first call it stays null and that method returns false.
        factoryResetController = getBikeManager().getFactoryResetController();
        factoryResetController.startFactoryReset();
        return factoryResetController.getObservableFactoryResetStatus();
    }

    public boolean isFactoryResetInProgress() {
        // Any status other than UNKNOWN counts as in progress.
        return factoryResetController != null && factoryResetController.getActualStatus() != FactoryResetController.FactoryResetStatus.UNKNOWN;
    }

    public boolean canSetBikeModeInBikePlusDashboard() {
        return getBikeManager().getData().getFirmwareVersion() >= 7.5f;
    }

    public float getActualBrakeValue() {
        // The threshold here is above 6.3, not 7.5. At or below it the saved preference is
        // returned unchanged, including INVALID_VALUE when nothing was saved.
        return getActualData().getFirmwareVersion() > 6.3f ? getBikeManager().getData().getBrake() : settingsPreferenceController.getSavedSettingForBike(SettingsPreferenceController.SettingsPreference.BRAKE, getBikeManager().getActualBike());
    }

    public BikePlusMode getActualBikePlusMode() {
        return BikePlusMode.getModeForValue(getBikeManager().getData().getMode());
    }

    public boolean isCharginIn() {
        // Being plugged in and a BMS fault both count as charging.
        return FaultType.CHARGER_PLUGGED_IN.isActive(getActualData()) || FaultType.BMS_FAULT.isActive(getActualData());
    }

    public SettingsAndEolController.SaveSettingsStatus getActualSaveSettingsStatus() {
        return getSettingsController().getActualSaveSettingsStatus();
    }

    public PublishSubject<Void> startChangingBikePlusMode(final BikePlusMode bikePlusMode) {
        Timber.d("CHANGING BIKEPLUS MODE: %s (%d)", bikePlusMode.name(), bikePlusMode.getValue());
        SettingsAndEolController settingsAndEolController = getSettingsController();
        // With no settings controller, the returned subject fails after 200 ms with a "Device
        // Disconnected?" Error instead of failing during this call.
        if (settingsAndEolController == null) {
            final PublishSubject<Void> subject = PublishSubject.create();
            Observable.timer(200, TimeUnit.MILLISECONDS).subscribe(aVoid -> subject.onError(new Error("Device Disconnected?")));
            return subject;
        } else {
            return settingsAndEolController.changeBikePlusMode(bikePlusMode);
        }
    }

    public PublishSubject<Void> startSaveBikeSettings(final int assistance, final int brake, final int topBoost) {
        PublishSubject<Void> subject = PublishSubject.create();
        // Each getInitial* call reads the bike or the preferences again. A save is skipped only
        // when all three current values are known (not -1) and equal the requested ones, in which
        // case the subject completes after 500 ms.
        if (getInitialAssistLevel() != -1
                && getInitialBrake() != -1
                && getInitialTopBoostSpeed() != -1
                && getInitialAssistLevel() == assistance
                && getInitialBrake() == brake
                && getInitialTopBoostSpeed() == topBoost) {
            Observable.timer(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> subject.onCompleted());
        } else {
            // Items from the bike write are ignored. Errors are forwarded, and completion marks
            // success.
            getSettingsController().saveBikeSettings(assistance, brake, topBoost).subscribe(aVoid -> {
                    },
                    subject::onError,
                    () -> {
                        // Firmware below 7.5 cannot report these values back, so they are mirrored
                        // into preferences, where the getInitial* methods read them.
                        if (getActualData().getFirmwareVersion() < 7.5f) {
                            final Bike actualBike = getBikeManager().getActualBike();
                            settingsPreferenceController.saveSettingForBike(SettingsPreferenceController.SettingsPreference.ASSISTANCE_LEVEL, actualBike, assistance);
                            settingsPreferenceController.saveSettingForBike(SettingsPreferenceController.SettingsPreference.BRAKE, actualBike, brake);
                            settingsPreferenceController.saveSettingForBike(SettingsPreferenceController.SettingsPreference.TOP_BOOST_SPEED, actualBike, topBoost);
                        }
                        subject.onCompleted();
                    });
        }

        return subject;
    }

    public PublishSubject<Void> startSaveSmartpedSettings(SmartpedMode smartpedMode, int assistanceDuration, int kickIntensity, int kers) {
        PublishSubject<Void> subject = PublishSubject.create();
        // Completion is deferred until the bike write finishes. The unchanged case completes after
        // a 500 ms timer in the else branch.
        if (checkIfSmartpedSettingsAreChanged(smartpedMode, assistanceDuration, kickIntensity, kers)) {
            getSettingsController().saveSmartpedSettings(smartpedMode, assistanceDuration, kickIntensity, kers).subscribe(aVoid -> {
                    },
                    subject::onError,
                    () -> {
                        if (getActualData().getFirmwareVersion() < 7.5f) {
                            final Bike actualBike = getBikeManager().getActualBike();
                            // The duration is stored split into calib1 under ASSISTANCE_LEVEL and
                            // calib0 under TOP_BOOST_SPEED, and kers is stored as a brake level
                            // under BRAKE. getSmartpedInitialAssistanceDuration and
                            // getSmartpedInitialKers read them back this way on firmware below
                            // 7.5.
                            int calib1 = SettingsAndEolController.getSmartpedCalib1FromAssistanceDuration(assistanceDuration);
                            int calib0 = SettingsAndEolController.getSmartpedCalib0FromAssistanceDuration(assistanceDuration);
                            int brake = SettingsAndEolController.getSmartpedBrakeLevelFromBrakeDetectionSensitivity(kers);
                            settingsPreferenceController.saveSettingForBike(SettingsPreferenceController.SettingsPreference.ASSISTANCE_LEVEL, actualBike, calib1);
                            settingsPreferenceController.saveSettingForBike(SettingsPreferenceController.SettingsPreference.BRAKE, actualBike, brake);
                            settingsPreferenceController.saveSettingForBike(SettingsPreferenceController.SettingsPreference.TOP_BOOST_SPEED, actualBike, calib0);
                        }
                        subject.onCompleted();
                    });
        } else {
            Observable.timer(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> subject.onCompleted());
        }

        return subject;
    }

    public PublishSubject<Void> startSaveBikePlusSettings(BikePlusMode bikePlusMode, int assistanceLevel) {
        PublishSubject<Void> subject = PublishSubject.create();
        // The BikePlus assistance level shares the BRAKE slot: it is compared with getInitialBrake
        // and saved under BRAKE below.
        if (getInitialBrake() != -1 && getInitialBrake() == assistanceLevel && getActualBikePlusMode() == bikePlusMode) {
            Observable.timer(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> subject.onCompleted());
        } else {
            getSettingsController().saveBikePlusSettings(bikePlusMode, assistanceLevel).subscribe(aVoid -> {
                    },
                    subject::onError,
                    () -> {
                        if (getActualData().getFirmwareVersion() < 7.5f) {
                            final Bike actualBike = getBikeManager().getActualBike();
                            // Switching to OFF leaves the previously saved level untouched on
                            // firmware below 7.5.
                            if (bikePlusMode != BikePlusMode.OFF) {
                                settingsPreferenceController.saveSettingForBike(SettingsPreferenceController.SettingsPreference.BRAKE, actualBike, assistanceLevel);
                            }
                        }
                        subject.onCompleted();
                    });
        }

        return subject;
    }

    public PublishSubject<List<Integer>> getInitialEolParams() {
        final PublishSubject<List<Integer>> subject = PublishSubject.create();
        // Older firmware and Smartped devices take the wheel data from the cached Bike. Other
        // devices read it from the bike itself.
        if (getActualData().getFirmwareVersion() < 7.5f || getActualDeviceType() == DeviceType.SMART_PED) {
            Observable.timer(200, TimeUnit.MILLISECONDS).subscribe(
                    aVoid -> {
                        List<Integer> result = new ArrayList<>();
                        Bike actualBike = getBikeManager().getActualBike();
                        // The list order is wheel length, front ring gear, rear ring gear. Any
                        // non-positive cached value is replaced by the SettingsAndEolController
                        // default.
                        result.add(actualBike.getWheelLength() > 0 ? actualBike.getWheelLength() : SettingsAndEolController.WHEEL_LENGTH_DEFAULT_VALUE);
                        result.add(actualBike.getFrontRingGear() > 0 ? actualBike.getFrontRingGear() : SettingsAndEolController.FRONT_RING_GEAR_DEFAULT_VALUE);
                        result.add(actualBike.getRearRingGear() > 0 ? actualBike.getRearRingGear() : SettingsAndEolController.REAR_RING_GEAR_DEFAULT_VALUE);
                        subject.onNext(result);
                    },
                    e -> subject.onError(new Error()));
        } else {
            getSettingsController().retrieveEolSavedOnBike().subscribe(subject::onNext, e -> subject.onError(new Error()));
        }

        return subject;
    }

    /**
     * The parameters are written to the bike first and uploaded to the server only after that
     * write completes. The cached Bike is updated only after the upload succeeds.
     */
    public PublishSubject<Void> startSaveEolSettings(int wheelLength, int frontRingGear, int rearRingGear) {
        PublishSubject<Void> subject = PublishSubject.create();
        getSettingsController().saveEolSmartWheel(wheelLength, frontRingGear, rearRingGear).subscribe(aVoid -> {
                    Log.i("TAG", "startSaveEolSettings: " + aVoid);
                },
                subject::onError,
                () -> {
                    if (getActualData().getFirmwareVersion() < 7.5f || getActualDeviceType() == DeviceType.SMART_PED) {
                        saveEolParamsOnServerAndContinue(subject, wheelLength, frontRingGear, rearRingGear);
                    } else {
                        getSettingsController().retrieveEolSavedOnBike().subscribe(values -> {
                            // On newer firmware the write counts only if reading it back returns
                            // exactly three values equal to the requested ones, in the same order.
                            // A null, short or differing list fails the subject.
                            if (values == null || values.size() != 3 || values.get(0) != wheelLength || values.get(1) != frontRingGear || values.get(2) != rearRingGear) {
                                subject.onError(new Error());
                            } else {
                                saveEolParamsOnServerAndContinue(subject, wheelLength, frontRingGear, rearRingGear);
                            }
                        }, e -> subject.onError(new Error()));
                    }
                });

        return subject;
    }

    public DeviceType getActualDeviceType() {
        // Falls back to BIKE when no bike is selected.
        return getActualBike() != null ? DeviceType.fromBike(getActualBike()) : DeviceType.BIKE;
    }

    public Bike getActualBike() {
        // Returns null when there is no BikeManager or no selected bike.
        return getBikeManager() != null ? getBikeManager().getActualBike() : null;
    }

    public PublishSubject<Void> checkIfBikeIsStolen() {
        PublishSubject<Void> subject = PublishSubject.create();

        final String bikeMacAddress = getBikeManager().getActualBike().getAddress();

        WebServicesManager webServicesManager = new WebServicesManager();
        // The status is fetched from the web service by the bike's MAC address.
        webServicesManager.checkBikeStatusWithMacAddress(bikeMacAddress).subscribe(status -> {

            if (status.isStolen()) {
                // The caller gets the error at once, and one second later BikeStolenStatusTask
                // posts the full status on the EventBus.
                subject.onError(new Error(STOLEN_ERROR));
                new Timer().schedule(new BikeStolenStatusTask(this, status, bikeMacAddress), 1000);
            } else {
                subject.onCompleted();
            }

        }, e -> subject.onCompleted());

        return subject;
    }

    private BikeManager getBikeManager() {
        // Looked up on every call, so each method uses the application's current BikeManager.
        return BitrideApplication.getInstance().getBikeManager();
    }

    private SettingsAndEolController getSettingsController() {
        // Cached once it is non-null. A null result is requested again on the next call.
        if (settingsController == null) {
            settingsController = getBikeManager().getSaveSettingsController();
        }
        return settingsController;
    }

    private void saveEolParamsOnServerAndContinue(PublishSubject<Void> subject, int wheelLength, int frontRingGear, int rearRingGear) {
        // Uses the app's own WebServicesManager, not the SDK class used in checkIfBikeIsStolen.
        it.zalvanex.bitride.webservices.WebServicesManager webServicesManager = new it.zalvanex.bitride.webservices.WebServicesManager();
        Bike bike = getBikeManager().getActualBike();
        webServicesManager.saveEolParams(bike.getAddress(),
                bike.getFwVersion(),
                wheelLength,
                frontRingGear,
                rearRingGear,
                DeviceType.fromBike(bike).getPrettyName(),
                StringUtils.capitalizeFirstLetter(bike.getCustomer().name().toLowerCase()),
                bike.getHubSerialNumber())
                .subscribe(aVoid -> {
                        },
                        subject::onError,
                        () -> {
                            // Updating and persisting the cached Bike only after the server
                            // accepts the values keeps getInitialEolParams in step with what was
                            // uploaded.
                            bike.setWheelLength(wheelLength);
                            bike.setFrontRingGear(frontRingGear);
                            bike.setRearRingGear(rearRingGear);
                            bike.saveIntoSharedPreferences(this.context);
                            subject.onCompleted();
                        });
    }

    /**
     * Returns true when a bike write is needed. What is compared depends on firmware: from 8.2 it
     * checks mode, duration, kers and kick intensity. Exactly 8.1 drops kick intensity. Older
     * versions check only the mode implied by mode and duration, plus the duration itself, so kers
     * and kick changes alone are not detected.
     */
    private boolean checkIfSmartpedSettingsAreChanged(SmartpedMode smartpedMode, int assistanceDuration, int kickIntensity, int kers) {
        boolean res = false;
        if (getActualData().getFirmwareVersion() >= 8.2f) {
            BikePlusMode selectedMode = null;
            // On 8.2 and later each Smartped mode has its own BikePlus mode, the inverse of
            // getInitialSmartpedMode.
            switch (smartpedMode) {
                case OFF:
                    selectedMode = BikePlusMode.OFF;
                    break;
                case PEDELEC:
                    selectedMode = BikePlusMode.BIKEPLUS;
                    break;
                case FUN:
                    selectedMode = BikePlusMode.TURBO;
                    break;
            }
            res = getActualBikePlusMode() != selectedMode
                    || getSmartpedInitialAssistanceDuration() != assistanceDuration
                    || getSmartpedInitialKers() != kers
                    || getSmartpedInitialKickIntensity() != kickIntensity;
        } else if (getActualData().getFirmwareVersion() == 8.1f) {
            // On exactly 8.1, OFF maps to OFF and every other Smartped mode maps to BIKEPLUS.
            BikePlusMode selectedMode = smartpedMode == SmartpedMode.OFF ? BikePlusMode.OFF : BikePlusMode.BIKEPLUS;
            res = selectedMode != getActualBikePlusMode()
                    || getSmartpedInitialAssistanceDuration() != assistanceDuration
                    || getSmartpedInitialKers() != kers;
        } else {
            res = getActualBikePlusMode() != SettingsAndEolController.getBikeModeForSmartpedModeAndAssistanceDuration(smartpedMode, assistanceDuration) || getSmartpedInitialAssistanceDuration() != assistanceDuration;
        }

        return res;
    }

    public int getCalibrationProcessTotalTimeInSeconds() {
        // Returns the SDK's fixed calibration duration, so the UI can size progress for
        // startCalibrationProcedure.
        return CalibrationController.CALIBRATION_CONTROLLER_TOTAL_TIME_IN_SECONDS;
    }

    public int getFactoryResetTimeoutInSeconds() {
        // Returns the SDK's fixed timeout in seconds, which callers of startFactoryReset can use
        // to time their waiting.
        return FactoryResetController.TIMEOUT_AFTER_BIKE_DISCONNECTION_SECONDS;
    }
}
