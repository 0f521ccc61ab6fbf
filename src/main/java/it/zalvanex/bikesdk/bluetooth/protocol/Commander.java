/*
 * Turns bike actions into short text commands and sends them over Bluetooth one frame at a time.
 * Public methods build a command string and pass it to sendCommandsWithPriority. That method
 * frames the string with a start marker, CRC and end marker, pads it to 43 bytes, and puts it at
 * the head or tail of one shared static queue. A single Timer sends the head frame to
 * BluetoothController every 200 ms until it is cancelled. enableCommunication and
 * disableCommunication turn this flow on and off, and a watchdog re-sends the enable handshake
 * until the delegate reports incoming data.
 */
package it.zalvanex.bikesdk.bluetooth.protocol;

import android.util.Log;

import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.bluetooth.BluetoothController;
import it.zalvanex.bikesdk.enums.SupportedProtocol;
import it.zalvanex.bikesdk.events.ChangedBikeModeCompletedEvent;
import it.zalvanex.bikesdk.utils.CRCUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class Commander {
    public static final int BIKEPLUS = 0;
    public static final int PEDELEC = 1;
    public static final int EOL = 2;
    public static final int PEDELEC_MODE = 2;

    public static final int SAVE_VALUES_SLEEP = 1;
    /**
     * In seconds: enterCalibration waits CALIBRATION_SLEEP * 1000 ms, 35 s, before it sends the
     * service request again.
     */
    public static final int CALIBRATION_SLEEP = 35;
    public static final int FACTORY_RESET_SLEEP = 20;

    private static final String TAG = "Commander";

    /**
     * Every frame is this marker, the command text, a CRC from CRCUtils and COMMAND_LAST_CHAR;
     * commandFromByteArray uses the two markers to cut the command back out.
     */
    private static final String COMMAND_FIRST_CHAR = "$G";
    private static final String COMMAND_LAST_CHAR = "A&";

    private static final String CMD_SERVICE_EXIT = "SERV_0";
    private static final String CMD_SERVICE_REQUEST = "SERV_1";
    private static final String CMD_SETTING_REQUEST = "SERV_2";
    private static final String CMD_ELEAN_CALIB_REQ = "SERV_3";

    private static final String GET_EOL = "_GET_EOL";
    private static final String SERV_A = "SERV_A";

    private static final String SERV_B = "SERV_B";
    private static final String SERV_C = "SERV_C";

    public static final String APP_IS_ALIVE = "SERV_9";
    private static final String ENABLE_COMMUNICATION = "_ENABLE_COMMUN";
    private static final String DISABLE_COMMUNICATION = "_DISABLE_COMMUN";

    private static final String BIKE_MODE = "BIKE_";

    private static final String RESET_KM = "RESET_KM";
    private static final String RESET_DATA_STORED = "RESET_DATA_STORED";
    private static final String BT_NAME = "BT_NAME";



    /**
     * While this is null, getSupportedProtocol returns null and the watchdog treats data as not
     * yet arrived.
     */
    private static CommanderDelegate commanderDelegate;
    /**
     * One frame leaves per tick of this many milliseconds, so five queued frames take about a
     * second to go out.
     */
    private static final int SEND_COMMAND_DELAY = 200;

    private static Timer enableCommunicationTimer;
    private static final int DELAY_TO_CHECK_ENABLE_COMMUNICATION = 2500;
    static boolean someDataArrived;
    /**
     * While this is true, scheduleCommand starts no send timer, so new commands wait in the queue;
     * enableCommunication clears the flag and then empties that queue.
     */
    private static boolean isCommunicationDisabled = false;

    public static void setCommanderDelegate(final CommanderDelegate delegate) {
        commanderDelegate = delegate;
    }

    protected static boolean mCanSendMessage;

    /**
     * Each batch goes to the head of the queue, so CMD_SERVICE_EXIT lands in front of the pair
     * queued first. Unless a tick falls between the two calls, the frames leave as
     * CMD_SERVICE_EXIT, APP_IS_ALIVE, ENABLE_COMMUNICATION.
     */
    public static void exitCalibrationMode() {
        ArrayList<String> cmds = new ArrayList<>();
        cmds.add(APP_IS_ALIVE);
        cmds.add(ENABLE_COMMUNICATION);
        sendCommandsWithPriority(cmds, true);
        sendCommandWithPriority(CMD_SERVICE_EXIT, true);
    }

    public static void exitServiceMode() {
        sendCommandWithPriority(CMD_SERVICE_EXIT, true);
    }

    public static void enterService() {
        sendCommandWithPriority(CMD_SERVICE_REQUEST, true);
    }

    /**
     * Runs in three timed steps: the service request now, the calibration request 200 ms later
     * (about one tick), and the service request again after 35 s. Each delayed step runs on its
     * own new Timer, which nothing cancels.
     */
    public static void enterCalibration() {
        Timber.i("enter calibration");
        sendCommandWithPriority(CMD_SERVICE_REQUEST, true);
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                sendCommandWithPriority(CMD_ELEAN_CALIB_REQ, true);
            }
        }, 200);
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {

                sendCommandWithPriority(CMD_SERVICE_REQUEST, true);
            }
        }, CALIBRATION_SLEEP * 1000);
    }

    public static void retrieveEolParams() {
        Timber.d("Send retrieve eol params command");
        sendCommandWithPriority(GET_EOL, true);
    }

    /**
     * Appends the mode as decimal text, so 2 gives BIKE_2; disableBike sends BIKE_0.
     */
    public static void changeBikeMode(final int mode) {
        sendCommandWithPriority(BIKE_MODE + mode, true);
    }

    public static void disableBike() {
        changeBikeMode(0);
    }


    public static void resetKm() {
        sendCommandWithPriority(RESET_KM, true);
    }

    public static void resetDataStored() {
        sendCommandWithPriority(RESET_DATA_STORED, true);
    }

    public static void factoryReset() {
        sendCommandWithPriority(BT_NAME, true);
    }

    public static void sayAppAlive() {
        sendCommand(APP_IS_ALIVE);
    }

    public static void sendAck() {
        sendCommand("_ACK");
    }

    /**
     * Queues the values frame and the settings request at the head now, the service request and
     * service exit 1 s later, and posts ChangedBikeModeCompletedEvent(type) after 2 s whether or
     * not the bike answered.
     */
    public static synchronized void sendValuesEffective(final int type, final int[] values) {
        String symbol = encapsulateValues(type, values);
        ArrayList<String> cmds = new ArrayList<>();
        cmds.add(symbol);
        Timber.i("sendValuesEffective");
        Log.i(TAG, "sendValuesEffective: values" + values);
        cmds.add(CMD_SETTING_REQUEST);
        sendCommandsWithPriority(cmds, true);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                ArrayList<String> exit = new ArrayList<>();
                exit.add(CMD_SERVICE_REQUEST);
                exit.add(CMD_SERVICE_EXIT);
                sendCommandsWithPriority(exit, true);
            }
        }, 1000);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ChangedBikeModeCompletedEvent(type));
            }
        }, 2000);
    }

    private static final String CMD_SERVICE_LOCK_REQ = "SERV_4_";
    private static final String CMD_LOCK_BIKE_REQ = "SERV_5";
    private static final String CMD_UNLOCK_BIKE_REQ = "SERV_6";

    /**
     * Starts at -1 and afterwards holds the minutes from the last requestBikeLock call.
     */
    private static int MINUTES_TO_LOCK = -1;

    public static int getLastValueOfMinutesToLock() {
        return MINUTES_TO_LOCK;
    }

    /**
     * Pads minutes to four digits, so 5 gives SERV_4_0005, 42 gives 0042 and 1500 stays 1500. The
     * same command is queued twice and goes out on two consecutive ticks.
     */
    public static void requestBikeLock(final int minutes) {
        String minutesString = minutes + "";
        if (minutes < 1000) minutesString = "0" + minutes;
        if (minutes < 100) minutesString = "00" + minutes;
        if (minutes < 10) minutesString = "000" + minutes;
        String cmd = CMD_SERVICE_LOCK_REQ + minutesString;

        MINUTES_TO_LOCK = minutes;

        ArrayList<String> cmds = new ArrayList<>();
        cmds.add(cmd);

        cmds.add(cmd);

        sendCommandsWithPriority(cmds, true);
    }

    public static void lockBike() {
        sendCommandWithPriority(CMD_LOCK_BIKE_REQ, true);
    }

    public static void unlockBike() {
        sendCommandWithPriority(CMD_UNLOCK_BIKE_REQ, true);
    }

    public static void exitServiceFromLock() {
        Timber.d("exit service from lock");
        sendCommandWithPriority(SERV_A, true);
    }

    private static final String START_AUTH_PIN_RECEIVED = "SERV_7";

    /**
     * Left-pads the PIN with zeros to four characters, so 7 gives SERV_80007; a PIN of four or
     * more characters is sent unchanged.
     */
    public static void registerPin(final String pin) {
        String zeros = "";
        for (int i = 0; i < 4 - pin.length(); i++)
            zeros += "0";

        String packet = zeros + pin;
        Log.i(TAG, "SERV_8" + " " + packet);
        sendCommandWithPriority("SERV_8" + packet, true);
    }

    private static final String AUTH_PIN_RECEIVED = "SERV_8";




    /**
     * Uses the same padding as registerPin but puts START_AUTH_PIN_RECEIVED (SERV_7) in front
     * instead of SERV_8.
     */
    public static void sendPinForAuthentication(final String pin) {
        String zeros = "";
        for (int i = 0; i < 4 - pin.length(); i++)
            zeros += "0";

        String packet = zeros + pin;
        sendCommandWithPriority(START_AUTH_PIN_RECEIVED + packet, true);
    }

    /**
     * The semicolon closes the name, and the frame is cut to 43 bytes, so the name has to leave
     * room for the prefix, CRC and end marker.
     */
    public static void registerBikeName(final String bikeName) {
        sendCommandWithPriority(SERV_B + bikeName + ";", true);
    }

    public static void tellsTheBikeThatIsServerRegistered() {
        sendCommandWithPriority(SERV_C, true);
    }
    /**
     * SEND COMMAND AND HELPERS
     */

    static void sendCommandsWithPriority(List<String> cmd, final boolean byPriority) {
        // The class lock is also taken by sendCommandFromQueue, so the send timer never takes a
        // frame from a half-inserted batch.
        synchronized (Commander.class) {
            // Reverses the caller's list in place. With priority, each frame is then inserted at
            // index 0, so [A, B] ends as A, B at the head, in the caller's order. Without
            // priority, the reversed frames are appended and leave as B, A.
            Collections.reverse(cmd);

            if (mQueue == null) {
                mQueue = new ArrayList<>();
            }

            for (String strCommand : cmd) {
                byte[] commandByteArray = createCommand(strCommand);
                byte[] commandBuffer = commandByteArray;

                // Zero-fills or cuts every frame to exactly 43 bytes.
                commandBuffer = padding(commandBuffer, 43);

                if (byPriority) {
                    mQueue.add(0, commandBuffer);
                } else {
                    mQueue.add(commandBuffer);
                }
            }

            // Starts the send timer only if none is running and communication is enabled;
            // otherwise the frames wait in the queue.
            scheduleCommand();
        }
    }

    private static Timer sendCommandWithDelayTimer;
    /**
     * Holds the frames waiting to be sent, head first. It is created on the first enqueue, before
     * any timer can start, so sendCommandFromQueue can assume it exists.
     */
    private static List<byte[]> mQueue;

    /**
     * At most one send timer exists. It ticks at once and then every 200 ms, even on an empty
     * queue, until cancelCommandSchedule stops it.
     */
    private static synchronized void scheduleCommand() {
        if (sendCommandWithDelayTimer == null && !isCommunicationDisabled) {
            sendCommandWithDelayTimer = new Timer();
            Timber.d("NEW TIMER CREATION");
            sendCommandWithDelayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // sendCommandFromQueue returns false only when there is no
                    // BluetoothController. The task then cancels itself and the timer is torn
                    // down, so the next queued command starts a new one.
                    if (!sendCommandFromQueue()) {
                        cancel();
                        Timber.d("force schedule timer cancellation");
                        cancelCommandSchedule();
                    }
                }
            }, 0, SEND_COMMAND_DELAY);
        }
    }

    private static SupportedProtocol getSupportedProtocol() {
        return commanderDelegate != null ? commanderDelegate.getActualProtocol() : null;
    }

    private static synchronized void clearQueue() {
        if (mQueue != null) {
            Timber.d("clear queue");
            mQueue.clear();
        }
    }

    /**
     * Writes the type's prefix and then each value as three zero-padded digits: five values for
     * EOL, ten for the other types. Missing values become 000 and extra ones are dropped, so EOL
     * with {7, 120} gives EOL007120000000000. A value above 999 takes more than three digits.
     */
    private static String encapsulateValues(final int type, final int[] values) {
        String symbol = "", valuesString = "";

        int numValues = 10;
        switch (type) {
            case PEDELEC:
                symbol = "VALUES_P";
                break;
            case BIKEPLUS:
                symbol = "VALUES_B";
                break;
            case EOL:
                symbol = "EOL";
                numValues = 5;
                break;
        }
        for (int i = 0; i < numValues; i++) {
            String value;
            if (i < values.length) {
                value = String.format(Locale.US, "%03d", values[i]);
                valuesString += value;
            } else
                valuesString += "000";
        }
        return symbol + valuesString;
    }

    private static void sendCommand(final String cmd) {
        sendCommandWithPriority(cmd, false);
    }

    private static void sendCommandWithPriority(final String cmd, final boolean priority) {
        List<String> cmdList = new ArrayList<>();
        cmdList.add(cmd);
        sendCommandsWithPriority(cmdList, priority);
    }


    /**
     * Polls the delegate every 2.5 s after a first 2.5 s wait. While no data has arrived, it
     * re-queues APP_IS_ALIVE and ENABLE_COMMUNICATION at the tail, at most three times. It cancels
     * itself on the first tick that finds data or after the third retry.
     */
    private static void startCheckEnableCommunication() {
        enableCommunicationTimer = new Timer();
        enableCommunicationTimer.schedule(new TimerTask() {
            int tentatives = 0;
            @Override
            public void run() {
                someDataArrived = commanderDelegate != null && commanderDelegate.isSomeDataArrived() ;
                Timber.i("enableCommunication");
                if (!someDataArrived && tentatives < 3) {
                    Timber.d("enable communication,no data arrive yet,retry counter: " + tentatives);
                    tentatives++;
                    ArrayList<String> cmds = new ArrayList<>();
                    cmds.add(APP_IS_ALIVE);
                    cmds.add(ENABLE_COMMUNICATION);
                    sendCommandsWithPriority(cmds, false);
                } else {
                    Timber.d("someDataArrived? " + someDataArrived + ",tentatives: " + tentatives);
                    cancel();
                }
            }
        }, DELAY_TO_CHECK_ENABLE_COMMUNICATION, DELAY_TO_CHECK_ENABLE_COMMUNICATION);
    }

    /**
     * Nulls the timer after cancelling it, because a cancelled Timer can't be reused;
     * scheduleCommand then starts a fresh one on the next enqueue.
     */
    private static void cancelCommandSchedule() {
        if (sendCommandWithDelayTimer != null) {
            Timber.d("stop scheduling messages");
            sendCommandWithDelayTimer.cancel();
            sendCommandWithDelayTimer = null;
            mCanSendMessage = false;
        }
    }

    private static byte[] padding(byte[] source, final int length) {
        byte[] ret = new byte[length];
        for (int i = 0; i < length; ++i) {
            if (i < source.length)
                ret[i] = source[i];
            else
                ret[i] = 0;
        }
        return ret;
    }

    /**
     * Sends the head frame, reports it to ObservableManager, then removes it by identity. On an
     * empty queue it returns true, so the timer keeps ticking.
     */
    private static synchronized boolean sendCommandFromQueue() {
        byte[] packet;
        if (BluetoothController.getInstance() == null) {
            Timber.w("bt service is null, not possible to send message");
            return false;
        }
        if (!mQueue.isEmpty()) {
            packet = mQueue.get(0);
            BluetoothController.getInstance().send(packet);
            ObservableManager.getInstance().setObservableDataSent(packet);
            mQueue.remove(packet);
            return true;
        } else {
            return true;
        }
    }

    /**
     * The CRC covers all of COMMAND_FIRST_CHAR plus req, which is req.length() + 2 characters
     * long.
     */
    private static byte[] createCommand(final String req) {
        String cmd = COMMAND_FIRST_CHAR + req;
        cmd += CRCUtils.getCRC(cmd, req.length() + 2) + COMMAND_LAST_CHAR;

        return ("" + cmd).getBytes();
    }

    /**
     * Returns the text between the two markers without the one character just before the end
     * marker; the zero padding after the first end marker is ignored.
     */
    public static String commandFromByteArray(final byte[] command) {
        String s = new String(command);
        int begin = s.indexOf(COMMAND_FIRST_CHAR) + 2;
        int end = s.indexOf(COMMAND_LAST_CHAR) - 1;
        return s.substring(begin, end);
    }

    /**
     * Clears the disabled flag before queueing so scheduleCommand can start the timer. It then
     * drops stale frames, puts the handshake at the head, and restarts the watchdog with zero
     * retries.
     */
    public static void enableCommunication() {
        mCanSendMessage = true;
        isCommunicationDisabled = false;
        ArrayList<String> cmds = new ArrayList<>();
        cmds.add(APP_IS_ALIVE);
        cmds.add(ENABLE_COMMUNICATION);
        clearQueue();
        sendCommandsWithPriority(cmds, true);
        cancelEnableCommunicationTimer();
        startCheckEnableCommunication();
    }

    /**
     * Queues DISABLE_COMMUNICATION ahead of the service exit, so the disable frame leaves first.
     * The flag is set only after both are queued, so a timer can still start for them.
     */
    public static void disableCommunication() {
        Timber.d("disable communication");
        cancelEnableCommunicationTimer();
        exitServiceMode();
        sendCommandWithPriority(DISABLE_COMMUNICATION, true);
        // Sending stops 200 ms later, about one tick, unless communication was enabled again, so
        // only the first queued frames get out and the rest stay queued.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (Commander.class) {
                    if (isCommunicationDisabled) {
                        cancelCommandSchedule();
                    }
                }
            }
        }, 200);
        isCommunicationDisabled = true;
    }

    /**
     * Works like disableCommunication, but the service exit is optional and sending stops after
     * 400 ms, about two ticks, even if communication was enabled again in the meantime.
     */
    public static void disableCommunication(final boolean sendRefuse) {
        Timber.d("disable communication");
        cancelEnableCommunicationTimer();
        if(sendRefuse) {
            Timber.d("send also exit service");
            exitServiceMode();
        }
        sendCommandWithPriority(DISABLE_COMMUNICATION, true);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                cancelCommandSchedule();
            }
        }, 400);
        isCommunicationDisabled = true;
    }

    private static void cancelEnableCommunicationTimer() {
        if(enableCommunicationTimer != null) {
            Timber.d("Cancel enable communication timer");
            enableCommunicationTimer.cancel();
            enableCommunicationTimer = null;
        }
    }

    /**
     * getActualProtocol feeds getSupportedProtocol, and isSomeDataArrived decides whether the
     * watchdog retries.
     */
    public interface CommanderDelegate {
        boolean isDemoMode();
        SupportedProtocol getActualProtocol();
        boolean isSomeDataArrived();
    }


}
