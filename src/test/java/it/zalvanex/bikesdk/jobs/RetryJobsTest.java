/*
 * Drives the app against a replacement server. While the server is unreachable, a wrong PIN, a new
 * bike's registration mail, GPS positions and kilometre updates collect in QueueManager's queues.
 * Then each retry job's single pending request is run by hand to send them. The server is made
 * unreachable by stopping it and pointing the URL system property at the address it had. The
 * property gets the address reported after restarting only once everything is queued. The test
 * passes when every queue type is empty and the server recorded the queued calls.
 */
package it.zalvanex.bikesdk.jobs;

import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.await;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.enterPin;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.pinDialog;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.registrationForm;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.setLastKnownLocation;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.submitRegistration;
import static it.zalvanex.bitride.custom_ui.ConnectionScreen.tapBike;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import it.zalvanex.bikesdk.QueueManager;
import it.zalvanex.bikesdk.webservices.WebServicesManager;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.activities.SignedInRoot;
import it.zalvanex.bitride.fragments.dashboard.BikePlusDashboardFragment;
import stubs.host.Host;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;
import stubs.host.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class RetryJobsTest {

    @Test
    public void whatTheServerMissedIsQueuedAndTheBackgroundJobsSendItOnceItAnswers() throws Exception {
        ReplacementServer server = Host.server();
        String known = "00:11:22:33:44:55", fresh = "00:11:22:33:44:66";
        // Registers the known bike on the server synchronously before the app starts, so the app
        // finds it already registered.
        new WebServicesManager().registerBikeSync(known, "Anna", SignedInRoot.EMAIL, "1234", "0075", false, false);
        // The known bike holds PIN 1234, so 9999 is refused by the bike each time.
        BikeRadio.attach(new SimulatedBike(SimulatedBike.Kind.BIKE_PLUS, known).registered("1234", "Anna"));
        SimulatedBike bike = BikeRadio.attach(new SimulatedBike(SimulatedBike.Kind.BIKE_PLUS, fresh).setKm(0, 120));
        BikeRadio.setBluetoothOn(true);
        setLastKnownLocation(45.4642, 9.19);
        RootActivity root = SignedInRoot.start();

        // A wrong PIN while the server is down: the report and the position are queued.
        tapBike(root, "Anna");
        // The first wrong PIN is sent while the server still answers; the dialog is matched by its
        // hint text.
        enterPin(pinDialog(root.getString(R.string.pin_popup_hint)), "9999");
        String down = server.getBaseUrl();
        server.stop();
        // Keeps the app aimed at the stopped server's address, so its calls fail and are queued
        // instead of sent.
        System.setProperty(ReplacementServer.URL_PROPERTY, down);
        // The second attempt is matched by the wrong-PIN error text the first one produced.
        enterPin(pinDialog(root.getString(R.string.pin_popup_wrong_pin_error)), "9999");
        // Exactly one of each, so a duplicate enqueue fails here.
        await(() -> queued(QueueManager.QueueType.WRONG_PIN) == 1 && queued(QueueManager.QueueType.GPS_POSITION) == 1);
        server.start();
        String up = server.getBaseUrl();

        // A new bike registered with the server, whose mail and position then find it down; once
        // authenticated, each 50 km it passes are queued for the server.
        tapBike(root, "4466");
        submitRegistration(registrationForm(root, null), "Bruno", "4321");
        // Set only after submitting, so the registration itself reaches the server while the calls
        // that follow it do not.
        System.setProperty(ReplacementServer.URL_PROPERTY, down);
        await(() -> shown(root) instanceof BikePlusDashboardFragment);
        // The 150 given here is the value the last AddKilometer call must carry at the end.
        bike.setKm(0, 150);
        await(() -> queued(QueueManager.QueueType.EMAIL) > 0 && queued(QueueManager.QueueType.GPS_POSITION) > 1
                && queued(QueueManager.QueueType.KM_UPDATES) > 0);
        // A run while the server is still down asks to be run again, the km updates kept.
        int kmUpdates = queued(QueueManager.QueueType.KM_UPDATES);
        // With the server down the job reports RESCHEDULE and must leave the queue's length
        // unchanged.
        run(SaveDistanceJob.TAG, Job.Result.RESCHEDULE);
        assertEquals(kmUpdates, queued(QueueManager.QueueType.KM_UPDATES));
        System.setProperty(ReplacementServer.URL_PROPERTY, up);

        // Each job is run once, with the server reachable again, and must report SUCCESS.
        run(RetrySendWrongPinNotificationJob.TAG, Job.Result.SUCCESS);
        run(RetrySendGPSPositionJob.TAG, Job.Result.SUCCESS);
        run(SaveDistanceJob.TAG, Job.Result.SUCCESS);
        run(RetrySendEmailJob.TAG, Job.Result.SUCCESS);
        // Every queue type must end empty; the type's name is the failure message.
        for (QueueManager.QueueType type : QueueManager.QueueType.values()) {
            assertEquals(type.name(), 0, queued(type));
        }
        // Exactly one WrongPin call reaches the server over the whole test.
        assertEquals(1, server.received("WrongPin").size());
        List<Integer> positions = server.received("AddBikeGeolocation").stream().map(p -> p.get("Type").getAsInt()).collect(Collectors.toList());
        assertTrue(positions.toString(), positions.contains(1) && positions.contains(0)); // wrong PIN, registration
        // Latitude 45.4642 is sent with six decimals, as "45.464200", for every position, whether
        // it was queued or sent directly.
        assertTrue(server.received("AddBikeGeolocation").stream().allMatch(p -> p.get("Latitude").getAsString().equals("45.464200")));
        // Only the last AddKilometer call is checked; its first value is the bike's final 150.
        assertEquals("150", server.received("AddKilometer").get(server.received("AddKilometer").size() - 1).getAsJsonArray("Values").get(0).getAsString());
        // The newest mail in the server's outbox is the registration confirmation that was queued.
        assertEquals("Device successfully registered!", server.outbox().get(server.outbox().size() - 1).subject);
    }

    // A fresh QueueManager per call, so the count read is what is stored for that type at that
    // moment.
    private static int queued(QueueManager.QueueType type) {
        return new QueueManager(RuntimeEnvironment.getApplication(), type).count();
    }

    /** Runs the job's pending request as the platform's job service would. */
    private static void run(String tag, Job.Result expected) {
        // Exactly one pending request per tag: a job scheduled twice, or not at all, fails here
        // with the tag as message.
        Set<JobRequest> pending = JobManager.instance().getAllJobRequestsForTag(tag);
        assertEquals(tag, 1, pending.size());
        JobRequest request = pending.iterator().next();
        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        // Executes the request synchronously through the library's common proxy on a real service
        // instance, and compares the job's result with the expected one.
        assertEquals(tag, expected, new JobProxy.Common(service, new JobCat(tag), request.getJobId()).executeJobRequest(request, null));
    }
}
