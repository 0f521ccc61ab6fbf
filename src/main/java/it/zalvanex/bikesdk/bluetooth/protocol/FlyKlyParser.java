/*
 * Decodes the hub's fixed-width hex status frames into numbers and fault flags and publishes them.
 * parseMessages checks the length and a one-character XOR checksum, then splitString slices and
 * converts each field, stores them in the FlyKlyDataModel singleton and notifies
 * ObservableManager. parseEolMessage handles the shorter end-of-line frame the same way, checked
 * through CRCUtils, and stores sensor parameters. The public fields hold the latest frame's values
 * and are overwritten on each parse.
 */
package it.zalvanex.bikesdk.bluetooth.protocol;

import android.util.Log;

import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.bluetooth.BluetoothMessageParserInterface;
import it.zalvanex.bikesdk.data_models.FlyKlyDataModel;
import it.zalvanex.bikesdk.utils.CRCUtils;
import it.zalvanex.bikesdk.utils.MathUtils;

public class FlyKlyParser implements BluetoothMessageParserInterface {
    public float partialKm;
    private static final String TAG = "FlyKlyParser";
    private boolean[] faults1 = {false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false};
    /**
     * splitString sets only the low eight entries; the other eight stay false.
     */
    public boolean[] faults2 = {false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false};

    public float slope;
    public int soc;
    public int temperature;
    public int totalKm;
    public int mode;
    private float bikeSpeed;

    private int cyclistPower;

    private int motoPower;

    private int commandfeedback2, commandfeedback3;

    public static final int COMMUNICATION_PROTOCOL_EOL_STRING_LENGTH = 25;

    @Override
    public void parseMessages(String message) {
        // Frames shorter than 57 characters are dropped silently. A bad hex field throws before
        // the data model is updated, although fields parsed before it keep their new values.
        if (message.length() >= 57) {
                if (isCrcValid(message, 53))
                    try {
                        splitString(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                else {
                    Log.d("FlyKlyParser", "CRC wrong");
                }

        }
    }

    @Override
    public void parseEolMessage(String message) {
        if (message.length() < COMMUNICATION_PROTOCOL_EOL_STRING_LENGTH) return;

        boolean isCrcValid = CRCUtils.checkCRC(message, 21);
        if (isCrcValid) {
            String sSens1st = message.substring(8, 10);
            String sSens2nd = message.substring(12, 14);
            // Each field is two hex characters, and the characters between fields are skipped.
            int is1stSurface = Integer.parseInt(message.substring(4, 6), 16);
            String sOff = message.substring(16, 18);
            int off = Integer.parseInt(sOff, 16);
            // Joins the two bytes as decimal text, the second padded to two digits: "0C" and "22"
            // become 12 and 34, giving 1234, and "16" and "05" give 2205. A zero first byte
            // collapses, so "00" and "05" give 5.
            int frontSens = Integer.parseInt(String.valueOf(Integer.parseInt(sSens1st, 16)) + String.format(java.util.Locale.US, "%02d", Integer.parseInt(sSens2nd, 16)));

            // The model is updated before observers are notified, so listeners read the new EOL
            // values.
            FlyKlyDataModel.instance().setEolParams(frontSens, is1stSurface, off);

            ObservableManager.getInstance().setObservableHubEolParamsData(FlyKlyDataModel.instance());
        }
    }

    /**
     * The character at posCrc must equal the XOR of the first posCrc - 1 bytes; for 53, that is
     * bytes 0 to 51, and byte 52 is neither covered nor compared.
     */
    private boolean isCrcValid(String message, int posCrc) {
        String crcByte;
        crcByte = getCrc(message, posCrc - 1);
        if (message.substring(posCrc, posCrc + 1).equals(crcByte)) {
            return true;
        }

        return false;
    }

    // XOR of the first rangeCrc bytes, returned as a single character
    private String getCrc(String message, int rangeCrc) {
        byte crc = 0;
        byte[] messageC = message.getBytes();

        for (int i = 0; i < rangeCrc; i++)
            crc ^= messageC[i];

        // For example, 'A' (0x41) and 'B' (0x42) XOR to 0x03, which is returned as that single
        // character.
        return String.format("%c", crc);
    }

    private void splitString(String message) {
        String sSoc;
        String sSlope;
        String sBikeSpeed;
        String sMotoPower;
        String sPartialKm;
        String sCyclistPower;
        String sRearGear;
        String sTotalKm;
        String sTemperature, sMode;
        String sFault1, sFault2, sFaults;
        String sCommandfeedback2, sCommandfeedback3;

        // Fixed columns after two leading characters: 3, 4, 4, 4, 4, 4, 3, 5, 1, 3, 8, 4 and 3 hex
        // characters, ending at index 52.
        sSoc = message.substring(2, 5);
        sSlope = message.substring(5, 9);
        sBikeSpeed = message.substring(9, 13);
        sPartialKm = message.substring(13, 17);
        sCyclistPower = message.substring(17, 21);
        sMotoPower = message.substring(21, 25);
        sTemperature = message.substring(25, 28);
        sTotalKm = message.substring(28, 33);
        sMode = message.substring(33, 34);
        sRearGear = message.substring(34, 37);
        sFaults = message.substring(37, 45);
        sCommandfeedback2 = message.substring(45, 49);
        sCommandfeedback3 = message.substring(49, 52);

        soc = Integer.parseInt(sSoc, 16);
        // Tenths: a converted raw value of 25 gives a slope of 2.5.
        slope = ((float) MathUtils.convertNegativeNumber(sSlope)) / 10f;
        bikeSpeed = setBikeSpeed(sBikeSpeed);
        // Tenths of a kilometre: 01F4 is 500, giving 50.0.
        partialKm = Integer.parseInt(sPartialKm, 16) / 10f;
        cyclistPower = Integer.parseInt(sCyclistPower, 16);
        motoPower = MathUtils.convertNegativeNumber(sMotoPower);

        temperature = MathUtils.convertNegativeNumber(sTemperature);
        totalKm = Integer.parseInt(sTotalKm, 16);

        mode = Integer.parseInt(sMode, 16);

        int rearGear = Integer.parseInt(sRearGear, 16);

        commandfeedback2 = Integer.parseInt(sCommandfeedback2, 16);
        commandfeedback3 = Integer.parseInt(sCommandfeedback3, 16);

        // Bit i of the first four hex characters goes to faults1[i], lowest bit first, so 0005
        // sets entries 0 and 2.
        sFault1 = sFaults.substring(0, 4);
        int faults1Bits = Integer.parseInt(sFault1, 16);
        for (int i = 0; i < 16; i++)
            faults1[i] = (((faults1Bits >> i) & 1) == 1);

        sFault2 = sFaults.substring(4, 8);
        int faults2Bits = Integer.parseInt(sFault2, 16);

        // Only the low eight bits of the second group are read.
        for (int i = 0; i < 8; i++)
            faults2[i] = (((faults2Bits >> i) & 1) == 1);

        // The raw eight fault characters are passed too, and the model is set before observers are
        // notified of it.
        FlyKlyDataModel.instance().setData(soc, slope, bikeSpeed, partialKm, 5.8f, cyclistPower, motoPower, temperature, totalKm, mode, rearGear, faults1, faults2, commandfeedback2, commandfeedback3, sFaults);

        ObservableManager.getInstance().setObservableHubParsedData(FlyKlyDataModel.instance());


    }




    /**
     * Hundredths: a converted raw value of 1234 gives 12.34, and zero or negative readings become
     * 0.
     */
    private float setBikeSpeed(String s) {
        float value = ((float) MathUtils.convertNegativeNumber(s)) / 100f;
        return  value > 0 ? value : 0;
    }

}
