/*
 * Protocol parser callbacks; the service picks one based on the framed message's length.
 */
package it.zalvanex.bikesdk.bluetooth;

public interface BluetoothMessageParserInterface {
    void parseEolMessage(String message);
    void parseMessages(String message);
}
