/*
 * Drives a factory reset as a small status machine published to subscribers. startFactoryReset
 * sets the waiting status, pauses app-alive messages, sends the reset request and tells the
 * delegate. The constructor's connection-state subscription then treats the next connection-state
 * emission as the disconnection and starts a 20-second timer that ends in FACTORY_RESET_COMPLETED.
 * Each status change goes through setActualStatus, which emits it and, on completion, completes
 * and drops the subject.
 */
package it.zalvanex.bikesdk.controllers;

import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.bluetooth.protocol.ProtocolCommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

import rx.subjects.PublishSubject;

public class FactoryResetController {

    private FactoryResetDelegate delegate;

    private ProtocolCommunicationManager protocolCommunicationManager;

    public FactoryResetStatus getActualStatus() {
        return actualStatus;
    }

    private FactoryResetStatus actualStatus = FactoryResetStatus.UNKNOWN;

    private PublishSubject<FactoryResetStatus> observableFactoryResetStatus;

    private Timer waitingTimerAfterDisconnection;
    public static final int TIMEOUT_AFTER_BIKE_DISCONNECTION_SECONDS = 20;

    public FactoryResetController(ProtocolCommunicationManager protocolCommunicationManager, FactoryResetDelegate delegate) {
        this.protocolCommunicationManager = protocolCommunicationManager;
        this.delegate = delegate;

        // Every emitted connection state is handled, whatever its value. Only the
        // waiting-for-disconnection status acts on it; other statuses ignore it.
        ObservableManager.getInstance().getBluetoothConnectionState()
                .subscribe(connectionState -> {
                    switch (actualStatus) {
                        case FACTORY_RESET_COMMAND_WAITING_FOR_DISCONNECTION:
                            // The null check and the move to DISCONNECTION_CATCHED_WAITING keep
                            // later emissions from starting a second timer.
                            if(waitingTimerAfterDisconnection == null) {
                                setActualStatus(FactoryResetStatus.DISCONNECTION_CATCHED_WAITING);
                                waitingTimerAfterDisconnection = new Timer();
                                waitingTimerAfterDisconnection.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Clearing the field lets a later reset start a fresh
                                        // timer. The timer fires after 20 * 1000 = 20000 ms.
                                        waitingTimerAfterDisconnection.cancel();
                                        waitingTimerAfterDisconnection = null;
                                        setActualStatus(FactoryResetStatus.FACTORY_RESET_COMPLETED);
                                    }
                                }, TIMEOUT_AFTER_BIKE_DISCONNECTION_SECONDS * 1000);
                            }

                            break;
                        default:
                            break;
                    }
                });
    }

    public PublishSubject<FactoryResetStatus> getObservableFactoryResetStatus()
    {
        // The subject is created lazily, and created again after completion has nulled the
        // previous one. Subscribers of a finished reset keep the completed subject, while new
        // callers get a new one.
        if(observableFactoryResetStatus == null)
        {
            observableFactoryResetStatus = PublishSubject.create();
        }
        return observableFactoryResetStatus;
    }

    public void startFactoryReset()
    {
        // The status is set before the request is sent, so a disconnection caused by the request
        // is already matched by the constructor's handler.
        setActualStatus(FactoryResetStatus.FACTORY_RESET_COMMAND_WAITING_FOR_DISCONNECTION);
        this.protocolCommunicationManager.pauseSendAppIsAlive();
        this.protocolCommunicationManager.requestFactoryReset();
        this.delegate.factoryResetConfirmed();
    }

    private void setActualStatus(FactoryResetStatus actualStatus) {
        this.actualStatus = actualStatus;
        this.getObservableFactoryResetStatus().onNext(this.actualStatus);

        // Completing the subject ends the stream. A new subject is created for later subscribers.
        if(this.actualStatus == FactoryResetStatus.FACTORY_RESET_COMPLETED) {
            this.getObservableFactoryResetStatus().onCompleted();
            this.observableFactoryResetStatus = null;
        }
    }

    public enum FactoryResetStatus {
        UNKNOWN,
        FACTORY_RESET_COMMAND_WAITING_FOR_DISCONNECTION,
        DISCONNECTION_CATCHED_WAITING,
        FACTORY_RESET_COMPLETED
    }

    public interface FactoryResetDelegate {
        void factoryResetConfirmed();
    }
}
