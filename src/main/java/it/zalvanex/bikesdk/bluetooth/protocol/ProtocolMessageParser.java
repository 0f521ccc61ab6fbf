/*
 * Decodes hex-text frames from the hub into numeric fields and publishes them. parseMessages
 * ignores frames shorter than 57 chars or failing CRCUtils.checkCRC with length 53. It then hands
 * the frame to splitString, which slices fixed positions, scales some fields and unpacks two
 * 16-bit fault words into boolean arrays. The results go into the DataModel singleton and are then
 * announced through ObservableManager. parseEolMessage does the same for 25-char end-of-line
 * frames, publishing three EOL parameters.
 */
package it.zalvanex.bikesdk.bluetooth.protocol;

import android.util.Log;

import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.bluetooth.BluetoothMessageParserInterface;
import it.zalvanex.bikesdk.data_models.DataModel;
import it.zalvanex.bikesdk.utils.CRCUtils;
import it.zalvanex.bikesdk.utils.MathUtils;

import timber.log.Timber;

public class ProtocolMessageParser implements BluetoothMessageParserInterface {

    /**
     * Minimum lengths; longer frames are accepted, and splitString reads nothing past index 52.
     */
    public static final int COMMUNICATION_PROTOCOL_STRING_LENGTH = 57;
    public static final int COMMUNICATION_PROTOCOL_EOL_STRING_LENGTH = 25;
    // data
    private int mSoc;
    private float mBoost;
    private float mAssistance;
    private float mSlope;
    private float mSpeed;
    private float mPartialKm;
    private float mBrake;
    private float mFwVersion;
    private int mMotorPower;
    private int mTemperature;
    private int mTotalKm;
    private int mCommandFeedback1;
    private int mCommandFeedback2;
    private int mCommandFeedback3;
    private int mMode;

    private boolean[] mFaults1 = new boolean[16];
    private boolean[] mFaults2 = new boolean[16];

    @Override
    public void parseMessages(String message) {
        // each message should be at least COMMUNICATION_PROTOCOL_STRING_LENGTH chars
        if (message.length() < COMMUNICATION_PROTOCOL_STRING_LENGTH) {
            return;
        }

        // check CRC
        if (CRCUtils.checkCRC(message, COMMUNICATION_PROTOCOL_STRING_LENGTH - 4)) {
            // A non-hex field throws inside splitString. Because setData comes last, the DataModel
            // is then left unchanged, though some m fields may already hold the new values.
            try {
                splitString(message);
            } catch (Exception e) {
                Timber.d("exception splitting string: '%s' from hub '%s' ", message, e.getLocalizedMessage());
            }
        } else {
            Timber.d("CRC wrong");
        }
    }

    @Override
    public void parseEolMessage(String message) {
        // each message should be at least COMMUNICATION_PROTOCOL_EOL_STRING_LENGTH chars
        if (message.length() < COMMUNICATION_PROTOCOL_EOL_STRING_LENGTH) {
            return;
        }
        if (CRCUtils.checkCRC(message, COMMUNICATION_PROTOCOL_EOL_STRING_LENGTH - 4)) {
            String PC1 = message.substring(8, 10);
            String PC2 = message.substring(12, 14);
            String PC3 = message.substring(4, 6);
            String PC4 = message.substring(16, 18);
            // PC1 and PC2 are joined as decimal text, with PC2 padded to two digits. For example,
            // "06" and "03" → "6" + "03" → 603.
            int pc1 = Integer.parseInt(PC1, 16);
            String valPC1 = String.valueOf(pc1);
            int pc2 = Integer.parseInt(PC2, 16);
            String valPC2 = String.valueOf(pc2);
            valPC2 = valPC2.length() == 1 ? "0" + valPC2 : valPC2;

            DataModel.instance().setEolParams(Integer.parseInt(valPC1 + valPC2), Integer.parseInt(PC3, 16), Integer.parseInt(PC4, 16));
            ObservableManager.getInstance().setObservableHubEolParamsData(DataModel.instance());
        }
    }

    protected void splitString(String input) {
        String PC0 = input.substring(2, 5);              //PC0 - Stato di carica della batteria
        String PC1 = input.substring(5, 7);              //PC1 - Percentuale di boost
        String PC2 = input.substring(7, 9);              //PC2 - Percentuale di assistenza
        // Reads the same chars 5–9 as PC1 and PC2 combined, interpreted as a slope in tenths.
        String pendenza = input.substring(5, 9);         //Pendenza <Pendenza percepita dall’utente>
        String velocita = input.substring(9, 13);        //Velocità corrente della bicicletta
        String kmPartziali = input.substring(13, 17);    //Km percorsi nella singola tratta
        String PC4 = input.substring(17, 19);            //Percentuale di freno
        String PC5 = input.substring(19, 21);            //Versione firmware
        String potenzaMotore = input.substring(21, 25);  //Potenza fornita dal motore
        String temperatura = input.substring(25, 28);    //Temperatura microcontroller
        String kmTotali = input.substring(28, 33);       //Km fatti da sistema totali
        String mode = input.substring(33, 34);            //MODE
        String commandFeedback = input.substring(34, 37);  //Feedback del comando
        String faultsString = input.substring(37, 45);
        String PC7 = input.substring(45, 49);
        String commandFeedback3 = input.substring(49, 52);
        String faults1 = faultsString.substring(0, 4);
        String faults2 = faultsString.substring(4, 8);

        mSoc = Integer.parseInt(PC0, 16);
        mBoost = Integer.parseInt(PC1, 16);
        mAssistance = Integer.parseInt(PC2, 16);
        mBrake = Integer.parseInt(PC4, 16);
        mSlope = MathUtils.convertNegativeNumber(pendenza) / 10f;
        // Speed is sent in hundredths and clamped to be non-negative by setBikeSpeed.
        mSpeed = setBikeSpeed(velocita);
        mPartialKm = Integer.parseInt(kmPartziali, 16) / 10f;
        // For example, "3F" → 63 → 6.3.
        mFwVersion = Integer.parseInt(PC5, 16) / 10f;
        mMotorPower = MathUtils.convertNegativeNumber(potenzaMotore);
        mTemperature = MathUtils.convertNegativeNumber(temperatura);
        mTotalKm = Integer.parseInt(kmTotali, 16);
        mMode = Integer.parseInt(mode, 16);
        mCommandFeedback1 = Integer.parseInt(commandFeedback, 16);
        mCommandFeedback2 = Integer.parseInt(PC7, 16);
        mCommandFeedback3 = Integer.parseInt(commandFeedback3, 16);

        // Bit k (least significant first) goes to index k. For example, "0003" sets indices 0 and
        // 1.
        int faultsBits = Integer.parseInt(faults1, 16);
        for (int k = 0; k < 16; k++) {
            mFaults1[k] = (faultsBits >> k & 1) == 1;
        }

        faultsBits = Integer.parseInt(faults2, 16);
        for (int k = 0; k < 16; k++) {
            mFaults2[k] = (faultsBits >> k & 1) == 1;
        }

        // The raw 8-char fault text is passed alongside the decoded arrays.
        DataModel.instance().setData(mSoc, mBoost, mAssistance, mSlope, mSpeed, mPartialKm, mBrake, mFwVersion, mMotorPower, mTemperature, mTotalKm, mMode, mCommandFeedback1, mFaults1, mFaults2, mCommandFeedback2, mCommandFeedback3, faultsString);
        Log.i("TAG", "splitString: " + input);
        // Subscribers are notified only after DataModel holds the new frame.
        ObservableManager.getInstance().setObservableHubParsedData(DataModel.instance());
    }

    private float setBikeSpeed(String velocita) {
        float value = MathUtils.convertNegativeNumber(velocita) / 100f;
        // Zero or negative readings become 0.
        if (value > 0) {
            return value;
        } else {
            return 0;
        }
    }
}
