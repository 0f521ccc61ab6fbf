/*
 * Coordinates one bike connection session by reacting to EventBus events for Bluetooth connect and
 * disconnect, readiness to authenticate, authentication, server recall or stolen status, and
 * device info updates. In response it builds, swaps and tears down the protocol, connected-device
 * and authentication managers it holds. Connection progress moves through BikeStatus values, and
 * each change is pushed to a PublishSubject for observers. The actual Bike is loaded from or
 * created for the connected MAC address, updated from events and saved to shared preferences.
 * getData picks the data model singleton that matches the bike's protocol, and controllers and
 * managers get lambdas over it so they read the current model. When GPS reports, e-mails or
 * distance updates cannot be sent, they are queued and retried by scheduled jobs.
 */
package it.zalvanex.bikesdk;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.evernote.android.job.JobManager;

import it.zalvanex.bikesdk.bike_submodules.AuthenticationManager;
import it.zalvanex.bikesdk.bike_submodules.BackgroundOperationsManager;
import it.zalvanex.bikesdk.bike_submodules.OnConnectedDeviceOperationManager;
import it.zalvanex.bikesdk.bluetooth.BluetoothConnectionManager;
import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.bluetooth.protocol.ProtocolCommunicationManager;
import it.zalvanex.bikesdk.controllers.CalibrationController;
import it.zalvanex.bikesdk.controllers.FactoryResetController;
import it.zalvanex.bikesdk.controllers.LockController;
import it.zalvanex.bikesdk.controllers.MaintenanceController;
import it.zalvanex.bikesdk.controllers.SettingsAndEolController;
import it.zalvanex.bikesdk.data_models.DataModel;
import it.zalvanex.bikesdk.data_models.FlyKlyDataModel;
import it.zalvanex.bikesdk.data_models.OfflineDataModel;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.enums.BikePlusMode;
import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bikesdk.enums.FaultType;
import it.zalvanex.bikesdk.enums.GeolocationType;
import it.zalvanex.bikesdk.enums.SupportedProtocol;
import it.zalvanex.bikesdk.events.AuthenticatedEvent;
import it.zalvanex.bikesdk.events.MaintenanceEvent;
import it.zalvanex.bikesdk.events.OnBikeInfosUpdatedEvent;
import it.zalvanex.bikesdk.events.OnBikeStatusUpdated;
import it.zalvanex.bikesdk.events.OnBluetoothDeviceConnectedEvent;
import it.zalvanex.bikesdk.events.OnBluetoothDeviceDisconnectedEvent;
import it.zalvanex.bikesdk.events.ReadyToAuthenticateEvent;
import it.zalvanex.bikesdk.events.RecognizedStolenBikeEvent;
import it.zalvanex.bikesdk.jobs.BikeSdkJobCreator;
import it.zalvanex.bikesdk.jobs.RetrySendEmailJob;
import it.zalvanex.bikesdk.jobs.RetrySendGPSPositionJob;
import it.zalvanex.bikesdk.jobs.RetrySendWrongPinNotificationJob;
import it.zalvanex.bikesdk.jobs.SaveDistanceJob;
import it.zalvanex.bikesdk.utils.AppInfoUtils;
import it.zalvanex.bikesdk.utils.DeviceUtils;
import it.zalvanex.bikesdk.utils.LocationUtils;
import it.zalvanex.bikesdk.utils.NetworkUtils;
import it.zalvanex.bikesdk.webservices.WebServicesManager;
import it.zalvanex.bikesdk.webservices.datamodel.BikeAPIModel;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Subscription;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class BikeManager {

    /**
     * Can be replaced through its setter. The delayed start task reads this field rather than the
     * constructor argument, so a manager set within the first two seconds is the one that starts
     * scanning.
     */
    private BluetoothConnectionManager bluetoothConnectionManager;
    /**
     * Created by connectToDevice after a connection. It is stopped and set to null on disconnect,
     * and again when authentication is about to start.
     */
    private OnConnectedDeviceOperationManager onConnectedDeviceOperationManager;
    /**
     * One per connected device, built in the connect handler. It is null while nothing is
     * connected, and then every controller getter returns null.
     */
    private ProtocolCommunicationManager protocolCommunicationManager;
    /**
     * Exists only from ReadyToAuthenticateEvent until either AuthenticatedEvent or disconnect;
     * both of those stop it and set it to null.
     */
    private AuthenticationManager authenticationManager;
    private BackgroundOperationsManager backgroundOperationsManager;
    /**
     * Created lazily by getObservableBikeStatus. Because a PublishSubject only delivers later
     * items, a subscriber sees only the status changes made after it subscribes.
     */
    private PublishSubject<BikeStatus> observableBikeStatus;
    /**
     * Replaced by NOT_CONNECTED as the constructor's first status change.
     */
    private BikeStatus actualStatus = BikeStatus.UNKNOWN;
    /**
     * Bike for the connected MAC address. It is null before the first connection and after a
     * disconnect, and saveActualBike replaces it during authentication.
     */
    private Bike actualBike;
    /**
     * Set once authentication succeeds and unsubscribed on disconnect, so hub distance data stops
     * being processed for a bike that has gone.
     */
    private Subscription connectedBikeDistanceSubscription;
    private BikeManagerDelegate delegate;
    private Context context;
    /**
     * Kept so it can be applied to each AuthenticationManager, since a new one is built for every
     * authentication round.
     */
    private boolean debugMode;

    /**
     * The order of steps matters: this object registers on the bus before the delayed Bluetooth
     * start, so connection events caused by that start reach the onEvent handlers below.
     */
    public BikeManager(Context context, final BluetoothConnectionManager bluetoothConnectionManager) {
        this.context = context;

        // This first status change also creates the status subject, which has no subscribers yet,
        // so in practice only the field is set.
        setActualStatus(BikeStatus.NOT_CONNECTED);
        EventBus.getDefault().register(this);
        this.bluetoothConnectionManager = bluetoothConnectionManager;

        // Avvio la connessione con un po' di ritardo, dopo
        // aver registrato la classe alla bus.
        final Timer timer = new Timer();
        // One-shot task that runs after 2000 ms on the Timer's own thread, then cancels the timer
        // so that thread can end.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Scan to see if we can connect to some device
                BikeManager.this.bluetoothConnectionManager.startBluetoothConnectionProcess();
                timer.cancel();
            }
        }, 2000);

        // Register the creator of the SDK jobs.
        JobManager
                .create(context)
                .addJobCreator(new BikeSdkJobCreator());

        // Schedule the retry jobs.
        RetrySendWrongPinNotificationJob.schedule();
        // These schedule calls also run after individual send failures further down, so the retry
        // jobs are scheduled both at start-up and whenever something new is queued.
        RetrySendGPSPositionJob.schedule();
        SaveDistanceJob.schedule();
        RetrySendEmailJob.schedule();
    }

    /**
     * Supplies user credentials. The stolen-bike e-mail path checks that a delegate is set, and
     * the authentication delegate returns null without one, but the maintenance delegate and
     * sendEmail call it directly.
     */
    public interface BikeManagerDelegate {
        String getUserEmail();
        String getUserName();
        String getUserPassword();
    }

    /**
     * Handlers set these in order: NOT_CONNECTED at start and on disconnect,
     * CONNECTED_BUT_NOT_CONFIGURED when the server reports no recall,
     * CONNECTED_BUT_NOT_AUTHENTICATED when authentication starts, and CONNECTED_AND_AUTHENTICATED
     * when it completes.
     */
    public enum BikeStatus {
        UNKNOWN,
        NOT_CONNECTED,
        CONNECTED_BUT_NOT_CONFIGURED,
        CONNECTED_BUT_NOT_AUTHENTICATED,
        CONNECTED_AND_AUTHENTICATED
    }

    //region == GETTER/SETTER PROPERTIES

    public BikeManagerDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(BikeManagerDelegate delegate) {
        this.delegate = delegate;
    }

    public BluetoothConnectionManager getBluetoothConnectionManager() {
        return bluetoothConnectionManager;
    }

    public void setBluetoothConnectionManager(BluetoothConnectionManager bluetoothConnectionManager) {
        this.bluetoothConnectionManager = bluetoothConnectionManager;
    }

    public OnConnectedDeviceOperationManager getOnConnectedDeviceOperationManager() {
        return onConnectedDeviceOperationManager;
    }

    public void setOnConnectedDeviceOperationManager(OnConnectedDeviceOperationManager onConnectedDeviceOperationManager) {
        this.onConnectedDeviceOperationManager = onConnectedDeviceOperationManager;
    }

    public ProtocolCommunicationManager getProtocolCommunicationManager() {
        return protocolCommunicationManager;
    }

    public void setProtocolCommunicationManager(ProtocolCommunicationManager protocolCommunicationManager) {
        this.protocolCommunicationManager = protocolCommunicationManager;
        // The new manager, null included, is also forwarded to the background manager if one has
        // already been built, so both refer to the same connection.
        if (backgroundOperationsManager != null)
            backgroundOperationsManager.setProtocolCommunicationManager(protocolCommunicationManager);
    }

    public AuthenticationManager getAuthenticationManager() {
        return authenticationManager;
    }

    public void setAuthenticationManager(AuthenticationManager authenticationManager) {
        this.authenticationManager = authenticationManager;
    }

    public BackgroundOperationsManager getBackgroundOperationsManager() {
        // Built once, on the first call, with whatever protocol manager is current at that moment.
        // Each later protocol manager is handed to it, so a running countdown uses the live one.
        if (backgroundOperationsManager == null)
            backgroundOperationsManager = new BackgroundOperationsManager(getProtocolCommunicationManager());
        return backgroundOperationsManager;
    }

    /**
     * BikeStatus Observer
     */
    public PublishSubject<BikeStatus> getObservableBikeStatus() {
        // Only the first call creates the subject. Later calls return the same instance, so every
        // subscriber shares one stream of status values.
        if (observableBikeStatus == null) {
            observableBikeStatus = PublishSubject.create();
            observableBikeStatus.debounce(10, TimeUnit.MILLISECONDS);
        }

        return observableBikeStatus;
    }

    /**
     * The factory reset controller handles the complete process of the reset.
     */
    public FactoryResetController getFactoryResetController() {
        // Builds a new controller on every call, or returns null when no device is connected. The
        // completion lambda reads the actual bike only when it runs, deletes its stored record and
        // clears the remembered last-connected address.
        return getProtocolCommunicationManager() != null ?
                new FactoryResetController(getProtocolCommunicationManager(), () -> {
                    getActualBike().deleteFromSharedPreferences(context);
                    new PreferenceController(context).resetLastConnectedBikeAddress();
                }) : null;
    }

    /**
     * The factory calibration controller handles the complete process of the calibration.
     */
    public CalibrationController getCalibrationController() {
        // The supplier lambda calls getData each time it is used, so the controller sees the data
        // model for the bike's protocol at that moment, not one fixed when the controller was
        // created.
        return getProtocolCommunicationManager() != null ?
                new CalibrationController(getProtocolCommunicationManager(),
                        () -> { return getData(); }) : null;
    }

    /**
     * The controller for saving the settings.
     */
    public SettingsAndEolController getSaveSettingsController() {
        // Same pattern as the other controller getters: null without a connection, and the live
        // data model through the supplier.
        return getProtocolCommunicationManager() != null ?
                new SettingsAndEolController(getProtocolCommunicationManager(), () -> { return getData(); } ) : null;
    }

    public LockController getLockController() {
        // A new instance per call, so lock state held inside the controller does not carry over
        // between calls.
        return getProtocolCommunicationManager() != null ?
                new LockController(getProtocolCommunicationManager(), () -> { return getData(); } ) : null;
    }


    public MaintenanceController getMaintenanceController() {
        // The anonymous delegate gives the controller this manager, the actual bike and the
        // context. It forwards the credential calls to the outer delegate, which is read fresh on
        // every call.
        return getProtocolCommunicationManager() != null ?
                new MaintenanceController(getProtocolCommunicationManager(),
                        new MaintenanceController.MaintenanceControllerDelegate() {
                    @Override
                    public BikeManager getBikeManager() {
                        return BikeManager.this;
                    }

                    @Override
                    public Bike getActualBike() {
                        return BikeManager.this.getActualBike();
                    }

                    @Override
                    public Context getContext() {
                        return BikeManager.this.context;
                    }

                    @Override
                    public String getUserEmail() {
                        return BikeManager.this.delegate.getUserEmail();
                    }

                    @Override
                    public String getUserPassword() {
                        return BikeManager.this.delegate.getUserPassword();
                    }
                }) : null;
    }

    /**
     * Get the status of connection with bike
     */
    public BikeStatus getActualStatus() {
        return actualStatus;
    }

    /**
     * Modify the status of connection with bike and trigger an observable method
     * with the new change.
     */
    public void setActualStatus(BikeStatus actualStatus) {
        // A value is emitted on every call, even if the status has not changed, because the old
        // and new values are never compared before onNext.
        this.actualStatus = actualStatus;
        Timber.d(">>> CHANGE STATUS: " + actualStatus.name());
        getObservableBikeStatus().onNext(actualStatus);
    }

    public Bike getActualBike() {
        return actualBike;
    }

    public SupportedProtocol getProtocol(){
        // Returns UNKNOWN when no bike is loaded, which makes getData return the offline data
        // model.
        return this.actualBike!=null?this.actualBike.getProtocol():SupportedProtocol.UNKNOWN;
    }

    /**
     * Set to true if you want that debug mode is always
     * enabled.
     */
    public void setDebugMode(boolean debugMode) {
        // Applied at once to any live authentication manager, and stored so the
        // ready-to-authenticate handler can apply it to the ones created later.
        this.debugMode = debugMode;
        if (getAuthenticationManager() != null)
            getAuthenticationManager().setDebugMode(debugMode);
    }

    //region == DATA HANDLING

    public DataModelInterface getData() {
        // Starts with the generic data model, so protocols without a case below (BIKE or BIKEPLUS,
        // for example) keep it. Example: with no bike loaded, getProtocol gives UNKNOWN and the
        // offline model is returned.
        DataModelInterface dmi = DataModel.instance();
        switch (getProtocol()){
            case FLYKLY:
                Timber.d("FLYKLY DATA MODEL");
                dmi = FlyKlyDataModel.instance();
                break;
            case UNKNOWN:
                Timber.d("OFFLINE DATA MODEL?? ");
                Timber.d("PROTOCOL UNKNOWN??? ");
                // Logging only; the offline model is returned whether or not a bike is loaded.
                if (this.actualBike == null){
                    Timber.d("actual bike == null");
                }else {
                    Timber.d("actual bike name: "+this.actualBike.getName());
                    Timber.d("actual bike address: "+this.actualBike.getAddress());
                    Timber.d("actual bike protocol: "+this.actualBike.getProtocol());
                }
                dmi = OfflineDataModel.instance();
                break;
        }


        return dmi;
    }

    //endregion

    //region == BUS EVENTS
    @Subscribe
    public void onEvent(OnBluetoothDeviceConnectedEvent event) {
        // The bike record has to be loaded before the protocol manager is built and before the
        // recall check, because getData depends on the bike's protocol.
        getBluetoothConnectionManager().setConnectedDevice(event.getBluetoothSimpleDevice());

        String macAddress = event.getBluetoothSimpleDevice().getMacAddress();

        // Check if mac address belongs to a registered bike
        actualBike = Bike.retrieveFromSharedPreferences(context, macAddress);

        // If not then create a new bike instance
        if (actualBike == null) {
            // A bike seen for the first time gets only its address and name here; its other fields
            // keep their defaults until later events fill them in.
            actualBike = new Bike();
            actualBike.setAddress(macAddress);
            actualBike.setName(event.getBluetoothSimpleDevice().getName());
        }

        // Through the supplier lambda, the protocol manager gets whatever getData returns each
        // time it reads, not the model that was current at connection time.
        setProtocolCommunicationManager(new ProtocolCommunicationManager(event.getBluetoothSimpleDevice(),
                () -> { return getData(); }));

        //Controllo richiamo
        final PreferenceController controller = new PreferenceController(context);

        // Skipped entirely for bikes already flagged as recalled. Otherwise the mode read from the
        // data model decides whether a recall is flagged in preferences; this block only ever sets
        // the flag to true and never clears it.
        if(getActualBike()!=null && !getActualBike().isRecall()) {
            switch (actualBike.getProtocol()){
                // For this protocol only an invalid mode value flags a recall; every recognised
                // mode passes.
                case FLYKLY:
                    //Controllo per FLYKLY sulla richiamata
                    if(BikePlusMode.getModeForValue(getData().getMode())==BikePlusMode.INVALID_MODE)
                        controller.setRecallNeeded(getActualBike().getAddress(),true);
                    break;
                case UNKNOWN:
                case BIKE: {
                    // For BIKE and UNKNOWN protocols only OFF and TURBO are accepted. Example: a
                    // bike of either kind reporting the BIKEPLUS mode gets flagged.
                    BikePlusMode bikeMode = BikePlusMode.getModeForValue(getData().getMode());
                    if(bikeMode == BikePlusMode.INVALID_MODE || (bikeMode != BikePlusMode.OFF && bikeMode != BikePlusMode.TURBO)) {
                        controller.setRecallNeeded(getActualBike().getAddress(),true);
                    }
                    break;
                }
                //Flag richiamata per custom BIKE
                case BIKEPLUS: {
                    // BIKEPLUS bikes accept OFF, BIKEPLUS and TURBO; any other mode, or an invalid
                    // one, flags the recall.
                    BikePlusMode mode = BikePlusMode.getModeForValue(getData().getMode());
                    if(mode == BikePlusMode.INVALID_MODE || (mode != BikePlusMode.OFF && mode!=BikePlusMode.BIKEPLUS && mode!=BikePlusMode.TURBO)) {
                        controller.setRecallNeeded(getActualBike().getAddress(),true);
                    }
                    break;
                }
            }
            Timber.d("RECALL:"+controller.getRecallNeeded(getActualBike().getAddress()));
        }

        // When online, the server recall check runs first and connectToDevice follows in both its
        // success and error callbacks. When offline, connectToDevice runs at once and the status
        // stays NOT_CONNECTED at this point.
        if (new NetworkUtils().isOnline(context)) {
            new WebServicesManager()
                    .isRecall(context, getActualBike().getAddress())
                    .subscribe(aBoolean -> {
                        Log.i("TAG", "onEvent: "+ aBoolean);
                        // A recalled bike posts MaintenanceEvent and leaves the status unchanged;
                        // only a "not recalled" answer moves it to CONNECTED_BUT_NOT_CONFIGURED.
                        if (aBoolean) { // if true, bike is affected by recall
                            EventBus.getDefault().post(new MaintenanceEvent(aBoolean));
                        }
                        else {
                            setActualStatus(BikeStatus.CONNECTED_BUT_NOT_CONFIGURED);
                        }


                        connectToDevice();

                    }, throwable -> {
                        Log.e("TAG", "onEvent: "+throwable.getMessage());
                        // A failed server check does not stop the connection: it continues without
                        // any status change.
                        connectToDevice();
                    });
        }
        else {


            connectToDevice();
        }
    }


    private void connectToDevice(){
        // Binds a new connected-device manager to the current protocol manager. Its delegate reads
        // the actual bike and total km each time it is called, so later changes to either are
        // seen.
        setOnConnectedDeviceOperationManager(new OnConnectedDeviceOperationManager(context,
                getProtocolCommunicationManager(),
                new WebServicesManager(),
                new PreferenceController(context),
                new OnConnectedDeviceOperationManager.OnConnectedDeviceOperationManagerDelegate() {

                    @Override
                    public Bike getActualBike() {
                        return BikeManager.this.getActualBike();
                    }

                    @Override
                    public float getTotalKm() {
                        return getData().getTotalKm();
                    }
                }));
    }

    @Subscribe
    public void onEvent(OnBluetoothDeviceDisconnectedEvent event) {
        // Restore also the actualBike to NULL.
        setActualStatus(BikeStatus.NOT_CONNECTED);
        actualBike = null;

        // Cancelled first so the hub distance callback stops queueing km for the bike being
        // dropped.
        if (connectedBikeDistanceSubscription != null) {
            connectedBikeDistanceSubscription.unsubscribe();
            connectedBikeDistanceSubscription = null;
        }

        // Each manager is stopped before its reference is dropped, in this order:
        // connected-device, protocol, then authentication. Setting the protocol manager to null
        // also clears the background manager's reference to it.
        if (getOnConnectedDeviceOperationManager() != null)
            getOnConnectedDeviceOperationManager().stopAllOperations();
        setOnConnectedDeviceOperationManager(null);

        if (getProtocolCommunicationManager() != null)
            getProtocolCommunicationManager().stopAllCommunications();
        setProtocolCommunicationManager(null);

        if (getAuthenticationManager() != null)
            getAuthenticationManager().stopAllOperations();
        setAuthenticationManager(null);
    }

    @Subscribe
    public void onEvent(ReadyToAuthenticateEvent event) {
        // The connected-device phase ends here. Its manager is stopped and discarded before
        // authentication begins with a new AuthenticationManager on the same protocol manager.
        if (getOnConnectedDeviceOperationManager() != null)
            getOnConnectedDeviceOperationManager().stopAllOperations();
        setOnConnectedDeviceOperationManager(null);

        setAuthenticationManager(new AuthenticationManager(context,
                getProtocolCommunicationManager(),
                new WebServicesManager(),
                new AuthenticationManager.AuthenticationManagerDelegate() {
                    @Override
                    public Context getContext() {
                        return context;
                    }

                    @Override
                    public float getTotalKm() {
                        return getData().getTotalKm();
                    }

                    /**
                     * Save/Update the information about the actual bike
                     */
                    @Override
                    public Bike saveActualBike(Bike bike, String name, String pin, String email, String fwVersion) {
                        // Fall back to the actual bike, or to a new one bound
                        // to the connected device's mac address.
                        if (bike == null)
                            bike = actualBike;
                        // Second fallback, used when no bike was passed in and none is loaded: a
                        // new bike takes its MAC address from the device held by the protocol
                        // manager.
                        if (bike == null) {
                            bike = new Bike();
                            bike.setAddress(getProtocolCommunicationManager().getBluetoothSimpleDevice().getMacAddress());
                        }

                        bike.setName(name);
                        bike.setPin(pin);
                        bike.setEmail(email);
                        bike.setFwVersion(fwVersion);

                        // The registration date is set to now on every save through this delegate,
                        // not only on first registration.
                        bike.setRegistrationDate(new Date());

                        // Save current bike instance into memory
                        bike.saveIntoSharedPreferences(context);

                        // The saved bike becomes the actual bike, so a bike passed in by the
                        // authentication manager replaces the one loaded at connection.
                        actualBike = bike;

                        return bike;
                    }

                    @Override
                    public String getUserEmail() {
                        // These credential getters return null when no outer delegate is set,
                        // unlike the ones in the maintenance delegate.
                        return getDelegate() != null
                                ? getDelegate().getUserEmail()
                                : null;
                    }

                    @Override
                    public String getUserName() {
                        return getDelegate() != null
                                ? getDelegate().getUserName()
                                : null;
                    }

                    @Override
                    public String getUserPassword() {
                        return getDelegate() != null
                                ? getDelegate().getUserPassword()
                                : null;
                    }

                    @Override
                    public Bike getActualBike() {
                        return BikeManager.this.actualBike;
                    }
                }));
        // Debug mode is applied before operations start. actualBike is dereferenced for its recall
        // flag, so a bike has to be loaded by this point.
        getAuthenticationManager().setDebugMode(debugMode);
        getAuthenticationManager().startAuthenticationOperations(actualBike.isRecall());
        // The status is set only after the operations have started, so observers see
        // CONNECTED_BUT_NOT_AUTHENTICATED once authentication is under way.
        setActualStatus(BikeStatus.CONNECTED_BUT_NOT_AUTHENTICATED);
    }

    @Subscribe
    public void onEvent(AuthenticatedEvent event) {
        // Recorded as the last connected device before the status changes; this needs actualBike
        // to be set, which the connection handler or saveActualBike does.
        getActualBike().saveAsLastConnectedDevice(context);

        setActualStatus(BikeStatus.CONNECTED_AND_AUTHENTICATED);
        if (getAuthenticationManager() != null)
            getAuthenticationManager().stopAllOperations();
        setAuthenticationManager(null);

        // This is the only call to initDistanceSubscriber, so km updates are only queued for an
        // authenticated bike.
        initDistanceSubscriber();
    }

    /**
     * Riceve la notifica dell'avvenuta richiesta/ricezione della info informazioni
     * relative allo stato della bici dai server. Di conseguenza riceve se la bici è uno stato
     * di furto/recall o no.
     * Nel caso in cui sia uno stato di furto, la reazione dovrebbe essere quella di inviare una e-mail
     * al centro di assistenza con le informazioni ricavate dagli eventi ricevuti precedentemente.
     */
    @Subscribe
    public void onEvent(OnBikeStatusUpdated updated) {
        // A missing status object makes both flags false, and the MAC address then comes from the
        // actual bike instead of the event.
        boolean recall = updated.getBikeStolenRecallStatus() != null && updated.getBikeStolenRecallStatus().isRecall();
        boolean stolen = updated.getBikeStolenRecallStatus() != null && updated.getBikeStolenRecallStatus().isStolen();

        String macAddress;
        if (updated.getBikeStolenRecallStatus() != null)
            macAddress = updated.getMacAddress();
        else
            macAddress = getActualBike().getAddress();

        // Salvo i flag di recall / stolen
        // in modo da evitare una successiva richiesta degli stessi
        // dati ai server.
        Timber.d("Flag di Recall: " + recall);
        Timber.d("Flag di Stolen: " + stolen);

        Bike bike;
        // The event address is purified and compared case-insensitively with the actual bike, so
        // the bike in memory is updated instead of a stored copy. Otherwise the stored bike, or a
        // new one, is used.
        if (actualBike != null && actualBike.getAddress().equalsIgnoreCase(Bike.purifiedAddress(macAddress))) {
            bike = actualBike;
        }
        else {
            bike = Bike.retrieveFromSharedPreferences(context, macAddress);

            if (bike == null) { // non posso lavorare senza l'oggetto bici
                bike = new Bike();
                bike.setAddress(macAddress);
            }
        }
        // Both flags are always written and saved, so an event without status data clears any
        // stored recall and stolen flags.
        bike.setRecall(recall);
        bike.setStolen(stolen);
        bike.saveIntoSharedPreferences(context);

        // The stolen bike is disabled only if a device is connected, but the stolen event is
        // posted either way. Its km value is the last total sent, not a live reading.
        if (stolen) {
            // Hey! Qui la bici è stata rubata!
            Timber.d("La bici risulta rubata!");

            // Disabilito la bici rubata
            if (getProtocolCommunicationManager() != null)
                getProtocolCommunicationManager().disableBike();

            // Segnalo l'avvenuto recupero della bici rubata
            EventBus.getDefault().post(new RecognizedStolenBikeEvent(macAddress, bike.getName(), bike.getFwVersion(), (int)bike.getLastTotalKmSent()));
        }
        else {
            // For the connected bike, the connected-device manager moves on to its
            // device-and-customer check only if it is waiting at the stolen/recall step; in any
            // other state nothing moves forward.
            if (actualBike != null && actualBike.getAddress().equalsIgnoreCase(Bike.purifiedAddress(macAddress))) {
                if (getOnConnectedDeviceOperationManager() != null && getOnConnectedDeviceOperationManager().getActualStatus() == OnConnectedDeviceOperationManager.OnConnectedDeviceOperationStatus.CHECK_BIKE_STOLEN_RECALL_STATUS) {
                    getOnConnectedDeviceOperationManager().checkDeviceAndCustomer();
                }
            }
        }
    }

    /**
     * Riceve l'informazione del recupero della bici rubata. Quindi permette di notificare il centro
     * assistenza con tutti i dati.
     */
    @Subscribe
    public void onEvent(final RecognizedStolenBikeEvent event) throws SecurityException {
        // Attivo un observer in grado di accedere ai servizi di geolocalizzazione
        // che mi consentano di recuperare le coordinate GPS (latitude/longitude) che
        // poi invierò al server.
        new ReactiveLocationProvider(context)
                .getLastKnownLocation()
                .subscribe(location -> {
                    // Everything below runs in the location callback, so if no location is
                    // emitted, no GPS report, address reset or e-mail takes place.
                    WebServicesManager wsManager = new WebServicesManager();
                    // Variabili per l'e-mail al centro assistenza
                    String toEmail;
                    String fromEmail;
                    String subject;
                    String emailBody;

                    // Invio intanto al server tutti i dati relativi alle coordinate GPS recuperate
                    String mac = event.getMacAddress();
                    // Coordinates and timestamp are captured once, so a queued retry carries the
                    // same values as the request that failed.
                    double la = location.getLatitude();
                    double lo = location.getLongitude();
                    Date  dt = new Date();
                    wsManager.sendCurrentGpsInfo(mac, la, lo, GeolocationType.AFTER_STOLEN_NOTIFICATION, dt)
                            .subscribe(response -> {
                                // Success!
                            }, throwable -> {
                                // If sending fails, the report is stored in the GPS queue and the
                                // retry job is scheduled; success needs no action.
                                QueueManager queueManager =
                                        new QueueManager(context, QueueManager.QueueType.GPS_POSITION);
                                queueManager.add(new RetrySendGPSPositionJob.GpsNotificationCache(
                                        mac, la, lo, GeolocationType.AFTER_STOLEN_NOTIFICATION, dt
                                ));

                                RetrySendGPSPositionJob.schedule();
                            });

                    // Controllo se il dispositivo è memorizzato in precedenza come
                    // ultimo dispositivo inserito, nel caso in cui si dovesse verificare
                    // tale condizione, rimuovo l'indirizzo della bici.
                    PreferenceController controller = new PreferenceController(context);
                    if (controller.getLastConnectedBikeAddress() != null &&
                            controller.getLastConnectedBikeAddress().equalsIgnoreCase(Bike.purifiedAddress(event.getMacAddress()))) {
                        // Cleared only when it matches the purified event address
                        // case-insensitively; a different remembered bike is left alone.
                        controller.resetLastConnectedBikeAddress();
                    }

                    // Invio i dati al centro assistenza via e-mail
                    if (getDelegate() != null) {
                        // The e-mail needs the delegate for the user's address and for the
                        // basic-auth credentials built in sendEmail; without a delegate only an
                        // error is logged.
                        toEmail = "support@company.example";
                        fromEmail = "noreply@company.example";
                        subject = "Stolen device found";
                        // Formatted with the default locale, so the decimal separator in the
                        // coordinates follows the device settings.
                        emailBody = String.format(Locale.getDefault(),
                                "The stolen device has been found.\n" +
                                        "It has been discovered at %s -> %f, %f\n" +
                                        "-------------------------------------------------------------------\n" +
                                        "User e-mail: %s\nMobile info \nOs type: %s\nOs version: %d\n" +
                                        "Device brand: %s\n" +
                                        "Device model: %s\n" +
                                        "App version: %s\n" +
                                        "Device: %s\n" +
                                        "Mac address: %s\n" +
                                        "Firmware version : %s\n" +
                                        "Total km: %d\n",
                                LocationUtils.googleMapsUrlForLocation(location), location.getLatitude(), location.getLongitude(),
                                getDelegate().getUserEmail(),
                                "Android",
                                Build.VERSION.SDK_INT,
                                DeviceUtils.getDeviceManufacturer(),
                                DeviceUtils.getDeviceModel(),
                                AppInfoUtils.getAppVersion(context),
                                event.getBikeName(),
                                event.getMacAddress(),
                                event.getFirmwareVersion(),
                                getData().getTotalKm());

                        // Web service call per l'invio dell'e-mail
                        sendEmail(wsManager, toEmail, fromEmail, subject, emailBody);
                    }
                    else {
                        Timber.e("NON E' STATO IMPOSTATO ALCUN DELEGATE PER RECUPERARE EMAIL E PASSWORD DELL'UTENTE");
                        // Nessun dato a diposizione, impossibile proseguire.
                    }

                }, throwable -> {
                    Log.e("BikeManager", "throwable: "+throwable.toString());
                });
    }

    @Subscribe
    public void onEvent(OnBikeInfosUpdatedEvent event) {
        // Taken from the live connection. It stays null when nothing is connected, and then the
        // stored firmware version is left unchanged.
        String firmwareVersion = null;
        if (getProtocolCommunicationManager() != null) {
            firmwareVersion = getProtocolCommunicationManager().getFirmwareVersionString();
        }

        // Starts as the default constant. An unrecognised customer name keeps it through the
        // IllegalArgumentException catch, and a missing EOL response or customer string keeps it
        // through the NullPointerException catch. Example: a name that differs only in case still
        // matches, because it is upper-cased first.
        Customer customer = Customer.ZALVANEX;
        try {
            customer = Customer.valueOf(event.getEolResponse().getCustomer().toUpperCase());
        }
        catch (IllegalArgumentException e) {
            // Valore non riconosciuto: resta il customer di default
            Timber.w("Errore durante la conversione del customer da stringa a enum. (valore ricevuto da server: '%s')", event.getEolResponse().getCustomer());
        }
        catch (NullPointerException e) {
            Timber.w("Errore dato da un errore temporaneo nei web service: %s", e.getLocalizedMessage());
        }

        // There are two paths. The connected bike is updated in memory and may move the connection
        // flow forward. Any other bike is updated through storage, and only when EOL data is
        // present.
        if (actualBike != null && actualBike.getAddress().equalsIgnoreCase(Bike.purifiedAddress(event.getMacAddress()))) {
            // Nota: devo controllare anche se l'indirizzo mac fa riferimento all'attuale
            // dispositivo connesso

            // 1°) width/gear/custom
            if (firmwareVersion != null) {
                actualBike.setFwVersion(firmwareVersion);
            }
            if (event.getEolResponse() != null) {
                actualBike.setWheelLength((event.getEolResponse().getWl()));
                actualBike.setFrontRingGear(event.getEolResponse().getFr());
                actualBike.setRearRingGear(event.getEolResponse().getRr());
                actualBike.setHubSerialNumber(event.getEolResponse().getHubSn());
            }

            // 2°) Customer
            // Il customer viene applicato solo durante la verifica di dispositivo e customer,
            // altrimenti viene memorizzato come customer in cache.
            if (actualBike.getProtocol() == SupportedProtocol.BIKE ||
                    actualBike.getProtocol() == SupportedProtocol.BIKEPLUS ||
                    actualBike.getProtocol() == SupportedProtocol.SMARTPED) {
                // Only for these three protocols. The customer takes effect only while the
                // connected-device manager is checking device and customer; otherwise it is kept
                // as the cached customer.
                if (getOnConnectedDeviceOperationManager() != null &&
                        getOnConnectedDeviceOperationManager().getActualStatus() == OnConnectedDeviceOperationManager.OnConnectedDeviceOperationStatus.CHECKING_DEVICE_AND_CUSTOMER) {
                    actualBike.setCustomer(customer);
                }
                else {
                    actualBike.setCachedCustomer(customer);
                }
            }

            // 3°) Save always
            actualBike.saveIntoSharedPreferences(context);

            // Checked after the save, so EOL and customer data are stored before the
            // connected-device manager moves on to authentication.
            if (getOnConnectedDeviceOperationManager() != null &&
                    getOnConnectedDeviceOperationManager().getActualStatus() == OnConnectedDeviceOperationManager.OnConnectedDeviceOperationStatus.CHECKING_DEVICE_AND_CUSTOMER) {
                getOnConnectedDeviceOperationManager().continueWithAuthentication();
            }
        }
        else if (event.getEolResponse() != null) {
            // Aggiorno i dati salvati della bici indicata dall'evento
            Bike bike = Bike.retrieveFromSharedPreferences(context, event.getMacAddress());
            // A bike that was never stored gets a new record keyed by the address in the event.
            if (bike == null) {
                bike = new Bike();
                bike.setAddress(event.getMacAddress());
            }
            if (firmwareVersion != null)
                bike.setFwVersion(firmwareVersion);
            bike.setWheelLength(event.getEolResponse().getWl());
            bike.setFrontRingGear(event.getEolResponse().getFr());
            bike.setRearRingGear(event.getEolResponse().getRr());
            bike.setHubSerialNumber(event.getEolResponse().getHubSn());
            // On this path the customer is applied only to BIKE bikes and is never cached.
            if (bike.getProtocol() == SupportedProtocol.BIKE) {
                bike.setCustomer(customer);
            }

            // 3°) Save always
            bike.saveIntoSharedPreferences(context);
        }
    }
    //endregion

    //region == PRIVATE METHODS

    private void initDistanceSubscriber() {
        // Kept so the disconnect handler can cancel it; each hub data item is handled by the
        // callback below.
        connectedBikeDistanceSubscription = ObservableManager
                .getInstance()
                .getObservableHubParsedData()
                .subscribe(data -> {

                    // Hub data that arrives while no bike is loaded is ignored.
                    if (getActualBike() == null)
                        return;
                    Log.i("TAG", "initDistanceSubscriber: UPDATE FROM HUB");
                    final PreferenceController controller = new PreferenceController(context);
                    final WebServicesManager wsManager = new WebServicesManager();
                    // No distance is recorded while a recall is pending in preferences or set on
                    // the bike itself.
                    if(!controller.getRecallNeeded(getActualBike().getAddress()) && !getActualBike().isRecall()) {
                        float totalKm = data.getTotalKm();
                        // Registro l'aggiornamento solo ad ogni step di 50 km
                        if ((int) (totalKm / 50.0F) > (int) (getActualBike().getLastTotalKmSent() / 50.0F)) {
                            // Aggiungo un nuovo job, il quale mi salva le info relative al numero di km
                            QueueManager queueManager = new QueueManager(context, QueueManager.QueueType.KM_UPDATES);
                            // Worked example: with 140 km last sent, the stored bucket is
                            // (int)(140/50) = 2. A reading of 149.9 km also gives bucket 2 and is
                            // skipped; 150.2 km gives bucket 3 and is queued. Because the casts
                            // truncate, only crossing a multiple of 50 adds a job.
                            queueManager.add(new SaveDistanceJob.KmUpdatesCache(
                                    getActualBike().getAddress(),
                                    totalKm
                            ));
                            // Dopo l'aggiunta effettuo un update del bike.
                            // Nota: questo update é importante per evitare di inserire
                            // altri job per lo stesso key.
                            getActualBike().setLastTotalKmSent(totalKm);
                            // Saved before scheduling, so later hub updates compare against the
                            // new value. With 150.2 km sent, readings up to 199.9 km stay in
                            // bucket 3 and are not queued again.
                            getActualBike().saveIntoSharedPreferences(context);

                            SaveDistanceJob.schedule();
                        }

                    }
                });
    }

    private void setRecallFlag(PreferenceController controller, WebServicesManager wsManager) {
        try {
            BikeAPIModel lastBikeSync = wsManager.getLastBikeSync(getActualBike().getAddress());

            if (lastBikeSync != null) {
                boolean registrationResult = wsManager.registerBikeSync(getActualBike().getAddress(),
                        lastBikeSync.getName(),
                        lastBikeSync.getEmail(),
                        lastBikeSync.getPin(),
                        getActualBike().getFwVersion(),
                        true,
                        getActualBike().isStolen());
                if (registrationResult) {
                    getActualBike().setRecall(true);
                    controller.setRecallNeeded(getActualBike().getAddress(), false);

                    boolean emailSent = wsManager.sendEmailSync("support@company.example",
                            "noreply@company.example",
                            "Total Km reset procedure required",
                            String.format(Locale.getDefault(),
                                    "The device requires a KM reset.\n" +
                                            "-------------------------------------------------------------------\n" +
                                            "User e-mail: %s\nMobile info \nOs type: %s\nOs version: %d\n" +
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
                                    getDelegate().getUserEmail(),
                                    "Android",
                                    Build.VERSION.SDK_INT,
                                    DeviceUtils.getDeviceManufacturer(),
                                    DeviceUtils.getDeviceModel(),
                                    AppInfoUtils.getAppVersion(context),
                                    getActualBike().getName(),
                                    getActualBike().getAddress(),
                                    getActualBike().getFwVersion(),
                                    getData().getTotalKm(),
                                    getFaultStringHumanReadable(),
                                    getWarningStringHumanReadable(),
                                    getActualBike().getWheelLength(),
                                    getActualBike().getFrontRingGear(),
                                    getActualBike().getRearRingGear()
                            ),
                            Credentials.basic(getDelegate().getUserEmail(),
                                    getDelegate().getUserPassword()));
                    if (emailSent) {
                        getActualBike().setRecall(true);
                        controller.setRecallNeeded(getActualBike().getAddress(), false);
                    } else {
                        controller.setRecallNeeded(getActualBike().getAddress(), true);
                    }
                } else {
                    controller.setRecallNeeded(getActualBike().getAddress(), true);
                }
            }
            else {
                controller.setRecallNeeded(getActualBike().getAddress(), true);
            }
        }
        catch (IOException e) {
            Timber.e("GetLastBikeSync - Errore durante l'esecuzione della richiesta: %s", e.getLocalizedMessage());
            controller.setRecallNeeded(getActualBike().getAddress(), true);
        }
    }

    @NonNull
    private String getWarningStringHumanReadable() {
        // Puts each active warning after a newline and tab and ends with another newline and tab.
        // With none active the result is just one newline and tab.
        String faultsRead = "\n\t";
        for (FaultType warning : FaultType.getDeviceWarnings()) {
            if (warning.isActive(getData())) {
                faultsRead += warning.toString() + "\n\t";
            }
        }
        return faultsRead;
    }

    @NonNull
    private String getFaultStringHumanReadable() {
        // Same format for hardware fault types; getData is called again for every type checked.
        String faultsRead = "\n\t";
        for (FaultType fault : FaultType.getDeviceHWFaults()) {
            if (fault.isActive(getData())) {
                faultsRead += fault.toString() + "\n\t";
            }
        }
        return faultsRead;
    }

    private void sendEmail(final WebServicesManager wsManager, final String toEmail, final String fromEmail, final String subject, final String body){
        // Credentials are encoded once and stored with any queued e-mail, so a retry uses the
        // values from when the send was attempted. This dereferences the delegate, which the
        // stolen-bike caller checks first.
        final String userCredentials = Credentials.basic(getDelegate().getUserEmail(), getDelegate().getUserPassword());
        wsManager.sendEmail(toEmail,
                fromEmail,
                subject,
                body,
                userCredentials)
                .subscribe(emailSent -> {

                    Timber.d("RECALL EMAIL SENT TO:"+toEmail);
                }, throwable -> {
                    Timber.d("SEND EMAIL ERROR");
                    // Any send error stores the whole message in the e-mail queue for the retry
                    // job; success only logs.
                    QueueManager queueManager =
                            new QueueManager(context, QueueManager.QueueType.EMAIL);
                    queueManager.add(new RetrySendEmailJob.EmailCache(
                            toEmail, fromEmail, subject, body, userCredentials
                    ));
                    // Queue the email for a later retry.
                    RetrySendEmailJob.schedule();
                });
    }

    //endregion
}
