package it.zalvanex.bitride.activities;

import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bitride.fragments.dashboard.BaseConnectedDashboardFragment;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;

/**
 * Test set-up shared by the bike's screens: a signed-in user (SignedInRoot) whose phone already
 * knows the simulated bike, in range with Bluetooth on, so that RootActivity connects to it and
 * authenticates with the PIN kept on the phone, as after an earlier ride. Test classes that use it
 * run with @Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class}).
 */
public final class ConnectedBike {

    private ConnectedBike() { }

    /** Starts RootActivity and waits until the bike's dashboard shows. The bike is registered with PIN 1234. */
    public static RootActivity start(SimulatedBike bike) throws InterruptedException {
        bike.registered("1234", bike.getName());
        Bike saved = SignedInRoot.saveBike(bike.getMac(), bike.getName(), bike.getCustomer());
        saved.saveAsLastConnectedDevice(org.robolectric.RuntimeEnvironment.getApplication());
        BikeRadio.attach(bike);
        BikeRadio.setBluetoothOn(true);
        RootActivity root = SignedInRoot.start();
        SignedInRoot.await(() -> SignedInRoot.shown(root) instanceof BaseConnectedDashboardFragment);
        return root;
    }
}
