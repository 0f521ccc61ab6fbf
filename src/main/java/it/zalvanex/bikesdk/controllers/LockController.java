/*
 * Runs bike lock and unlock as a status machine driven by commands, parsed hub data and two-second
 * timeouts. startLocking requests the lock service and waits for the hub to echo the requested
 * value. confirmLock then sends the lock command and waits for locked mode, and unlock sends the
 * unlock command and waits for any other mode. Hub-data handlers and timeout handlers synchronize
 * on the controller and check the current status, so for each step only the first of the matching
 * packet or the timeout changes it. Every change is pushed through the status subject.
 */
package it.zalvanex.bikesdk.controllers;

import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.bluetooth.protocol.Commander;
import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.bluetooth.protocol.ProtocolCommunicationManager;
import it.zalvanex.bikesdk.enums.BikePlusMode;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.subjects.PublishSubject;

public class LockController {

    private ProtocolCommunicationManager protocolCommunicationManager;

    private LockControllerDelegate delegate;

    private static final int TIMEOUT_ENSURING_ENTERING_LOCK_SERVICE_SECONDS = 2;
    private static final int TIMEOUT_ENSURING_LOCK_OPERATION_SECONDS = 2;
    private static final int TIMEOUT_ENSURING_UNLOCK_OPERATION_SECONDS = 2;

    public LockController(ProtocolCommunicationManager protocolCommunicationManager,
                          LockControllerDelegate delegate)
    {
        this.protocolCommunicationManager = protocolCommunicationManager;
        this.delegate = delegate;

        // Each parsed hub packet is compared against the current status; statuses not listed in
        // the switch ignore packets.
        ObservableManager.getInstance().getObservableHubParsedData()
                .subscribe(dmi -> {
                    synchronized (this) {
                        switch (lockStatus)
                        {
                            case ENSURING_ENTERING_LOCK_SERVICE:
                                // Entry into the lock service is recognised when command feedback
                                // equals the value last passed to the lock request.
                                if(dmi.getCommandFeedback1() ==  Commander.getLastValueOfMinutesToLock())
                                {
                                    this.setLockStatus(LockStatus.LOCK_SERVICE_ENSURED_WAITING_FOR_CONFIRMATION);
                                }
                                break;
                            case LOCK_CONFIRMED:
                                if(dmi.getMode() == BikePlusMode.BIKEPLUS_MODE_LOCKED.getValue())
                                {
                                    this.setLockStatus(LockStatus.BIKE_LOCKED_SUCCESSFULLY);
                                }
                                break;
                            case UNLOCK_REQUESTED:
                                if(dmi.getMode() != BikePlusMode.BIKEPLUS_MODE_LOCKED.getValue())
                                {
                                    this.setLockStatus(LockStatus.BIKE_UNLOCKED_SUCCESSFULLY);
                                    // After a successful unlock the lock service is exited, as on
                                    // the error paths.
                                    this.cancelLockProcedure();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private PublishSubject<LockStatus> lockStatusPublishSubject;

    /**
     * The subject is created lazily and never completed here, so one subject serves every lock and
     * unlock cycle.
     */
    public PublishSubject<LockStatus> getObservableLockStatus() {
        if(lockStatusPublishSubject == null)
            lockStatusPublishSubject = PublishSubject.create();
        return lockStatusPublishSubject;
    }

    /**
     * Volatile, so reads outside the synchronized blocks, such as in confirmLock, see the latest
     * status.
     */
    private volatile LockStatus lockStatus = LockStatus.UNKNOWN;
    public LockStatus getLockStatus() {
        return lockStatus;
    }
    public void setLockStatus(LockStatus lockStatus) {
        this.lockStatus = lockStatus;
        getObservableLockStatus().onNext(this.lockStatus);
    }


    public void startLocking()
    {
        // Derived from state of charge: a SoC of 50 gives (50 - 20) * 30 = 900, and a SoC of 20
        // gives 0.
        int minutesToLock = (this.delegate.getActualData().getSoc() - 20) * 30;
        // The status is set before the request, so a quick echo from the hub already meets
        // ENSURING_ENTERING_LOCK_SERVICE.
        this.setLockStatus(LockStatus.ENSURING_ENTERING_LOCK_SERVICE);
        Commander.requestBikeLock(minutesToLock);

        Observable.timer(TIMEOUT_ENSURING_ENTERING_LOCK_SERVICE_SECONDS, TimeUnit.SECONDS)
                .subscribe(tick -> {
                    synchronized (this) {
                        // If hub data has already moved the status on, the timeout does nothing.
                        if(lockStatus == LockStatus.ENSURING_ENTERING_LOCK_SERVICE)
                        {
                            this.setLockStatus(LockStatus.ERROR_ENSURING_ENTERING_LOCK_SERVICE);
                            this.cancelLockProcedure();
                        }
                    }
                });

    }

    public void confirmLock()
    {
        // Calls outside the waiting state are ignored, so confirmLock has an effect only after
        // entry into the lock service was ensured.
        if(this.lockStatus == LockStatus.LOCK_SERVICE_ENSURED_WAITING_FOR_CONFIRMATION)
        {
            Commander.lockBike();
            this.setLockStatus(LockStatus.LOCK_CONFIRMED);
            Observable.timer(TIMEOUT_ENSURING_LOCK_OPERATION_SECONDS, TimeUnit.SECONDS)
                    .subscribe(tick -> {
                        synchronized (this) {
                            if(lockStatus == LockStatus.LOCK_CONFIRMED)
                            {
                                this.setLockStatus(LockStatus.ERROR_LOCKING);
                                this.cancelLockProcedure();
                            }
                        }
                    });
        }
    }

    public void unlock()
    {
        this.setLockStatus(LockStatus.UNLOCK_REQUESTED);
        Commander.unlockBike();

        Observable.timer(TIMEOUT_ENSURING_UNLOCK_OPERATION_SECONDS, TimeUnit.SECONDS)
                .subscribe(tick -> {
                    synchronized (this) {
                        // Unlike the lock timeouts, this one does not exit the lock service.
                        if(lockStatus == LockStatus.UNLOCK_REQUESTED)
                        {
                            this.setLockStatus(LockStatus.ERROR_UNLOCKING);
                        }
                    }
                });
    }

    public void cancelLockProcedure()
    {
        // Used both as cleanup after a lock error and after a successful unlock.
        Commander.exitServiceFromLock();
    }

    public interface LockControllerDelegate {
        DataModelInterface getActualData();
    }

    public enum LockStatus {
        UNKNOWN,
        ENSURING_ENTERING_LOCK_SERVICE,
        ERROR_ENSURING_ENTERING_LOCK_SERVICE,
        LOCK_SERVICE_ENSURED_WAITING_FOR_CONFIRMATION,
        LOCK_CONFIRMED,
        ERROR_LOCKING,
        BIKE_LOCKED_SUCCESSFULLY,
        UNLOCK_REQUESTED,
        ERROR_UNLOCKING,
        BIKE_UNLOCKED_SUCCESSFULLY
    }
}
