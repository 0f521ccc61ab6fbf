/*
 * Maps each job TAG constant to a new instance of its job class, a fresh object per call. Any
 * other tag returns null, and a null tag throws NullPointerException from the string switch.
 */
package it.zalvanex.bikesdk.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class BikeSdkJobCreator implements JobCreator
{
    @Override
    public Job create(String tag)
    {
        switch (tag)
        {
            case RetrySendGPSPositionJob.TAG:
                return new RetrySendGPSPositionJob();
            case RetrySendWrongPinNotificationJob.TAG:
                return new RetrySendWrongPinNotificationJob();
            case SaveDistanceJob.TAG:
                return new SaveDistanceJob();
            case RetrySendEmailJob.TAG:
                return new RetrySendEmailJob();
            default:
                return null;
        }
    }
}
