package it.zalvanex.bikesdk;

import it.zalvanex.bikesdk.bike_submodules.AuthenticationManager;
import it.zalvanex.bikesdk.bike_submodules.OnConnectedDeviceOperationManager;
import it.zalvanex.bikesdk.bluetooth.BluetoothConnectionManager;
import it.zalvanex.bikesdk.generics.GenericSubscriber;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Merges the BikeManager status and its sub-manager statuses into one delegate callback.
 */
public class BikeManagerObserver {

    private static final int REFRESH_TIMER_TIMEOUT_SECONDS = 2;
    private static final String BLUETOOTH_CONNECTION_MANAGER_SUBSCRIPTION_KEY = BikeManagerObserver.class.getSimpleName() + "." + BluetoothConnectionManager.class.getSimpleName() + ".key";
    private static final String ONCONNECTED_OPERATIONS_MANAGER_SUBSCRIPTION_KEY = BikeManagerObserver.class.getSimpleName() + "." + OnConnectedDeviceOperationManager.class.getSimpleName() + ".key";
    /**
     * This key only has to differ from the other two keys.
     */
    private static final String AUTHENTICATION_MANAGER_SUBSCRIPTION_KEY = BikeManagerObserver.class.getSimpleName() + AuthenticationManager.class.getSimpleName() + ".key";

    /**
     * While true, every update reschedules the refresh timer, giving a rolling 2-second poll.
     */
    private boolean polling;
    private Timer refreshTimer;

    private GenericSubscriber genericSubscriber;
    private BikeManager bikeManager;

    // region Callback

    public interface BikeManagerObserverInterface {
        void updatedStatus(BikeManager.BikeStatus bikeStatus, BluetoothConnectionManager.BluetoothConnectionStatus bleStatus, OnConnectedDeviceOperationManager.OnConnectedDeviceOperationStatus operationsStatus, AuthenticationManager.AuthenticationStatus authenticationStatus);
    }

    private BikeManagerObserverInterface delegate;

    // endregion

    public BikeManagerObserver(GenericSubscriber genericSubscriber, BikeManager bikeManager, BikeManagerObserverInterface delegate) {

        this.genericSubscriber = genericSubscriber;
        this.bikeManager = bikeManager;
        this.delegate = delegate;

        // Each bike status emission reruns updateObservers, so sub-managers that were null earlier
        // get subscribed once they appear. Errors are ignored.
        this.genericSubscriber.add(this.bikeManager.getObservableBikeStatus().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(bikeStatus -> {
                            updateAllStatuses();
                            updateObservers();
                        }, error -> {
                        }
                ));

        updateObservers();
    }


    // region Pubblici


    public void forceGetActualStatus() {

        // If polling is on, this also restarts the timer, pushing the next poll 2 s later.
        updateAllStatuses();
    }


    /**
     * Impostazione dello stato della bici ogni REFRESH_TIMER_TIMEOUT_SECONDS, e notifica di cambiamento dello stato attraverso la callback
     */
    public void startPollingStatus() {

        // reset timer
        this.polling = true;
        this.startRefreshTimer();

    }

    /**
     * Ferma il polling dello stato e ferma il timer
     */
    public void stopPollingStatus() {

        this.polling = false;
        this.stopRefreshTimer();

    }

    /**
     * Unsubscribe da tutti i subscribers registrati
     */
    public void unsubscribeAll() {
        // Polling is turned off so that no later update restarts the timer.
        this.polling = false;
        this.genericSubscriber.clearSubscriptions();
        this.stopRefreshTimer();
    }


    // endregion


    // region Privati

    /**
     * Aggiunge i subscribers per osservare i cambiamenti sugli observables dei manager del BikeManager
     */
    private void updateObservers() {

        // bluetooth connection manager
        if (this.bikeManager.getBluetoothConnectionManager() != null) {
            // The key check stops a duplicate subscription when updateObservers runs on every bike
            // status; the other two keys also name the manager, so each connection's new managers
            // are subscribed. A debounce of 10 ms collapses bursts into one update.
            if (!this.genericSubscriber.hasSubscribersWithKey(BLUETOOTH_CONNECTION_MANAGER_SUBSCRIPTION_KEY))
                this.genericSubscriber.add(this.bikeManager.getBluetoothConnectionManager().getObservableBluetoothConnectionStatus()
                                .debounce(10, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(status -> {
                                            updateAllStatuses();
                                        }, error -> {
                                        }
                                ), BLUETOOTH_CONNECTION_MANAGER_SUBSCRIPTION_KEY);
        }

        // on connected device operations manager
        if (this.bikeManager.getOnConnectedDeviceOperationManager() != null) {
            if (!this.genericSubscriber.hasSubscribersWithKey(ONCONNECTED_OPERATIONS_MANAGER_SUBSCRIPTION_KEY + this.bikeManager.getOnConnectedDeviceOperationManager().hashCode()))
                this.genericSubscriber.add(this.bikeManager.getOnConnectedDeviceOperationManager().getObservableOperationStatus()
                                .debounce(10, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(status -> {
                                            updateAllStatuses();
                                        }, error -> {
                                        }
                                ), ONCONNECTED_OPERATIONS_MANAGER_SUBSCRIPTION_KEY + this.bikeManager.getOnConnectedDeviceOperationManager().hashCode());
        }

        // authentication manager
        if (this.bikeManager.getAuthenticationManager() != null) {
            if (!this.genericSubscriber.hasSubscribersWithKey(AUTHENTICATION_MANAGER_SUBSCRIPTION_KEY + this.bikeManager.getAuthenticationManager().hashCode()))
                this.genericSubscriber.add(this.bikeManager.getAuthenticationManager().getObservableAuthenticationStatus()
                                .debounce(10, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(status -> {
                                            updateAllStatuses();
                                        }, error -> {
                                        }
                                ), AUTHENTICATION_MANAGER_SUBSCRIPTION_KEY + this.bikeManager.getAuthenticationManager().hashCode());
        }

    }

    /**
     * Aggiorna tutti gli stati osservati nel BikeManager e notifica la callback
     */
    private void updateAllStatuses() {

        // Sub-managers that are absent are reported as UNKNOWN. The delegate is assumed non-null.
        if (this.bikeManager != null)
            this.delegate.updatedStatus(this.bikeManager.getActualStatus(),
                    (this.bikeManager.getBluetoothConnectionManager() != null ? this.bikeManager.getBluetoothConnectionManager().getActualStatus() : BluetoothConnectionManager.BluetoothConnectionStatus.UNKNOWN),
                    (this.bikeManager.getOnConnectedDeviceOperationManager() != null ? this.bikeManager.getOnConnectedDeviceOperationManager().getActualStatus() : OnConnectedDeviceOperationManager.OnConnectedDeviceOperationStatus.UNKNOWN),
                    (this.bikeManager.getAuthenticationManager() != null ? this.bikeManager.getAuthenticationManager().getActualStatus() : AuthenticationManager.AuthenticationStatus.UNKNOWN)
            );

        // Any update, from a subscription or the timer, moves the next poll 2 s out. While events
        // keep arriving, the timer never fires.
        if (this.polling)
            this.startRefreshTimer();
    }

    /**
     * Ferma il timer esistente e ne avvia uno nuovo per l'aggiornamento degli stati
     */
    private synchronized void startRefreshTimer() {
        // Synchronized because it is called from both the main thread and the Timer thread.
        this.stopRefreshTimer();

        // A cancelled Timer cannot schedule again, so a new one is created each time.
        this.refreshTimer = new Timer();
        // This is a one-shot task after 2 × 1000 = 2000 ms. Repetition comes from
        // updateAllStatuses rescheduling.
        this.refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, so the update is posted to the main
                // thread here.
                new Handler(Looper.getMainLooper()).post(() -> updateAllStatuses());
            }
        }, REFRESH_TIMER_TIMEOUT_SECONDS * 1000);

    }

    /**
     * Ferma il timer dell'aggiornamento degli stati
     */
    private synchronized void stopRefreshTimer() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer.purge();
            this.refreshTimer = null;
        }
    }

    // endregion
}
