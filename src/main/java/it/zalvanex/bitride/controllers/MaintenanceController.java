/*
 * Runs the bike SDK's reset-km memory procedure and reports its progress to the app. It also
 * offers the checks the app makes beforehand: network, bike speed and charging. deepResetMemory
 * subscribes to the SDK's maintenance status stream on the main thread and maps the statuses onto
 * a PublishSubject. It then starts the procedure on a background executor.
 */
package it.zalvanex.bitride.controllers;

import android.content.Context;
import android.os.AsyncTask;

import it.zalvanex.bikesdk.BikeManager;
import it.zalvanex.bikesdk.controllers.MaintenanceController.MaintenanceStatus;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.utils.NetworkUtils;
import it.zalvanex.bitride.BitrideApplication;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class MaintenanceController {

    private Context context;
    private it.zalvanex.bikesdk.controllers.MaintenanceController maintenanceController;

    public MaintenanceController(Context context) {
        this.context = context;
    }

    public PublishSubject<MaintenanceStatus> deepResetMemory() {
        PublishSubject<MaintenanceStatus> resetMemoryPublishSubject = PublishSubject.create();
        maintenanceController = getBikeManager().getMaintenanceController();
        maintenanceController.getObservableMaintenanceStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(maintenanceStatus -> {
                    // Each of these five failure statuses ends the subject with an Error named
                    // after the status. Completion maps to onCompleted, and any other status is
                    // passed on as progress.
                    switch (maintenanceStatus) {
                        case MAINTENANCE_CONDITIONS_ERROR:
                        case MAINTENANCE_ERROR:
                        case MAINTENANCE_CHARGER_ERROR:
                        case MAINTENANCE_SPEED_ERROR:
                        case MAINTENANCE_TOO_MANY_ATTEMPS_ERROR:
                            resetMemoryPublishSubject.onError(new Error(maintenanceStatus.name()));
                            break;
                        case MAINTENANCE_PROCEDURE_COMPLETED:
                            resetMemoryPublishSubject.onCompleted();
                            break;
                        default:
                            resetMemoryPublishSubject.onNext(maintenanceStatus);
                            break;
                    }
                }, error -> resetMemoryPublishSubject.onError(error));
        // The procedure starts after the subscription is in place and runs on the shared AsyncTask
        // executor, so it does not block the caller.
        AsyncTask.execute(() -> maintenanceController.startResetKmProcedure());
        return resetMemoryPublishSubject;
    }

    public boolean isOnline() {
        return new NetworkUtils().isOnline(context);
    }

    public boolean isBikeMoving() {
        // Any speed above zero counts as moving.
        return getBikeManager().getData().getBikeSpeed() > 0;
    }

    public boolean isInCharge() {
        return getBikeManager().getData().isInCharge();
    }

    public Bike getActualBike() {
        Bike realBike = getBikeManager() != null && getBikeManager().getActualBike() != null ? getBikeManager().getActualBike() : null;
        return realBike != null ? realBike : null;
    }

    private BikeManager getBikeManager() {
        return BitrideApplication.getInstance().getBikeManager();
    }

}
