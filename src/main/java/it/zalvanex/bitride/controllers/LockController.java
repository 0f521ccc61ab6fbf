/*
 * Wraps the bike SDK's lock controller for the app's lock and unlock screens. requireLock and
 * requireUnlock subscribe to the SDK's lock status stream, start the procedure and turn its
 * statuses into a PublishSubject that the caller observes. During locking, the caller must answer
 * the waiting-for-confirmation step with confirmLock or cancelLock.
 * handleBikeModeChangesForLockEvent turns reported bike modes into LockedEvent and UnlockedEvent
 * posts on the default EventBus, taking into account the lock status of the last procedure
 * started. The other methods read live bike data used as checks before locking.
 */
package it.zalvanex.bitride.controllers;

import it.zalvanex.bikesdk.BikeManager;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.enums.BikePlusMode;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.events.LockedEvent;
import it.zalvanex.bitride.events.UnlockedEvent;
import it.zalvanex.bitride.model.enums.DeviceType;

import org.greenrobot.eventbus.EventBus;

import rx.subjects.PublishSubject;

public class LockController {

    /**
     * A state of charge at or below this value counts as too low for locking: 20 returns true and
     * 21 returns false.
     */
    private static final int SOC_MINIMUM_FOR_LOCKING = 20;

    /**
     * These two flags alternate so that each lock or unlock transition posts its event once,
     * however often the same mode is reported.
     */
    private boolean lockedEventAlreadyRaised;
    private boolean unlockedEventAlreadyRaised;

    /**
     * Assigned only by requireLock or requireUnlock; while it is null, the reported mode alone
     * decides which event is posted.
     */
    private it.zalvanex.bikesdk.controllers.LockController lockController;

    public LockController() {
    }

    /**
     * Example: mode LOCKED reported three times posts one LockedEvent; a following non-locked mode
     * posts one UnlockedEvent and clears the locked flag, so a later LOCKED posts again. Any
     * status other than UNKNOWN or the matching success, such as a step still in progress, holds
     * back both events.
     */
    public void handleBikeModeChangesForLockEvent(BikePlusMode currentBikeMode) {
        // Controllo se la bici sta chiudendo poichè ha ricevuto il comando o se
        // si deve chiudere da sola
        if ((lockController == null || lockController.getLockStatus() == it.zalvanex.bikesdk.controllers.LockController.LockStatus.UNKNOWN || lockController.getLockStatus() == it.zalvanex.bikesdk.controllers.LockController.LockStatus.BIKE_LOCKED_SUCCESSFULLY)
                && currentBikeMode == BikePlusMode.BIKEPLUS_MODE_LOCKED
                && !lockedEventAlreadyRaised) {
            lockedEventAlreadyRaised = true;
            unlockedEventAlreadyRaised = false;
            LockedEvent event = new LockedEvent();
            EventBus.getDefault().post(event);
        } else {
            // Controllo se la bici ha aperto con successo
            if ((lockController == null || lockController.getLockStatus() == it.zalvanex.bikesdk.controllers.LockController.LockStatus.UNKNOWN || lockController.getLockStatus() == it.zalvanex.bikesdk.controllers.LockController.LockStatus.BIKE_UNLOCKED_SUCCESSFULLY)
                    && currentBikeMode != BikePlusMode.BIKEPLUS_MODE_LOCKED
                    && !unlockedEventAlreadyRaised) {
                unlockedEventAlreadyRaised = true;
                lockedEventAlreadyRaised = false;
                UnlockedEvent event = new UnlockedEvent();
                EventBus.getDefault().post(event);
            }
        }
    }

    public boolean isBikeMoving() {
        // Any speed above zero counts as moving.
        return getBikeManager().getData().getBikeSpeed() > 0;
    }

    public boolean isInCharge() {
        return getBikeManager().getData().isInCharge();
    }

    public boolean isSocLessThanMinimumForLock() {
        return getBikeManager().getData().getSoc() <= SOC_MINIMUM_FOR_LOCKING;
    }

    public DeviceType getActualDeviceType() {
        Bike bike = getBikeManager() != null && getBikeManager().getActualBike() != null ? getBikeManager().getActualBike() : null;
        // Falls back to BIKE when there is no bike manager or no bike is selected.
        return bike != null ? DeviceType.fromBike(bike) : DeviceType.BIKE;
    }

    public Bike getActualBike() {
        Bike realBike = getBikeManager() != null && getBikeManager().getActualBike() != null ? getBikeManager().getActualBike() : null;
        return realBike != null ? realBike : null;
    }

    public PublishSubject<Object> requireLock() {
        PublishSubject<Object> lockPublishSubject = PublishSubject.create();
        lockController = getBikeManager().getLockController();
        // The status subscription is set up before startLocking is called, so statuses caused by
        // that call reach it.
        lockController.getObservableLockStatus()
                .subscribe(
                        lockStatus -> {
                            switch (lockStatus) {
                                case ERROR_ENSURING_ENTERING_LOCK_SERVICE:
                                case ERROR_LOCKING:
                                    lockPublishSubject.onError(new Error(lockStatus.name()));
                                    break;
                                // The SDK is waiting for the user here: the subject emits one
                                // item, and the caller is expected to call confirmLock or
                                // cancelLock. Statuses not listed in this switch are ignored.
                                case LOCK_SERVICE_ENSURED_WAITING_FOR_CONFIRMATION:
                                    lockPublishSubject.onNext(new Object());
                                    break;
                                case BIKE_LOCKED_SUCCESSFULLY:
                                    lockPublishSubject.onCompleted();
                                    break;
                            }
                        },
                        error -> lockPublishSubject.onError(error)
                );
        lockController.startLocking();
        return lockPublishSubject;
    }

    /**
     * Formats the minutes reported in the bike's first command feedback field: 135 becomes "2h
     * 15m" and 45 becomes "45m".
     */
    public String getActualLockPossibleTime() {
        int devicePossibleTimeMinutes = getBikeManager().getData().getCommandFeedback1();
        String possibleTimeString = "";
        if (devicePossibleTimeMinutes >= 60) {
            possibleTimeString += (int) Math.floor(devicePossibleTimeMinutes / 60) + "h ";
            devicePossibleTimeMinutes = devicePossibleTimeMinutes % 60;
            possibleTimeString += devicePossibleTimeMinutes + "m";
        } else {
            possibleTimeString += devicePossibleTimeMinutes + "m";
        }
        return possibleTimeString;
    }

    public PublishSubject<Void> requireUnlock() {
        PublishSubject<Void> unlockPublishSubject = PublishSubject.create();
        lockController = getBikeManager().getLockController();
        // If there is no SDK lock controller, the returned subject never emits or completes.
        if (lockController != null) {
            lockController.getObservableLockStatus()
                    .subscribe(
                            lockStatus -> {
                                switch (lockStatus) {
                                    case ERROR_UNLOCKING:
                                        unlockPublishSubject.onError(new Error(lockStatus.name()));
                                        break;
                                    case BIKE_UNLOCKED_SUCCESSFULLY:
                                        unlockPublishSubject.onCompleted();
                                        break;
                                }
                            },
                            error -> unlockPublishSubject.onError(error)
                    );
            lockController.unlock();
        }
        return unlockPublishSubject;
    }

    /**
     * requireLock must have been called first, since lockController is only assigned there or in
     * requireUnlock; the same holds for cancelLock.
     */
    public void confirmLock() {
        lockController.confirmLock();
    }

    public void cancelLock() {
        lockController.cancelLockProcedure();
    }

    private BikeManager getBikeManager() {
        return BitrideApplication.getInstance().getBikeManager();
    }

}
