/*
 * Runs a bike hub through PIN authentication or first-time registration as a state machine,
 * publishing every status change on a subject. startAuthenticationOperations picks the path: a hub
 * registered on both the firmware and the server side is authenticated with a cached PIN, or waits
 * for one, and otherwise registration is required and registerBike starts it. Registration goes
 * PIN, then name, then server, then confirmation back to the bike. Device steps advance when
 * debounced hub frames, handled in the constructor's subscription, show the matching confirmation,
 * and the server step advances when its web call completes. The pin, name and email fields are
 * shared by all these steps.
 */
package it.zalvanex.bikesdk.bike_submodules;

import android.content.Context;
import android.util.Log;

import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.QueueManager;
import it.zalvanex.bikesdk.bluetooth.protocol.ProtocolCommunicationManager;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.enums.GeolocationType;
import it.zalvanex.bikesdk.enums.SupportedProtocol;
import it.zalvanex.bikesdk.events.AuthenticatedEvent;
import it.zalvanex.bikesdk.generics.GenericSubscriber;
import it.zalvanex.bikesdk.jobs.RetrySendGPSPositionJob;
import it.zalvanex.bikesdk.jobs.RetrySendWrongPinNotificationJob;
import it.zalvanex.bikesdk.webservices.WebServicesManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class AuthenticationManager {
	/**
	 * Values are in seconds and are multiplied by 1000 for getTimer, which takes milliseconds.
	 * Each timer moves to an error status only if the status still matches its step when it fires.
	 */
	private static final int TIMEOUT_REGISTERING_PIN_SECONDS = 3;
	private static final int TIMEOUT_REGISTERING_NAME_SECONDS = 25;
	private static final int TIMEOUT_CHECKING_PIN_SECONDS = 3;
	private static final int TIMEOUT_CONFIRMING_REGISTRATION_SECONDS = 5;

	/**
	 * Created lazily by its getter. Being a PublishSubject, it gives a new subscriber only the
	 * statuses set after it subscribes, so current state must be read through getActualStatus.
	 */
	private PublishSubject<AuthenticationStatus> observableAuthenticationStatus;
	/**
	 * The frame handler switches on this value to decide which confirmation flag to check, so it
	 * must be set before the command whose reply it waits for.
	 */
	private AuthenticationStatus actualStatus = AuthenticationStatus.UNKNOWN;

	private AuthenticationManagerDelegate delegate;
	private boolean debugMode;
	/**
	 * These hold the values of the operation in progress and are read later by frame and web
	 * callbacks. name starts as the device's Bluetooth name, which the authentication path saves
	 * with the bike.
	 */
	private String pin, name, email;
	private GenericSubscriber genericSubscriber;
	/**
	 * Only the most recent delayed PIN send is kept here, so stopAllOperations can cancel that
	 * one.
	 */
	private Subscription pinSendSubscription;

	Context context;

	ProtocolCommunicationManager protocolCommunicationManager;
	private WebServicesManager webServicesManager;

	public AuthenticationManager (Context context,
								  ProtocolCommunicationManager protocolCommunicationManager,
								  WebServicesManager webServicesManager,
								  AuthenticationManagerDelegate delegate) {
		this.context = context;
		this.protocolCommunicationManager = protocolCommunicationManager;
		this.webServicesManager = webServicesManager;
		this.genericSubscriber = new GenericSubscriber();
		this.delegate = delegate;

		Timber.d(">> Firmware: %f", protocolCommunicationManager.getFirmwareVersion());
		// Registration overwrites this default with the user's chosen name.
		name = protocolCommunicationManager.getBluetoothSimpleDevice().getName();

		// With a 10 ms debounce, a burst of frames closer together than that runs the handler
		// once, for the last frame. The subscription is held in genericSubscriber so
		// stopAllOperations can drop it.
		genericSubscriber.add(ObservableManager.getInstance().getObservableHubParsedData()
								.debounce(10, TimeUnit.MILLISECONDS)
								.subscribe(tramaModel -> {
									Bike bike;

									// Statuses with no case here, such as errors, WAITING_FOR_PIN
									// or AUTHENTICATED, ignore incoming frames.
									switch(getActualStatus()) {
										case REGISTERING_PIN:
											// The PIN stored by registerBike is passed so the
											// check can compare it with what the hub confirmed.
											if(protocolCommunicationManager.isPinConfirmedAsRegistered(pin)) {
												registerName();
											}
											break;
										case REGISTERING_NAME:
											if(protocolCommunicationManager.isNameRegisteredConfirmed()) {
												// registerName paused the app-is-alive messages, so
												// they resume once the name is confirmed and before
												// the server call.
												protocolCommunicationManager.resumeSendAppIsAlive();
												registerBikeOnServer();
											}
											break;
										case CONFIRMING_REGISTRATION_TO_BIKE:
											if (protocolCommunicationManager.isRegistrationConfirmationSavedIntoBike()) {

												// This may rewrite the name field with a device-type
												// prefix before the bike is saved.
												bike = saveActualDeviceInCache();
												protocolCommunicationManager.sendAck();

												// Per gli smartped con versione minore di 7.6 imposta manualmente
												// la prima modalità bici
												if ( protocolCommunicationManager.getFirmwareVersion() < 7.6f &&
														bike.getProtocol() == SupportedProtocol.SMARTPED)
												{
													protocolCommunicationManager.setFirstBikeModeForSmartped();
												}

												// se i km totali non sono mai stati inviati o la loro parte intera
												// è cambiata, salvali sul web
												float totalKm = delegate.getTotalKm();
												// Example: last sent 12.7 and total 12.9 both floor
												// to 12, so nothing is sent. A total of 13.1 floors
												// to 13, so it is stored and sent. A stored value of
												// 0 means no value has been sent yet.
												if(bike.getLastTotalKmSent() == 0 || Math.floor(bike.getLastTotalKmSent()) != Math.floor(totalKm)) {
													bike.setLastTotalKmSent(totalKm);
													bike.saveIntoSharedPreferences(context);
													webServicesManager.saveLastKm(protocolCommunicationManager.getBluetoothSimpleDevice().getMacAddress(), totalKm);
												}

												// AUTHENTICATED is not set here. The next frame
												// arriving in this status sets it and posts the
												// event.
												setActualStatus(AuthenticationStatus.CONFIRMED_REGISTRATION_TO_BIKE);
											}
											break;
										case CONFIRMED_REGISTRATION_TO_BIKE:
											setActualStatus(AuthenticationStatus.AUTHENTICATED);
											EventBus.getDefault().post(new AuthenticatedEvent());
											break;
										case AUTHENTICATING:
											// The status changes before anything else, so later
											// frames fall through the switch and the pending PIN
											// timeout, which checks for AUTHENTICATING, does
											// nothing.
											if (protocolCommunicationManager.isPinConfirmed()) {
												setActualStatus(AuthenticationStatus.AUTHENTICATED);

												bike = savePinInCacheForBike();
												protocolCommunicationManager.sendAck();

												// This branch also saves the bike as the last
												// connected device. The registration branch does
												// not.
												bike.saveAsLastConnectedDevice(context);

												EventBus.getDefault().post(new AuthenticatedEvent());
											}
											break;
									}
								}));
	}

	public PublishSubject<AuthenticationStatus> getObservableAuthenticationStatus() {
		if(observableAuthenticationStatus == null)
			observableAuthenticationStatus = PublishSubject.create();
		return observableAuthenticationStatus;
	}

	public AuthenticationStatus getActualStatus() {
		return actualStatus;
	}

	/**
	 * The field is set before emitting, so a subscriber that calls getActualStatus during onNext
	 * sees the new value.
	 */
	final void setActualStatus(AuthenticationStatus status) {
		this.actualStatus = status;
		Timber.d(">>> CHANGE STATUS: " + status.name());

		getObservableAuthenticationStatus().onNext(status);
	}

	public ProtocolCommunicationManager getProtocolCommunicationManager() {
		return protocolCommunicationManager;
	}

	public void setProtocolCommunicationManager(ProtocolCommunicationManager protocolCommunicationManager) {
		this.protocolCommunicationManager = protocolCommunicationManager;
	}

	public WebServicesManager getWebServicesManager() {
		return webServicesManager;
	}

	public void setWebServicesManager(WebServicesManager webServicesManager) {
		this.webServicesManager = webServicesManager;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/**
	 * If recall is true on a fully registered hub, nothing changes and the call only logs. On an
	 * unregistered hub, recall is ignored and registration starts.
	 */
	public void startAuthenticationOperations(boolean recall) {
		Timber.d("Avvio operazioni di autenticazione");

		// verifica se la bici è già registrata lato firmware e lato server
		Timber.d("hub registrato lato firmware: " + protocolCommunicationManager.isHubRegistered());
		Timber.d("hub registrato lato server: " + protocolCommunicationManager.isHubServerSideRegistered());

		Timber.d("protocol communication manager? " + (protocolCommunicationManager == null ? "null!" : "not null"));

		// Both flags must be true. Either one being false leads to REGISTRATION_REQUIRED.
		if(protocolCommunicationManager.isHubRegistered() && protocolCommunicationManager.isHubServerSideRegistered()) {
			Timber.d("L'hub risulta registrato lato firmware e server, proseguo con l'autenticazione");

			Bike bike = Bike.retrieveFromSharedPreferences(context, protocolCommunicationManager.getBluetoothSimpleDevice().getMacAddress());
			if(recall){
				Log.i("TAG", "startAuthenticationOperations: RECALL");
			}
			else if(bike == null || bike.getPin() == null || bike.getPin().isEmpty()) {
				Timber.d("L'hub non è cachato o non ha il pin: " + bike + "," + (bike == null ? "--" : bike.getPin()));
				setActualStatus(AuthenticationStatus.WAITING_FOR_PIN);
			}
			else {
				Timber.d("L'hub è cachato e ha il PIN, invio autenticazione automatica");
				startAuthenticateWithPin(bike.getPin());
			}
		} else {
			Timber.d("L'hub non risulta registrato completamente. Avvio la procedura di registrazione");
			startRegistration();
		}
	}

	public void stopAllOperations() {
		// This also drops the hub frame subscription, so no frame advances the state afterwards.
		// The delayed PIN send is cancelled. Timeout timers are not held here. Each one only acts
		// if the status still matches its step, so after UNKNOWN they change nothing.
		genericSubscriber.clearSubscriptions();
		if(pinSendSubscription != null)
			pinSendSubscription.unsubscribe();

		setActualStatus(AuthenticationStatus.UNKNOWN);
	}

	/**
	 * The PIN is sent one second after the call and the status becomes AUTHENTICATING. Three
	 * seconds after that, about four seconds from the call, a status still at AUTHENTICATING
	 * counts as a wrong PIN.
	 */
	public void startAuthenticateWithPin(final String pin) {
		this.pin = pin;
		// The cached record is read before the delay so the timeout can delete that same record.
		final Bike bike = Bike.retrieveFromSharedPreferences(context, protocolCommunicationManager.getBluetoothSimpleDevice().getMacAddress());

		//	invia il pin alla bici dopo un secondo
		pinSendSubscription = getTimer(1000).subscribe(delay -> {
			protocolCommunicationManager.authenticateWithPin(pin);
			setActualStatus(AuthenticationStatus.AUTHENTICATING);

			getTimer(TIMEOUT_CHECKING_PIN_SECONDS * 1000).subscribe(time -> {
				if(getActualStatus() == AuthenticationStatus.AUTHENTICATING) {
					// The cached bike whose PIN failed is removed before the wrong-PIN reports go
					// out.
					if(bike != null)
						bike.deleteFromSharedPreferences(context);
					wrongPinDetected();
				}
			});
		});
	}

	/**
	 * All three values are stored before the moving check, so they stay set even when registration
	 * is refused.
	 */
	public void registerBike(String name, String pin, String email) {
		this.pin = pin;
		this.name = name;
		this.email = email;

		if(protocolCommunicationManager.isMoving()) {
			setActualStatus(AuthenticationStatus.ERROR_REGISTERING_WHILE_MOVING);
		} else {
			// The status is set before the PIN is sent, so a confirming frame that arrives fast is
			// still handled by the REGISTERING_PIN case.
			setActualStatus(AuthenticationStatus.REGISTERING_PIN);
			protocolCommunicationManager.registerPin(pin);

			getTimer(TIMEOUT_REGISTERING_PIN_SECONDS * 1000).subscribe(time -> {
				if(getActualStatus() == AuthenticationStatus.REGISTERING_PIN)
					setActualStatus(AuthenticationStatus.ERROR_REGISTERING_PIN);
			});
		}
	}

	/**
	 * This is a no-op in any status other than ERROR_REGISTERING_BIKE_ON_SERVER.
	 */
	public void retryRegisteringBikeOnServer() {
		if(actualStatus == AuthenticationStatus.ERROR_REGISTERING_BIKE_ON_SERVER) {
			registerBikeOnServer();
		}
	}

	private void startRegistration() {
		Timber.d("Avviato il processo di registrazione");
		setActualStatus(AuthenticationStatus.REGISTRATION_REQUIRED);
	}

	/**
	 * After setting the status, two independent reports are started: the wrong-PIN notice and the
	 * last known location. A web call that fails is queued and a retry job is scheduled. The
	 * queued entry is stamped with the time of the failure.
	 */
	final void wrongPinDetected() throws SecurityException {
		setActualStatus(AuthenticationStatus.WRONG_PIN_DETECTED);

		webServicesManager.wrongPin(protocolCommunicationManager.getBluetoothSimpleDevice().getMacAddress(), new Date())
				.subscribe(aVoid -> {
				}, throwable -> {
					// aggiunge la notifica alla coda per poterla mandare in seguito al web service
					QueueManager queueManager = new QueueManager(delegate.getContext(), QueueManager.QueueType.WRONG_PIN);
					queueManager.add(new RetrySendWrongPinNotificationJob.WrongPinCache(
							protocolCommunicationManager.getBluetoothSimpleDevice().getMacAddress(),
							new Date()));

					RetrySendWrongPinNotificationJob.schedule();
				});

		new ReactiveLocationProvider(context)
				.getLastKnownLocation()
				.subscribe(location -> {
					// Values are copied into locals so a queued retry carries exactly the data of
					// the failed send.
					String macAddress = protocolCommunicationManager.getBluetoothSimpleDevice().getMacAddress();
					double latitude = location.getLatitude();
					double longitude = location.getLongitude();
					Date geolocationDate = new Date();

					webServicesManager.sendCurrentGpsInfo(macAddress,
							latitude,
							longitude,
							GeolocationType.AFTER_WRONG_PIN_NOTIFICATION,
							geolocationDate)
							.subscribe(aVoid -> {
							}, throwable -> {
								// aggiunge la posizione alla coda per poterla mandare in seguito al web service
								QueueManager queueManager = new QueueManager(delegate.getContext(), QueueManager.QueueType.GPS_POSITION);
								queueManager.add(new RetrySendGPSPositionJob.GpsNotificationCache(macAddress,
										latitude,
										longitude,
										GeolocationType.AFTER_WRONG_PIN_NOTIFICATION,
										geolocationDate));

								RetrySendGPSPositionJob.schedule();
							});
				});
	}

	/**
	 * The bike comes from the delegate first, then from the cache by MAC address, and otherwise is
	 * a new Bike holding only the address. The delegate performs the save and returns the bike
	 * that is used afterwards.
	 */
	private Bike savePinInCacheForBike() {
		Bike actualBike = delegate.getActualBike();

		if(actualBike == null)
			actualBike = Bike.retrieveFromSharedPreferences(context, protocolCommunicationManager.getBluetoothSimpleDevice().getMacAddress());

		if(actualBike == null) {
			actualBike = new Bike();
			actualBike.setAddress(protocolCommunicationManager.getBluetoothSimpleDevice().getMacAddress());
		}

		actualBike.setPin(pin);
		actualBike.setName(name);

		return delegate.saveActualBike(actualBike, name, pin, email, protocolCommunicationManager.getFirmwareVersionString());
	}

	/**
	 * The comparison ignores case. If the device name differs from the chosen name, the field
	 * becomes the deviceTypeWithoutName result, an underscore and the name. Because this runs
	 * after registerBikeOnServer, the server received the unprefixed name.
	 */
	private Bike saveActualDeviceInCache() {
		//check device <-> name

		if(!protocolCommunicationManager.getBluetoothSimpleDevice().getName().equalsIgnoreCase(name))
			name = Bike.deviceTypeWithoutName(protocolCommunicationManager.getBluetoothSimpleDevice().getName()) + "_" + name;

		return delegate.saveActualBike(null, name, pin, email, protocolCommunicationManager.getFirmwareVersionString());
	}

	/**
	 * App-is-alive messages stay paused until the name is confirmed by a frame or this 25-second
	 * timeout fires.
	 */
	private void registerName() {
		protocolCommunicationManager.pauseSendAppIsAlive();
		protocolCommunicationManager.registerName(name);
		setActualStatus(AuthenticationStatus.REGISTERING_NAME);

		getTimer(TIMEOUT_REGISTERING_NAME_SECONDS * 1000).subscribe(time -> {
			if(getActualStatus() == AuthenticationStatus.REGISTERING_NAME) {
				setActualStatus(AuthenticationStatus.ERROR_REGISTERING_NAME);
				// On timeout the communication is reinitialised and the alive messages resume.
				protocolCommunicationManager.initCommunication();
				protocolCommunicationManager.resumeSendAppIsAlive();
			}
		});
	}

	/**
	 * The call is held in genericSubscriber so stopAllOperations cancels it. Completion, not
	 * onNext, triggers the bike confirmation. In debugMode a server error also proceeds to
	 * confirmation.
	 */
	private void registerBikeOnServer() {
		setActualStatus(AuthenticationStatus.REGISTERING_BIKE_ON_SERVER);

		genericSubscriber.add(webServicesManager.registerBike(
				protocolCommunicationManager.getBluetoothSimpleDevice().getMacAddress(),
				name,
				email,
				pin,
				protocolCommunicationManager.getFirmwareVersionString())
				.subscribe(aVoid -> {
					Timber.e("chiamata inutile a onNext?");
				}, throwable -> {
					if(debugMode) {
						confirmRegistrationIntoBike();
					} else {
						setActualStatus(AuthenticationStatus.ERROR_REGISTERING_BIKE_ON_SERVER);
					}
				}, () -> {
					confirmRegistrationIntoBike();
				}));
	}

	/**
	 * The confirmation is sent before the status is set. A frame showing the bike saved it then
	 * completes registration, and otherwise this times out after five seconds.
	 */
	final void confirmRegistrationIntoBike() {
		protocolCommunicationManager.confirmToBikeRegistrationSucceed();
		setActualStatus(AuthenticationStatus.CONFIRMING_REGISTRATION_TO_BIKE);

		getTimer(TIMEOUT_CONFIRMING_REGISTRATION_SECONDS * 1000).subscribe(time -> {
			if(getActualStatus() == AuthenticationStatus.CONFIRMING_REGISTRATION_TO_BIKE)
				setActualStatus(AuthenticationStatus.ERROR_CONFIRMING_REGISTRATION_TO_BIKE);
		});
	}

	/**
	 * Emits a single value after the delay and then completes.
	 */
	final Observable<Long> getTimer(int milliseconds) {
		return Observable.timer(milliseconds, TimeUnit.MILLISECONDS);
	}

	/**
	 * Supplies the bike persistence, total kilometres and Context that the callbacks above depend
	 * on.
	 */
	public interface AuthenticationManagerDelegate {
		Bike getActualBike();
		Bike saveActualBike(Bike bike, String name, String pin, String userEmail, String firmwareVersion);
		float getTotalKm();
		String getUserEmail();
		String getUserPassword();
		String getUserName();

		Context getContext();
	}

	/**
	 * Both paths end in AUTHENTICATED. Within this class, error statuses stay until a new
	 * operation starts, except ERROR_REGISTERING_BIKE_ON_SERVER, which
	 * retryRegisteringBikeOnServer leaves.
	 */
	public enum AuthenticationStatus {
		UNKNOWN,

		REGISTRATION_REQUIRED,
		WAITING_FOR_PIN,
		AUTHENTICATING,
		WRONG_PIN_DETECTED,

		ERROR_REGISTERING_WHILE_MOVING,
		REGISTERING_PIN,
		REGISTERING_NAME,
		ERROR_REGISTERING_PIN,
		ERROR_REGISTERING_NAME,
		REGISTERING_BIKE_ON_SERVER,
		ERROR_REGISTERING_BIKE_ON_SERVER,

		CONFIRMING_REGISTRATION_TO_BIKE,
		CONFIRMED_REGISTRATION_TO_BIKE,
		ERROR_CONFIRMING_REGISTRATION_TO_BIKE,

		AUTHENTICATED
	}
}
