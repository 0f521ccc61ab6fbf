/*
 * Runs a multi-step procedure that resets a bike hub's stored km data, checks that the hub went
 * back to defaults, writes the bike's end-of-line (EOL) wheel length and gear values back onto it,
 * clears the recall flag on the server and then re-registers the bike's PIN and name.
 * setMaintenanceStatus is the state machine: the six working statuses from GET_BIKE_DATA to
 * SILENT_BIKE_REGISTRATION run their step after a charge and speed check. Each step ends, directly
 * or in a callback, by calling setMaintenanceStatus with the next or a final status, or
 * setMaintenanceStatusUncompleted with the step to retry. The PIN, name and confirmation steps are
 * moved on by the hub-data subscription made in the constructor, and timers turn a missing
 * confirmation into a retry. Failed steps are cached per bike address as enum ordinals so a later
 * startResetKmProcedure can resume, and every status change is emitted to observers.
 */
package it.zalvanex.bikesdk.controllers;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import it.zalvanex.bikesdk.BikeManager;
import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.PreferenceController;
import it.zalvanex.bikesdk.bluetooth.protocol.Commander;
import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.bluetooth.protocol.ProtocolCommunicationManager;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.enums.BikePlusMode;
import it.zalvanex.bikesdk.enums.FaultType;
import it.zalvanex.bikesdk.enums.SupportedProtocol;
import it.zalvanex.bikesdk.utils.AppInfoUtils;
import it.zalvanex.bikesdk.utils.DeviceUtils;
import it.zalvanex.bikesdk.utils.NetworkUtils;
import it.zalvanex.bikesdk.utils.StringUtils;
import it.zalvanex.bikesdk.webservices.WebServicesManager;
import it.zalvanex.bikesdk.webservices.datamodel.BikeAPIModel;
import it.zalvanex.bikesdk.webservices.datamodel.response.EolResponse;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;

import rx.Observable;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class MaintenanceController {

    /**
     * Seconds to block after sending the reset command before checking defaults; it is multiplied
     * by 1000 for Thread.sleep, so 3 gives 3000 ms.
     */
    private static final int TIME_DELAY_EXECUTING_RESET_KM_COMMAND = 3;
    /**
     * Seconds the hub has to confirm the PIN before the procedure retries from
     * SILENT_BIKE_REGISTRATION.
     */
    private static final int TIMEOUT_REGISTERING_PIN_SECONDS = 3;
    /**
     * Seconds allowed for the name confirmation; the final registration confirmation reuses the
     * same timeout.
     */
    private static final int TIMEOUT_REGISTERING_NAME_SECONDS = 25;

    /**
     * Ordinals are stored in preferences and read back with values()[ordinal], so reordering or
     * inserting constants changes which step a stored value resumes. With the current order a
     * stored 4 is RESTORE_EOL. The statuses from MAINTENANCE_PROCEDURE_COMPLETED on are outcomes
     * that no step handles.
     */
    public enum MaintenanceStatus {
        UNKNOWN, GET_BIKE_DATA, SEND_RESETKM_COMMAND, CHECK_DEFAULT_PARAMS, RESTORE_EOL, RESET_RECALL_FLAG, SILENT_BIKE_REGISTRATION, REGISTERING_PIN, REGISTERING_NAME, CONFIRMING_REGISTRATION_TO_BIKE, MAINTENANCE_PROCEDURE_COMPLETED, MAINTENANCE_CONDITIONS_ERROR, MAINTENANCE_CHARGER_ERROR, MAINTENANCE_SPEED_ERROR, MAINTENANCE_TOO_MANY_ATTEMPS_ERROR, MAINTENANCE_ERROR
    }

    private ProtocolCommunicationManager protocolCommunicationManager;
    private MaintenanceControllerDelegate delegate;
    private NetworkUtils networkUtils;
    private WebServicesManager webServicesManager;
    /**
     * Created lazily by getObservableMaintenanceStatus, which setMaintenanceStatus also goes
     * through, so it exists before the first emission.
     */
    private PublishSubject<MaintenanceStatus> maintenanceStatusPublishSubject;
    /**
     * Latest parsed hub packet; the constructor's subscription replaces it and every step reads it
     * through getActualData.
     */
    private DataModelInterface dataModelInterface;
    /**
     * Written by step callbacks, timer callbacks and the hub-data subscription, which can run on
     * different threads, so it is volatile for cross-thread visibility.
     */
    private volatile MaintenanceStatus maintenanceStatus = MaintenanceStatus.UNKNOWN;
    private PreferenceController preferenceController;
    /**
     * Failed-step count for this controller instance. Only setMaintenanceStatusUncompleted
     * increments it and nothing here resets it, so failures add up across different steps.
     */
    private int retryCounter = 0;

    /**
     * The delegate must already supply a context and a bike manager with data, because both are
     * read here. The hub-data subscription is made here and its handle is not kept.
     */
    public MaintenanceController(ProtocolCommunicationManager protocolCommunicationManager, MaintenanceControllerDelegate delegate) {
        this.protocolCommunicationManager = protocolCommunicationManager;
        this.delegate = delegate;
        this.networkUtils = new NetworkUtils();
        this.webServicesManager = new WebServicesManager();
        this.preferenceController = new PreferenceController(this.delegate.getContext());
        // Until this controller's first packet, the steps read the bike's latest data.
        this.dataModelInterface = this.delegate.getBikeManager().getData();
        // Packets less than 10 ms apart collapse to the last one. For example, packets at 0, 4 and
        // 8 ms deliver only the 8 ms one, at about 18 ms. Each delivered packet is stored before
        // the switch, so the checks below and all later steps see it.
        ObservableManager.getInstance().getObservableHubParsedData().debounce(10, TimeUnit.MILLISECONDS).subscribe(dataModelInterface -> {
            this.dataModelInterface = dataModelInterface;

            // Only the three registration statuses react to packets; in any other status the
            // packet is just stored.
            switch (maintenanceStatus) {
                case REGISTERING_PIN:
                    // Compares the hub's reply with the PIN that silentBikeRegistration stored on
                    // the bike before sending it.
                    boolean pinCheck = protocolCommunicationManager.isPinConfirmedAsRegistered(this.delegate.getActualBike().getPin());
                    Log.i("Maintenance", "MaintenanceController pinCheck: " + pinCheck);

                    // Without a positive check nothing happens: the next packet is checked again,
                    // or the PIN timer turns the wait into a retry.
                    if (pinCheck) {
                        registerName();
                    }
                    break;
                case REGISTERING_NAME:
                    if (protocolCommunicationManager.isNameRegisteredConfirmed()) {
                        // Resumes the keep-alive that registerName paused before sending the name.
                        protocolCommunicationManager.resumeSendAppIsAlive();
                        confirmRegistrationIntoBike();
                    }
                    break;
                case CONFIRMING_REGISTRATION_TO_BIKE:
                    if (protocolCommunicationManager.isRegistrationConfirmationSavedIntoBike()) {
                        // Acknowledges and ends the procedure. Writing -1 for the bike address
                        // clears the cached step, so the next startResetKmProcedure begins again
                        // at GET_BIKE_DATA.
                        protocolCommunicationManager.sendAck();
                        setMaintenanceStatus(MaintenanceStatus.MAINTENANCE_PROCEDURE_COMPLETED);
                        delegate.getBikeManager().setActualStatus(BikeManager.BikeStatus.CONNECTED_AND_AUTHENTICATED);
                        preferenceController.setLastMaintenanceStatusNotCompleted(delegate.getActualBike().getAddress(), -1);
                    }
                    break;
            }
        });
    }

    /**
     * Replaces the manager used by most steps. silentBikeRegistration, registerName and
     * saveEolParamsOnServerAndContinue build their own WebServicesManager, so they do not use this
     * one.
     */
    public void setWebServicesManager(WebServicesManager webServicesManager) {
        this.webServicesManager = webServicesManager;
    }

    /**
     * A PublishSubject delivers only statuses emitted after subscription, so subscribe before
     * starting the procedure.
     */
    public PublishSubject<MaintenanceStatus> getObservableMaintenanceStatus() {
        if (maintenanceStatusPublishSubject == null) {
            maintenanceStatusPublishSubject = PublishSubject.create();
        }
        return maintenanceStatusPublishSubject;
    }

    /**
     * With a cached step for this bike, a cached SEND_RESETKM_COMMAND or CHECK_DEFAULT_PARAMS
     * restarts at SEND_RESETKM_COMMAND, so the reset command is sent again before the checks. Any
     * other cached step is re-entered after a 500 ms pause. With nothing cached (-1),
     * retreiveBikeData is called directly, so GET_BIKE_DATA skips the charge and speed check and
     * is not emitted.
     */
    public void startResetKmProcedure() {
        Bike bike = delegate.getActualBike();
        Timber.d("RETREIVE STATUS IN CACHE:" + preferenceController.getLastMaintenanceStatusNotCompleted(bike.getAddress()));
        if (preferenceController.getLastMaintenanceStatusNotCompleted(bike.getAddress()) != -1) {
            // The cached value is an ordinal written by setMaintenanceStatusUncompleted or
            // checkHubConditions.
            MaintenanceStatus maintenanceStatusFromCache = MaintenanceStatus.values()[preferenceController.getLastMaintenanceStatusNotCompleted(bike.getAddress())];
            Timber.d("RETREIVE STATUS IN CACHE:" + maintenanceStatusFromCache);
            switch (maintenanceStatusFromCache) {
                case SEND_RESETKM_COMMAND:
                case CHECK_DEFAULT_PARAMS:
                    setMaintenanceStatus(MaintenanceStatus.SEND_RESETKM_COMMAND);
                    break;
                default:
                    try {
                        // An interrupted pause ends in MAINTENANCE_ERROR and leaves the cache
                        // unchanged.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        setMaintenanceStatus(MaintenanceStatus.MAINTENANCE_ERROR);
                        return;
                    }
                    setMaintenanceStatus(maintenanceStatusFromCache);
                    break;
            }
        } else {
            maintenanceStatus = MaintenanceStatus.GET_BIKE_DATA;
            retreiveBikeData();
        }
    }

    /**
     * Needs network. For a non-SMARTPED bike it compares the bike's wheel length and gears with
     * the server's EOL record. If they differ, the bike's values are uploaded and the step moves
     * on only when the upload completes. Equal values, or a SMARTPED bike, go straight to
     * SEND_RESETKM_COMMAND. No network, no record or an IOException retry GET_BIKE_DATA.
     */
    private void retreiveBikeData() {
        Timber.d("MAINTENANCE: START RESET PROCEDURE");
        if (networkUtils.isOnline(delegate.getContext())) {
            if (delegate.getActualBike().getProtocol() != SupportedProtocol.SMARTPED) {
                Bike bikeCopy = delegate.getActualBike();
                try {
                    EolResponse eolResponse = webServicesManager.getEndOfLineInformationsForMacAddress(bikeCopy.getAddress());
                    // A missing record is turned into an IOException so that it takes the same
                    // retry path as a failed call.
                    if (eolResponse == null) throw new IOException("the server has no EOL record of the bike");
                    EolLight eolInBike = new EolLight(bikeCopy.getWheelLength(), bikeCopy.getFrontRingGear(), bikeCopy.getRearRingGear());
                    EolLight eolInServer = new EolLight(eolResponse.getWl(), eolResponse.getFr(), eolResponse.getRr());
                    // compareTo is used only as an equality test. For example, bike 2100/44/16
                    // against server 2100/44/18 gives -1, and the bike's values are uploaded.
                    if (eolInBike.compareTo(eolInServer) != 0) {
                        // On upload failure the bike gets back the values eolInBike was built
                        // from, and GET_BIKE_DATA counts one more attempt.
                        webServicesManager.saveEolParams(bikeCopy.getAddress(), bikeCopy.getFwVersion(), bikeCopy.getWheelLength(), bikeCopy.getFrontRingGear(), bikeCopy.getRearRingGear(), DeviceUtils.fromBike(bikeCopy).getPrettyName(), StringUtils.capitalizeFirstLetter(bikeCopy.getCustomer().name().toLowerCase()), bikeCopy.getHubSerialNumber()).subscribe(aVoid -> { }, error -> {
                            bikeCopy.setWheelLength(eolInBike.getWheelLenght());
                            bikeCopy.setFrontRingGear(eolInBike.getFrontRingGear());
                            bikeCopy.setRearRingGear(eolInBike.getRearRingGear());
                            Timber.d("MAINTENANCE: ERROR SAVE EOL PARAMS");
                            setMaintenanceStatusUncompleted(MaintenanceStatus.GET_BIKE_DATA);
                        }, () -> setMaintenanceStatus(MaintenanceStatus.SEND_RESETKM_COMMAND));
                    } else {
                        Timber.d("MAINTENANCE: SAVED EOL PARAMS");
                        setMaintenanceStatus(MaintenanceStatus.SEND_RESETKM_COMMAND);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Timber.d("MAINTENANCE: CALL API ERROR");
                    setMaintenanceStatusUncompleted(MaintenanceStatus.GET_BIKE_DATA);
                }
            } else {
                setMaintenanceStatus(MaintenanceStatus.SEND_RESETKM_COMMAND);
            }
        } else {
            Timber.d("MAINTENANCE: NO INTERNET CONNECTION");
            setMaintenanceStatusUncompleted(MaintenanceStatus.GET_BIKE_DATA);
        }
    }

    /**
     * Acts only while the status is still SEND_RESETKM_COMMAND. It sends the reset, blocks the
     * calling thread for 3 s and then enters CHECK_DEFAULT_PARAMS. If the sleep is interrupted,
     * the step is queued for retry and a support report is emailed synchronously; a failed email
     * is only printed.
     */
    private void executeResetKm() {
        if (maintenanceStatus == MaintenanceStatus.SEND_RESETKM_COMMAND) {
            Timber.d("MAINTENANCE: EXECUTING SEND_RESETKM_COMMAND");
            Commander.resetDataStored();
            try {
                Thread.sleep(TIME_DELAY_EXECUTING_RESET_KM_COMMAND * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                setMaintenanceStatusUncompleted(MaintenanceStatus.SEND_RESETKM_COMMAND);
                String header = "The user tried the reset km procedure but didn't succeed. \nCall the user to activate the recall of the device.";
                // The arguments on the format call below must match these placeholders in order
                // and type: %d for the SDK level, total km and the three EOL integers, %s for all
                // others.
                String body = header + "\n" + "-------------------------------------------------------------------\n" + "User e-mail: %s\n" + "Mobile info \n" + "Os type: %s\n" + "Os version: %d\n" + "Device brand: %s\n" + "Device model: %s\n" + "App version: %s\n" + "Device: %s\n" + "Mac address: %s\n" + "Firmware version : %s\n"
                                + "Total km: %d\n" + "Faults: %s\n" + "Detected warnings: %s\n" + "Wheel length [mm]: %d\n" + "Front ring gear: %d\n" + "Rear ring gear: %d\n";
                body = String.format(Locale.getDefault(), body, delegate.getUserEmail(), "Android", Build.VERSION.SDK_INT, DeviceUtils.getDeviceManufacturer(), DeviceUtils.getDeviceModel(), AppInfoUtils.getAppVersion(delegate.getContext()), delegate.getActualBike().getName(), delegate.getActualBike().getAddress(), getActualData().getFirmwareVersion(), getActualData().getTotalKm(), getFaultStringHumanReadable(), getWarningStringHumanReadable(), getActualData().getWheelLength(), getActualData().getFrontRingGear(), getActualData().getRearRingGear());
                // Basic-auth value built from the user's email and password, which the email
                // service call receives.
                String credentials = Credentials.basic(delegate.getUserEmail(), delegate.getUserPassword());
                String to = "support@company.example";
                String from = "noreply@company.example";
                try {
                    webServicesManager.sendEmailSync(to, from, "Total Km reset procedure failed", body, credentials);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                return;
            }
            setMaintenanceStatus(MaintenanceStatus.CHECK_DEFAULT_PARAMS);
        }
    }

    /**
     * Returns the active device warnings of the latest packet. It starts with "\n\t" and appends
     * each name followed by "\n\t", so active warnings A and B give "\n\tA\n\tB\n\t", and none
     * gives "\n\t".
     */
    @NonNull
    private String getWarningStringHumanReadable() {
        String userFaults = "\n\t";
        for (FaultType fault : FaultType.getDeviceWarnings()) {
            if (fault.isActive(getActualData())) {
                userFaults += fault.toString() + "\n\t";
            }
        }
        return userFaults;
    }

    /**
     * Same layout as the warning string, but built from the active hardware faults.
     */
    @NonNull
    private String getFaultStringHumanReadable() {
        String userFaults = "\n\t";
        for (FaultType fault : FaultType.getDeviceHWFaults()) {
            if (fault.isActive(getActualData())) {
                userFaults += fault.toString() + "\n\t";
            }
        }
        return userFaults;
    }

    /**
     * Checks that the reset left the hub at defaults: total and partial km are zero, the mode is
     * the protocol's default and the bike is not registered. For non-SMARTPED bikes the EOL read
     * from the hub must also equal the SettingsAndEolController defaults. A pass goes to
     * RESTORE_EOL. A failure sends a support email and retries CHECK_DEFAULT_PARAMS.
     */
    private void checkDefaultsParams(DataModelInterface dmi) {
        Timber.d("MAINTENANCE: CHECK DEFAULTS PARAMS");
        Bike bike = delegate.getActualBike();
        boolean isTotalKmZero = dmi.getTotalKm() == 0;
        boolean isPartialKmtZero = dmi.getPartialKm() == 0;
        // One-element arrays let the callback below update the flags, since locals used in a
        // lambda must be effectively final.
        boolean[] isDefaultEolOnBike = new boolean[] { true };
        boolean[] isDefaultModeOnBike = new boolean[] { false };
        final EolLight eolOnTheBike = new EolLight();
        // TURBO is the default for BIKE, FLYKLY and BIKEPLUS, and BIKEPLUS for SMARTPED. Any other
        // protocol leaves the flag false, so the check fails.
        switch (bike.getProtocol()) {
            case BIKE:
            case FLYKLY:
                if (BikePlusMode.getModeForValue(dmi.getMode()) == BikePlusMode.TURBO) {
                    isDefaultModeOnBike[0] = true;
                }
                break;
            case BIKEPLUS:
                if (BikePlusMode.getModeForValue(dmi.getMode()) == BikePlusMode.TURBO) {
                    isDefaultModeOnBike[0] = true;
                }
                break;
            case SMARTPED:
                if (BikePlusMode.getModeForValue(dmi.getMode()) == BikePlusMode.BIKEPLUS) {
                    isDefaultModeOnBike[0] = true;
                }
                break;
        }
        if (bike.getProtocol() != SupportedProtocol.SMARTPED) {
            // The delegate returns dmi, the packet this check started with, not later packets.
            final SettingsAndEolController[] controller = { new SettingsAndEolController(protocolCommunicationManager, new SettingsAndEolController.SaveSettingsControllerDelegate() {
                @Override
                public DataModelInterface getActualData() {
                    return dmi;
                }
            }) };
            final EolLight defaultEol = new EolLight(SettingsAndEolController.WHEEL_LENGTH_DEFAULT_VALUE, SettingsAndEolController.FRONT_RING_GEAR_DEFAULT_VALUE, SettingsAndEolController.REAR_RING_GEAR_DEFAULT_VALUE);
            // The list is read as wheel length, front gear and rear gear at indexes 0 to 2. An
            // error while reading retries this step.
            controller[0].retrieveEolSavedOnBike().subscribe(integers -> {
                eolOnTheBike.setParams(integers.get(0), integers.get(1), integers.get(2));
                isDefaultEolOnBike[0] = eolOnTheBike.compareTo(defaultEol) == 0;
                Timber.d("TOTAL:" + isTotalKmZero + " " + "PARTIAL:" + isPartialKmtZero + " " + "DEFAULTEOL:" + isDefaultEolOnBike[0] + " " + "DEFAULTMODE:" + isDefaultModeOnBike[0] + " " + "REG:" + dmi.getBikeRegistered());
                if (isTotalKmZero && isPartialKmtZero && isDefaultEolOnBike[0] && isDefaultModeOnBike[0] && !dmi.getBikeRegistered()) {
                    setMaintenanceStatus(MaintenanceStatus.RESTORE_EOL);
                } else {
                    String credentials = Credentials.basic(delegate.getUserEmail(), delegate.getUserPassword());
                    String to = "support@company.example";
                    String from = "noreply@company.example";
                    // The email is not waited for; its failure is only printed and does not change
                    // the retry below.
                    webServicesManager.sendEmail(to, from, "Total Km reset procedure required", "Errore nel reset dei parametri", credentials).subscribe(result -> { }, Throwable::printStackTrace);
                    setMaintenanceStatusUncompleted(MaintenanceStatus.CHECK_DEFAULT_PARAMS);
                }
            }, throwable -> setMaintenanceStatusUncompleted(MaintenanceStatus.CHECK_DEFAULT_PARAMS));
        } else {
            // SMARTPED skips the EOL comparison, so only km, mode and registration decide.
            if (isTotalKmZero && isPartialKmtZero && isDefaultModeOnBike[0] && !dmi.getBikeRegistered()) {
                setMaintenanceStatus(MaintenanceStatus.RESTORE_EOL);
            } else {
                String credentials = Credentials.basic(delegate.getUserEmail(), delegate.getUserPassword());
                String to = "support@company.example";
                String from = "noreply@company.example";
                webServicesManager.sendEmail(to, from, "Total Km reset procedure required", "Errore nel reset dei parametri", credentials).subscribe(result -> { }, Throwable::printStackTrace);
                setMaintenanceStatusUncompleted(MaintenanceStatus.CHECK_DEFAULT_PARAMS);
            }
        }
    }

    /**
     * Writes the bike object's stored EOL back onto the hub. All three values must be nonzero,
     * otherwise RESTORE_EOL is retried. A failed write retries CHECK_DEFAULT_PARAMS. After the
     * write, firmware from 7.5 up is read back and compared before the server upload; older
     * firmware uploads at once. SMARTPED skips the step.
     */
    private void restoreEOLData(DataModelInterface dmi) {
        Timber.d("MAINTENANCE: RESTORE EOL DATA");
        Bike bike = delegate.getActualBike();
        Timber.d("WL:" + bike.getWheelLength() + " " + "FR:" + bike.getFrontRingGear() + " " + "RR:" + bike.getRearRingGear());
        if (bike.getProtocol() != SupportedProtocol.SMARTPED) {
            if ((bike.getWheelLength() != 0) && (bike.getFrontRingGear() != 0) && (bike.getRearRingGear() != 0)) {
                // Gets the upload's outcome from saveEolParamsOnServerAndContinue. Below, the
                // status moves to RESET_RECALL_FLAG as soon as the upload starts, without waiting
                // on this subject.
                final PublishSubject<Void> saveEolPublishSubject = PublishSubject.create();
                final SettingsAndEolController eolController = new SettingsAndEolController(protocolCommunicationManager, new SettingsAndEolController.SaveSettingsControllerDelegate() {
                    @Override
                    public DataModelInterface getActualData() {
                        return dmi;
                    }
                });
                eolController.saveEolSmartWheel(bike.getWheelLength(), bike.getFrontRingGear(), bike.getRearRingGear()).subscribe(integers -> {
                }, error -> {
                    Timber.d("MAINTENANCE: RESTORE EOL DATA - ERROR SAVE EOL SMARTWHEEL");
                    setMaintenanceStatusUncompleted(MaintenanceStatus.CHECK_DEFAULT_PARAMS);
                }, () -> {
                    Timber.d("MAINTENANCE: RESTORE EOL DATA - SAVE EOL COMPLETED");
                    // For example, firmware 7.4 skips the read-back and 7.5 verifies it.
                    if (dmi.getFirmwareVersion() >= 7.5 && bike.getProtocol() != SupportedProtocol.SMARTPED) {
                        eolController.retrieveEolSavedOnBike().subscribe(eol -> {
                            Timber.d("MAINTENANCE: RESTORE EOL DATA - READ EOL FROM BIKE");
                            // A null list, a size other than 3 or any value that differs from the
                            // bike's means the write did not hold, so RESTORE_EOL is retried.
                            if (eol == null || eol.size() != 3 || eol.get(0) != bike.getWheelLength() || eol.get(1) != bike.getFrontRingGear() || eol.get(2) != bike.getRearRingGear()) {
                                setMaintenanceStatusUncompleted(MaintenanceStatus.RESTORE_EOL);
                            } else {
                                saveEolParamsOnServerAndContinue(saveEolPublishSubject, bike.getWheelLength(), bike.getFrontRingGear(), bike.getRearRingGear());
                                setMaintenanceStatus(MaintenanceStatus.RESET_RECALL_FLAG);
                            }
                        }, throwable -> {
                            setMaintenanceStatusUncompleted(MaintenanceStatus.RESTORE_EOL);
                        });
                    } else {
                        Timber.d("MAINTENANCE: RESTORE EOL DATA - SAVE EOL ON SERVER");
                        saveEolParamsOnServerAndContinue(saveEolPublishSubject, bike.getWheelLength(), bike.getFrontRingGear(), bike.getRearRingGear());
                        setMaintenanceStatus(MaintenanceStatus.RESET_RECALL_FLAG);
                    }
                });
            } else {
                setMaintenanceStatusUncompleted(MaintenanceStatus.RESTORE_EOL);
            }
        } else {
            setMaintenanceStatus(MaintenanceStatus.RESET_RECALL_FLAG);
        }
    }

    /**
     * Uses blocking network calls. It fetches the server's last record for the bike address and
     * registers the bike again with that record's name, email and PIN. On success it clears the
     * recall flag on the stored bike, saves it and emails a completion report. Only a sent email
     * moves on to SILENT_BIKE_REGISTRATION; no network, a missing record, a refused registration,
     * a failed email or an IOException retry RESET_RECALL_FLAG.
     */
    private void resetRecallFlag(DataModelInterface dmi) {
        Timber.d("MAINTENANCE: RESET RECALL FLAG");
        Bike bike = delegate.getActualBike();
        if (networkUtils.isOnline(delegate.getContext())) {
            try {
                //Get last bike model
                BikeAPIModel bikeAPIModel = webServicesManager.getLastBikeSync(bike.getAddress());
                if (bikeAPIModel != null) {
                    if (webServicesManager.registerBikeSync(bike.getAddress(), bikeAPIModel.getName(), bikeAPIModel.getEmail(), bikeAPIModel.getPin(), bike.getFwVersion(), false, bike.isStolen())) {
                        bike.setRecall(false);
                        bike.saveIntoSharedPreferences(delegate.getContext());
                        String header = "The device has successfully been restored KM data.";
                        String body = header + "\n" + "-------------------------------------------------------------------\n" + "User e-mail: %s\n" + "Mobile info \n" + "Os type: %s\n" + "Os version: %d\n" + "Device brand: %s\n" + "Device model: %s\n" + "App version: %s\n" + "Device: %s\n" + "Mac address: %s\n" + "Firmware version : %s\n"
                                        + "Total km: %d\n" + "Faults: %s\n" + "Detected warnings: %s\n" + "Wheel length [mm]: %d\n" + "Front ring gear: %d\n" + "Rear ring gear: %d\n";
                        // The report takes the email from the server record, total km from dmi and
                        // the EOL values from the latest packet.
                        body = String.format(Locale.getDefault(), body, bikeAPIModel.getEmail(), "Android", Build.VERSION.SDK_INT, DeviceUtils.getDeviceManufacturer(), DeviceUtils.getDeviceModel(), AppInfoUtils.getAppVersion(delegate.getContext()), bike.getName(), bike.getAddress(), bike.getFwVersion(), dmi.getTotalKm(), getFaultStringHumanReadable(), getWarningStringHumanReadable(), getActualData().getWheelLength(), getActualData().getFrontRingGear(), getActualData().getRearRingGear());
                        String credentials = Credentials.basic(delegate.getUserEmail(), delegate.getUserPassword());
                        String to = "support@company.example";
                        String from = "noreply@company.example";
                        if (webServicesManager.sendEmailSync(to, from, "Total Km reset procedure completed", body, credentials)) {
                            setMaintenanceStatus(MaintenanceStatus.SILENT_BIKE_REGISTRATION);
                        } else {
                            Timber.d("MAINTENANCE: RESET RECALL FLAG - ERROR SEND EMAIL");
                            setMaintenanceStatusUncompleted(MaintenanceStatus.RESET_RECALL_FLAG);
                        }
                    } else {
                        Timber.d("MAINTENANCE: RESET RECALL FLAG - ERROR REGISTER BIKE");
                        setMaintenanceStatusUncompleted(MaintenanceStatus.RESET_RECALL_FLAG);
                    }
                } else {
                    Timber.d("MAINTENANCE: RESET RECALL FLAG - ERROR GET LAST BIKE");
                    setMaintenanceStatusUncompleted(MaintenanceStatus.RESET_RECALL_FLAG);
                }
            } catch (IOException e) {
                Timber.d("MAINTENANCE: RESET RECALL FLAG - ERROR GET LAST BIKE: " + e.getMessage());
                setMaintenanceStatusUncompleted(MaintenanceStatus.RESET_RECALL_FLAG);
            }
        } else {
            Timber.d("MAINTENANCE: RESET RECALL FLAG - NO INTERNET CONNECTION");
            setMaintenanceStatusUncompleted(MaintenanceStatus.RESET_RECALL_FLAG);
        }
    }

    /**
     * Fetches the last server record. With a PIN, the status is set to REGISTERING_PIN before the
     * PIN is sent, so the packet subscription is already watching for the reply. The PIN is then
     * stored on the bike for that subscription's check. A failed fetch ends in MAINTENANCE_ERROR.
     */
    private void silentBikeRegistration(DataModelInterface dmi) {
        Context context = delegate.getContext();
        new WebServicesManager().getLastBike(context, delegate.getActualBike().getAddress()).subscribe(bikeAPIModel -> {
            Timber.d("MAINTENANCE: SILENT BIKE REGISTRATION");
            Timber.d("MAINTENANCE: SILENT BIKE REGISTRATION - PIN:" + bikeAPIModel.getPin());
            if (bikeAPIModel.getPin() != null) {
                setMaintenanceStatus(MaintenanceStatus.REGISTERING_PIN);
                protocolCommunicationManager.registerPin(bikeAPIModel.getPin());
                delegate.getActualBike().setPin(bikeAPIModel.getPin());
            } else {
                setMaintenanceStatusUncompleted(MaintenanceStatus.REGISTERING_PIN);
            }
            // A null PIN also leaves the status at REGISTERING_PIN, because that status runs no
            // step, so this 3 s timer turns either case into a retry of SILENT_BIKE_REGISTRATION
            // unless a packet moved the status on first.
            Observable.timer(TIMEOUT_REGISTERING_PIN_SECONDS, TimeUnit.SECONDS).subscribe(aLong -> {
                if (maintenanceStatus == MaintenanceStatus.REGISTERING_PIN) {
                    setMaintenanceStatusUncompleted(MaintenanceStatus.SILENT_BIKE_REGISTRATION);
                }
            });
        }, error -> setMaintenanceStatus(MaintenanceStatus.MAINTENANCE_ERROR));
    }

    /**
     * Fetches the server record again and sends its name, without the type part, to the hub. The
     * keep-alive is paused first and resumed when the name is confirmed or on timeout. A null name
     * puts the status back to REGISTERING_PIN as a failed attempt, where it waits for the next PIN
     * check.
     */
    private void registerName() {
        Context context = delegate.getContext();
        new WebServicesManager().getLastBike(context, delegate.getActualBike().getAddress()).subscribe(bikeAPIModel -> {
            delegate.getActualBike();
            Timber.d("MAINTENANCE: REGISTER NAME");
            Timber.d("MAINTENANCE: REGISTER NAME - BIKE_NAME:" + bikeAPIModel.getName());
            if (bikeAPIModel.getName() != null) {
                protocolCommunicationManager.pauseSendAppIsAlive();
                protocolCommunicationManager.registerName(Bike.bikeNameWithoutType(bikeAPIModel.getName()));
                Log.i("ProtocolManager", "registerName: " + bikeAPIModel.getName());
                setMaintenanceStatus(MaintenanceStatus.REGISTERING_NAME);
            } else {
                setMaintenanceStatusUncompleted(MaintenanceStatus.REGISTERING_PIN);
            }
            // After 25 s still in REGISTERING_NAME, the procedure retries from
            // SILENT_BIKE_REGISTRATION, restarts the hub communication and resumes the keep-alive
            // it paused.
            Observable.timer(TIMEOUT_REGISTERING_NAME_SECONDS, TimeUnit.SECONDS).subscribe(aLong -> {
                if (maintenanceStatus == MaintenanceStatus.REGISTERING_NAME) {
                    setMaintenanceStatusUncompleted(MaintenanceStatus.SILENT_BIKE_REGISTRATION);
                    protocolCommunicationManager.initCommunication();
                    protocolCommunicationManager.resumeSendAppIsAlive();
                }
            });
        }, error -> setMaintenanceStatus(MaintenanceStatus.MAINTENANCE_ERROR));
    }

    /**
     * Sends the confirmation and then sets the status, so the packet subscription can finish the
     * procedure once the hub reports it saved. Otherwise, after 25 s the procedure retries from
     * SILENT_BIKE_REGISTRATION.
     */
    private void confirmRegistrationIntoBike() {
        protocolCommunicationManager.confirmToBikeRegistrationSucceed();
        setMaintenanceStatus(MaintenanceStatus.CONFIRMING_REGISTRATION_TO_BIKE);
        Observable.timer(TIMEOUT_REGISTERING_NAME_SECONDS, TimeUnit.SECONDS).subscribe(aLong -> {
            if (maintenanceStatus == MaintenanceStatus.CONFIRMING_REGISTRATION_TO_BIKE) {
                setMaintenanceStatusUncompleted(MaintenanceStatus.SILENT_BIKE_REGISTRATION);
            }
        });
    }

    /**
     * Uploads the given EOL values. Only after the upload completes are they copied onto the bike
     * and saved to preferences; an error is passed to the subject without changing the bike.
     */
    private void saveEolParamsOnServerAndContinue(PublishSubject<Void> saveEolPublishSubject, int wl, int fr, int rr) {
        WebServicesManager webServicesManager = new WebServicesManager();
        Bike bikeCopy = delegate.getActualBike();
        webServicesManager.saveEolParams(bikeCopy.getAddress(), bikeCopy.getFwVersion(), wl, fr, rr, DeviceUtils.fromBike(bikeCopy).getPrettyName(), StringUtils.capitalizeFirstLetter(bikeCopy.getCustomer().name().toLowerCase()), bikeCopy.getHubSerialNumber()).subscribe(aVoid -> {

        }, saveEolPublishSubject::onError, () -> {
            bikeCopy.setWheelLength(wl);
            bikeCopy.setFrontRingGear(fr);
            bikeCopy.setRearRingGear(rr);
            bikeCopy.saveIntoSharedPreferences(delegate.getContext());
            saveEolPublishSubject.onCompleted();
        });
    }

    /**
     * Records a failed step: it increments the counter, copies it onto the bike and caches the
     * step's ordinal for the bike address. Counts 1 and 2 re-enter the step at once, and a count
     * of 3 gives MAINTENANCE_TOO_MANY_ATTEMPS_ERROR. The cached step is kept in both cases, so a
     * later start resumes there. With no bike, the result is MAINTENANCE_ERROR and nothing is
     * cached.
     */
    private void setMaintenanceStatusUncompleted(MaintenanceStatus maintenanceStatus) {
        retryCounter++;
        Timber.d("ATTEMPS:" + retryCounter);
        Bike bike = delegate.getActualBike();
        if (bike != null) {
            bike.setDeepResetAttemps(retryCounter);
            Timber.d("SAVED STATUS IN CACHE: " + maintenanceStatus.ordinal());
            preferenceController.setLastMaintenanceStatusNotCompleted(bike.getAddress(), maintenanceStatus.ordinal());
            if (retryCounter > 2) {
                Timber.d("MAINTENANCE_TOO_MANY_ATTEMPS_ERROR:" + retryCounter);
                setMaintenanceStatus(MaintenanceStatus.MAINTENANCE_TOO_MANY_ATTEMPS_ERROR);
            } else {
                setMaintenanceStatus(maintenanceStatus);
            }
        } else {
            setMaintenanceStatus(MaintenanceStatus.MAINTENANCE_ERROR);
        }
    }

    /**
     * Stores the status first so the step and checkHubConditions see it, runs the step for a
     * working status, then emits. A step that finishes synchronously calls back in before this
     * call reaches onNext, so nested statuses are emitted innermost first.
     */
    private void setMaintenanceStatus(MaintenanceStatus maintenanceStatus) {
        this.maintenanceStatus = maintenanceStatus;
        switch (this.maintenanceStatus) {
            case SEND_RESETKM_COMMAND:
                Log.i("TAG", "setMaintenanceStatus: SEND_RESETKM_COMMAND");
                if (checkHubConditions()) {
                    executeResetKm();
                }
                break;
            case CHECK_DEFAULT_PARAMS:
                Log.i("TAG", "setMaintenanceStatus: CHECK_DEFAULT_PARAMS");
                if (checkHubConditions()) {
                    checkDefaultsParams(getActualData());
                }
                break;
            case GET_BIKE_DATA:
                Log.i("TAG", "setMaintenanceStatus: GET_BIKE_DATA");
                if (checkHubConditions()) {
                    retreiveBikeData();
                }
                break;
            case RESTORE_EOL:
                Log.i("TAG", "setMaintenanceStatus: RESTORE_EOL");
                if (checkHubConditions()) {
                    restoreEOLData(getActualData());
                }
                break;
            case RESET_RECALL_FLAG:
                Log.i("TAG", "setMaintenanceStatus: RESET_RECALL_FLAG");
                if (checkHubConditions()) {
                    resetRecallFlag(getActualData());
                }
                break;
            case SILENT_BIKE_REGISTRATION:
                Log.i("TAG", "setMaintenanceStatus: SILENT_BIKE_REGISTRATION");
                if (checkHubConditions()) {
                    silentBikeRegistration(getActualData());
                }
                break;
        }
        // Emits the argument rather than the field, which nested calls may already have changed.
        getObservableMaintenanceStatus().onNext(maintenanceStatus);
    }

    /**
     * When the bike is charging or has nonzero speed, the current step is cached so the next
     * startResetKmProcedure resumes it, and the error status is set instead.
     */
    private boolean checkHubConditions() {
        Bike bike = delegate.getActualBike();
        // With no packet yet (null) neither check applies and the step runs. Charging is checked
        // before speed, so a charging bike that is moving reports the charger error.
        if (getActualData() != null && getActualData().isInCharge()) {
            // The field already holds the step being entered, because setMaintenanceStatus sets it
            // before calling this check.
            preferenceController.setLastMaintenanceStatusNotCompleted(bike.getAddress(), maintenanceStatus.ordinal());
            setMaintenanceStatus(MaintenanceStatus.MAINTENANCE_CHARGER_ERROR);
            return false;
        } else if (getActualData() != null && getActualData().getBikeSpeed() > 0) {
            preferenceController.setLastMaintenanceStatusNotCompleted(bike.getAddress(), maintenanceStatus.ordinal());
            setMaintenanceStatus(MaintenanceStatus.MAINTENANCE_SPEED_ERROR);
            return false;
        } else {
            Timber.d("SAVED STAUS IN CACHE: " + maintenanceStatus.ordinal());
            return true;
        }
    }

    /**
     * Supplies what the procedure needs from its host. The email and password are used for basic
     * auth on the email calls. Most steps dereference getActualBike without a null check.
     */
    public interface MaintenanceControllerDelegate {
        Bike getActualBike();
        Context getContext();
        String getUserEmail();
        String getUserPassword();
        BikeManager getBikeManager();
    }

    /**
     * Returns the latest stored packet, or the bike manager's data from construction time if no
     * packet has arrived yet.
     */
    private DataModelInterface getActualData() {
        return dataModelInterface;
    }

    /**
     * Holds wheel length, front gear and rear gear so that two sets can be compared. compareTo
     * returns 0 only when all three match and -1 otherwise, so it works only as an equality test,
     * not as an ordering.
     */
    class EolLight implements Comparable<EolLight> {

        private int wheelLenght;
        private int frontRingGear;
        private int rearRingGear;

        /**
         * All-zero values; checkDefaultsParams fills them in with setParams once the hub's EOL has
         * been read.
         */
        private EolLight() {
            this.wheelLenght = 0;
            this.frontRingGear = 0;
            this.rearRingGear = 0;
        }

        private EolLight(int wl, int fr, int rr) {
            this.wheelLenght = wl;
            this.frontRingGear = fr;
            this.rearRingGear = rr;
        }

        public int getWheelLenght() {
            return wheelLenght;
        }

        public void setWheelLenght(int wheelLenght) {
            this.wheelLenght = wheelLenght;
        }

        public int getFrontRingGear() {
            return frontRingGear;
        }

        public void setFrontRingGear(int frontRingGear) {
            this.frontRingGear = frontRingGear;
        }

        public int getRearRingGear() {
            return rearRingGear;
        }

        public void setRearRingGear(int rearRingGear) {
            this.rearRingGear = rearRingGear;
        }

        /**
         * Sets all three values in one call, in the same order as the list read from the hub.
         */
        public void setParams(int wl, int fg, int rg) {
            this.wheelLenght = wl;
            this.frontRingGear = fg;
            this.rearRingGear = rg;
        }

        @Override
        public int compareTo(@NonNull EolLight eolBike) {
            // Each flag is plain field equality; all three must hold for 0, e.g. 2100/44/16
            // against 2100/44/16 gives 0 and 2100/44/16 against 2100/42/16 gives -1.
            boolean equalWheelLenght = (this.wheelLenght == eolBike.wheelLenght) ? true : false;
            boolean equalFrontRingGear = (this.frontRingGear == eolBike.frontRingGear) ? true : false;
            boolean equalRearRingGear = (this.rearRingGear == eolBike.rearRingGear) ? true : false;
            return (equalWheelLenght && equalFrontRingGear && equalRearRingGear) ? 0 : -1;
        }
    }


}
