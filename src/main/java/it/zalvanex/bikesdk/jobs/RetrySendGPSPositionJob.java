/*
 * Replays queued GPS position reports in FIFO order through
 * WebServicesManager.sendCurrentGpsInfoSync. Each GpsNotificationCache entry holds the MAC
 * address, coordinates, geolocation type and original timestamp, so a retry sends the same data as
 * the first attempt. An entry leaves the GPS_POSITION queue only after the server accepts it. A
 * refused send or an IOException ends the run with RESCHEDULE, and the remaining entries wait for
 * a later run.
 */
package it.zalvanex.bikesdk.jobs;

import android.support.annotation.NonNull;

import it.zalvanex.bikesdk.QueueManager;
import it.zalvanex.bikesdk.enums.GeolocationType;
import it.zalvanex.bikesdk.utils.ISO8601DateParser;
import it.zalvanex.bikesdk.webservices.WebServicesManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class RetrySendGPSPositionJob extends BaseJob
{
    /**
     * One queued position report; it is read back from the queue and cast to this type.
     */
    public static class GpsNotificationCache implements Serializable
    {
        private String macAddress;
        private double latitude;
        private double longitude;
        private GeolocationType geolocationType;
        /**
         * Time of the original reading, sent unchanged on retry, so the server gets when the
         * position was taken rather than when the retry ran.
         */
        private Date date;

        public GpsNotificationCache(String macAddress, double latitude, double longitude, GeolocationType geolocationType, Date date)
        {
            this.macAddress = macAddress;
            this.latitude = latitude;
            this.longitude = longitude;
            this.geolocationType = geolocationType;
            this.date = date;
        }

        public String getMacAddress()
        {
            return macAddress;
        }

        public double getLatitude()
        {
            return latitude;
        }

        public double getLongitude()
        {
            return longitude;
        }

        public GeolocationType getGeolocationType()
        {
            return geolocationType;
        }

        public Date getDate()
        {
            return date;
        }
    }

    /**
     * Constant shared by schedule() and BikeSdkJobCreator so a scheduled run is rebuilt as this
     * class.
     */
    public static final String TAG = "retry_send_gps_position_job";

    public RetrySendGPSPositionJob() { }

    public static void schedule()
    {
        BaseJob.schedule(TAG);
    }

    @Override
    @NonNull
    protected Result onRunJob(Params params)
    {
        Timber.d("RUN JOB SEND GPS POSITION NOTIFICATION");
        Result result = Result.RESCHEDULE;

        // Each run opens its own QueueManager over the GPS_POSITION queue; nothing is held between
        // runs.
        QueueManager queueManager = new QueueManager(getContext(), QueueManager.QueueType.GPS_POSITION);
        try
        {
            Timber.d("Queue size: %d", queueManager.count());

            // Set before the loop, so an empty queue, a drained queue or a cast error all end
            // the run with SUCCESS.
            result = Result.SUCCESS;

            // Head-first processing: one failure stops the loop. Example: with 4 entries and the
            // third refused, two are removed and 2 remain for the next run.
            while (queueManager.count() > 0)
            {
                Timber.d("Ci sono altre operazioni da fare");

                // A non-matching object throws ClassCastException to the catch below, and the run
                // ends without removing it.
                GpsNotificationCache object = (GpsNotificationCache) queueManager.getFirstObject();

                // A null head breaks out with the count possibly still above zero, and the run
                // still returns SUCCESS.
                if (object != null)
                {
                    // If an entry's geolocationType is null, name() throws NullPointerException,
                    // and neither catch below handles it.
                    Timber.d("notifico posizione utente per: %s [%f,%f] - type: %s il %s", object.getMacAddress(), object.getLatitude(), object.getLongitude(), object.getGeolocationType().name(), ISO8601DateParser.toString(object.getDate(), Locale.getDefault()));
                    // Blocking network call made on the job thread; an IOException goes to the
                    // catch below and leads to RESCHEDULE.
                    boolean isSuccessful = new WebServicesManager().sendCurrentGpsInfoSync(object.getMacAddress(), object.getLatitude(), object.getLongitude(), object.getGeolocationType(), object.getDate());
                    Timber.d("La richiesta di salvataggio posizione utente %sè andata a buon fine", isSuccessful ? "" : "non ");

                    // The head is dropped only after a confirmed save; a false result returns
                    // RESCHEDULE immediately with this entry still first.
                    if (isSuccessful)
                        queueManager.removeFirstObject();
                    else
                        return Result.RESCHEDULE;
                }
                else
                    break;
            }
        }
        catch (ClassCastException e)
        {
            Timber.e("retry gps position - Errore durante il cast dell'oggetto recuperato dalla queue: %s", e.getLocalizedMessage());
        }
        catch (IOException e)
        {
            Timber.e("retry gps position - Errore durante l'esecuzione della richiesta: %s", e.getLocalizedMessage());
            result = Result.RESCHEDULE;
        }

        // After a cast error the head entry stays queued, but no reschedule is asked for; an I/O
        // error asks for a reschedule.
        return result;
    }
}
