package it.zalvanex.bikesdk.utils;

/**
 * CRC utils class.
 */
public class CRCUtils {
    /**
     * Compares the single character at index commandDataLength with the XOR of the first
     * commandDataLength - 1 bytes of message.
     */
    public static boolean checkCRC(String message, int commandDataLength) {
        Boolean result = false;
        String crc_check = CRCUtils.getCRC(message, commandDataLength - 1);

        if (message.substring(commandDataLength, commandDataLength + 1).
                equals(crc_check))
            result = true;
        else
            result = false;

        return result;
    }

    /**
     * Calculates CRC on provide data and returns the String containing the computed CRC.
     *
     * @param data     Data.
     * @param dataSize Size of the data buffer.
     * @return CRC
     */
    public static String getCRC(String data, int dataSize) {
        byte[] dataBytes = data.getBytes();

        byte crc = 0x00;

        // XOR of the first dataSize bytes, e.g. "AB" gives 0x41 ^ 0x42 = 0x03. dataSize must not
        // exceed the byte length.
        for (int i = 0; i < dataSize; i++) {
            crc ^= dataBytes[i];
        }

        return String.format("%c", crc);
    }
}
