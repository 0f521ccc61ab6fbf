/*
 * Connects a connection screen to the bike SDK. It forwards disconnect requests over the event bus
 * and passes a PIN to the current bike's authentication manager. It also reports a completed
 * registration in two independent ways: it sends the device's last known position to the server,
 * and it sends a notification email. A failed email is stored in an email queue and a retry job is
 * scheduled, while a failed position send is handed to ConnectionErrorAction. Both reports use the
 * bike set through setLastBike, or the SDK's current bike when none was set.
 */
package it.zalvanex.bitride.controllers;

import android.content.Context;
import android.location.Location;

import it.zalvanex.bikesdk.BikeManager;
import it.zalvanex.bikesdk.PreferenceController;
import it.zalvanex.bikesdk.QueueManager;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.enums.GeolocationType;
import it.zalvanex.bikesdk.events.DisconnectFromCurrentBikeRequestEvent;
import it.zalvanex.bikesdk.jobs.RetrySendEmailJob;
import it.zalvanex.bikesdk.jobs.RetrySendGPSPositionJob;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.webservices.WebServicesManager;
import it.zalvanex.bitride.webservices.datamodel.response.CommonResponse;

import java.util.Date;

import okhttp3.Credentials;

import org.greenrobot.eventbus.EventBus;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.subjects.PublishSubject;

public class ConnectionViewController {

    //──── Attributes ──────────────────────────────────────────────────────────────────────────────────────────────────────────

    private ConnectionViewContract   connectionViewContract;
    /**
     * Preference store built from the constructor's Context; only errorInResetKmProcedure reads
     * it.
     */
    private PreferenceController     preferenceController;
    /**
     * Bike chosen explicitly for registration reports; while it is null, getLastBike falls back to
     * the manager's actual bike.
     */
    private Bike                     lastBike;


    //──── Constructor ─────────────────────────────────────────────────────────────────────────────────────────────────────────

    public ConnectionViewController(final Context context, ConnectionViewContract connectionViewContract) {
        this.connectionViewContract = connectionViewContract;
        this.preferenceController = new PreferenceController(context);
    }


    //──── Setters / Getters ───────────────────────────────────────────────────────────────────────────────────────────────────

    public void setLastBike(Bike lastBike) {
        this.lastBike = lastBike;
    }


    //──── Public methods ──────────────────────────────────────────────────────────────────────────────────────────────────────

    public void cancelConnection() {
        // Disconnection is posted to the default EventBus rather than called on the manager, so it
        // only takes effect if a subscriber for this event is registered.
        EventBus.getDefault().post(new DisconnectFromCurrentBikeRequestEvent());
    }


    //──── Authentication ──────────────────────────────────────────────────────────────────────────────────────────────────────

    public void authenticateToCurrentDeviceWithPin(final String pin) {
        // When there is no authentication manager, the PIN is dropped silently and nothing is
        // reported to the contract.
        if (getBikeManager().getAuthenticationManager() != null) {
            getBikeManager().getAuthenticationManager().startAuthenticateWithPin(pin);
        }
    }


    //──── Registration ────────────────────────────────────────────────────────────────────────────────────────────────────────

    public void successfullRegistration(final Context context) throws SecurityException {
        ReactiveLocationProvider reactiveLocationProvider = new ReactiveLocationProvider(context);
        // The position is handled asynchronously when the last known location arrives, so the
        // email below is sent without waiting for it. getLastBike is read inside the callback, so
        // the report uses whichever bike is set at that moment.
        reactiveLocationProvider.getLastKnownLocation().subscribe((Location location) -> {
            final String macAddress = getLastBike().getAddress();
            final double latitude = location.getLatitude();
            final double longitude = location.getLongitude();
            // The timestamp is taken when the location arrives, and the same Date goes to both the
            // request and the error action, so a retry carries the original time.
            final Date dateTime = new Date();
            // Send notification to server
            PublishSubject<?> publishSubject = new WebServicesManager().sendCurrentGpsInfo(macAddress, latitude, longitude, GeolocationType.REGISTRATION_COMPLETED, dateTime);
            publishSubject.subscribe(gpsInfoResponse -> {
                /* response ok! */
            }, new ConnectionErrorAction(context, macAddress, latitude, longitude, dateTime));
        }, (Throwable throwable) -> {
            // Without a location there are no coordinates to send or queue.
        });

        // Notify by email
        final String bikeRegisterEmailCredentials = Credentials.basic(getBikeManager().getDelegate().getUserEmail(), getBikeManager().getDelegate().getUserPassword());
        // The user's own address, also used for the credentials.
        final String userEmail = getBikeManager().getDelegate().getUserEmail();
        // The template is filled positionally with the user name, bike name, PIN, device type name
        // and bare bike name; the resource's placeholders must match these five arguments in this
        // order.
        final String notificationMessage = String.format(context.getString(R.string.bike_registration_email_to_user_template), getBikeManager().getDelegate().getUserName(), getLastBike().getName(), getLastBike().getPin(), getLastBike().getDeviceTypeNameWithoutBikeName(), getLastBike().getBikeNameWithouthDeviceType());
        PublishSubject<CommonResponse> publishSubject = new WebServicesManager().sendSupportEmail(userEmail, "noreply@mail.example", "Device successfully registered!", notificationMessage, bikeRegisterEmailCredentials);
        publishSubject.subscribe((CommonResponse emailResponse)-> {
            /* response ok! */
        }, (Throwable throwable) -> {
            // On error the email is queued for a later retry
            QueueManager emailCacheQueue = new QueueManager(context, QueueManager.QueueType.EMAIL);
            // The queued entry holds exactly the arguments of the failed call, so a retry resends
            // the same recipient, subject, message and credentials.
            emailCacheQueue.add(new RetrySendEmailJob.EmailCache(userEmail, "noreply@mail.example", "Device successfully registered!", notificationMessage, bikeRegisterEmailCredentials));
            RetrySendEmailJob.schedule();
        });
    }

    /**
     * Stores one position in the GPS-position queue and schedules its retry job; the type is fixed
     * to REGISTRATION_COMPLETED, so every entry queued here is retried as a registration event.
     */
    static void queueRegistrationPositionForRetry(Context context, String macAddress, double latitude, double longitude, Date dateTime, Throwable throwable) {
        // On error the notification is queued for a later retry
        QueueManager gpsPositionCacheQueue = new QueueManager(context, QueueManager.QueueType.GPS_POSITION);
        gpsPositionCacheQueue.add(new RetrySendGPSPositionJob.GpsNotificationCache(macAddress, latitude, longitude, GeolocationType.REGISTRATION_COMPLETED, dateTime));
        RetrySendGPSPositionJob.schedule();
    }

    //──── Reset km ────────────────────────────────────────────────────────────────────────────────────────────────────────────

    public boolean errorInResetKmProcedure() {
        // Returns true only when a bike is connected and the preferences hold a value other than
        // -1 for its address. With no actual bike it returns false without reading preferences.
        return getBikeManager().getActualBike() != null && preferenceController.getLastMaintenanceStatusNotCompleted(getBikeManager().getActualBike().getAddress()) != -1;
    }


    //──── Private methods ─────────────────────────────────────────────────────────────────────────────────────────────────────

    private BikeManager getBikeManager() {
        // The manager is fetched from the application singleton on every call instead of being
        // cached, so each call sees the instance the application currently holds.
        return BitrideApplication.getInstance().getBikeManager();
    }

    private Bike getLastBike() {
        // Returns null when lastBike is unset and the manager has no actual bike.
        return lastBike == null ? getBikeManager().getActualBike() : lastBike;
    }


    //──── Interfaces ──────────────────────────────────────────────────────────────────────────────────────────────────────────

    public interface ConnectionViewContract {

    }

}
