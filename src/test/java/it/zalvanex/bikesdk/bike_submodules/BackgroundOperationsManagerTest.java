package it.zalvanex.bikesdk.bike_submodules;

import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;

import it.zalvanex.bikesdk.BikeManager;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.activities.ConnectedBike;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.fragments.dashboard.DisconnectedDashboardFragment;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class BackgroundOperationsManagerTest {

    private final Instrumentation phone = InstrumentationRegistry.getInstrumentation();

    @Test
    public void theBikeIsLetGoOnlyWhenTheAppStaysInTheBackground() throws Exception {
        RootActivity root = ConnectedBike.start(new SimulatedBike(SimulatedBike.Kind.BIKE_PLUS, "00:11:22:33:44:99"));

        // Away for a moment: the countdown started then stops when the app comes back.
        toBackground(root);
        assertTrue(connectedFor(1));
        backToForeground(root);
        assertTrue(connectedFor(5));

        // Away for good: 25 s after leaving (20 s, then 5 s more), the link is dropped; the first
        // countdown would have ended 19 s after this.
        toBackground(root);
        assertTrue(connectedFor(22));
        assertFalse(connectedFor(8));
        backToForeground(root);
        assertTrue(shown(root) instanceof DisconnectedDashboardFragment);
    }

    private void toBackground(RootActivity root) {
        phone.callActivityOnPause(root);
        phone.callActivityOnStop(root);
    }

    private void backToForeground(RootActivity root) {
        phone.callActivityOnRestart(root);
        phone.callActivityOnStart(root);
        phone.callActivityOnResume(root);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the bike stays connected for that many seconds (false as soon as it is not). */
    private static boolean connectedFor(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(250);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (BitrideApplication.getInstance().getBikeManager().getActualStatus() != BikeManager.BikeStatus.CONNECTED_AND_AUTHENTICATED) {
                return false;
            }
        }
        return true;
    }
}
