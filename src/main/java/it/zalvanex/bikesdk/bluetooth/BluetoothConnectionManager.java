/*
 * Runs a Bluetooth discovery-and-connect state machine for bikes, holding its position in
 * actualStatus and publishing each change on a PublishSubject. It reacts to adapter on/off,
 * discovery start/finish, found-device and connection-state streams from ObservableManager, plus
 * EventBus events. A scan is gated by location permission, mode and autoconnect. When discovery
 * finishes, found devices replace the previous list and one may be picked for automatic
 * connection; otherwise a retry timer rescans after a mode-dependent delay. Four java.util.Timer
 * fields drive rescans, reconnect attempts, a cap on discovery length and a check that discovery
 * really started. In BACKGROUND mode a background delegate must be set before any scan, because
 * startScan calls it directly.
 */
package it.zalvanex.bikesdk.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.PermissionsManager;
import it.zalvanex.bikesdk.PreferenceController;
import it.zalvanex.bikesdk.bluetooth.protocol.Commander;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.events.ChooseBluetoothDeviceEvent;
import it.zalvanex.bikesdk.events.DisconnectFromCurrentBikeRequestEvent;
import it.zalvanex.bikesdk.events.DisconnectionRequiredEvent;
import it.zalvanex.bikesdk.events.OnBluetoothDeviceConnectedEvent;
import it.zalvanex.bikesdk.events.OnBluetoothDeviceDisconnectedEvent;
import it.zalvanex.bikesdk.events.ProtocolDisconnectEvent;
import it.zalvanex.bikesdk.events.RecognizedStolenBikeEvent;
import it.zalvanex.bikesdk.generics.GenericSubscriber;
import it.zalvanex.bikesdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class BluetoothConnectionManager {

    private final static String TAG = "BluetoothConnectionManager";

    /**
     * Delays in seconds before the autoscan timer calls startScan again; getTimeoutForActualMode
     * picks one of these three by mode and by how many devices the last discovery found.
     */
    public final static int SECONDS_TO_RESTART_AUTOSCAN_IN_BACKGROUND = 5;
    public final static int SECONDS_TO_RESTART_AUTOSCAN_WITH_USER_INTERACTION_IF_NO_DEVICE = 3;
    public final static int SECONDS_TO_RESTART_AUTOSCAN_WITH_USER_INTERACTION_IF_SOME_DEVICE = 10;

    /**
     * If status is still DISCOVERY_STARTED this many seconds after discovery began, the scan is
     * stopped so the finished broadcast is processed.
     */
    private final static int SECONDS_DISCOVERY_TIMEOUT = 10;
    /**
     * If status is still WAITING_TO_START_SCANNING this many seconds after scan() was called,
     * status becomes ERROR_START_SCAN_DOESNT_WORK and a rescan is scheduled.
     */
    private final static int SECONDS_DISCOVERY_CHECK_TIMEOUT = 5;

    /**
     * Retries the reconnect timer makes before giving up with CONNECTION_FAILED; the counter goes
     * back to zero only when this limit is reached.
     */
    private final static int CONNECTION_RETRY_MAX_TIMES = 5;

    /**
     * Values held in actualStatus; almost every handler below branches on it, so a new value must
     * be checked against those switches.
     */
    public enum BluetoothConnectionStatus {
        UNKNOWN, // Appena si avvia l'applicazione

        WAITING_FOR_BLUETOOTH_ENABLE, // Si richiede l'attivazione del bluetooth

        WAITING_TO_START_SCANNING, // Si è in attesa di iniziare la scansione (verifiche, timer, etc)

        ERROR_START_SCAN_DOESNT_WORK, // Si è verificato un errore e la scansione non è partita

        DISCOVERY_STARTED, // Si è avviata la discover del bluetooth

        DISCOVERY_FINISHED, // E' finita la discover del bluetooth

        CONNECTING, // Si sta cercando di connettere al device

        CONNECTION_FAILED, // E' fallita la connessione al device BT

        DISCONNECTED, // E' stato disconnesso il dispositivo BT

        CONNECTED // E' stato connesso il dispositivo BT
    }

    /**
     * Held in actualMode; it decides which autoconnect rule applies, whether background scan
     * gating runs and which retry delay is used.
     */
    public enum BluetoothConnectionMode {
        BACKGROUND, // La discover viene gestita nascostamente con timer e viene proposto all'utente solo quando essa è completata

        USER_INTERACTION // La discover viene proposta all'utente mentre avviene (ad esempio con una schermata dedicata nella fase di setup)
    }

    /**
     * Counts reconnect attempts made by the reconnect timer for deviceToConnect.
     */
    private int reconnectTryTimes = 0;

    private Context context = null;

    private PermissionsManager permissionsManager = null;
    private PreferenceController preferenceController = null;

    /**
     * One-shot timers; each start method cancels the pending one of its kind first, so at most one
     * of each kind is scheduled.
     */
    private Timer autoScanTimer = null;
    private Timer reConnectTimer = null;
    private Timer discoveryCheckTimer = null;
    private Timer discoveryTimeoutTimer = null;

    /**
     * Device of the latest connect call or confirmed connection; the connection-state handler and
     * reconnect retries act on it.
     */
    private BluetoothSimpleDevice deviceToConnect = null;

    /**
     * Whether a found device may be connected without the user choosing; user and stolen-bike
     * disconnect requests clear it, and a successful connection sets it back to true.
     */
    private boolean autoconnect = true;

    /**
     * Set only in USER_INTERACTION mode; supplies the Activity and request code for the
     * enable-Bluetooth prompt.
     */
    private BluetoothConnectionControllerDelegate delegate = null;
    /**
     * Asked in BACKGROUND mode whether conditions outside this class allow a scan.
     */
    private BluetoothConnectionControllerBackgroundDelegate backgroundDelegate = null;

    /**
     * PublishSubject does not replay, so subscribers see only changes after they subscribe;
     * getActualStatus gives the current value.
     */
    private PublishSubject<BluetoothConnectionStatus> observableBluetoothConnectionStatus = null;
    private PublishSubject<BluetoothConnectionMode> observableBluetoothConnectionMode = null;

    private BluetoothConnectionStatus actualStatus = BluetoothConnectionStatus.UNKNOWN;
    private BluetoothConnectionMode actualMode = BluetoothConnectionMode.BACKGROUND;

    /**
     * Holds the subscriptions made in the constructor.
     */
    private GenericSubscriber genericSubscriber = null;

    /**
     * Devices from the last finished discovery; newDevices collects those of the running one and
     * replaces devices when discovery ends.
     */
    private List<BluetoothSimpleDevice> devices = null;
    private List<BluetoothSimpleDevice> newDevices = null;
    /*
     * UTILITIES
     */

    public List<BluetoothSimpleDevice> getDevices() {
        // Created on first use, so the getter never returns null.
        if (devices == null) {
            devices = new ArrayList<>();
        }
        return devices;
    }

    public List<BluetoothSimpleDevice> getNewDevices() {
        if (newDevices == null) {
            newDevices = new ArrayList<>();
        }

        return newDevices;
    }

    /**
     * Returns the device even when connecting failed, since connect stores it before trying.
     */
    public BluetoothSimpleDevice getLastDeviceWithWhichTriedToConnect() {
        return deviceToConnect;
    }

    public BluetoothConnectionStatus getActualStatus() {
        return actualStatus;
    }

    public void setAutoconnect(boolean autoconnect) {
        this.autoconnect = autoconnect;
    }

    public void setPermissionsManager(PermissionsManager permissionsManager) {
        this.permissionsManager = permissionsManager;
    }

    public void setPreferenceController(PreferenceController preferenceController) {
        this.preferenceController = preferenceController;
    }

    /**
     * The getter call makes sure the subject exists before onNext is called on the field.
     */
    public void setBackgroundMode() {
        getObservableBluetoothConnectionMode();

        // Without a delegate, requestEnableBluetooth only logs an error in this mode.
        this.delegate = null;
        this.actualMode = BluetoothConnectionMode.BACKGROUND;
        this.observableBluetoothConnectionMode.onNext(BluetoothConnectionMode.BACKGROUND);
    }

    public void setUserInteractionMode(BluetoothConnectionControllerDelegate delegate) {
        getObservableBluetoothConnectionMode();

        // actualMode is set before onNext, so the constructor's mode subscriber, which may call
        // startScan or getTimeoutForActualMode, already sees the new mode.
        this.delegate = delegate;
        this.actualMode = BluetoothConnectionMode.USER_INTERACTION;
        this.observableBluetoothConnectionMode.onNext(BluetoothConnectionMode.USER_INTERACTION);
    }

    public Observable<BluetoothConnectionStatus> getObservableBluetoothConnectionStatus() {
        if (this.observableBluetoothConnectionStatus == null) {
            this.observableBluetoothConnectionStatus = PublishSubject.create();
        }

        return this.observableBluetoothConnectionStatus;
    }

    private Observable<BluetoothConnectionMode> getObservableBluetoothConnectionMode() {
        if (this.observableBluetoothConnectionMode == null) {
            this.observableBluetoothConnectionMode = PublishSubject.create();
        }

        return this.observableBluetoothConnectionMode;
    }

    private void setBluetoothConnectionStatus(BluetoothConnectionStatus status) {
        // Only a different value is stored, logged and emitted; two DISCOVERY_FINISHED sets in a
        // row give a single emission.
        if (this.actualStatus != status) {
            this.actualStatus = status;

            Timber.d(">>> CHANGE STATUS: " + status.name());

            getObservableBluetoothConnectionStatus();
            this.observableBluetoothConnectionStatus.onNext(status);
        }
    }

    public void setBackgroundDelegate(BluetoothConnectionControllerBackgroundDelegate backgroundDelegate) {
        this.backgroundDelegate = backgroundDelegate;
    }

    /*
     * CONSTRUCTOR
     */

    public BluetoothConnectionManager(Context context, PermissionsManager permissionsManager, PreferenceController preferenceController) {
        this.context = context;

        // Registration makes the @Subscribe onEvent methods below receive posts.
        EventBus.getDefault().register(this);

        this.permissionsManager = permissionsManager;
        this.preferenceController = preferenceController;

        this.genericSubscriber = new GenericSubscriber();

        this.genericSubscriber.add(
            ObservableManager
                .getInstance()
                .getBluetoothState()
                .subscribe(state -> {
                    // Adapter off cancels a pending rescan; adapter on starts a scan at once,
                    // through the same gating as any other scan.
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            stopAutoScanBluetoothTimer();
                            break;
                        case BluetoothAdapter.STATE_ON:
                            startScan();
                            break;
                    }
                })
        );

        this.genericSubscriber.add(
            ObservableManager
                .getInstance()
                .getBluetoothDiscoveryState()
                .subscribe(action -> {
                    // Discovery really started: the start check is cancelled so no error status is
                    // raised, pending rescans stop, the length cap is armed and newDevices is
                    // emptied for fresh results.
                    if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equalsIgnoreCase(action)) {
                        stopDiscoveryCheckTimer();

                        setBluetoothConnectionStatus(BluetoothConnectionStatus.DISCOVERY_STARTED);

                        stopAutoScanBluetoothTimer();
                        startDiscoveryTimeoutTimer();

                        getNewDevices().clear();
                    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equalsIgnoreCase(action)) {
                        // The found list replaces the previous result even when the status check
                        // below rejects this finish.
                        getDevices().clear();
                        getDevices().addAll(getNewDevices());

                        stopDiscoveryTimeoutTimer();

                        // Handled only while waiting for or running discovery; a finish arriving
                        // after a chosen device set CONNECTING, for example after stopScan, only
                        // logs a warning.
                        if (actualStatus == BluetoothConnectionStatus.DISCOVERY_STARTED || actualStatus == BluetoothConnectionStatus.WAITING_TO_START_SCANNING) {
                            if (getDevices().size() > 0) {
                                BluetoothSimpleDevice deviceToAutoconnect = null;

                                if (autoconnect) {
                                    // BACKGROUND picks the first device whose purified address
                                    // equals the stored last-connected address, ignoring case.
                                    if (actualMode == BluetoothConnectionMode.BACKGROUND) {
                                        for (BluetoothSimpleDevice device : getDevices()) {
                                            if (preferenceController.getLastConnectedBikeAddress() != null && preferenceController.getLastConnectedBikeAddress().equalsIgnoreCase(Bike.purifiedAddress(device.getMacAddress()))) {
                                                deviceToAutoconnect = device;
                                                break;
                                            }
                                        }
                                    } else {
                                        // USER_INTERACTION autoconnects only when exactly one bike
                                        // is saved; with no break, the last matching device in the
                                        // list wins.
                                        if (Bike.bikeSavedCount(context) == 1) {
                                            for (BluetoothSimpleDevice device : getDevices()) {
                                                if (Bike.areSomeInfosSavedForBikeWithMacAddress(context, device.getMacAddress())) {
                                                    deviceToAutoconnect = device;
                                                }
                                            }
                                        }
                                    }
                                }

                                // No candidate: DISCOVERY_FINISHED lets a
                                // ChooseBluetoothDeviceEvent be accepted, and a rescan is
                                // scheduled meanwhile.
                                if (deviceToAutoconnect == null) {
                                    setBluetoothConnectionStatus(BluetoothConnectionStatus.DISCOVERY_FINISHED);
                                    startAutoScanBluetoothTimer(getTimeoutForActualMode());
                                } else {
                                    connect(deviceToAutoconnect);
                                }
                            } else {
                                // Nothing found: same outcome, and in USER_INTERACTION mode the
                                // empty list gives the 3-second delay.
                                setBluetoothConnectionStatus(BluetoothConnectionStatus.DISCOVERY_FINISHED);
                                startAutoScanBluetoothTimer(getTimeoutForActualMode());
                            }
                        } else {
                            Timber.w("Lo stato del Discovery del bluetooth è cambiato nuovamente mentre stiamo eseguendo altre operazioni - " + actualStatus.name());
                        }
                    }
                })
        );

        this.genericSubscriber.add(
            ObservableManager
                .getInstance()
                .getObservableBluetoothDevice()
                .debounce(10, TimeUnit.MILLISECONDS)
                .subscribe(device -> {
                    // Devices without an address are skipped, so the list and the address
                    // comparisons never hold null.
                    if (device.getMacAddress() == null) {
                        return;
                    }

                    // An address already present, compared ignoring case, is kept once per
                    // discovery.
                    boolean addToList = true;
                    for (BluetoothSimpleDevice localDevice : getNewDevices()) {
                        if (localDevice.getMacAddress() != null && localDevice.getMacAddress().equalsIgnoreCase(device.getMacAddress())) {
                            addToList = false;
                            break;
                        }
                    }

                    if (addToList) {
                        getNewDevices().add(device);

                        // Stop discovery early once the device we would autoconnect to has been found
                        if (actualMode == BluetoothConnectionMode.BACKGROUND && preferenceController.getLastConnectedBikeAddress() != null && preferenceController.getLastConnectedBikeAddress().equalsIgnoreCase(Bike.purifiedAddress(device.getMacAddress()))) {
                            BluetoothController.getInstance().stopScan();
                        } else if (actualMode == BluetoothConnectionMode.USER_INTERACTION && autoconnect && Bike.bikeSavedCount(context) == 1 && Bike.areSomeInfosSavedForBikeWithMacAddress(context, device.getMacAddress())) {
                            BluetoothController.getInstance().stopScan();
                        }
                    }
                })
        );

        this.genericSubscriber.add(
            ObservableManager
                .getInstance()
                .getBluetoothConnectionState()
                .subscribe(state -> {
                    // The incoming state is read against actualStatus: in CONNECTING a listen
                    // state arms the reconnect timer and a connected state confirms
                    // deviceToConnect; in CONNECTED only a lost connection matters; other statuses
                    // ignore it.
                    switch (actualStatus) {
                        case CONNECTING:
                            switch (state) {
                                case 1: // listen
                                    Timber.d("STATE LISTEN! start reconnect timer");

                                    startReconnectTimer();
                                    break;
                                case 3: // connected
                                    // setConnectedDevice stops the reconnect timer and re-enables
                                    // autoconnect before the connected event is posted.
                                    setConnectedDevice(deviceToConnect);

                                    EventBus.getDefault().post(new OnBluetoothDeviceConnectedEvent(deviceToConnect));
                                    break;
                            }
                            break;
                        case CONNECTED:
                            switch (state) {
                                case 4: // connection lost
                                    // A lost link ends as DISCONNECTED, not CONNECTION_FAILED, and
                                    // leaves autoconnect on.
                                    disconnected(false, false);
                                    break;
                            }
                            break;
                    }
                })
        );

        this.genericSubscriber.add(
            getObservableBluetoothConnectionMode()
                .subscribe(mode -> {
                    // Switching to USER_INTERACTION resumes a flow paused on Bluetooth enabling or
                    // on scan gating; in either mode an idle status after discovery or
                    // disconnection reschedules the rescan with the new mode's delay.
                    switch (mode) {
                        case USER_INTERACTION:
                            switch (actualStatus) {
                                case WAITING_FOR_BLUETOOTH_ENABLE:
                                    // Uses the delegate just stored by setUserInteractionMode.
                                    requestEnableBluetooth();
                                    break;
                                case WAITING_TO_START_SCANNING:
                                    startScan();
                                    break;
                            }
                            break;
                    }

                    switch (actualStatus) {
                        case DISCOVERY_FINISHED:
                        case DISCONNECTED:
                        case CONNECTION_FAILED:
                            startAutoScanBluetoothTimer(getTimeoutForActualMode());
                            break;
                    }
                })
        );
    }

    /*
     * INTERFACE DELEGATES
     */

    public interface BluetoothConnectionControllerDelegate {
        int getBluetoothEnableRequestCode();

        Activity getActivity();
    }

    /**
     * Must be set before startScan runs in BACKGROUND mode.
     */
    public interface BluetoothConnectionControllerBackgroundDelegate {
        boolean areExternalConditionsVerifiedForBluetoothConnection();
    }

    /*
     * BLUETOOTH
     */

    public void startBluetoothConnectionProcess() {
        // Runs on the UI thread; when Bluetooth is off only the status changes, and the
        // constructor's STATE_ON handler starts the scan once the adapter turns on.
        ThreadUtils.runOnUiThread(() -> {
            Timber.d("request start bluetooth connection process");

            if (isBluetoothOn()) {
                startScan();
            } else {
                setBluetoothConnectionStatus(BluetoothConnectionStatus.WAITING_FOR_BLUETOOTH_ENABLE);
            }
        });
    }

    public boolean isBluetoothOn() {
        return (BluetoothController.getInstance().getBluetoothState() == BluetoothAdapter.STATE_ON);
    }

    public void requestEnableBluetooth() {
        // Without a delegate, as in BACKGROUND mode, no prompt is shown and only an error is
        // logged.
        if (this.delegate == null) {
            Log.e(TAG, "E' necessario impostare un delegate nell'impostare la modalità di user-interaction!");
        } else {
            BluetoothController.getInstance().requestBluetoothEnable(this.delegate.getActivity(), this.delegate.getBluetoothEnableRequestCode());
        }
    }

    public void startScan() {
        // A discovery already running is not restarted; a later retry is scheduled instead.
        if (actualStatus != BluetoothConnectionStatus.DISCOVERY_STARTED) {
            setBluetoothConnectionStatus(BluetoothConnectionStatus.WAITING_TO_START_SCANNING);

            boolean autostart = true;

            Timber.d("controllo condizioni per l'avvio della scansione bluetooth");

            // Each failed condition clears autostart but checking continues, so every reason is
            // logged.
            if (!permissionsManager.isLocationPermissionAvailable(context)) {
                Timber.d("COARSE LOCATION PERMISSION non concesso, la scansione non verrà avviata");
                Log.e(TAG, "ERRORE: Sembra che non siano stati garantiti i permessi per COARSE LOCATION. Senza questi permessi l'app non può recuperare i dispositivi bluetooth vicini");
                autostart = false;
            }

            Timber.d("modalità attuale: " + actualMode.name());

            if (actualMode == BluetoothConnectionMode.BACKGROUND) {
                // Background scanning needs saved info for the last connected bike's address and
                // autoconnect on; after a user disconnect nothing scans here until autoconnect is
                // set true again.
                if (!Bike.areSomeInfosSavedForBikeWithMacAddress(context, preferenceController.getLastConnectedBikeAddress()) || !autoconnect) {
                    Timber.d("background mode - non ci sono informazioni riguardanti l'ultimo dispositivo connesso o è disabilitato l'autoconnect");
                    autostart = false;
                }
            }

            if (actualMode == BluetoothConnectionMode.BACKGROUND && !backgroundDelegate.areExternalConditionsVerifiedForBluetoothConnection()) {
                Timber.d("background mode - le condizioni esterne all'sdk della bici non sono verificate (utente non connesso?)");
                autostart = false;
            }

            if (autostart) {
                Timber.d("Tutte le condizioni sono soddisfatte, avvio scansione bluetooth");

                // If the discovery-started broadcast does not arrive within 5 seconds, the check
                // timer raises ERROR_START_SCAN_DOESNT_WORK.
                stopAutoScanBluetoothTimer();
                startDiscoveryCheckTimer();

                BluetoothController.getInstance().scan();
            } else {
                Timber.d("Alcune condizioni non sono state soddisfatte, verrà ritentata la connessione in seguito");
                // Rejected scans retry after the mode's delay, for example 5 seconds in
                // BACKGROUND.
                startAutoScanBluetoothTimer(getTimeoutForActualMode());
            }
        } else {
            Timber.d("Tentativo di avvio della scansione mentre essa è già avviata");
            startAutoScanBluetoothTimer(getTimeoutForActualMode());
        }
    }

    /**
     * Stops reconnect attempts, records the device and turns autoconnect back on, which a user
     * disconnect may have turned off.
     */
    public void setConnectedDevice(BluetoothSimpleDevice deviceToConnect) {
        stopReconnectTimer();

        this.deviceToConnect = deviceToConnect;

        Timber.d("CONNECTED! protocol: " + this.deviceToConnect.getProtocol());

        autoconnect = true;
        setBluetoothConnectionStatus(BluetoothConnectionStatus.CONNECTED);
    }

    /*
     * EVENT BUS
     */

    @Subscribe
    public void onEvent(ChooseBluetoothDeviceEvent event) {
        // A chosen device is accepted only while discovery runs or has just finished; a running
        // discovery is stopped and the pending rescan cancelled so neither competes with
        // connecting.
        if (actualStatus == BluetoothConnectionStatus.DISCOVERY_FINISHED || actualStatus == BluetoothConnectionStatus.DISCOVERY_STARTED) {
            if (actualStatus == BluetoothConnectionStatus.DISCOVERY_STARTED) {
                BluetoothController.getInstance().stopScan();
            }

            stopAutoScanBluetoothTimer();

            connect(event.getBluetoothSimpleDevice());
        } else {
            Timber.e("C'è qualcosa che non torna. E' stato ricevuto un evento di click su un device mentre lo stato corrente del controller era: " + actualStatus.name());
        }
    }

    @Subscribe
    public void onEvent(DisconnectFromCurrentBikeRequestEvent event) {
        // autoconnect false keeps the next discovery from reconnecting to the same bike;
        // waitToRediscover makes the status WAITING_TO_START_SCANNING instead of DISCONNECTED.
        autoconnect = false;
        disconnected(false, true);
    }

    @Subscribe
    public void onEvent(RecognizedStolenBikeEvent event) {
        autoconnect = false;
        // Half a second first, so the BIKE_0 that disabled the bike leaves the command queue
        // before the disconnection's frames take its place at the head.
        Observable.timer(500, TimeUnit.MILLISECONDS).subscribe(tick -> disconnected(false, true));
    }

    /**
     * Ends as DISCONNECTED with autoconnect unchanged, so the bike can be found and reconnected by
     * the next discovery.
     */
    @Subscribe
    public void onEvent(DisconnectionRequiredEvent event) {
        disconnected(false, false);
    }

    /**
     * Same handling as a required disconnection.
     */
    @Subscribe
    public void onEvent(ProtocolDisconnectEvent event) {
        disconnected(false, false);
    }

    /*
     * CONNECTION
     */

    private void connect(BluetoothSimpleDevice device) {
        // Stored before connecting so the connection-state handler and reconnect timer act on this
        // device.
        this.deviceToConnect = device;

        setBluetoothConnectionStatus(BluetoothConnectionStatus.CONNECTING);

        Timber.d("Connect to: " + this.deviceToConnect.macAddress);

        // A RuntimeException from the connect call ends as CONNECTION_FAILED through disconnected.
        try {
            BluetoothController.getInstance().connectDevice(this.deviceToConnect.macAddress);
        } catch (RuntimeException exception) {
            Timber.w("Errore durante il tentativo di connessione al device BT %s", exception.getLocalizedMessage());

            disconnected(true, false);
        }
    }

    /**
     * The timer methods are synchronized on this instance because they are reached from Timer
     * threads, Rx timer callbacks and event handlers.
     */
    private synchronized void startAutoScanBluetoothTimer(int seconds) {
        stopAutoScanBluetoothTimer();

        if (autoScanTimer != null) {
            Timber.e("AUTOSCAN TIMER != NULL!!!! ?");
        }

        autoScanTimer = new Timer();
        autoScanTimer.schedule(new TimerTask() {
            public void run() {
                // With the adapter off the timer just expires; the STATE_ON handler restarts
                // scanning later.
                if (isBluetoothOn()) {
                    stopAutoScanBluetoothTimer();
                    startScan();
                }
            }
        }, seconds * 1000);
    }

    private synchronized void stopAutoScanBluetoothTimer() {
        if (autoScanTimer != null) {
            autoScanTimer.cancel();
            autoScanTimer.purge();
            autoScanTimer = null;
        }
    }

    /**
     * Fires after 2 seconds and either retries connect with deviceToConnect or, when 5 retries
     * have been made, resets the count and ends as CONNECTION_FAILED; each new listen state
     * re-arms it.
     */
    private synchronized void startReconnectTimer() {
        stopReconnectTimer();

        reConnectTimer = new Timer();
        reConnectTimer.schedule(new TimerTask() {
            public void run() {
                if (reconnectTryTimes < CONNECTION_RETRY_MAX_TIMES) {
                    connect(deviceToConnect);
                    reconnectTryTimes++;
                } else {
                    reconnectTryTimes = 0;
                    disconnected(true, false);
                }
            }
        }, 2000);

    }

    private synchronized void stopReconnectTimer() {
        if (reConnectTimer != null) {
            reConnectTimer.cancel();
            reConnectTimer.purge();
            reConnectTimer = null;
        }
    }

    /**
     * stopScan makes the adapter send the finished broadcast, which the discovery handler
     * processes as usual.
     */
    private synchronized void startDiscoveryTimeoutTimer() {
        stopDiscoveryTimeoutTimer();

        discoveryTimeoutTimer = new Timer();
        discoveryTimeoutTimer.schedule(new TimerTask() {
            public void run() {
                if (actualStatus == BluetoothConnectionStatus.DISCOVERY_STARTED) {
                    BluetoothController.getInstance().stopScan();
                }
            }
        }, SECONDS_DISCOVERY_TIMEOUT * 1000);
    }

    private synchronized void stopDiscoveryTimeoutTimer() {
        if (discoveryTimeoutTimer != null) {
            discoveryTimeoutTimer.cancel();
            discoveryTimeoutTimer.purge();
            discoveryTimeoutTimer = null;
        }
    }

    private synchronized void startDiscoveryCheckTimer() {
        stopDiscoveryCheckTimer();

        discoveryCheckTimer = new Timer();
        discoveryCheckTimer.schedule(new TimerTask() {
            public void run() {
                // Still WAITING_TO_START_SCANNING means no discovery-started broadcast has come
                // since scan() was called.
                if (actualStatus == BluetoothConnectionStatus.WAITING_TO_START_SCANNING) {
                    setBluetoothConnectionStatus(BluetoothConnectionStatus.ERROR_START_SCAN_DOESNT_WORK);
                    startAutoScanBluetoothTimer(getTimeoutForActualMode());
                }
            }
        }, SECONDS_DISCOVERY_CHECK_TIMEOUT * 1000);
    }

    private synchronized void stopDiscoveryCheckTimer() {
        if (discoveryCheckTimer != null) {
            discoveryCheckTimer.cancel();
            discoveryCheckTimer.purge();
            discoveryCheckTimer = null;
        }
    }

    /**
     * Status becomes CONNECTION_FAILED if connectionFailed, else WAITING_TO_START_SCANNING if
     * waitToRediscover, else DISCONNECTED; for example (false, true) from a user request gives
     * WAITING_TO_START_SCANNING.
     */
    private void disconnected(boolean connectionFailed, boolean waitToRediscover) {
        // Emptying devices at once also makes the USER_INTERACTION rescan delay 3 seconds rather
        // than 10.
        if (this.devices != null) {
            this.devices.clear();
        }

        // Communication stops immediately; 500 ms later the link is dropped, then the status,
        // rescan timer and disconnected event follow in that order.
        Commander.disableCommunication();

        Observable
            .timer(500, TimeUnit.MILLISECONDS)
            .subscribe(tick -> {
                BluetoothController.getInstance().disconnectDevice();

                setBluetoothConnectionStatus(connectionFailed ? BluetoothConnectionStatus.CONNECTION_FAILED : (waitToRediscover ? BluetoothConnectionStatus.WAITING_TO_START_SCANNING : BluetoothConnectionStatus.DISCONNECTED));

                startAutoScanBluetoothTimer(getTimeoutForActualMode());

                EventBus.getDefault().post(new OnBluetoothDeviceDisconnectedEvent());
            });
    }

    private int getTimeoutForActualMode() {
        // For example USER_INTERACTION with 2 devices listed gives 10 seconds and with none gives
        // 3, while BACKGROUND gives 5 whatever the list holds.
        return (actualMode == BluetoothConnectionMode.BACKGROUND ? SECONDS_TO_RESTART_AUTOSCAN_IN_BACKGROUND : (getDevices().size() == 0 ? SECONDS_TO_RESTART_AUTOSCAN_WITH_USER_INTERACTION_IF_NO_DEVICE : SECONDS_TO_RESTART_AUTOSCAN_WITH_USER_INTERACTION_IF_SOME_DEVICE));
    }
}
