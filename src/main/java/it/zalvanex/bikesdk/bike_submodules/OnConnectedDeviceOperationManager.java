/*
 * Runs the start-up sequence after a bike device connects over Bluetooth: it waits for the
 * protocol link to produce parsed hub data, then checks the bike's stolen/recall status and
 * customer, either through web services or from cached data. The work moves through a single state
 * field, actualStatus. Each change to it is published on a status stream, and one shared Timer
 * turns a stalled step into a failure state or a disconnection request. Results from background
 * web calls go out as EventBus events, not return values. When the sequence succeeds it ends in
 * READY_TO_AUTHENTICATE; when it fails it stops in a state that
 * retryCheckingConfigurationFromServer can restart.
 */
package it.zalvanex.bikesdk.bike_submodules;

import android.content.Context;
import android.util.Log;

import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.PreferenceController;
import it.zalvanex.bikesdk.bluetooth.protocol.ProtocolCommunicationManager;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bikesdk.enums.SupportedProtocol;
import it.zalvanex.bikesdk.events.DisconnectionRequiredEvent;
import it.zalvanex.bikesdk.events.OnBikeInfosUpdatedEvent;
import it.zalvanex.bikesdk.events.OnBikeStatusUpdated;
import it.zalvanex.bikesdk.events.ReadyToAuthenticateEvent;
import it.zalvanex.bikesdk.events.RecognizedStolenBikeEvent;
import it.zalvanex.bikesdk.generics.GenericSubscriber;
import it.zalvanex.bikesdk.utils.NetworkUtils;
import it.zalvanex.bikesdk.webservices.WebServicesManager;
import it.zalvanex.bikesdk.webservices.datamodel.BikeStolenRecallStatus;
import it.zalvanex.bikesdk.webservices.datamodel.response.EolResponse;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.subjects.PublishSubject;

import timber.log.Timber;

public class OnConnectedDeviceOperationManager {

    //region WAITING_FOR_PROTOCOL_COMMUNICATION_INITIALIZATION
    private static final int WAITING_FOR_PROTOCOL_COMMUNICATION_INITIALIZATION_TIMEOUT = 3;
    /**
     * Upper limit on how many raw data packets may restart the 3-second initialization timeout.
     * After 20 packets with no parsed hub data, the timer is no longer restarted, so it expires 3
     * s after the 20th packet and a disconnection is requested.
     */
    private static final int MAX_DATA_TIMES_RECEIVED_BEFORE_UNDERSTAND_WRONG_COMMUNICATION = 20;
    /**
     * Counts raw packets received during initialization. It starts at 0 and is never reset, so the
     * 20-packet limit covers the whole life of this instance.
     */
    private int dataTimesReceived;
    //endregion

    //region CHECK_BIKE_STOLEN_RECALL_STATUS
    private static final int WAITING_FOR_GET_BIKE_STATUS_TIMEOUT = 5;
    //endregion

    //region CHECKING_DEVICE_AND_CUSTOMER
    private static final int WAITING_FOR_GET_BIKE_CUSTOMER_TIMEOUT = 5;
    //endregion

    private PreferenceController preferencesController;
    private WebServicesManager webServicesManager;
    private ProtocolCommunicationManager protocolCommunicationManager;
    private GenericSubscriber genericSubscriber;
    /**
     * Created lazily by getObservableOperationStatus, so setActualStatus can emit even when called
     * from the constructor.
     */
    private PublishSubject<OnConnectedDeviceOperationStatus> observableOperationStatus;
    private Context context;

    /**
     * Holds at most one pending timeout. Every restart cancels the previous timer first, so only
     * the timeout for the current step can fire.
     */
    private Timer actualOperationTimeoutTimer;

    private OnConnectedDeviceOperationStatus actualStatus = OnConnectedDeviceOperationStatus.UNKNOWN;

    /**
     * Supplies the current Bike and its total km. It is read every time it is needed and never
     * cached here.
     */
    private OnConnectedDeviceOperationManagerDelegate delegate;

    public interface OnConnectedDeviceOperationManagerDelegate {
        float getTotalKm();
        Bike getActualBike();
    }

    public enum OnConnectedDeviceOperationStatus {
        UNKNOWN,
        WAITING_FOR_PROTOCOL_COMMUNICATION_INITIALIZATION,
        INTERNET_UNAVAILABLE_AND_HUB_NOT_SAVED_IN_CACHE,
        CHECK_BIKE_STOLEN_RECALL_STATUS,
        IMPOSSIBLE_TO_RETRIEVE_BIKE_STOLEN_RECALL_STATUS,
        STOPPED_OPERATIONS_STOLEN_BIKE,
        CHECKING_DEVICE_AND_CUSTOMER,
        IMPOSSIBLE_TO_RETRIEVE_CUSTOMER,
        READY_TO_AUTHENTICATE
    }

    /**
     * The status is set to WAITING before the link is initialized, so the data subscriptions below
     * and the timeout task both see the initialization phase. The app-is-alive messages stay
     * paused until the first parsed hub data arrives.
     */
    public OnConnectedDeviceOperationManager(Context context, ProtocolCommunicationManager protocolCommunicationManager, WebServicesManager webServicesManager, PreferenceController preferencesController, OnConnectedDeviceOperationManagerDelegate delegate) {
        this.context = context;
        this.protocolCommunicationManager = protocolCommunicationManager;
        this.webServicesManager = webServicesManager;
        this.preferencesController = preferencesController;

        this.genericSubscriber = new GenericSubscriber();
        this.delegate = delegate;

        // Non faccio nient'altro, qualsiasi operazione ulteriore (comunicazione con l'amo) dipende dall'amo stesso
        setActualStatus(OnConnectedDeviceOperationStatus.WAITING_FOR_PROTOCOL_COMMUNICATION_INITIALIZATION);
        protocolCommunicationManager.initCommunication();
        protocolCommunicationManager.pauseSendAppIsAlive();
        startActualOperationTimeoutTimerWithSeconds(WAITING_FOR_PROTOCOL_COMMUNICATION_INITIALIZATION_TIMEOUT);

        // Any raw packet received while still initializing counts as a sign of life and pushes the
        // 3-second deadline back. Packets in any other state are ignored.
        genericSubscriber.add(ObservableManager.getInstance().getObservableData().subscribe(aByte -> {
            if (actualStatus == OnConnectedDeviceOperationStatus.WAITING_FOR_PROTOCOL_COMMUNICATION_INITIALIZATION) {
                if(dataTimesReceived < MAX_DATA_TIMES_RECEIVED_BEFORE_UNDERSTAND_WRONG_COMMUNICATION) {
                    startActualOperationTimeoutTimerWithSeconds(WAITING_FOR_PROTOCOL_COMMUNICATION_INITIALIZATION_TIMEOUT);
                    dataTimesReceived++;
                    Timber.d("data received while waiting for the protocol: %d", dataTimesReceived);
                }
            }
        }));

        // Debounce emits a value only after 10 ms with no new data, so a burst of parsed frames
        // produces one callback. Only the WAITING state reacts. Once startConfigurations changes
        // the state, later hub data falls into the empty cases and does nothing.
        genericSubscriber.add(
                ObservableManager.getInstance().getObservableHubParsedData()
                        .debounce(10, TimeUnit.MILLISECONDS)
                        .subscribe(hubDataModelInterface -> {
                            Log.i("TAG", "OnConnectedDeviceOperationManager: chiamata una volta sola");
                            Log.i("TAG", "km:" + hubDataModelInterface.getTotalKm());
                            switch (actualStatus) {
                            case UNKNOWN:
                                break;
                            case WAITING_FOR_PROTOCOL_COMMUNICATION_INITIALIZATION:
                                // Parsed data proves the protocol works: keep-alive messages
                                // resume, the initialization timeout is cancelled, and the device
                                // leaves service mode if it is in it, before configuration begins.
                                protocolCommunicationManager.resumeSendAppIsAlive();
                                stopActualOperationTimeoutTimer();
                                if (protocolCommunicationManager.isInService()) {
                                    protocolCommunicationManager.exitService();
                                }
                                startConfigurations();
                                break;
                            case INTERNET_UNAVAILABLE_AND_HUB_NOT_SAVED_IN_CACHE:
                                break;
                            case CHECK_BIKE_STOLEN_RECALL_STATUS:
                                break;
                            case IMPOSSIBLE_TO_RETRIEVE_BIKE_STOLEN_RECALL_STATUS:
                                break;
                            case STOPPED_OPERATIONS_STOLEN_BIKE:
                                break;
                            case CHECKING_DEVICE_AND_CUSTOMER:
                                break;
                            case IMPOSSIBLE_TO_RETRIEVE_CUSTOMER:
                                break;
                            case READY_TO_AUTHENTICATE:
                                break;
                            default:
                                break;
                        }
        }));
    }

    /*
    region Helpers and getters
     */
    public PublishSubject<OnConnectedDeviceOperationStatus> getObservableOperationStatus() {
        // Because a PublishSubject replays nothing, a subscriber sees only status changes made
        // after it subscribes. The constructor's initial WAITING emission is lost to anyone who
        // subscribes later, and getActualStatus gives the current value.
        if (observableOperationStatus == null) {
            observableOperationStatus = PublishSubject.create();
        }
        return observableOperationStatus;
    }

    public OnConnectedDeviceOperationManager.OnConnectedDeviceOperationStatus getActualStatus() {
        return actualStatus;
    }

    private void setActualStatus(OnConnectedDeviceOperationStatus actualStatus) {
        this.actualStatus = actualStatus;

        // Emits on every call, including when the new status equals the old one.
        getObservableOperationStatus().onNext(actualStatus);
    }

    /**
     * Setting UNKNOWN first makes any timeout task still running do nothing, and clearing the
     * subscriptions stops hub data from restarting the sequence.
     */
    public void stopAllOperations() {
        setActualStatus(OnConnectedDeviceOperationStatus.UNKNOWN);
        genericSubscriber.clearSubscriptions();
        stopActualOperationTimeoutTimer();
    }

    /**
     * Restarts only the step that failed. Offline-and-uncached goes back to the full connectivity
     * check. A status timeout repeats the status request. A customer timeout repeats the customer
     * check. In any other state the call does nothing.
     */
    public void retryCheckingConfigurationFromServer() {
        switch (actualStatus) {
            case INTERNET_UNAVAILABLE_AND_HUB_NOT_SAVED_IN_CACHE:
                startConfigurations();
                break;
            case IMPOSSIBLE_TO_RETRIEVE_BIKE_STOLEN_RECALL_STATUS:
                checkBikeStatus(protocolCommunicationManager.getBluetoothSimpleDevice().getMacAddress());
                break;
            case IMPOSSIBLE_TO_RETRIEVE_CUSTOMER:
                checkDeviceAndCustomer();
                break;
        }

    }
    //endregion

    //region Initializing methods
    private void startConfigurations() {

        String deviceMacAddress = protocolCommunicationManager.getBluetoothSimpleDevice().getMacAddress();

        Timber.d("Ok, il dispositivo sembra comunicare, procediamo con le operazioni");
        // The branch chosen here decides the path. Online, the status is asked from the server.
        // Offline, cached data is enough to go straight to the customer check. Offline and
        // uncached is a dead end until a retry.
        boolean online = new NetworkUtils().isOnline(context);
        Timber.d(online ? "C'è connessione internet" : "Non c'è connessione internet");
        if (online) {
            checkBikeStatus(deviceMacAddress);
        } else {
            if (isDeviceCached()) {
                Timber.d("Il dispositivo è in cache ma non connesso a internet");
                checkDeviceAndCustomer();
            } else {
                Timber.d("Il dispositivo non è in cache e non connesso a internet");

                setActualStatus(OnConnectedDeviceOperationStatus.INTERNET_UNAVAILABLE_AND_HUB_NOT_SAVED_IN_CACHE);
            }
        }
    }

    /**
     * Sends the status request on its own thread with its own WebServicesManager and posts the
     * outcome as OnBikeStatusUpdated. A null status is posted too. An IOException is only logged,
     * so in that case only the timeout can move the state forward.
     */
    private void checkBikeStatus(String macAddress) {
        setActualStatus(OnConnectedDeviceOperationStatus.CHECK_BIKE_STOLEN_RECALL_STATUS);


        Timber.d("Into UpdateBikeStatusIntentService! macAddress: " + macAddress);
        new Thread(() -> {
            WebServicesManager webServicesManager = new WebServicesManager();

            try {
                BikeStolenRecallStatus bikeStolenRecallStatus = webServicesManager.checkBikeStatusWithMacAddressSync(macAddress);
                if (bikeStolenRecallStatus != null) {
                    Timber.d("bikeStolenRecallStatus: " + bikeStolenRecallStatus.toString());
                } else {
                    Timber.e("nessun bike status? C'è stato un cambiamento nei web services?");
                }
                EventBus.getDefault().post(new OnBikeStatusUpdated(bikeStolenRecallStatus, macAddress));
            } catch (IOException e) {
                Timber.e("Errore durante la richiesta al server dello stato della bici %s",
                        e.getLocalizedMessage());
            }

        }).start();

        // When stolen/recall data is already cached, the check continues at once on cached data
        // while the server request runs in parallel. Otherwise it waits up to 5 s, and if the
        // state is still CHECK_BIKE_STOLEN_RECALL_STATUS after that, it becomes
        // IMPOSSIBLE_TO_RETRIEVE_BIKE_STOLEN_RECALL_STATUS.
        if (Bike.areStolenAndRecallCachedForBikeWithMacAddress(context, macAddress)) {
            checkDeviceAndCustomer();
        } else {
            startActualOperationTimeoutTimerWithSeconds(WAITING_FOR_GET_BIKE_STATUS_TIMEOUT);
        }

    }

    /**
     * Check if it is a stolen bike and then check and retrieve authentication data if necessary
     */
    public void checkDeviceAndCustomer() {
        setActualStatus(OnConnectedDeviceOperationStatus.CHECKING_DEVICE_AND_CUSTOMER);

        // Reads the stolen flag from the bike the delegate holds now, which may come from cache or
        // from an earlier status event.
        Bike bike = delegate.getActualBike();
        boolean bikeIsStolen = bike.isStolen();

        if (bikeIsStolen) {

            setActualStatus(OnConnectedDeviceOperationStatus.STOPPED_OPERATIONS_STOLEN_BIKE);
            // A stolen bike is disabled on the device and reported. The sequence stops in
            // STOPPED_OPERATIONS_STOLEN_BIKE, and the timer no longer acts in that state.
            protocolCommunicationManager.disableBike();
            EventBus.getDefault().post(new RecognizedStolenBikeEvent(
                    protocolCommunicationManager.getBluetoothSimpleDevice().getMacAddress(),
                    protocolCommunicationManager.getBluetoothSimpleDevice().getName(),
                    protocolCommunicationManager.getFirmwareVersionString(),
                    (int) delegate.getTotalKm())
            );

        } else {

            // Vedo ora che protocollo, di conseguenza cliente, è stato impostato
            SupportedProtocol supportedProtocol = protocolCommunicationManager.getBluetoothSimpleDevice().getProtocol();
            Timber.d("Il protocollo del dispositivo risultante dal nome è: " + supportedProtocol.name());
            // The four listed protocols share one path. UNKNOWN resets the state. A value not
            // listed here leaves the state at CHECKING_DEVICE_AND_CUSTOMER with no timer started.
            switch (supportedProtocol) {
                case SMARTPED:
                case FLYKLY:
                case BIKEPLUS:
                case BIKE:

                    Timber.d("Into UpdateBikeInfosIntentService! macAddress: "
                            + protocolCommunicationManager.getBluetoothSimpleDevice().getMacAddress());
                    // Fetches end-of-line data for this MAC on a background thread and posts
                    // OnBikeInfosUpdatedEvent even when the response is null. An IOException posts
                    // nothing.
                    new Thread(() -> {
                        WebServicesManager webServicesManager = new WebServicesManager();

                        try {
                            EolResponse eolResponse = webServicesManager.getEndOfLineInformationsForMacAddress(
                                    protocolCommunicationManager.getBluetoothSimpleDevice().getMacAddress()
                            );
                            if (eolResponse != null) {
                                Timber.d("customer recuperato dal server: " + eolResponse.getCustomer());
                            }
                            EventBus.getDefault().post(
                                    new OnBikeInfosUpdatedEvent(eolResponse,
                                            protocolCommunicationManager.getBluetoothSimpleDevice().getMacAddress()));
                        } catch (IOException e) {
                            Timber.e("Errore durante il recupero delle informazioni relative alla bici dal server", e);
                        }
                    }).start();

                    // If a customer is cached, authentication goes ahead immediately. If not, a
                    // 5-second timeout starts, and when it runs out while the state is still
                    // CHECKING_DEVICE_AND_CUSTOMER, the state becomes
                    // IMPOSSIBLE_TO_RETRIEVE_CUSTOMER.
                    if (!bike.customerIsCached(context)) {
                        startActualOperationTimeoutTimerWithSeconds(WAITING_FOR_GET_BIKE_CUSTOMER_TIMEOUT);
                    } else {
                        continueWithAuthentication();
                    }
                    break;
                case UNKNOWN:
                    Timber.e("PROTOCOLLO SCONOSCIUTO? -> controllare");
                    setActualStatus(OnConnectedDeviceOperationStatus.UNKNOWN);
                    break;
            }
        }
    }

    /**
     * Public so the sequence can be finished from outside this class. Each call re-emits
     * READY_TO_AUTHENTICATE and posts another ReadyToAuthenticateEvent.
     */
    public void continueWithAuthentication() {

        Bike actualBike = delegate.getActualBike();
        // Only the FLYKLY protocol sets and saves the customer here. Other protocols keep whatever
        // customer the bike already has.
        switch (actualBike.getProtocol()) {
            case FLYKLY:
                actualBike.setCustomer(Customer.FLYKLY);
                actualBike.setCachedCustomer(Customer.FLYKLY);
                actualBike.saveIntoSharedPreferences(context);
                break;
        }

        setActualStatus(OnConnectedDeviceOperationStatus.READY_TO_AUTHENTICATE);
        EventBus.getDefault().post(new ReadyToAuthenticateEvent());
    }
    //endregion

    //region actualOperationTimeout
    private synchronized void startActualOperationTimeoutTimerWithSeconds(int seconds) {
        // Synchronized together with stopActualOperationTimeoutTimer, so a restart from a data
        // callback cannot leave two timers running. The delay is seconds × 1000 ms, e.g. 5 → 5000
        // ms.
        stopActualOperationTimeoutTimer();
        actualOperationTimeoutTimer = new Timer();
        actualOperationTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task reads actualStatus when it fires, not when it was scheduled. If the
                // step has already moved on by then, the matching case is empty or guarded, so
                // nothing happens.
                switch (actualStatus) {
                    case UNKNOWN:
                        break;
                    case WAITING_FOR_PROTOCOL_COMMUNICATION_INITIALIZATION:
                        Timber.w("Scaduto il timeout in attesa che l'HUB iniziasse la comunicazione");
                        EventBus.getDefault().post(new DisconnectionRequiredEvent());
                        break;
                    case INTERNET_UNAVAILABLE_AND_HUB_NOT_SAVED_IN_CACHE:
                        break;
                    case CHECK_BIKE_STOLEN_RECALL_STATUS:
                        // The status is checked again before the failure is set, so that only a
                        // step that is still waiting is marked as failed.
                        if (getActualStatus() == OnConnectedDeviceOperationStatus.CHECK_BIKE_STOLEN_RECALL_STATUS) {
                            setActualStatus(OnConnectedDeviceOperationStatus.IMPOSSIBLE_TO_RETRIEVE_BIKE_STOLEN_RECALL_STATUS);
                        }
                        break;
                    case IMPOSSIBLE_TO_RETRIEVE_BIKE_STOLEN_RECALL_STATUS:
                        break;
                    case STOPPED_OPERATIONS_STOLEN_BIKE:
                        break;
                    case CHECKING_DEVICE_AND_CUSTOMER:
                        if (getActualStatus() == OnConnectedDeviceOperationStatus.CHECKING_DEVICE_AND_CUSTOMER) {
                            setActualStatus(OnConnectedDeviceOperationStatus.IMPOSSIBLE_TO_RETRIEVE_CUSTOMER);
                        }
                        break;
                    case IMPOSSIBLE_TO_RETRIEVE_CUSTOMER:
                        break;
                    case READY_TO_AUTHENTICATE:
                        break;
                }
            }
        }, seconds * 1000);
    }

    /**
     * Cancelling stops the pending task. Setting the field to null lets a later stop call do
     * nothing and a later start create a new Timer.
     */
    private synchronized void stopActualOperationTimeoutTimer() {
        if (actualOperationTimeoutTimer != null) {
            actualOperationTimeoutTimer.purge();
            actualOperationTimeoutTimer.cancel();
            actualOperationTimeoutTimer = null;
        }
    }
    //endregion

    //region cacheriferimentiAlDevice
    /**
     * Determine if device is cached
     *
     * @return true if is cached, false otherwise
     */
    private boolean isDeviceCached() {
        String macAddress = protocolCommunicationManager.getBluetoothSimpleDevice().getMacAddress();
        // "Cached" here means that some information is stored for this MAC address. This is a
        // weaker test than the stolen/recall cache check in checkBikeStatus.
        boolean isCached = Bike.areSomeInfosSavedForBikeWithMacAddress(context, macAddress);

        Timber.d("Il dispositivo connesso " + (isCached ? "" : "non ") + "è presente in cache - " + macAddress);
        return isCached;
    }
    //endregion
}
