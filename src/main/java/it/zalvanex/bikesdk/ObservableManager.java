/*
 * Keeps one shared hub of RxJava PublishSubjects, one per kind of event: found Bluetooth devices,
 * raw bytes received and sent, parsed hub data, EOL parameter data, connection and Bluetooth
 * states, and discovery state. Producers push a value with a setter, and consumers subscribe
 * through the matching getter. Each subject is created lazily by its getter, and each setter calls
 * that getter first, so either side may come first. PublishSubject does not replay, so a
 * subscriber gets only the values emitted after it subscribed.
 */
package it.zalvanex.bikesdk;

import it.zalvanex.bikesdk.bluetooth.BluetoothSimpleDevice;
import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ObservableManager {

    /**
     * The single shared instance, created on the first getInstance call and kept for the life of
     * the process.
     */
    private static ObservableManager mManager;
    /**
     * Each subject stays null until its getter or setter first runs.
     */
    private PublishSubject<BluetoothSimpleDevice> observableBluetoothDevice;
    private PublishSubject<byte[]> observableData;
    private PublishSubject<byte[]> observableDataSent;
    private PublishSubject<DataModelInterface> observableHubParsedData;
    private PublishSubject<DataModelInterface> observableHubEolParamsData;
    private PublishSubject<Boolean> observableConnectedState;
    private PublishSubject<Integer> observableBluetoothConnectionState;
    private PublishSubject<Integer> observableBluetoothState;
    private PublishSubject<String> observableBluetoothDiscoveryState;

    private ObservableManager() {
        //singltetone mi permette di avere un solo oggetto in giro per l'app
    }

    public static ObservableManager getInstance() {
        // The null check and the creation both sit inside the class lock, so two threads calling
        // at once still get the same instance.
        synchronized (ObservableManager.class) {
            if (mManager == null) {
                mManager = new ObservableManager();
            }
        }

        return mManager;
    }

    /**
     * Synchronized on the instance, so concurrent first calls create this one subject only once;
     * the other lazy getters have no such lock.
     */
    public synchronized Observable<BluetoothSimpleDevice> getObservableBluetoothDevice() {
        if (observableBluetoothDevice == null)
            observableBluetoothDevice = PublishSubject.create();
        // asObservable returns a view that can be subscribed to but cannot be used to call onNext,
        // so only the setter can emit.
        return observableBluetoothDevice.asObservable();
    }

    public void setObservableBluetoothDevice(BluetoothSimpleDevice device) {
        // Called only to make sure the subject exists before onNext. PublishSubject delivers the
        // value to current subscribers on the calling thread.
        getObservableBluetoothDevice();
        observableBluetoothDevice.onNext(device);
    }

    public Observable<byte[]> getObservableData() {
        if (observableData == null)
            observableData = PublishSubject.create();
        return observableData.asObservable();
    }

    public void setObservableData(byte[] data) {
        getObservableData();
        observableData.onNext(data);
    }

    public Observable<byte[]> getObservableDataSent() {
        if (observableDataSent == null)
            observableDataSent = PublishSubject.create();
        return observableDataSent.asObservable();
    }

    public void setObservableDataSent(byte[] data) {
        getObservableDataSent();
        observableDataSent.onNext(data);
    }

    public Observable<Boolean> getConnectionState() {
        if (observableConnectedState == null)
            observableConnectedState = PublishSubject.create();
        return observableConnectedState.asObservable();
    }

    public void setConnectionState(boolean state) {
        getConnectionState();
        observableConnectedState.onNext(state);
    }

    public Observable<Integer> getBluetoothConnectionState() {
        if (observableBluetoothConnectionState == null)
            observableBluetoothConnectionState = PublishSubject.create();
        return observableBluetoothConnectionState.asObservable();
    }

    public void setBluetoothConnectionState(int state) {
        getBluetoothConnectionState();
        observableBluetoothConnectionState.onNext(state);
    }

    public Observable<Integer> getBluetoothState() {
        if (observableBluetoothState == null)
            observableBluetoothState = PublishSubject.create();
        return observableBluetoothState.asObservable();
    }

    public void setBluetoothState(int state) {
        getBluetoothState();
        observableBluetoothState.onNext(state);
    }

    public Observable<String> getBluetoothDiscoveryState() {
        if (observableBluetoothDiscoveryState == null)
            observableBluetoothDiscoveryState = PublishSubject.create();
        return observableBluetoothDiscoveryState.asObservable();
    }

    public void setBluetoothDiscoveryState(String state) {
        getBluetoothDiscoveryState();
        observableBluetoothDiscoveryState.onNext(state);
    }

    /**
     * Unlike the getters above, this returns the subject itself, so any caller can also emit or
     * complete it directly.
     */
    public PublishSubject<DataModelInterface> getObservableHubParsedData() {
        if (observableHubParsedData == null)
            observableHubParsedData = PublishSubject.create();
        return observableHubParsedData;
    }

    public void setObservableHubParsedData(DataModelInterface data) {
        // The getter both creates and returns the subject, so one chained call is enough.
        getObservableHubParsedData().onNext(data);
    }

    public PublishSubject<DataModelInterface> getObservableHubEolParamsData() {
        if (observableHubEolParamsData == null)
            observableHubEolParamsData = PublishSubject.create();
        return observableHubEolParamsData;
    }

    public void setObservableHubEolParamsData(DataModelInterface data) {
        getObservableHubEolParamsData().onNext(data);
    }
}
