/*
 * A process-wide singleton that implements BluetoothConnection by forwarding each call directly to
 * the lmbluetoothsdk controller. Construction registers a BluetoothEventsReceiver as the library
 * listener. It also creates a message parser service and gives it a callback that reports the
 * current bike's protocol through the delegate. Finally it subscribes to the connection-state
 * stream. Whenever that stream reports a connection, the connected device is checked against the
 * delegate's current bike and dropped if it doesn't match, so the delegate should be set before
 * any connection happens.
 */
package it.zalvanex.bikesdk.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.data_structures.Bike;

import java.util.UUID;

import rx.schedulers.Schedulers;

import timber.log.Timber;

public class BluetoothController implements BluetoothConnection {
    /**
     * Created on the first getInstance call; setInstance can replace it.
     */
    private static BluetoothController instance;

    /**
     * Registered with the library as the application UUID in setupBluetoothService.
     */
    private static final UUID APP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private co.lujun.lmbluetoothsdk.BluetoothController bluetoothSdkController;
    private BluetoothEventsReceiver bluetoothEventsReceiver;
    private BluetoothControllerDelegate bluetoothControllerDelegate;

    /**
     * The first call has side effects: building the instance wires the listener, the parser
     * callback and the connection subscription.
     */
    public static BluetoothController getInstance() {
        if (instance == null) {
            instance = new BluetoothController();
        }
        return instance;
    }

    private BluetoothController() {
        bluetoothEventsReceiver = new BluetoothEventsReceiver();
        bluetoothSdkController = co.lujun.lmbluetoothsdk.BluetoothController.getInstance();
        setupBluetoothService();
        // Returns null when there is no delegate or no current bike, which makes the parser
        // service fall back to ProtocolMessageParser.
        BluetoothMessageParserService.getInstance().setBluetoothMessageParserServiceDelegate(() -> {
            if (bluetoothControllerDelegate != null) {
                if (bluetoothControllerDelegate.getActualBike() != null)
                    return bluetoothControllerDelegate.getActualBike().getProtocol();
            }
            return null;
        });
        observeConnectionState();
    }

    public void setBluetoothControllerDelegate(BluetoothControllerDelegate bluetoothControllerDelegate) {
        this.bluetoothControllerDelegate = bluetoothControllerDelegate;
    }

    public static void setInstance(BluetoothController instance) {
        BluetoothController.instance = instance;
    }

    /**
     * Only replaces the controller used by later calls; setupBluetoothService is not rerun, so the
     * UUID and listener stay on the previous controller.
     */
    public void setBluetoothSdkController(co.lujun.lmbluetoothsdk.BluetoothController bluetoothSdkController) {
        this.bluetoothSdkController = bluetoothSdkController;
    }

    /**
     * aggiungo il bluetoothListener al sdk e l'uuid dell'applicazione
     */
    private void setupBluetoothService() {
        // The UUID and listener are set here, before any scan or connect call can reach the
        // library.
        bluetoothSdkController.setAppUuid(APP_UUID);
        bluetoothSdkController.setBluetoothListener(bluetoothEventsReceiver);
    }

    private void observeConnectionState() {
        // Errors are only logged; in RxJava an error ends the subscription, after which new
        // connections are no longer checked.
        ObservableManager.getInstance().getConnectionState()
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(isConnected -> {
                    Timber.d("is connected: '%s'", isConnected);
                    // False values (disconnections) need no check and are ignored.
                    if (isConnected) notifyConnectedDevice();
                }, e -> Timber.e("'%s'", e.getLocalizedMessage()));
    }

    private void notifyConnectedDevice() {
        BluetoothDevice connectedDevice = bluetoothSdkController.getConnectedDevice();
        Timber.d("new device connected: name '%s', address '%s'", connectedDevice.getName(), connectedDevice.getAddress());
        if(bluetoothControllerDelegate!= null){
            Bike actualBike = bluetoothControllerDelegate.getActualBike();
            // only the bike currently selected may stay connected
            if (actualBike == null ||
                    !actualBike.getAddress().equalsIgnoreCase(Bike.purifiedAddress(connectedDevice.getAddress())))  {
                bluetoothSdkController.disconnect();
            }
        }
        else {
            // Without a delegate no check is possible, so the device stays connected and only this
            // warning is logged.
            Timber.w("ATTENZIONE: non è stato inizializzato il delegato del BluetoothController per il recupero della bici attuale");
        }


    }

    //region BluetoothInterface

    @Override
    public boolean scan() {
        return bluetoothSdkController.startScan();
    }

    @Override
    public boolean stopScan() {
        return bluetoothSdkController.cancelScan();
    }

    @Override
    public void connectDevice(String address) {
        bluetoothSdkController.connect(address);
    }

    @Override
    public void disconnectDevice() {
        bluetoothSdkController.disconnect();
    }

    @Override
    public void send(byte[] data) {
        bluetoothSdkController.write(data);
    }

    @Override
    public int getBluetoothState() {
        return bluetoothSdkController.getBluetoothState();
    }

    @Override
    public void requestBluetoothEnable(Activity activity, int requestCode) {
        bluetoothSdkController.requestBluetoothEnable(activity, requestCode);
    }

    /**
     * Supplies the currently selected bike, used both for the connection check and to choose the
     * message parser.
     */
    public interface BluetoothControllerDelegate {
        Bike getActualBike();
    }

}
