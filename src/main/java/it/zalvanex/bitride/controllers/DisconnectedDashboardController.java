/*
 * Tracks a ride without a bike connection, using only phone GPS. initLocationUpdates resets the
 * elapsed time, the distance and the last fix, then subscribes to high-accuracy location updates.
 * Each fix is passed to updateFields with its speed and its distance from the previous fix.
 * updateFields runs on the UI thread, turns the running totals into display values in the user's
 * chosen units and hands them to the delegate. stopLocationUpdates ends the subscription and
 * should be called once the screen no longer needs updates.
 */
package it.zalvanex.bitride.controllers;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;

import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.model.data_models.User;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import it.zalvanex.bitride.utils.UnitsUtils;

import java.util.Date;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Subscription;

import timber.log.Timber;

public class DisconnectedDashboardController {

    private Context context;
    private DisconnectedDashboardControllerDelegate delegate;
    private Subscription locationUpdateSubscription;
    /**
     * Set by initLocationUpdates and used as the zero point for elapsed time, so it must be set
     * before the first fix reaches updateFields.
     */
    private Date startTime;
    /**
     * Running sum, in metres, of the distances between consecutive fixes; it is only changed on
     * the UI thread inside updateFields.
     */
    private double totalDistance;
    /**
     * The last fix seen, kept so the next fix can measure the step from it; null means the first
     * fix adds 0 m.
     */
    private Location previousLocation;

    public DisconnectedDashboardController(Context context, DisconnectedDashboardControllerDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    public void initLocationUpdates() {
        // Any earlier subscription is dropped first, so calling this twice does not leave two
        // streams adding to the same totals.
        stopLocationUpdates();
        startTime = new Date();
        totalDistance = 0;
        previousLocation = null;
        try {
            ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(context);
            // Requests a fix about every 250 ms at high accuracy.
            LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(250);
            locationUpdateSubscription = locationProvider
                    .getUpdatedLocation(locationRequest)
                    .subscribe(
                            (location) -> {
                                // The distance is measured here, before previousLocation is
                                // replaced on the next line, so each step runs from the prior fix
                                // to this one.
                                updateFields(new Date(), location.getSpeed(), previousLocation != null ? location.distanceTo(previousLocation) : 0);
                                previousLocation = location;
                            },
                            (error) -> {
                                Timber.e("Errore: %s", error.getLocalizedMessage());
                            }
                    );
        } catch (SecurityException ex) {
            // If location permission is missing, the error is only logged and no updates start, so
            // the delegate receives nothing.
            Timber.e("Sembra che siano stati revocati i permessi GPS all'app, in teoria vengono controllati ad ogni avvio dell'app - %s", ex.getLocalizedMessage());
        }
    }

    public void stopLocationUpdates() {
        if (locationUpdateSubscription != null) {
            locationUpdateSubscription.unsubscribe();
            locationUpdateSubscription = null;
        }
    }

    private void updateFields(Date newDate, float newSpeed, float distanceTo) {
        ThreadUtils.runOnUiThread(
                () -> {
                    // Elapsed whole seconds since startTime, shown in the largest unit that fits
                    // and truncated: 3725 s shows 1 hour, 125 s shows 2 minutes, and 45 s shows 45
                    // seconds.
                    long totalSeconds = (newDate.getTime() - startTime.getTime()) / 1000;
                    String secondsUnits = "";
                    int secondsValue = 0;
                    if (totalSeconds >= 3600) {
                        secondsUnits = context.getString(R.string.units_hours);
                        secondsValue = (int) (totalSeconds / 3600);
                    } else if (totalSeconds >= 60) {
                        secondsUnits = context.getString(R.string.units_minutes);
                        secondsValue = (int) (totalSeconds / 60);
                    } else if (totalSeconds >= 0) {
                        secondsUnits = context.getString(R.string.units_seconds);
                        secondsValue = (int) totalSeconds;
                    } else {
                        // A negative gap, such as when the device clock has moved back, shows 0
                        // seconds.
                        secondsUnits = context.getString(R.string.units_seconds);
                        secondsValue = 0;
                    }

                    totalDistance += distanceTo;

                    // Controlla se i dati sono mostrati in km o miglia
                    UserPreferenceController preferenceController = new UserPreferenceController(context);
                    User bitrideUser = preferenceController.getBitrideUserInfo();
                    double actualDistance = 0;
                    String unitString;
                    // Distance at which the display switches from metres to the larger unit: 1000
                    // m for km, otherwise 1609.344 m (one mile).
                    double ceilingGap = bitrideUser.isKmPreference() ? 1000 : 1609.344;
                    if (totalDistance < ceilingGap) {
                        // Se la distanza totale percorsa è inferiore a un km
                        // (o a un miglio) mostra la misura in m
                        unitString = context.getString(R.string.units_m);
                        actualDistance = totalDistance;
                    } else {
                        // Altrimenti
                        unitString = context.getString(bitrideUser.isKmPreference() ? R.string.units_km : R.string.units_mi);
                        // Metres are converted to km, then to miles if needed: 2500 m with the
                        // mile preference gives 2500 / 1000 / 1.609344 ≈ 1.55 mi.
                        actualDistance = totalDistance / 1000 / (bitrideUser.isKmPreference() ? 1 : 1.609344);
                    }

                    // L'utente ha scelto se utilizzare le unità metriche
                    // oppure le unità imperiali
                    double speedValue = 0;
                    // The fix reports speed in metres per second; a negative value is shown as 0.
                    if (newSpeed >= 0) {
                        speedValue = (bitrideUser.isKmPreference()) ? UnitsUtils.kmhFromMs(newSpeed) : UnitsUtils.mphFromMs(newSpeed);
                    }
                    String speedUnits = context.getString(bitrideUser.isKmPreference() ? R.string.units_kmh : R.string.units_mph);

                    delegate.updateFields(secondsValue, secondsUnits, speedValue, speedUnits, actualDistance, unitString);

                }
        );
    }

    public interface DisconnectedDashboardControllerDelegate {
        void updateFields(int secondsValue,
                          String secondsUnits,
                          double speedValue,
                          String speedUnits,
                          double actualDistance,
                          String unitString);
    }

}
