/*
 * Drains the EMAIL queue in order, resending each queued email through
 * WebServicesManager.sendEmailSync and removing it only once the send reports success. The first
 * failed send ends the run with RESCHEDULE, so the items behind it wait for a later run; an
 * IOException also asks for RESCHEDULE. EmailCache is the queued record, and TAG links schedule()
 * and BikeSdkJobCreator to this class.
 */
package it.zalvanex.bikesdk.jobs;

import android.support.annotation.NonNull;

import it.zalvanex.bikesdk.QueueManager;
import it.zalvanex.bikesdk.webservices.WebServicesManager;

import java.io.IOException;
import java.io.Serializable;

import timber.log.Timber;

public class RetrySendEmailJob extends BaseJob
{
    /**
     * Queued snapshot of one email: every argument sendEmailSync needs, credentials included, kept
     * as plain strings so a later run can repeat the call unchanged.
     */
    public static class EmailCache implements Serializable
    {
        private String recipient;
        private String sender;
        private String subject;
        private String body;
        private String credentials;

        public EmailCache(String recipient, String sender, String subject, String body, String credentials)
        {
            this.recipient = recipient;
            this.sender = sender;
            this.subject = subject;
            this.body = body;
            this.credentials = credentials;
        }

        public String getRecipient()
        {
            return recipient;
        }

        public String getSender()
        {
            return sender;
        }

        public String getSubject()
        {
            return subject;
        }

        public String getBody()
        {
            return body;
        }

        public String getCredentials()
        {
            return credentials;
        }
    }

    /**
     * Used by both schedule() and BikeSdkJobCreator's switch, which ties a scheduled run back to
     * this class.
     */
    public static final String TAG = "retry_send_email_job";

    public RetrySendEmailJob() { }

    /**
     * Passes this TAG to BaseJob.schedule, which decides how and when the run happens.
     */
    public static void schedule()
    {
        BaseJob.schedule(TAG);
    }

    @Override
    @NonNull
    protected Result onRunJob(Params params)
    {
        Timber.d("RUN JOB RETRY SEND EMAIL");
        Result result = Result.RESCHEDULE;

        // A QueueManager is built per run over the EMAIL queue; an item leaves it only through
        // removeFirstObject after a confirmed send.
        QueueManager queueManager = new QueueManager(getContext(), QueueManager.QueueType.EMAIL);
        try
        {
            // Set before the loop, so an empty queue, a drained queue or a cast error all end
            // the run with SUCCESS.
            result = Result.SUCCESS;

            Timber.d("Queue size: %d", queueManager.count());

            // Works strictly from the head, so order is kept and a failing item blocks those
            // behind it. Example: with 3 queued and the second send failing, the first is removed
            // and the run returns RESCHEDULE with 2 left.
            while (queueManager.count() > 0)
            {
                Timber.d("Ci sono altre operazioni da fare");

                // A head that is not an EmailCache throws ClassCastException here and jumps to the
                // catch below, leaving that head queued.
                EmailCache object = (EmailCache) queueManager.getFirstObject();

                // A null head ends the loop without removing it, so the run returns SUCCESS even
                // though count may still be above zero.
                if (object != null)
                {
                    Timber.d("riprovo l'invio della mail a %s da %s con oggetto %s e messaggio %s", object.getRecipient(), object.getSender(), object.getSubject(), object.getBody());
                    // A new WebServicesManager for each item; the synchronous call blocks this job
                    // thread and its IOException is handled below.
                    boolean isSuccessful = new WebServicesManager().sendEmailSync(object.getRecipient(), object.getSender(), object.getSubject(), object.getBody(), object.getCredentials());
                    Timber.d("La richiesta di invio email %sè andata a buon fine", isSuccessful ? "" : "non ");

                    // Removal follows only a reported success; a false result returns RESCHEDULE
                    // at once, leaving this item and all later ones queued.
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
            Timber.e("retry send email - Errore durante il cast dell'oggetto recuperato dalla queue: %s", e.getLocalizedMessage());
        }
        catch (IOException e)
        {
            Timber.e("retry send email - Errore durante l'esecuzione della richiesta: %s", e.getLocalizedMessage());
            result = Result.RESCHEDULE;
        }

        // After a cast error the head item is still queued, but the job does not reschedule
        // itself; an I/O error asks for a reschedule.
        return result;
    }
}
