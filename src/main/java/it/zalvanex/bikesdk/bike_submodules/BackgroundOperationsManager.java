/*
 * Shuts Bluetooth communication down in stages after the app goes to the background. One Timer
 * gets two delayed tasks: at 20 s it disables protocol communication, and at 25 s it posts a
 * DisconnectionRequiredEvent on the default EventBus for a subscriber to act on. Returning to the
 * foreground before then cancels both tasks. Going to the background again restarts the countdown.
 */
package it.zalvanex.bikesdk.bike_submodules;

import it.zalvanex.bikesdk.bluetooth.protocol.ProtocolCommunicationManager;
import it.zalvanex.bikesdk.events.DisconnectionRequiredEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class BackgroundOperationsManager {

    /**
     * Delay before communication is disabled. The disconnection event follows 5 s later, at 25 s.
     */
    private static final int TIMEOUT_DISABLE_AND_DISCONNECT_SECONDS = 20;

    private Timer backgroundTimer;
    private ProtocolCommunicationManager protocolCommunicationManager;

    public BackgroundOperationsManager(ProtocolCommunicationManager protocolCommunicationManager) {
        this.protocolCommunicationManager = protocolCommunicationManager;
    }

    /**
     * The disable task reads this field when it fires, so a replacement set here is the one
     * disabled, and a null skips that step.
     */
    public void setProtocolCommunicationManager(ProtocolCommunicationManager protocolCommunicationManager) {
        this.protocolCommunicationManager = protocolCommunicationManager;
    }

    public void handleAppWentToBackground() {
        // Cancels any earlier countdown so repeated background calls do not stack tasks.
        stopBackgroundTimer();

        //Faccio partire il timeout per disabilitare la comunicazione e disconnettere
        backgroundTimer = new Timer();
        // Timer tasks run on the Timer's own background thread, not the caller's thread.
        backgroundTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (protocolCommunicationManager != null) {
                    protocolCommunicationManager.disableCommunication();
                }

            }
        }, TIMEOUT_DISABLE_AND_DISCONNECT_SECONDS * 1000);

        //Disconnect after a while
        backgroundTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new DisconnectionRequiredEvent());
            }
        }, TIMEOUT_DISABLE_AND_DISCONNECT_SECONDS * 1000 + 5000);
    }

    public void handleAppComeBackFromBackground() {
        stopBackgroundTimer();
    }

    /**
     * A cancelled Timer cannot take new tasks, so the field is set to null and the next background
     * call builds a fresh Timer.
     */
    private void stopBackgroundTimer() {
        if (backgroundTimer != null) {
            backgroundTimer.cancel();
            backgroundTimer.purge();
            backgroundTimer = null;
        }
    }
}
