/*
 * Builds a Bluetooth connection screen that turns the shared bike manager's state into which of
 * its panels is visible: a warning to enable Bluetooth, a list of scanned devices, a central
 * spinner with a status message, and a side spinner shown while scanning goes on. Construction
 * inflates the layout, binds the views, hides the panels and subscribes to adapter on/off changes.
 * activate then gives the connection manager a delegate that supplies the host activity, and
 * starts an observer whose callback receives bike, Bluetooth, operation and authentication
 * statuses and redraws the screen on the UI thread. PIN entry, PIN recovery and progress dialogs
 * are made on demand and dropped when a later status calls dismissPopups, while registration is
 * requested by posting events on the default EventBus. Detaching from the window clears the
 * subscriptions and puts the connection manager back into background mode.
 */
package it.zalvanex.bitride.custom_ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.zalvanex.bikesdk.BikeManager;
import it.zalvanex.bikesdk.BikeManagerObserver;
import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.bike_submodules.AuthenticationManager;
import it.zalvanex.bikesdk.bike_submodules.OnConnectedDeviceOperationManager;
import it.zalvanex.bikesdk.bluetooth.BluetoothConnectionManager;
import it.zalvanex.bikesdk.bluetooth.BluetoothSimpleDevice;
import it.zalvanex.bikesdk.generics.GenericSubscriber;
import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.adapters.BluetoothDeviceListAdapter;
import it.zalvanex.bitride.controllers.BitrideDialogController;
import it.zalvanex.bitride.controllers.ConnectionViewController;
import it.zalvanex.bitride.events.AutomaticStartResetKmEvent;
import it.zalvanex.bitride.events.RequestBikeRegistrationEvent;
import it.zalvanex.bitride.utils.BitrideFonts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Acts as the contract view of its ConnectionViewController: this class holds all display state,
 * while the controller is asked to remember the last bike, cancel the connection, authenticate
 * with a PIN, report a finished registration and tell whether the reset-km procedure failed.
 */
public class ConnectionView extends RelativeLayout implements
        ConnectionViewController.ConnectionViewContract {

    /**
     * Created once in init with this view as its contract, then used by the status callback, the
     * central panel tap and the PIN dialog delegates.
     */
    private ConnectionViewController connectionViewController;
    /**
     * Bound by ButterKnife in init from the view_connection layout; none of the bound fields can
     * be used before init has called bind.
     */
    @BindView(R.id.view_connection_bluetooth_warning_layout)
    PercentRelativeLayout bluetoothWarningLayout;
    @BindView(R.id.view_connection_device_list_layout)
    PercentRelativeLayout deviceListLayout;
    @BindView(R.id.view_connection_central_progress_layout)
    PercentRelativeLayout centralProgressLayout;
    @BindView(R.id.view_connection_lateral_progress_layout)
    PercentRelativeLayout lateralProgressBarLayout;

    @BindView(R.id.view_connection_bluetooth_icon)
    ImageView bluetoothIcon;
    @BindView(R.id.view_connection_device_list_title_lbl)
    TextView deviceListTitleLbl;
    @BindView(R.id.view_connection_central_progress_bar)
    ProgressBar centralProgressBar;
    @BindView(R.id.view_connection_central_progress_message_lbl)
    TextView centralProgressMessageLbl;
    @BindView(R.id.view_connection_bluetooth_warning_lbl)
    TextView bluetoothWarningLbl;
    @BindView(R.id.view_connection_lateral_progress_bar)
    ProgressBar lateralProgressBar;

    /**
     * Shows the scanned devices through bluetoothDeviceListAdapter with the vertical
     * LinearLayoutManager set in init.
     */
    @BindView(R.id.view_connection_device_list)
    RecyclerView deviceList;
    @BindView(R.id.view_connection_bluetooth_warning_btn)
    Button bluetoothWarningBtn;
    /**
     * Holds the toast last shown; while it is non-null showSingleToastWithText shows nothing new,
     * and only resetSingleToast, reached on the CONNECTING status, clears it.
     */
    private Toast singleToast;
    /**
     * Created with an empty list in init; updateDevicesList swaps in the manager's devices and
     * onMeasure sets the row height.
     */
    private BluetoothDeviceListAdapter bluetoothDeviceListAdapter;
    /**
     * Collects the Bluetooth-state and device-stream subscriptions so that onDetachedFromWindow
     * can clear both with one call.
     */
    private GenericSubscriber genericSubscriber;
    /**
     * Host activity used by the enable-Bluetooth delegate and by the dialog builders; it has to be
     * set through setActivity before activate, or the delegate logs an error and hands back null.
     */
    private Activity activity;
    /**
     * Non-cancelable dialog shown after a PIN is submitted; it stays up until a later status calls
     * dismissPopups, which dismisses it and sets this field back to null.
     */
    private BitrideDialog progressDialog;
    /**
     * Both controllers are created lazily on first use and set to null by dismissPopups, so the
     * next popup is built by a fresh controller.
     */
    private BitrideDialogController pinPopupController, sendPinPopupController;

    /**
     * Assigned only in observeBikeManager, so it exists only after activate has run;
     * onDetachedFromWindow unsubscribes it.
     */
    private BikeManagerObserver bikeManagerObserver;

    /**
     * Each of the three standard View constructors ends in init, so the view is fully set up
     * whether it is built in code or inflated from XML.
     */
    public ConnectionView(Context context) {
        super(context);
        init();
    }

    /**
     * Used when inflated from XML; attrs is passed on to RelativeLayout and not read here.
     */
    public ConnectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConnectionView(Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Clears this view's subscriptions first so later Bluetooth-state or device emissions no
     * longer reach its views, then leaves the user-interaction mode set in observeBikeManager,
     * then stops the bike manager observer.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        genericSubscriber.clearSubscriptions();
        // Pairs with the setUserInteractionMode call in observeBikeManager, whose delegate refers
        // back to this view's activity.
        getBikeManager().getBluetoothConnectionManager().setBackgroundMode();
        // Relies on activate having run, because bikeManagerObserver is assigned nowhere else.
        bikeManagerObserver.unsubscribeAll();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Stored for the delegate and the dialogs; it is read lazily, so it only has to be in place
     * before they are used, which means before activate.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the live part of the view: installs the Bluetooth delegate, shows the initial warning
     * state and begins polling the bike manager until the view is detached.
     */
    public void activate() {
        observeBikeManager();
    }

    /**
     * Inflation has to come before ButterKnife.bind, because bind looks up the child ids that
     * inflate has just added to this view.
     */
    private void init() {
        // Inflates into this view itself, so the layout's children become direct descendants that
        // bind can find.
        inflate(getContext(), R.layout.view_connection, this);
        ButterKnife.bind(this);
        Timber.d("CONNECTION_VIEW_INIT");

        // Regular weight for the two message labels, demi-bold for the list title and the warning
        // button.
        centralProgressMessageLbl.setTypeface(BitrideFonts
                .getRegularTypeface(getContext()));
        bluetoothWarningLbl.setTypeface(BitrideFonts
                .getRegularTypeface(getContext()));
        deviceListTitleLbl.setTypeface(BitrideFonts
                .getDemiBoldTypeface(getContext()));
        bluetoothWarningBtn.setTypeface(BitrideFonts
                .getDemiBoldTypeface(getContext()));

        // Starts with the four panels hidden; the first Bluetooth-state emission or observer
        // callback decides what appears.
        lateralProgressBarLayout.setVisibility(GONE);
        deviceListLayout.setVisibility(GONE);
        centralProgressLayout.setVisibility(GONE);
        centralProgressBar.setVisibility(GONE);
        centralProgressMessageLbl.setVisibility(GONE);
        bluetoothWarningLayout.setVisibility(GONE);

        // Tints both indeterminate spinners opaque black; SRC_IN keeps the drawable's own alpha
        // shape and replaces only its colour.
        centralProgressBar.getIndeterminateDrawable().setColorFilter(0xFF000000,
                PorterDuff.Mode.SRC_IN);
        lateralProgressBar.getIndeterminateDrawable().setColorFilter(0xFF000000,
                PorterDuff.Mode.SRC_IN);

        // The list starts empty; updateDevicesList calls setDeviceList only once the manager
        // reports at least one device.
        bluetoothDeviceListAdapter = new BluetoothDeviceListAdapter(
                new ArrayList<BluetoothSimpleDevice>(), 200);
        genericSubscriber = new GenericSubscriber();
        // The controller receives this view as its contract, so its callbacks and this view's
        // calls to it share one instance.
        connectionViewController = new ConnectionViewController(getContext(), this);

        deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceList.setAdapter(bluetoothDeviceListAdapter);
        // tapping the warning asks the user to enable bluetooth
        bluetoothWarningLayout.setOnClickListener(
                event -> {
                    getBikeManager()
                            .getBluetoothConnectionManager().requestEnableBluetooth();
                });
        // Same action as tapping the layout, so both the whole warning area and its button ask to
        // enable Bluetooth.
        bluetoothWarningBtn.setOnClickListener(
                e -> {
                    getBikeManager()
                            .getBluetoothConnectionManager().requestEnableBluetooth();
                }
        );
        // The central panel tap only acts in error states, retrying the step that failed; in any
        // other status it does nothing.
        centralProgressLayout.setOnClickListener(
                view -> {
                    if (getBikeManager() != null) {
                        switch (getBikeManager().getActualStatus()) {
                            // Only the three failures that depend on the server or network are
                            // retried; for example, with
                            // INTERNET_UNAVAILABLE_AND_HUB_NOT_SAVED_IN_CACHE a tap calls
                            // retryCheckingConfigurationFromServer, while any other operation
                            // status ignores the tap.
                            case CONNECTED_BUT_NOT_CONFIGURED:
                                OnConnectedDeviceOperationManager.OnConnectedDeviceOperationStatus status = getBikeManager()
                                        .getOnConnectedDeviceOperationManager().getActualStatus();
                                switch (status) {
                                    case INTERNET_UNAVAILABLE_AND_HUB_NOT_SAVED_IN_CACHE:
                                    case IMPOSSIBLE_TO_RETRIEVE_BIKE_STOLEN_RECALL_STATUS:
                                    case IMPOSSIBLE_TO_RETRIEVE_CUSTOMER:
                                        getBikeManager()
                                                .getOnConnectedDeviceOperationManager()
                                                .retryCheckingConfigurationFromServer();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            // Errors while registering the name, the PIN or the confirmation on
                            // the bike send the user back through registration with the moving
                            // flag false, while a failed server registration only retries the
                            // server call.
                            case CONNECTED_BUT_NOT_AUTHENTICATED:
                                switch (getBikeManager().getAuthenticationManager().getActualStatus()) {
                                    case ERROR_REGISTERING_NAME:
                                    case ERROR_REGISTERING_PIN:
                                        showBikeRegistrationPopup(false);
                                        break;
                                    case ERROR_CONFIRMING_REGISTRATION_TO_BIKE:
                                        showBikeRegistrationPopup(false);
                                        break;
                                    case ERROR_REGISTERING_BIKE_ON_SERVER:
                                        getBikeManager().getAuthenticationManager().retryRegisteringBikeOnServer();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
        );

        // Follows adapter state changes for as long as the view is attached, whether or not
        // activate has run; each emission first hides the message, the device list and the side
        // spinner, then shows the panel for the new state.
        genericSubscriber.add(
                ObservableManager.getInstance()
                        .getBluetoothState()
                        .subscribe(state -> {
                            // Moved to the UI thread because this subscription sets no observeOn
                            // scheduler and touches views.
                            ThreadUtils.runOnUiThread(() -> {
                                        centralProgressMessageLbl.setVisibility(GONE);
                                        deviceListLayout.setVisibility(GONE);
                                        lateralProgressBarLayout.setVisibility(GONE);
                                        switch (state) {
                                            // With the adapter on, the warning is hidden and the
                                            // spinner shown without text until the observer
                                            // reports a connection status.
                                            case BluetoothAdapter.STATE_ON:
                                                bluetoothIcon.setVisibility(View.VISIBLE);
                                                bluetoothWarningLayout.setEnabled(false);
                                                bluetoothWarningLayout.setVisibility(GONE);
                                                centralProgressLayout.setVisibility(View.VISIBLE);
                                                centralProgressBar.setVisibility(View.VISIBLE);
                                                centralProgressMessageLbl.setVisibility(GONE);
                                                break;
                                            case BluetoothAdapter.STATE_OFF:
                                                updateViewForBluetoothDisabled();
                                                break;
                                            // While the adapter is switching, the warning is
                                            // dimmed to 0.7 alpha and disabled so taps cannot ask
                                            // again, with the spinner shown;
                                            // updateViewForBluetoothDisabled later restores full
                                            // alpha and enables it.
                                            case BluetoothAdapter.STATE_TURNING_ON:
                                            case BluetoothAdapter.STATE_TURNING_OFF:
                                                bluetoothIcon.setVisibility(View.VISIBLE);
                                                bluetoothWarningLayout.setAlpha(0.7f);
                                                bluetoothWarningLayout.setEnabled(false);
                                                centralProgressLayout.setVisibility(View.VISIBLE);
                                                centralProgressBar.setVisibility(View.VISIBLE);
                                                centralProgressMessageLbl.setVisibility(GONE);
                                                break;
                                        }
                                    }
                            );
                        })
        );
    }


    /**
     * Looks up the application's bike manager on every call; nothing in this view keeps a
     * reference to it.
     */
    private BikeManager getBikeManager() {
        return BitrideApplication.getInstance().getBikeManager();
    }

    /**
     * Order matters here: the delegate is installed first, the initial warning is shown, then the
     * observer starts, and finally the device stream is subscribed.
     */
    private void observeBikeManager() {

        // The delegate lets the connection manager request Bluetooth enabling through this view's
        // host activity.
        getBikeManager()
                .getBluetoothConnectionManager()
                .setUserInteractionMode(new BluetoothConnectionManager.BluetoothConnectionControllerDelegate() {
                    @Override
                    public Activity getActivity() {
                        Activity act = ConnectionView.this.getActivity();
                        // Logs an error when setActivity was never called, but still returns the
                        // null so the caller decides what to do with it.
                        if (act == null) {
                            Timber.e("DEVI SETTARE L'ACTIVITY A CONNECTIONVIEW PER POTERLA UTILIZZARE");
                        }
                        return act;
                    }

                    @Override
                    public int getBluetoothEnableRequestCode() {
                        // Supplies the request code defined on RootActivity for the
                        // enable-Bluetooth request.
                        return RootActivity.ENABLE_BLUETOOTH_REQUEST_CODE;
                    }

                });

        // Read once here and captured by the lambda below, so the warning matches the adapter
        // state at activation before any observer callback arrives.
        boolean state = getBikeManager()
                .getBluetoothConnectionManager()
                .isBluetoothOn();
        Timber.d("state: %s", state ? "on" : "not on");

        ThreadUtils.runOnUiThread(
                () -> {
                    bluetoothWarningLayout.setVisibility(state ? GONE : View.VISIBLE);
                }
        );

        // The observer gets its own GenericSubscriber, separate from the view's, and is stopped
        // with unsubscribeAll on detach; its callback receives the four statuses together and
        // redraws on the UI thread.
        bikeManagerObserver = new BikeManagerObserver(
                new GenericSubscriber(),
                BitrideApplication.getInstance().getBikeManager(),
                (bikeStatus, bleStatus, operationsStatus, authenticationStatus) -> {
                    ThreadUtils.runOnUiThread(
                            () -> {
                                // The live adapter check wins over whatever bikeStatus
                                // reports, so the warning is shown whenever bluetooth is off.
                                if (!getBikeManager().getBluetoothConnectionManager().isBluetoothOn()) {
                                    updateViewForBluetoothDisabled();
                                } else {
                                    // Only reached with Bluetooth on; each bike status sets the
                                    // central panel, and the nested switch picks the message from
                                    // the matching sub-status.
                                    switch (bikeStatus) {
                                        // Not connected: any PIN, progress or send-PIN dialog from
                                        // an earlier attempt is dismissed before the scanning or
                                        // connection state is drawn.
                                        case NOT_CONNECTED:
                                            dismissPopups();
                                            switch (bleStatus) {
                                                // The scanning states are handled in
                                                // updateDevicesList, which chooses between the
                                                // device list and the discovery spinner.
                                                case WAITING_TO_START_SCANNING:
                                                case DISCOVERY_STARTED:
                                                case DISCOVERY_FINISHED:
                                                    updateDevicesList();
                                                    break;
                                                // Waiting for the user to enable Bluetooth hides the
                                                // icon, the list and both spinners, leaving only
                                                // what the warning layout shows.
                                                case WAITING_FOR_BLUETOOTH_ENABLE:
                                                    bluetoothIcon.setVisibility(View.GONE);
                                                    deviceListLayout.setVisibility(View.GONE);
                                                    centralProgressLayout.setVisibility(View.GONE);
                                                    lateralProgressBarLayout.setVisibility(View.GONE);
                                                    break;
                                                // Clearing the toast here lets the next failure or
                                                // disconnection message appear; for example, two
                                                // failed attempts separated by a CONNECTING status
                                                // show two toasts, without it only the first.
                                                case CONNECTING:
                                                    resetSingleToast();
                                                    deviceListLayout.setVisibility(View.GONE);
                                                    lateralProgressBarLayout.setVisibility(View.GONE);
                                                    centralProgressLayout.setVisibility(View.VISIBLE);
                                                    centralProgressBar.setVisibility(View.VISIBLE);
                                                    centralProgressMessageLbl.setVisibility(View.VISIBLE);
                                                    centralProgressMessageLbl.setText(
                                                            getString(R.string.connection_view_connecting_progress_message)
                                                    );
                                                    break;
                                                // The failure toast names the MAC address of the
                                                // last device tried, formatted with the default
                                                // locale, and the list is refreshed so another
                                                // device can be chosen.
                                                case CONNECTION_FAILED:
                                                    showSingleToastWithText(
                                                            String.format(getString(R.string.connection_view_connection_failed),
                                                                    getBikeManager()
                                                                            .getBluetoothConnectionManager()
                                                                            .getLastDeviceWithWhichTriedToConnect().macAddress)
                                                    );
                                                    updateDevicesList();
                                                    break;
                                                // Once connected the controller records the current
                                                // bike, and the message shows the name of the device
                                                // that was connected.
                                                case CONNECTED:
                                                    connectionViewController
                                                            .setLastBike(
                                                                    getBikeManager().getActualBike()
                                                            );
                                                    deviceListLayout.setVisibility(View.GONE);
                                                    lateralProgressBarLayout.setVisibility(View.GONE);
                                                    centralProgressLayout.setVisibility(View.VISIBLE);
                                                    centralProgressBar.setVisibility(View.VISIBLE);
                                                    centralProgressMessageLbl.setVisibility(View.VISIBLE);
                                                    centralProgressMessageLbl.setText(
                                                            String.format(
                                                                    getString(R.string.connection_view_connected_message),
                                                                    getBikeManager()
                                                                            .getBluetoothConnectionManager()
                                                                            .getLastDeviceWithWhichTriedToConnect()
                                                                            .getName()
                                                            )
                                                    );
                                                    break;
                                                // The toast is shown only when the manager, its
                                                // connection manager and a last-tried device all
                                                // exist; the list refresh runs either way.
                                                case DISCONNECTED:
                                                    if (getBikeManager() != null &&
                                                            getBikeManager().getBluetoothConnectionManager() != null &&
                                                            getBikeManager().getBluetoothConnectionManager().getLastDeviceWithWhichTriedToConnect() != null) {
                                                        showSingleToastWithText(
                                                                String.format(getString(R.string.connection_view_disconnected),
                                                                        getBikeManager()
                                                                                .getBluetoothConnectionManager()
                                                                                .getLastDeviceWithWhichTriedToConnect().macAddress)
                                                        );
                                                    }
                                                    updateDevicesList();
                                                    break;
                                            }
                                            break;
                                        // While configuring, the common panel is drawn first and
                                        // then each operation status sets its own message or hides
                                        // the spinner.
                                        case CONNECTED_BUT_NOT_CONFIGURED:
                                            dismissPopups();
                                            connectionViewController
                                                    .setLastBike(
                                                            getBikeManager().getActualBike()
                                                    );
                                            deviceListLayout.setVisibility(View.GONE);
                                            lateralProgressBarLayout.setVisibility(View.GONE);
                                            centralProgressLayout.setVisibility(View.VISIBLE);
                                            centralProgressBar.setVisibility(View.VISIBLE);
                                            centralProgressMessageLbl.setVisibility(View.VISIBLE);
                                            switch (operationsStatus) {
                                                case WAITING_FOR_PROTOCOL_COMMUNICATION_INITIALIZATION:
                                                    centralProgressMessageLbl.setText(
                                                            getString(R.string.connection_view_waiting_for_bike_initialization)
                                                    );
                                                    break;
                                                // A stolen-bike stop hides the spinner and leaves
                                                // the label with whatever text it held last.
                                                case STOPPED_OPERATIONS_STOLEN_BIKE:
                                                    centralProgressBar.setVisibility(View.GONE);
                                                    break;
                                                // The numeric suffix tells the steps apart: the
                                                // stolen-recall check shows (1) and the device and
                                                // customer check (2); the error texts reuse (2) for
                                                // stolen-recall status and (3) for the customer.
                                                case CHECKING_DEVICE_AND_CUSTOMER:
                                                    centralProgressMessageLbl.setText(
                                                            String.format(Locale.getDefault(), "%s (2)",
                                                                    getString(R.string.connection_view_configuration_in_progress))
                                                    );
                                                    break;
                                                case CHECK_BIKE_STOLEN_RECALL_STATUS:
                                                    centralProgressMessageLbl.setText(
                                                            String.format(Locale.getDefault(), "%s (1)",
                                                                    getString(R.string.connection_view_configuration_in_progress))
                                                    );
                                                    break;
                                                case IMPOSSIBLE_TO_RETRIEVE_CUSTOMER:
                                                    centralProgressBar.setVisibility(View.GONE);
                                                    centralProgressMessageLbl.setText(
                                                            String.format(Locale.getDefault(), "%s (3)",
                                                                    getString(R.string.connection_view_error_retrieving_infos_from_server))
                                                    );
                                                    break;
                                                case IMPOSSIBLE_TO_RETRIEVE_BIKE_STOLEN_RECALL_STATUS:
                                                    centralProgressBar.setVisibility(View.GONE);
                                                    String message = String.format(Locale.getDefault(), "%s (2)",
                                                            getString(R.string.connection_view_error_retrieving_infos_from_server));
                                                    centralProgressMessageLbl
                                                            .setText(
                                                                    message);
                                                    break;
                                                case READY_TO_AUTHENTICATE:
                                                    centralProgressMessageLbl.setText(
                                                            getString(R.string.connection_view_ready_to_authenticate)
                                                    );
                                                    break;
                                                // Internet errors hide the spinner; a tap on the
                                                // central panel then retries the server check
                                                // through the click handler in init.
                                                case INTERNET_UNAVAILABLE_AND_HUB_NOT_SAVED_IN_CACHE:
                                                    centralProgressBar.setVisibility(View.GONE);
                                                    centralProgressMessageLbl
                                                            .setText(
                                                                    getString(R.string.connection_view_error_internet_unavailable)
                                                            );
                                                    break;
                                            }
                                            break;
                                        // Unlike the other bike statuses, popups are not dismissed
                                        // up front, so a PIN dialog survives; each sub-status
                                        // below dismisses them as needed.
                                        case CONNECTED_BUT_NOT_AUTHENTICATED:
                                            deviceListLayout.setVisibility(View.GONE);
                                            lateralProgressBarLayout.setVisibility(View.GONE);
                                            centralProgressLayout.setVisibility(View.VISIBLE);
                                            centralProgressBar.setVisibility(View.VISIBLE);
                                            centralProgressMessageLbl.setVisibility(View.VISIBLE);
                                            switch (authenticationStatus) {
                                                // The PIN popup replaces the spinner and message,
                                                // and is told the previous PIN was wrong only for
                                                // WRONG_PIN_DETECTED.
                                                case WAITING_FOR_PIN:
                                                case WRONG_PIN_DETECTED:
                                                    connectionViewController
                                                            .setLastBike(
                                                                    getBikeManager().getActualBike()
                                                            );
                                                    centralProgressBar.setVisibility(GONE);
                                                    centralProgressMessageLbl.setVisibility(GONE);
                                                    showPinPopup(authenticationStatus == AuthenticationManager.AuthenticationStatus.WRONG_PIN_DETECTED);
                                                    break;
                                                // Dismissing popups here also closes the progress
                                                // dialog shown after the PIN was submitted.
                                                case AUTHENTICATING:
                                                    dismissPopups();
                                                    centralProgressBar.setVisibility(View.VISIBLE);
                                                    centralProgressMessageLbl.setText(getString(R.string.connection_view_authenticating));
                                                    break;
                                                // Registration is requested by event, with the
                                                // moving flag true only for
                                                // ERROR_REGISTERING_WHILE_MOVING.
                                                case REGISTRATION_REQUIRED:
                                                case ERROR_REGISTERING_WHILE_MOVING:
                                                    centralProgressBar.setVisibility(GONE);
                                                    centralProgressMessageLbl.setVisibility(GONE);
                                                    showBikeRegistrationPopup(authenticationStatus == AuthenticationManager.AuthenticationStatus.ERROR_REGISTERING_WHILE_MOVING);
                                                    break;
                                                // A confirmed registration shows a success toast and
                                                // tells the controller, then continues into the
                                                // cases below.
                                                case CONFIRMED_REGISTRATION_TO_BIKE:
                                                    showConfirmRegistrationBikeAlert();
                                                    connectionViewController.successfullRegistration(getContext());
                                                    // continues with the registration progress message
                                                case CONFIRMING_REGISTRATION_TO_BIKE:
                                                case UNKNOWN:
                                                case REGISTERING_NAME:
                                                case REGISTERING_PIN:
                                                case REGISTERING_BIKE_ON_SERVER:
                                                    dismissPopups();
                                                    // The number shown is the enum constant's ordinal,
                                                    // so it depends on the declaration order of
                                                    // AuthenticationStatus; reordering those constants
                                                    // changes the text the user sees.
                                                    centralProgressMessageLbl
                                                            .setText(
                                                                    String.format(Locale.getDefault(),
                                                                            "%s (%d)",
                                                                            getString(R.string.connection_view_registration_progress),
                                                                            authenticationStatus.ordinal()
                                                                    )
                                                            );
                                                    break;
                                                // Authenticated during this phase shows the same
                                                // text as CONNECTED_AND_AUTHENTICATED, with the
                                                // spinner hidden.
                                                case AUTHENTICATED:
                                                    dismissPopups();
                                                    centralProgressBar.setVisibility(GONE);
                                                    centralProgressMessageLbl
                                                            .setText(
                                                                    getString(R.string.connection_view_authenticated)
                                                            );
                                                    break;
                                                // Error states hide the spinner and show the error
                                                // text with the status ordinal; a tap on the central
                                                // panel then retries or asks for registration again.
                                                case ERROR_CONFIRMING_REGISTRATION_TO_BIKE:
                                                case ERROR_REGISTERING_BIKE_ON_SERVER:
                                                case ERROR_REGISTERING_PIN:
                                                case ERROR_REGISTERING_NAME:
                                                    dismissPopups();
                                                    centralProgressBar.setVisibility(GONE);
                                                    centralProgressMessageLbl
                                                            .setText(
                                                                    String.format(Locale.getDefault(),
                                                                            "%s (%d)",
                                                                            getString(R.string.connection_view_registration_error),
                                                                            authenticationStatus.ordinal()
                                                                    )
                                                            );
                                                    break;
                                            }
                                            break;
                                        // Fully connected and authenticated: popups closed,
                                        // spinner hidden, and only the authenticated message
                                        // shown.
                                        case CONNECTED_AND_AUTHENTICATED:
                                            dismissPopups();
                                            deviceListLayout.setVisibility(View.GONE);
                                            lateralProgressBarLayout.setVisibility(View.GONE);
                                            centralProgressLayout.setVisibility(View.VISIBLE);
                                            centralProgressBar.setVisibility(View.GONE);
                                            centralProgressMessageLbl.setVisibility(View.VISIBLE);
                                            centralProgressMessageLbl.setText(
                                                    getString(R.string.connection_view_authenticated)
                                            );
                                            break;
                                    }
                                }
                            }
                    );
                }
        );
        // Asks for the current status once, then starts polling; both feed the callback above,
        // which keeps firing until unsubscribeAll on detach.
        bikeManagerObserver.forceGetActualStatus();
        bikeManagerObserver.startPollingStatus();

        // Each discovered device triggers a list refresh; debounce(10 ms) collapses bursts, so
        // five devices emitted 3 ms apart cause one refresh 10 ms after the last, run on the main
        // thread where views may change.
        genericSubscriber.add(
                ObservableManager
                        .getInstance()
                        .getObservableBluetoothDevice()
                        .debounce(10L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(device -> updateDevicesList())
        );
    }

    /**
     * Acts only while the connection status is one of the three scanning states; in any other
     * status, including right after CONNECTION_FAILED or DISCONNECTED, the call changes nothing.
     */
    private void updateDevicesList() {
        if (getBikeManager() != null &&
                getBikeManager().getBluetoothConnectionManager() != null) {
            BluetoothConnectionManager.BluetoothConnectionStatus status = getBikeManager()
                    .getBluetoothConnectionManager()
                    .getActualStatus();

            if (status != null) {
                switch (status) {
                    case WAITING_TO_START_SCANNING:
                    case DISCOVERY_STARTED:
                    case DISCOVERY_FINISHED:
                        List<BluetoothSimpleDevice> devices =
                                getBikeManager()
                                        .getBluetoothConnectionManager()
                                        .getDevices();

                        // No device yet: the central spinner shows the discovery message and the
                        // list stays hidden.
                        if (devices.size() == 0) {
                            centralProgressLayout.setVisibility(View.VISIBLE);
                            centralProgressBar.setVisibility(View.VISIBLE);
                            centralProgressMessageLbl
                                    .setText(
                                            getContext().getString(R.string.connection_view_discovery_progress_message)
                                    );
                            centralProgressMessageLbl.setVisibility(View.VISIBLE);

                            bluetoothDeviceListAdapter.notifyDataSetChanged();
                            deviceListLayout.setVisibility(View.GONE);
                        } else {
                            centralProgressLayout.setVisibility(View.GONE);
                            deviceListLayout.setVisibility(View.VISIBLE);
                            bluetoothDeviceListAdapter.setDeviceList(devices);
                            bluetoothDeviceListAdapter.notifyDataSetChanged();
                        }


                        // The side spinner shows only while devices are listed and discovery has
                        // not finished; for example, 3 devices during DISCOVERY_STARTED show it, 3
                        // devices after DISCOVERY_FINISHED or 0 devices hide it.
                        lateralProgressBarLayout.setVisibility(
                                (devices.size() != 0 &&
                                        status != BluetoothConnectionManager.BluetoothConnectionStatus.DISCOVERY_FINISHED) ?
                                        VISIBLE : GONE
                        );
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Uses the current bike and the wrongPin flag for the dialog's content; the delegate's buttons
     * decide between cancelling and authenticating.
     */
    private void showPinPopup(boolean wrongPin) {
        // A controller set to null by dismissPopups is rebuilt here, so every popup after a
        // dismissal uses a new controller.
        if (pinPopupController == null) {
            pinPopupController = new BitrideDialogController(getContext());
        }
        pinPopupController
                .showPinDialog(
                        BitrideApplication.getInstance().getBikeManager().getActualBike(),
                        wrongPin,
                        new BitrideDialogController.BitridePinDialogActionDelegate() {

                            @Override
                            public void onClickLeftButton() {
                                pinPopupController.dismiss();
                                connectionViewController.cancelConnection();
                            }

                            @Override
                            public void onClickRightButton(String pin) {
                                pinPopupController.dismiss();
                                if (wrongPin) {
                                    connectionViewController.cancelConnection();
                                } else {
                                    // Built on the host activity, so setActivity has to have been
                                    // called before a PIN is submitted.
                                    BitrideDialog.BitrideDialogBuilder builder =
                                            new BitrideDialog.BitrideDialogBuilder(getActivity());
                                    builder
                                            .setCancelable(false)
                                            .setCanceledOnTouchOutside(false)
                                            .setIcon(R.drawable.icon_loading)
                                            .setMessage(getString(R.string.pin_popup_check_message))
                                            .setIconAnimation(true);

                                    progressDialog = builder.create();

                                    progressDialog.show();

                                    // The progress dialog is shown before authentication starts,
                                    // so it is already up while the PIN is checked; the
                                    // AUTHENTICATING status later dismisses it.
                                    connectionViewController.authenticateToCurrentDeviceWithPin(pin);
                                }
                            }

                            @Override
                            public void onClickQuestionButton() {
                                if (sendPinPopupController == null) {
                                    sendPinPopupController = new BitrideDialogController(getActivity());
                                }
                                sendPinPopupController
                                        .showDialog(
                                                BitrideDialogController.BitrideDialogType.SEND_PIN,
                                                BitrideApplication.getInstance().getBikeManager().getActualBike(),
                                                null,
                                                new BitrideDialogController.BitrideDialogActionDelegate() {
                                                    @Override
                                                    public void onClickLeftButton() {
                                                        sendPinPopupController.dismiss();
                                                    }

                                                    @Override
                                                    public void onClickRightButton() {
                                                        sendPinPopupController.dismiss();
                                                        sendPinPopupController.sendForgotPinRequest();
                                                    }
                                                }
                                        );
                            }
                        }
                );
    }

    /**
     * Does not draw a popup itself: it posts an event on the default EventBus, choosing the
     * reset-km event when the controller reports an error in that procedure, or a registration
     * request carrying the moving flag otherwise.
     */
    private void showBikeRegistrationPopup(boolean cannotRegisterBecauseInMovement) {
        if (connectionViewController.errorInResetKmProcedure()) {
            EventBus.getDefault()
                    .post(new AutomaticStartResetKmEvent());
        } else {
            EventBus.getDefault().post(new RequestBikeRegistrationEvent(cannotRegisterBecauseInMovement));
        }
    }

    /**
     * Shown through showSingleToastWithText, so it is dropped when another toast is still held in
     * singleToast.
     */
    private void showConfirmRegistrationBikeAlert() {
        showSingleToastWithText(
                String.format(getString(R.string.bike_registration_success_message),
                        getBikeManager().getActualBike().getName()
                ));
    }

    /**
     * Each dialog is dismissed and its field set to null, so calling this repeatedly with nothing
     * open does nothing.
     */
    private void dismissPopups() {
        if (pinPopupController != null) {
            pinPopupController.dismiss();
            pinPopupController = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (sendPinPopupController != null) {
            sendPinPopupController.dismiss();
            sendPinPopupController = null;
        }
    }

    /**
     * Resolves a string resource through the view's context.
     */
    private String getString(int rId) {
        return getContext().getString(rId);
    }

    /**
     * Shows a long toast only when none is held, then cancels it after 2000 ms with a Handler on
     * the calling thread's looper, so it stays on screen about two seconds; singleToast stays set
     * until resetSingleToast.
     */
    private void showSingleToastWithText(String message) {

        if (singleToast == null) {
            singleToast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
            singleToast.show();
            // The local copy keeps the delayed cancel aimed at this toast even though the field
            // may later be cleared.
            Toast shownToast = singleToast;
            new Handler().postDelayed(() -> {
                shownToast.cancel();
            }, 2000);
        }
    }

    private void resetSingleToast() {
        singleToast = null;
    }

    /**
     * Restores full alpha and re-enables the warning after the turning states dimmed and disabled
     * it, and hides the icon and the central panel.
     */
    private void updateViewForBluetoothDisabled() {
        bluetoothIcon.setVisibility(GONE);
        bluetoothWarningLayout.setAlpha(1f);
        bluetoothWarningLayout.setEnabled(true);
        bluetoothWarningLayout.setVisibility(View.VISIBLE);
        centralProgressLayout.setVisibility(GONE);
        centralProgressBar.setVisibility(GONE);
        centralProgressMessageLbl
                .setVisibility(GONE);
    }

    /**
     * Row height is recomputed on every measure from the view's own height: a measured height of
     * 1000 px gives 1000 × 0.2318 = 231.8, cast down to 231 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        double height = getMeasuredHeight();
        bluetoothDeviceListAdapter.setChildHeight((int) (height * 0.2318));
    }

}
