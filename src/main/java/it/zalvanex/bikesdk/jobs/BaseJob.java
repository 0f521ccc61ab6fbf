package it.zalvanex.bikesdk.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

/**
 * Base of the SDK's retry jobs. BikeSdkJobCreator maps each tag back to its job class.
 */
public abstract class BaseJob extends Job
{
    private static final long WINDOW_START_MS = 1000L;
    private static final long WINDOW_END_MS = 15 * 60 * 1000L;

    /**
     * Schedules a one-off run of the job under tag once the network is there; a request already
     * pending for the same tag is replaced, so calling it again does not pile up runs.
     */
    protected static void schedule(String tag)
    {
        new JobRequest.Builder(tag)
                .setExecutionWindow(WINDOW_START_MS, WINDOW_END_MS)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }
}
