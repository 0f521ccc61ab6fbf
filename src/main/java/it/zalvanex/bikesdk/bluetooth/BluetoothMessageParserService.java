/*
 * Each instance subscribes to the raw byte stream when it is built. For every chunk it prepends
 * leftover text from the previous chunk, cuts out frames that start at '$' and end at "I&&", and
 * sends each frame to the EOL or regular handler by its length. The parser is chosen afresh for
 * every chunk from the delegate's protocol. getInstance builds a new instance on every call, so
 * each call adds another subscriber with its own queue.
 */
package it.zalvanex.bikesdk.bluetooth;

import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.bluetooth.protocol.FlyKlyParser;
import it.zalvanex.bikesdk.bluetooth.protocol.ProtocolMessageParser;
import it.zalvanex.bikesdk.enums.SupportedProtocol;

import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Splits the data received from the device into messages and hands them to the protocol parser
 */
public class BluetoothMessageParserService {

    private static final char START_LINE_CHAR = '$';
    private static final String END_LINE_CHARS = "I&&";

    /**
     * Holds the trailing incomplete frame, starting with '$', between chunks; it is cleared as
     * soon as a chunk is processed.
     */
    private String queue;
    private BluetoothMessageParserServiceDelegate bluetoothMessageParserServiceDelegate;


    public static BluetoothMessageParserService getInstance() {
        // Not cached: every call constructs and subscribes a new instance.
        return new BluetoothMessageParserService();
    }

    private BluetoothMessageParserService() {
        queue = "";
        registerForDataStream();
    }

    public void setBluetoothMessageParserServiceDelegate(BluetoothMessageParserServiceDelegate bluetoothMessageParserServiceDelegate) {
        this.bluetoothMessageParserServiceDelegate = bluetoothMessageParserServiceDelegate;
    }

    private void registerForDataStream() {
        ObservableManager.getInstance().getObservableData()
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(data -> parseMessage(data),
                        error -> Timber.e("error receiving bt data stream: '%s'", error.getLocalizedMessage()));
    }

    final void parseMessage(byte[] data) {
        BluetoothMessageParserInterface parser;
        // FlyKlyParser is used only when the delegate reports FLYKLY; a null delegate, a null
        // protocol or any other protocol uses ProtocolMessageParser.
        if(bluetoothMessageParserServiceDelegate!= null && bluetoothMessageParserServiceDelegate.getActualProtocol()== SupportedProtocol.FLYKLY){
            parser = new FlyKlyParser();
        }
        else {
            //fallback al parser unificato quando non ho delegato
            parser = new ProtocolMessageParser();
        }

        // Bytes are decoded with the platform default charset.
        String receivedDataString = queue + new String(data);
        queue = "";
        // A chunk without '$' is discarded; the queue cannot be lost here, because any queued text
        // begins with '$'.
        if (receivedDataString.indexOf(START_LINE_CHAR) >= 0) {
            // Any text before the first '$' is dropped as noise.
            receivedDataString = receivedDataString.substring(receivedDataString.indexOf(START_LINE_CHAR));
            while (!receivedDataString.isEmpty() && (receivedDataString.indexOf(START_LINE_CHAR) >= 0)) {
                receivedDataString = receivedDataString.substring(receivedDataString.indexOf(START_LINE_CHAR));
                if (receivedDataString.contains(END_LINE_CHARS)) {
                    // The frame runs from '$' through the three terminator chars. Example:
                    // "$ABCI&&xy$D" yields "$ABCI&&", then "xy$D" is trimmed to "$D" and queued.
                    String partialMessage = receivedDataString.substring(receivedDataString.indexOf(START_LINE_CHAR), receivedDataString.indexOf(END_LINE_CHARS) + 3);
                    receivedDataString = receivedDataString.substring(receivedDataString.indexOf(END_LINE_CHARS) + 3);
                    // Both parsers are dispatched on ProtocolMessageParser's length constants;
                    // frames of any other length are discarded.
                    switch (partialMessage.length()) {
                        case ProtocolMessageParser.COMMUNICATION_PROTOCOL_EOL_STRING_LENGTH:
                            parser.parseEolMessage(partialMessage);
                            break;
                        case ProtocolMessageParser.COMMUNICATION_PROTOCOL_STRING_LENGTH:
                            parser.parseMessages(partialMessage);
                            break;
                        default:
                            //non ancora definito
                    }
                } else {
                    // incomplete message: keep it until the next chunk arrives
                    queue = receivedDataString;
                    // Emptying the string ends the loop, leaving the partial frame only in the
                    // queue.
                    receivedDataString = "";
                }
            }
        }
    }

    public interface BluetoothMessageParserServiceDelegate{
        SupportedProtocol getActualProtocol();
    }
}
