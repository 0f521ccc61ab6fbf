/*
 * Uploads queued kilometre readings from the KM_UPDATES queue via
 * WebServicesManager.saveLastKmSync, one at a time from the head. A KmUpdatesCache entry is
 * removed only when the save reports success. A refused save or an IOException ends the run with
 * RESCHEDULE, so every unsent reading stays queued in its original order.
 */
package it.zalvanex.bikesdk.jobs;

import android.support.annotation.NonNull;

import it.zalvanex.bikesdk.QueueManager;
import it.zalvanex.bikesdk.webservices.WebServicesManager;

import java.io.IOException;
import java.io.Serializable;

import timber.log.Timber;

public class SaveDistanceJob extends BaseJob
{
    /**
     * One pending distance update: a MAC address and the kilometre value to save for it.
     */
    public static class KmUpdatesCache implements Serializable
    {
        private String macAddress;
        /**
         * Float kilometres; the debug log's %f prints six decimals, so 12.5 appears as 12.500000.
         */
        private float kmValue;

        public KmUpdatesCache(String macAddress, float kmValue)
        {
            this.macAddress = macAddress;
            this.kmValue = kmValue;
        }

        public String getMacAddress()
        {
            return macAddress;
        }

        public float getKmValue()
        {
            return kmValue;
        }
    }

    /**
     * Links schedule() and BikeSdkJobCreator to this class.
     */
    public static final String TAG = "save_distance_job";

    public SaveDistanceJob() { }

    public static void schedule()
    {
        BaseJob.schedule(TAG);
    }

    @Override
    @NonNull
    protected Result onRunJob(Params params)
    {
        Timber.d("RUN JOB SAVE DISTANCE");
        Result result = Result.RESCHEDULE;

        // A new QueueManager on the KM_UPDATES queue for each run.
        QueueManager queueManager = new QueueManager(getContext(), QueueManager.QueueType.KM_UPDATES);
        try
        {
            // An empty or drained queue, or a cast error, returns SUCCESS.
            result = Result.SUCCESS;

            Timber.d("Queue size: %d", queueManager.count());

            // With 2 readings queued and the first refused, the run returns RESCHEDULE at once and
            // both remain queued.
            while (queueManager.count() > 0)
            {
                Timber.d("Ci sono altre operazioni da fare");

                // A wrong type throws ClassCastException and leaves the entry at the head.
                KmUpdatesCache object = (KmUpdatesCache) queueManager.getFirstObject();

                // A null head ends processing without removal, and the run still returns SUCCESS.
                if (object != null)
                {
                    // Logs with the default locale, so the decimal separator may be a comma.
                    Timber.d("aggiorno: %s con valore %f", object.getMacAddress(), object.getKmValue());
                    // Blocking upload; an IOException jumps to the handler that sets RESCHEDULE.
                    boolean isSuccessful = new WebServicesManager().saveLastKmSync(object.getMacAddress(), object.getKmValue());
                    Timber.d("La richiesta di salvataggio km %sè andata a buon fine", isSuccessful ? "" : "non ");

                    // The reading is dequeued only after a confirmed save, so an unconfirmed
                    // reading is never dropped.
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
            Timber.e("retry km updates - Errore durante il cast dell'oggetto recuperato dalla queue: %s", e.getLocalizedMessage());
        }
        catch (IOException e)
        {
            Timber.e("retry km updates - Errore durante l'esecuzione della richiesta: %s", e.getLocalizedMessage());
            result = Result.RESCHEDULE;
        }

        // RESCHEDULE results only from an I/O error or an early return; every other path that
        // reaches here returns SUCCESS.
        return result;
    }
}
