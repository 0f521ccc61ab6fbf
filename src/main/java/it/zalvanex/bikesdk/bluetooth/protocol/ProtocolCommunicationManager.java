/*
 * Drives a bike hub through static Commander calls and reads hub state back from the
 * DataModelInterface that the delegate supplies. A one-second timer sends the alive command while
 * appIsAliveEnabled is set. One subscription to sent bytes counts each outgoing SERV_9 command,
 * and one subscription to received data resets that count. When the count passes the threshold
 * while keep-alive is enabled, the manager posts a ProtocolDisconnectEvent and stops the timer.
 * initCommunication starts the keep-alive, and stopAllCommunications stops it and drops both
 * subscriptions.
 */
package it.zalvanex.bikesdk.bluetooth.protocol;

import android.util.Log;

import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.bluetooth.BluetoothSimpleDevice;
import it.zalvanex.bikesdk.enums.BikePlusMode;
import it.zalvanex.bikesdk.enums.SupportedProtocol;
import it.zalvanex.bikesdk.events.ProtocolDisconnectEvent;
import it.zalvanex.bikesdk.generics.GenericSubscriber;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;

import timber.log.Timber;

public class ProtocolCommunicationManager {

    private static final int APP_IS_ALIVE_DELAY = 1;

    /**
     * The check runs before the increment, so the counter must already be 3. With no reply, SERV_9
     * sends one to three raise it 0→1→2→3, and the fourth send posts the disconnection.
     */
    private static final int MINIMUM_APP_IS_ALIVE_COMMANDS_SENDS_WITH_NO_RESPONSE_TO_THROW_DISCONNECTION = 2;

    /**
     * Set back to 0 by any received hub data and by pauseSendAppIsAlive.
     */
    private int receivedSomethingBetweenTwoAppIsAliveCommandCounter = 0;

    /**
     * Stays null while no timer is running; startAppIsAlive only creates a timer when it is null.
     */
    private Subscription appIsAliveSubscription;

    /**
     * Gates both sending the alive command and raising the disconnection event, so pausing stops
     * both.
     */
    private boolean appIsAliveEnabled = false;

    private BluetoothSimpleDevice bluetoothSimpleDevice;

    private ProtocolCommunicationManagerDelegate delegate;

    private GenericSubscriber genericSubscriber;

    public enum SettingsType {
        BIKEPLUS, PEDELEC, EOL
    }

    public ProtocolCommunicationManager(BluetoothSimpleDevice bluetoothSimpleDevice, ProtocolCommunicationManagerDelegate delegate) {
        this.bluetoothSimpleDevice = bluetoothSimpleDevice;
        this.delegate = delegate;

        genericSubscriber = new GenericSubscriber();

        // Monitor what we send with appIsAlive command
        Subscription subscriptionDataSent = ObservableManager.getInstance().getObservableDataSent().subscribe(bytesToWrite -> {
            String sentcommand = Commander.commandFromByteArray(bytesToWrite);
            // The command name is compared case-insensitively. Only SERV_9 sends advance the
            // counter; other writes leave it unchanged.
            if ("SERV_9".equalsIgnoreCase(sentcommand)) {
                if (receivedSomethingBetweenTwoAppIsAliveCommandCounter > MINIMUM_APP_IS_ALIVE_COMMANDS_SENDS_WITH_NO_RESPONSE_TO_THROW_DISCONNECTION && appIsAliveEnabled) {
                    Timber.w("Non è stato ricevuto niente dall'HUB tra %d comandi APP_IS_ALIVE consecutivi. Solleviamo un > ProtocolDisconnectionEvent", receivedSomethingBetweenTwoAppIsAliveCommandCounter);
                    EventBus.getDefault().post(new ProtocolDisconnectEvent());
                    // stopAppIsAlive clears appIsAliveEnabled, so later SERV_9 sends keep
                    // incrementing the counter but do not post the event again.
                    stopAppIsAlive();
                }
                receivedSomethingBetweenTwoAppIsAliveCommandCounter++;
            }
        });
        // Kept in genericSubscriber so that stopAllCommunications can cancel it.
        genericSubscriber.add(subscriptionDataSent);

        Subscription subscriptionOnReceived = ObservableManager.getInstance().getObservableData().subscribe(hubBytesAvailable -> {
            // Any incoming hub data counts as a response, whatever its content.
            receivedSomethingBetweenTwoAppIsAliveCommandCounter = 0;
        });
        genericSubscriber.add(subscriptionOnReceived);
    }

    public BluetoothSimpleDevice getBluetoothSimpleDevice() {
        return bluetoothSimpleDevice;
    }

    public void initCommunication() {
        Commander.enableCommunication();
        startAppIsAlive();
    }

    public void disableCommunication() {
        Commander.disableCommunication();
    }

    public void disableBike() {
        Commander.disableBike();
    }

    public void enterService() {
        Commander.enterService();
    }

    public void exitService() {
        Commander.exitServiceMode();
    }

    public boolean isInService() {
        int commandFeedback = delegate.getData().getCommandFeedback3();
        // Feedback values 21, 22 and 23 (inclusive) mean service mode.
        return 21 <= commandFeedback && commandFeedback <= 23;
    }

    public void stopAllCommunications() {
        stopAppIsAlive();
        // After this, the counter is no longer updated, and initCommunication restarts only the
        // timer, not these subscriptions.
        genericSubscriber.clearSubscriptions();
    }

    public void sendAck() {
        // The parsed version is the hex byte divided by 10, e.g. 0x3F → 63 → 6.3, which is the
        // lowest version that gets an ack.
        if (getFirmwareVersion() >= 6.3f)
            Commander.sendAck();
    }

    public void setFirstBikeModeForSmartped() {
        Commander.changeBikeMode(1);
    }

    public void changeBikeMode(BikePlusMode bikePlusMode) {
        Commander.changeBikeMode(bikePlusMode.getValue());
    }

    public void sendSettingsParams(SettingsType settingsType, int[] params) {
        // BIKEPLUS falls to the default branch and sends mode 0.
        int mode = 0;
        switch (settingsType) {
            case PEDELEC:
                mode = 1;
                break;
            case EOL:
                mode = 2;
                break;
            default:
                break;
        }
        Commander.sendValuesEffective(mode, params);
    }

    public void requestFactoryReset() {
        Commander.factoryReset();
    }

    public void authenticateWithPin(String pin) {
        Commander.sendPinForAuthentication(pin);
    }

    public void registerPin(String pin) {
        Commander.registerPin(pin);
    }

    public void registerName(String name) {
        Commander.registerBikeName(name);
    }

    public void pauseSendAppIsAlive() {
        appIsAliveEnabled = false;
        // Resetting here gives a fresh count on resume. The timer keeps ticking but sends nothing
        // while paused.
        receivedSomethingBetweenTwoAppIsAliveCommandCounter = 0;
    }

    public void resumeSendAppIsAlive() {
        appIsAliveEnabled = true;
    }

    public void confirmToBikeRegistrationSucceed() {
        Commander.tellsTheBikeThatIsServerRegistered();
    }

    public boolean isHubRegistered() {
        // Bit 0 of the second fault word; bit 1 is read by isHubServerSideRegistered.
        return delegate.getData().getFaults2()[0];
    }

    public boolean isHubServerSideRegistered() {
        return delegate.getData().getFaults2()[1];
    }

    public boolean isPinConfirmed() {
        return delegate.getData().getBikeFeedbackOk();
    }

    public boolean isPinConfirmedAsRegistered(String regPin) {
        Log.i("TAG", "PIN INVIATO ALLA BICI");
        Log.i("TAG", "PIN RICEVUTO DALLA BICI");
        // regPin is parsed as a decimal number, so a non-numeric pin throws NumberFormatException.
        return (delegate.getData().getCommandFeedback2() == Integer.parseInt(regPin));
    }

    /**
     * @return true if the bike is moving
     */
    public boolean isMoving() {
        return delegate.getData().getBikeSpeed() > 0;
    }

    public boolean isNameRegisteredConfirmed() {
        DataModelInterface data = delegate.getData();
        return (data.getCommandFeedback2() == 1 && data.getFaults2()[0]);
    }

    public boolean isRegistrationConfirmationSavedIntoBike() {
        DataModelInterface data = delegate.getData();
        return (data.getBikeFeedbackOk() && data.getFaults2()[1]);
    }

    public float getFirmwareVersion() {
        return delegate.getData().getFirmwareVersion();
    }

    public String getFirmwareVersionString() {
        // Example: version 6.3 → 63 → "0063". An UNKNOWN protocol yields an empty string.
        return getBluetoothSimpleDevice().getProtocol() != SupportedProtocol.UNKNOWN ? "00" + String.format(Locale.US, "%.0f", getFirmwareVersion() * 10) : "";
    }

    public void resetTrip() {
        Commander.resetKm();
    }

    public void startCalibration() {
        Commander.enterCalibration();
    }

    public void retrieveEolParams() {
        Commander.retrieveEolParams();
    }

    /********************* APP IS ALIVE */

    /**
     * Start the procedure for the ping with the HUB to know if is still connected
     */
    private void startAppIsAlive() {
        appIsAliveEnabled = true;
        // Repeated starts only re-enable sending and never create a second timer.
        if (appIsAliveSubscription == null) {
            // The first tick fires immediately and then one fires every second. Errors from the
            // stream are ignored.
            appIsAliveSubscription = Observable.interval(0, APP_IS_ALIVE_DELAY, TimeUnit.SECONDS).subscribe(l -> {
                if (appIsAliveEnabled) {
                    Commander.sayAppAlive();
                }
            }, throwable -> {

            });
        }
    }

    /**
     * Stop ping with HUB
     */
    private void stopAppIsAlive() {
        appIsAliveEnabled = false;
        // Nulling the field lets a later startAppIsAlive create a new timer.
        if (appIsAliveSubscription != null && !appIsAliveSubscription.isUnsubscribed()) {
            appIsAliveSubscription.unsubscribe();
            appIsAliveSubscription = null;
        }
    }

    /**
     * Supplies the latest decoded hub data for the status queries above.
     */
    public interface ProtocolCommunicationManagerDelegate {
        DataModelInterface getData();
    }
}
