/*
 * Application subclass that wires the bike SDK together once per process in onCreate and exposes
 * itself through a static instance. onCreate builds the external Bluetooth library, then registers
 * delegates that read the bikeManager field at call time. Next it creates the connection manager
 * and the BikeManager and gives it credentials read from preferences on every call. Because the
 * delegates read the field when called, they yield null or false until it is assigned and follow
 * any replacement made via setBikeManager. Crash reporting starts last.
 */
package it.zalvanex.bitride;

import android.app.Application;

import co.lujun.lmbluetoothsdk.BluetoothController;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import it.zalvanex.bikesdk.BikeManager;
import it.zalvanex.bikesdk.PermissionsManager;
import it.zalvanex.bikesdk.PreferenceController;
import it.zalvanex.bikesdk.bluetooth.BluetoothConnectionManager;
import it.zalvanex.bikesdk.bluetooth.protocol.Commander;
import it.zalvanex.bikesdk.enums.SupportedProtocol;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;

import timber.log.Timber;

/**
 * Custom application class
 */
public class BitrideApplication extends Application {

    /**
     * Public mutable static read by the Commander delegate on every isDemoMode call, so changing
     * it takes effect without re-registering.
     */
    public static boolean DEMO_MODE = false;

    /**
     * Assigned in onCreate; getInstance returns null before then.
     */
    private static BitrideApplication instance;
    private BikeManager bikeManager;

    private PermissionsManager permissionsManager;

    public static BitrideApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        //Initialize the bluetooth SDK:
        BluetoothController.getInstance().build(this);

        // Fully qualified because the imported BluetoothController is the library class; the
        // lambda yields null while bikeManager is unset.
        it.zalvanex.bikesdk.bluetooth.BluetoothController.getInstance().setBluetoothControllerDelegate(() -> bikeManager != null ? bikeManager.getActualBike() : null);

        Commander.setCommanderDelegate(new Commander.CommanderDelegate() {
            // Each link of the chain is checked so the answer is false, not an exception, before
            // the manager or its data exist.
            @Override
            public boolean isSomeDataArrived() {
                //callback: to know when arrived some data
                return bikeManager != null && bikeManager.getData() != null && bikeManager.getData().isSomeDataArrived();
            }

            // Yields null when there is no manager or no current bike.
            @Override
            public SupportedProtocol getActualProtocol() {
                //callback: to understand the correct protocol to send
                return bikeManager != null && bikeManager.getActualBike() != null ? bikeManager.getActualBike().getProtocol() : null;
            }

            @Override
            public boolean isDemoMode() {
                return DEMO_MODE;
            }
        });

        //Connection Manager instantiation
        BluetoothConnectionManager bluetoothConnectionManager = new BluetoothConnectionManager(getApplicationContext(), new PermissionsManager(), new PreferenceController(getApplicationContext()));

        // Runs whenever the connection manager asks, building a fresh UserPreferenceController
        // each time, so a user saved or removed later is seen.
        bluetoothConnectionManager.setBackgroundDelegate(() -> new UserPreferenceController(getApplicationContext()).isThereAnUserSavedInCache()); //condition to enable the background mode

        // Assigned only after the delegates are registered; any delegate call before this line
        // sees null.
        bikeManager = new BikeManager(getApplicationContext(), bluetoothConnectionManager);

        bikeManager.setDebugMode(false);

        //provides the cached user credentials to the BikeManager
        bikeManager.setDelegate(new BikeManager.BikeManagerDelegate() {
            @Override
            public String getUserName() {
                // Each credential getter builds a new UserPreferenceController and reads the
                // cached user again, so updated preferences are picked up.
                return new UserPreferenceController(getApplicationContext()).getBitrideUserInfo().getName();
            }

            @Override
            public String getUserEmail() {
                return new UserPreferenceController(getApplicationContext()).getBitrideUserInfo().getEmail();
            }

            @Override
            public String getUserPassword() {
                return new UserPreferenceController(getApplicationContext()).getBitrideUserInfo().getPassword();
            }
        });

        //initialize the crash logging library
        Fabric.with(this, new Crashlytics());
    }

    /**
     * Log (incoming data)
     */
    private static void logReceivedData(byte[] data) {
        // new String(data) decodes the bytes with the platform default charset.
        Timber.i("<-- BT Data received: " + new String(data));
    }

    /**
     * Log (outgoing data)
     */
    private static void logSentData(byte[] data) {
        // Outgoing bytes are formatted through Commander.commandFromByteArray instead of being
        // decoded directly.
        Timber.i("--> BT Data sent: " + Commander.commandFromByteArray(data));
    }

    public BikeManager getBikeManager() {
        return bikeManager;
    }

    public void setBikeManager(BikeManager bikeManager) {
        // Every delegate registered in onCreate reads this field on each call, so the new manager
        // takes effect for all of them at once.
        this.bikeManager = bikeManager;
    }

    public PermissionsManager getPermissionsManager() {
        // Created lazily on first call; it is a different instance from the PermissionsManager
        // given to BluetoothConnectionManager in onCreate.
        if (permissionsManager == null) {
            permissionsManager = new PermissionsManager();
        }
        return permissionsManager;
    }

    public void setPermissionsManager(PermissionsManager permissionsManager) {
        this.permissionsManager = permissionsManager;
    }
}
