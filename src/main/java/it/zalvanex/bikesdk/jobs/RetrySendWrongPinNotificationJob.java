/*
 * Resends queued wrong-PIN notifications from the WRONG_PIN queue through
 * WebServicesManager.wrongPinSync, oldest first. A WrongPinCache entry is removed only after the
 * server call reports success. A refused call returns RESCHEDULE with the entry still at the head,
 * and an IOException also returns RESCHEDULE.
 */
package it.zalvanex.bikesdk.jobs;

import android.support.annotation.NonNull;

import it.zalvanex.bikesdk.QueueManager;
import it.zalvanex.bikesdk.utils.ISO8601DateParser;
import it.zalvanex.bikesdk.webservices.WebServicesManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class RetrySendWrongPinNotificationJob extends BaseJob
{
    /**
     * Queued record of one wrong-PIN occurrence, holding only what wrongPinSync needs.
     */
    public static class WrongPinCache implements Serializable
    {
        private String macAddress;
        /**
         * Moment of the original wrong PIN, passed to the server on retry in place of the retry
         * time.
         */
        private Date date;

        public WrongPinCache(String macAddress, Date date)
        {
            this.macAddress = macAddress;
            this.date = date;
        }

        public String getMacAddress()
        {
            return macAddress;
        }

        public Date getDate()
        {
            return date;
        }
    }

    /**
     * Shared with BikeSdkJobCreator's switch, which creates this job for the tag.
     */
    public static final String TAG = "retry_send_wrong_pin_notification_job";

    public RetrySendWrongPinNotificationJob() { }

    /**
     * Hands the tag to BaseJob.schedule, which owns the scheduling policy.
     */
    public static void schedule()
    {
        BaseJob.schedule(TAG);
    }

    @Override
    @NonNull
    protected Result onRunJob(Params params)
    {
        Timber.d("RUN JOB SEND WRONG PIN NOTIFICATION");
        Result result = Result.RESCHEDULE;


        // Opened fresh on each run; the queue itself carries the pending work between runs.
        QueueManager queueManager = new QueueManager(getContext(), QueueManager.QueueType.WRONG_PIN);
        try
        {
            // An empty or drained queue, or a cast error, ends with SUCCESS.
            result = Result.SUCCESS;

            Timber.d("Queue size: %d", queueManager.count());

            // Stops at the first refused notification, so a stuck head delays every newer entry
            // until it succeeds.
            while (queueManager.count() > 0)
            {
                Timber.d("Ci sono altre operazioni da fare");

                // Any other type in the queue throws ClassCastException, which ends the run with
                // the entry still queued.
                WrongPinCache object = (WrongPinCache) queueManager.getFirstObject();

                // A null head stops the loop while leaving it in place.
                if (object != null)
                {
                    Timber.d("notifico wrong pin per: %s il %s", object.getMacAddress(), ISO8601DateParser.toString(object.getDate(), Locale.getDefault()));
                    // Synchronous request on the job thread; it may throw IOException.
                    boolean isSuccessful = new WebServicesManager().wrongPinSync(object.getMacAddress(), object.getDate());
                    Timber.d("La richiesta di notifica wrong pin %sè andata a buon fine", isSuccessful ? "" : "non ");

                    // Success removes the head and the loop re-checks count; failure returns
                    // RESCHEDULE without touching the queue.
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
            Timber.e("retry wrong pin - Errore durante il cast dell'oggetto recuperato dalla queue: %s", e.getLocalizedMessage());
        }
        catch (IOException e)
        {
            Timber.e("retry wrong pin - Errore durante l'esecuzione della richiesta: %s", e.getLocalizedMessage());
            result = Result.RESCHEDULE;
        }

        // A cast error leaves SUCCESS even though the bad head stays queued; only an I/O error
        // changes the result to RESCHEDULE.
        return result;
    }
}
