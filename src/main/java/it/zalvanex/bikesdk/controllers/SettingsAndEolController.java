/*
 * Saves bike settings over Bluetooth by running a status state machine. The bike mode is switched
 * first. The controller then enters service, sends a parameter array and waits for the bike to
 * leave service. Each public save method builds an anonymous SaveSettingsTypeDelegate that
 * supplies the params, the settings type, the target mode and a check against the reported data,
 * then passes it to internalSaveSettings. Steps advance on hub data packets, handled in the
 * constructor subscription, and on status events from one shared PublishSubject; timers turn a
 * stalled step into an error status. Static helpers convert Smartped values to and from
 * calibration numbers, and retrieveEolSavedOnBike reads back the wheel and gear values.
 */
package it.zalvanex.bikesdk.controllers;

import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.bluetooth.protocol.ProtocolCommunicationManager;
import it.zalvanex.bikesdk.bluetooth.protocol.ProtocolCommunicationManager.SettingsType;
import it.zalvanex.bikesdk.enums.BikePlusMode;
import it.zalvanex.bikesdk.enums.SmartpedMode;
import it.zalvanex.bikesdk.generics.GenericSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class SettingsAndEolController
{
	/**
	 * Timeouts are in seconds. Each one arms a timer that flips the status to an error if the step
	 * it guards has not advanced by then.
	 */
	private static final int ENTER_SERVICE_TIMEOUT = 5;
	private static final int EXIT_SERVICE_AFTER_SENDING_SETTINGS_TIMEOUT_SECONDS = 5;
	private static final int CHECK_BIKE_MODE_CHANGING_TIMEOUT_SECONDS = 5;
	private static final int RETRIEVING_EOL_PARAMS_TIMEOUT_SECONDS = 10;
	/**
	 * These defaults replace any wheel or gear value the bike reports as zero or negative when EOL
	 * params are read back.
	 */
	public static final int WHEEL_LENGTH_DEFAULT_VALUE = 2280;
	public static final int FRONT_RING_GEAR_DEFAULT_VALUE = 42;
	public static final int REAR_RING_GEAR_DEFAULT_VALUE = 18;
	/**
	 * The current step of the save. The hub data subscription checks it to decide what an incoming
	 * packet means, and every timer rechecks it before reporting a timeout.
	 */
	private SaveSettingsStatus actualSaveSettingsStatus = SaveSettingsStatus.UNKNOWN;
	private PublishSubject<SaveSettingsStatus> publishSubject;
	private ProtocolCommunicationManager protocolCommunicationManager;
	private SaveSettingsControllerDelegate delegate;
	private SaveSettingsTypeDelegate saveSettingsTypeDelegate;
	private BikePlusMode savingBikeMode;
	/**
	 * Holds the hub data subscription created in the constructor.
	 */
	private GenericSubscriber genericSubscriber;


	public SettingsAndEolController(ProtocolCommunicationManager protocolCommunicationManager, SaveSettingsControllerDelegate delegate)
	{
		this.protocolCommunicationManager = protocolCommunicationManager;
		this.delegate = delegate;

		genericSubscriber = new GenericSubscriber();
		// Runs on every parsed hub packet and advances only the steps that wait on the bike. In
		// the other statuses a packet is ignored.
		genericSubscriber.add(ObservableManager.getInstance().getObservableHubParsedData().subscribe(dataModelInterface -> {
			switch (actualSaveSettingsStatus)
			{
				case UPDATING_BIKE_MODE:
					// The step is done once the reported mode matches the requested one. The 5
					// second timer in startChangingBikePlusMode gives up otherwise.
					if (savingBikeMode == BikePlusMode.getModeForValue(dataModelInterface.getMode()))
						setActualSaveSettingsStatus(SaveSettingsStatus.BIKE_MODE_UPDATED);
					break;
				case ENTERING_SERVICE:
					if (protocolCommunicationManager.isInService())
						sendPreparedSettings();
					break;
				case SENDING_PARAMS:
					// Leaving service after params were sent marks the end of the send step.
					if (!protocolCommunicationManager.isInService())
					{
						// On firmware 7.5 or later, reported params that differ from what the
						// delegate sent lead to ERROR_SENDING_PARAMS. On older firmware, or when
						// they match, the save completes.
						boolean settingsDontChange = delegate.getActualData().getFirmwareVersion() >= 7.5f && !saveSettingsTypeDelegate.actualParamsAreEqualsToSettings(delegate.getActualData());
						Timber.d("settingsDontChange:" + settingsDontChange);
						if (settingsDontChange)
							setActualSaveSettingsStatus(SaveSettingsStatus.ERROR_SENDING_PARAMS);
						else
							setActualSaveSettingsStatus(SaveSettingsStatus.SAVE_SETTINGS_COMPLETED);
					}
					break;
			}
		}));
	}


	/**
	 * Describes one kind of save: the values written, the protocol settings type, how to confirm
	 * the bike accepted them and which mode to switch to first.
	 */
	private interface SaveSettingsTypeDelegate
	{
		int[] getPreparedParams();

		SettingsType getSettingsType();

		boolean actualParamsAreEqualsToSettings(DataModelInterface dataModelInterface);

		BikePlusMode getbikeModeToSet();
	}


	/**
	 * Example: PEDELEC gives OFF. Any other mode with duration 30 gives TURBO, and with 70 gives
	 * BIKEPLUS.
	 */
	public static BikePlusMode getBikeModeForSmartpedModeAndAssistanceDuration(SmartpedMode smartpedMode, int assistanceDuration)
	{
		return smartpedMode == SmartpedMode.PEDELEC ? BikePlusMode.OFF : assistanceDuration <= 50 ? BikePlusMode.TURBO : BikePlusMode.BIKEPLUS;
	}


	/**
	 * Maps sensitivity 0..100 linearly onto 65..100, truncating. Example: 50 gives 50/100*35+65 =
	 * 82.5, which becomes 82.
	 */
	public static int getSmartpedBrakeLevelFromBrakeDetectionSensitivity(int brakeDetectionSensitivity)
	{
		return (int) (brakeDetectionSensitivity / 100.0f * 35 + 65);
	}


	/**
	 * Linear inverse of the method above, truncating. Example: 82 gives 100*(17/35) = 48.57, which
	 * becomes 48.
	 */
	public static int getSmartpedBrakeDetectionSensitivityFromBrakeLevel(int brakeLevel)
	{
		return (int) (100 * ((brakeLevel - 65.0f) / 35.0f));
	}


	/**
	 * Durations up to 50 map to 10..70, and above 50 to 35..60. Example: 25 gives 40, 50 gives 70,
	 * 51 gives 35 and 100 gives 60.
	 */
	public static int getSmartpedCalib0FromAssistanceDuration(int assistanceDuration)
	{
		int result = 0;
		if (assistanceDuration <= 50)
			result = (int) (10.0f + (assistanceDuration / 50.0f) * 60.0f);
		else
			result = (int) (35 + ((assistanceDuration - 50.0f) / 50.0f) * 25.0f);
		return result;
	}


	/**
	 * Durations up to 50 map to 20..60, and above 50 to 35..50. Example: 25 gives 40 and 100 gives
	 * 50.
	 */
	public static int getSmartpedCalib1FromAssistanceDuration(int assistanceDuration)
	{
		int result = 0;
		if (assistanceDuration <= 50)
			result = (int) (20.0f + ((assistanceDuration) / 50.0f) * 40.0f);
		else
			result = (int) (35 + ((assistanceDuration - 50.0f) * 15.0f / 50.0f));
		return result;
	}


	public static int getSmartpedCalib01FromAssistanceDuration(int assistanceDuration)
	{
		// Uses integer arithmetic, so the division truncates. Example: 50 gives 5 + 2750/100 = 5 +
		// 27 = 32, 0 gives 5 and 100 gives 60.
		return 5 + assistanceDuration * 55 / 100;
	}


	public static int getSmartpedAssistanceDurationFromModeAndCalib0AndCalib1(BikePlusMode bikePlusMode, int calib0, int calib1)
	{
		int result = 0;
		// TURBO inverts the low calib0 branch and BIKEPLUS the high one; every other mode returns
		// 0. Example: TURBO with calib0 40 gives 25, and BIKEPLUS with calib0 60 gives 100.
		switch (bikePlusMode)
		{
			case TURBO:
				result = (int) ((50.0f * (calib0 - 10.0f) / 60.0f));
				break;
			case BIKEPLUS:
				result = (int) (50.0f + ((50.0f * (calib0 - 35.0f)) / 25.0f));
				break;
		}
		return result;
	}


	public SaveSettingsStatus getActualSaveSettingsStatus()
	{
		return actualSaveSettingsStatus;
	}


	public void setActualSaveSettingsStatus(SaveSettingsStatus actualSaveSettingsStatus)
	{
		this.actualSaveSettingsStatus = actualSaveSettingsStatus;
		// Every status change is published, so subscribers in internalSaveSettings and
		// changeBikePlusMode react synchronously, even to changes made inside their own handlers.
		getObservableSaveSettingsStatus().onNext(actualSaveSettingsStatus);
	}


	public PublishSubject<SaveSettingsStatus> getObservableSaveSettingsStatus()
	{
		// Created lazily and shared by all calls. A PublishSubject does not replay, so late
		// subscribers must read the current step through getActualSaveSettingsStatus.
		if (publishSubject == null)
			publishSubject = PublishSubject.create();
		return publishSubject;
	}


	public PublishSubject<Void> changeBikePlusMode(BikePlusMode bikePlusMode)
	{
		PublishSubject<Void> publishSubject = PublishSubject.create();
		// The subscription must exist before startChangingBikePlusMode runs. If the mode already
		// matches, BIKE_MODE_UPDATED is emitted synchronously and would otherwise be missed.
		getObservableSaveSettingsStatus().takeFirst(status -> status == SaveSettingsStatus.BIKE_MODE_UPDATED || status == SaveSettingsStatus.ERROR_UPDATING_BIKE_MODE).subscribe(status -> {
			switch (status)
			{
				case BIKE_MODE_UPDATED:
					publishSubject.onCompleted();
					break;
				case ERROR_UPDATING_BIKE_MODE:
					publishSubject.onError(new Error());
					break;
			}
		}, throwable -> publishSubject.onError(throwable));

		// Only switches the mode. No service entry or params follow, because no
		// internalSaveSettings subscriber is registered for this call.
		startChangingBikePlusMode(bikePlusMode);
		return publishSubject;
	}


	public PublishSubject<Void> saveBikeSettings(int assistance, int brake, int boost)
	{
		return internalSaveSettings(new SaveSettingsTypeDelegate()
		{
			@Override
			public int[] getPreparedParams()
			{
				// Ten PEDELEC slots in the order boost, brake, assistance, padded with zeros. The
				// equality check below reads the same three values back.
				return new int[]{boost, brake, assistance, 0, 0, 0, 0, 0, 0, 0};
			}


			@Override
			public SettingsType getSettingsType()
			{
				return SettingsType.PEDELEC;
			}


			@Override
			public boolean actualParamsAreEqualsToSettings(DataModelInterface actualDataModel)
			{
				return (actualDataModel.getAssistance() == assistance && actualDataModel.getBrake() == brake && actualDataModel.getBoost() == boost);
			}


			@Override
			public BikePlusMode getbikeModeToSet()
			{
				// Regular bike settings always switch to TURBO first.
				return BikePlusMode.TURBO;
			}
		});
	}


	public PublishSubject<Void> saveSmartpedSettings(SmartpedMode smartpedMode, int kickAssistance, int kickIntensity, int kers)
	{
		return internalSaveSettings(new SaveSettingsTypeDelegate()
		{
			@Override
			public int[] getPreparedParams()
			{
				int[] params = new int[10];
				// The first two calibration slots depend on firmware. From 8.2 both get the
				// combined value, for example 32 for kickAssistance 50. Exactly 8.1 gets zeros.
				// Older firmware gets the separate calib0 and calib1 curves.
				if (delegate.getActualData().getFirmwareVersion() >= 8.2f)
				{
					params[0] = getSmartpedCalib01FromAssistanceDuration(kickAssistance);
					params[1] = getSmartpedCalib01FromAssistanceDuration(kickAssistance);
				}
				else if (delegate.getActualData().getFirmwareVersion() == 8.1f)
				{
					params[0] = 0;
					params[1] = 0;
				}
				else
				{
					params[0] = getSmartpedCalib0FromAssistanceDuration(kickAssistance);
					params[1] = getSmartpedCalib1FromAssistanceDuration(kickAssistance);
				}
				// Slot 2 carries kers and slot 3 kickIntensity or kickAssistance. These match the
				// brake and assistance fields checked by actualParamsAreEqualsToSettings on the
				// same firmware.
				params[2] = delegate.getActualData().getFirmwareVersion() >= 8.1f ? kers : 0;
				if (delegate.getActualData().getFirmwareVersion() >= 8.2f)
					params[3] = kickIntensity;
				else if (delegate.getActualData().getFirmwareVersion() == 8.1f)
					params[3] = kickAssistance;
				else
					params[3] = 0;

				params[4] = 0;
				params[5] = 0;
				params[6] = 0;
				params[7] = 0;
				params[8] = 0;
				params[9] = 0;
				return params;
			}


			@Override
			public SettingsType getSettingsType()
			{
				return SettingsType.PEDELEC;
			}


			@Override
			public boolean actualParamsAreEqualsToSettings(DataModelInterface actualDataModel)
			{
				boolean result = true;
				// Each branch checks only the fields that its firmware branch in getPreparedParams
				// filled: boost is slot 0, brake is slot 2 and assistance is slot 3.
				if (actualDataModel.getFirmwareVersion() >= 8.2f)
					result = actualDataModel.getBoost() != getSmartpedCalib01FromAssistanceDuration(kickAssistance) || actualDataModel.getBrake() != kers || actualDataModel.getAssistance() != kickIntensity ? false : true;
				else if (actualDataModel.getFirmwareVersion() == 8.1f)
					result = actualDataModel.getBrake() != kers || actualDataModel.getAssistance() != kickAssistance ? false : true;
				else
					result = actualDataModel.getBoost() != getSmartpedCalib0FromAssistanceDuration(kickAssistance) || actualDataModel.getAssistance() != getSmartpedCalib1FromAssistanceDuration(kickAssistance) ? false : true;
				return result;
			}


			@Override
			public BikePlusMode getbikeModeToSet()
			{
				BikePlusMode bikeMode = null;
				// From 8.1 the mapping is direct: OFF gives OFF, PEDELEC gives BIKEPLUS and FUN
				// gives TURBO.
				if (delegate.getActualData().getFirmwareVersion() >= 8.2f)
				{
					switch (smartpedMode)
					{
						case OFF:
							bikeMode = BikePlusMode.OFF;
							break;
						case PEDELEC:
							bikeMode = BikePlusMode.BIKEPLUS;
							break;
						case FUN:
							bikeMode = BikePlusMode.TURBO;
							break;
					}
				}
				else
					if (delegate.getActualData().getFirmwareVersion() >= 8.1f)
					{
						switch (smartpedMode)
						{
							case OFF:
								bikeMode = BikePlusMode.OFF;
								break;
							case PEDELEC:
								bikeMode = BikePlusMode.BIKEPLUS;
								break;
							case FUN:
								bikeMode = BikePlusMode.TURBO;
								break;
						}
					}
					else
					{
						// Before 8.1, OFF always gives OFF. PEDELEC and FUN give TURBO when
						// kickAssistance is 50 or less and BIKEPLUS above 50. Returning OFF makes
						// internalSaveSettings complete without sending params.
						switch (smartpedMode)
						{
							case OFF:
								bikeMode = getBikeModeForSmartpedModeAndAssistanceDuration(SmartpedMode.PEDELEC, kickAssistance);
								break;
							case PEDELEC:
								bikeMode = getBikeModeForSmartpedModeAndAssistanceDuration(SmartpedMode.FUN, kickAssistance);
								break;
							case FUN:
								bikeMode = getBikeModeForSmartpedModeAndAssistanceDuration(SmartpedMode.FUN, kickAssistance);
								break;
						}
					}
				return bikeMode;
			}
		});
	}


	public PublishSubject<Void> saveBikePlusSettings(BikePlusMode bikePlusMode, int brake)
	{
		return internalSaveSettings(new SaveSettingsTypeDelegate()
		{
			@Override
			public int[] getPreparedParams()
			{
				// Brake always sits in slot 1. The other slots come from the calibration table.
				// Example on firmware 7.0 with RANGE_1: [57, brake, 65, 20, 5, 7, 8, 15, 11, 15].
				return new int[]{getCalibForMode(0, bikePlusMode), brake, getCalibForMode(2, bikePlusMode), getCalibForMode(3, bikePlusMode), getCalibForMode(4, bikePlusMode), getCalibForMode(5, bikePlusMode), getCalibForMode(6, bikePlusMode), getCalibForMode(7, bikePlusMode), getCalibForMode(8, bikePlusMode), getCalibForMode(9, bikePlusMode)};
			}


			// Fixed calibration table, only sent to firmware older than 7.5
			int getCalibForMode(int index, BikePlusMode bikePlusMode)
			{
				if (delegate.getActualData().getFirmwareVersion() < 7.5)
				{
					// Modes not listed in this switch, such as OFF, leave it and get 0 for every
					// slot.
					switch (bikePlusMode)
					{
						case TURBO:
							switch (index)
							{
								case 0:
									return 15;
								case 2:
									return 70;
								default:
									return 0;
							}
						case EBIKE:
							switch (index)
							{
								case 0:
									return 10;
								case 2:
									return 60;
								default:
									return 0;
							}
						case BIKEPLUS:
						case RANGE_1:
						case RANGE_2:
						case RANGE_3:
							switch (index)
							{
								case 0:
									switch (bikePlusMode)
									{
										case RANGE_1:
											return 57;
										case RANGE_2:
											return 55;
										default:
											return 50;
									}
								case 2:
									return 65;
								case 3:
									switch (bikePlusMode)
									{
										case RANGE_1:
											return 20;
										case RANGE_2:
											return 17;
										default:
											return 14;
									}
								case 4:
									return 5;
								case 5:
									return bikePlusMode == BikePlusMode.RANGE_1 ? 7 : 6;
								case 6:
									return 8;
								case 8:
									return 11;
								case 9:
								case 7:
									return 15;
								default:
									return 0;
							}
					}
				}
				return 0;
			}


			@Override
			public SettingsType getSettingsType()
			{
				// TURBO and EBIKE go out as PEDELEC settings; every other mode uses the BIKEPLUS
				// type.
				return bikePlusMode == BikePlusMode.TURBO || bikePlusMode == BikePlusMode.EBIKE ? SettingsType.PEDELEC : SettingsType.BIKEPLUS;
			}


			@Override
			public boolean actualParamsAreEqualsToSettings(DataModelInterface actualDataModel)
			{
				// Only brake is confirmed, since the calibration slots are not compared.
				return actualDataModel.getBrake() == brake;
			}


			@Override
			public BikePlusMode getbikeModeToSet()
			{
				return bikePlusMode;
			}
		});
	}


	public PublishSubject<Void> saveEolSmartWheel(int lenght, int frontGear, int rearGear)
	{
		return internalSaveSettings(new SaveSettingsTypeDelegate()
		{
			@Override
			public int[] getPreparedParams()
			{
				int[] params = new int[5];
				// The wheel length is sent as two pairs of digits
				String lenghtString = String.valueOf(lenght);
				// The length needs at least four digits, or substring throws. Example: 2280 gives
				// [22, front, rear, 80, 0]. Any digits after the fourth are not sent.
				params[0] = Integer.parseInt(lenghtString.substring(0, 2));
				params[1] = frontGear;
				params[2] = rearGear;
				params[3] = Integer.parseInt(lenghtString.substring(2, 4));
				params[4] = 0;
				return params;
			}


			@Override
			public SettingsType getSettingsType()
			{
				return SettingsType.EOL;
			}


			@Override
			public boolean actualParamsAreEqualsToSettings(DataModelInterface actualDataModel)
			{
				// Always matching means the send step completes as soon as the bike leaves
				// service.
				return true;
			}


			@Override
			public BikePlusMode getbikeModeToSet()
			{
				// A null mode makes startChangingBikePlusMode report BIKE_MODE_UPDATED
				// immediately, so the EOL save goes straight to entering service.
				return null;
			}
		});
	}


	public PublishSubject<List<Integer>> retrieveEolSavedOnBike()
	{
		PublishSubject<List<Integer>> subject = PublishSubject.create();
		protocolCommunicationManager.retrieveEolParams();
		// The debounce waits for 10 ms without new packets and then takes one, so a burst of EOL
		// packets yields only the last. The list order is wheel length, front gear, rear gear.
		Subscription eolSubscription = ObservableManager.getInstance().getObservableHubEolParamsData().debounce(10, TimeUnit.MILLISECONDS).take(1).subscribe(dataModelEolInterface -> {
			if (subject != null)
			{
				List<Integer> eolParams = new ArrayList<>();
				eolParams.add(dataModelEolInterface.getWheelLength() > 0 ? dataModelEolInterface.getWheelLength() : WHEEL_LENGTH_DEFAULT_VALUE);
				eolParams.add(dataModelEolInterface.getFrontRingGear() > 0 ? dataModelEolInterface.getFrontRingGear() : FRONT_RING_GEAR_DEFAULT_VALUE);
				eolParams.add(dataModelEolInterface.getRearRingGear() > 0 ? dataModelEolInterface.getRearRingGear() : REAR_RING_GEAR_DEFAULT_VALUE);
				subject.onNext(eolParams);
				subject.onCompleted();
			}
		}, throwable -> subject.onError(new Error()));
		// After 10 seconds the EOL listener is dropped and an error is signalled on the subject.
		Observable.timer(RETRIEVING_EOL_PARAMS_TIMEOUT_SECONDS, TimeUnit.SECONDS).subscribe(aLong -> {
			eolSubscription.unsubscribe();
			if (subject != null)
			{
				subject.onError(new Error());
			}
		}, throwable -> subject.onError(throwable));
		return subject;
	}


	private void startChangingBikePlusMode(BikePlusMode bikePlusMode)
	{
		// Stored before the check so the hub data handler and internalSaveSettings compare against
		// this mode, even when it is null.
		this.savingBikeMode = bikePlusMode;
		// A mode change is requested only when a target exists and differs from the reported mode.
		// Otherwise the step counts as done at once.
		if (bikePlusMode != null && delegate.getActualData().getMode() != bikePlusMode.getValue())
		{
			protocolCommunicationManager.changeBikeMode(bikePlusMode);
			setActualSaveSettingsStatus(SaveSettingsStatus.UPDATING_BIKE_MODE);
			// If no matching mode packet arrives within 5 seconds, the step fails with
			// ERROR_UPDATING_BIKE_MODE.
			Observable.timer(CHECK_BIKE_MODE_CHANGING_TIMEOUT_SECONDS, TimeUnit.SECONDS).subscribe(aLong -> {
				if (actualSaveSettingsStatus == SaveSettingsStatus.UPDATING_BIKE_MODE)
					setActualSaveSettingsStatus(SaveSettingsStatus.ERROR_UPDATING_BIKE_MODE);
			});
		}
		else
		{
			setActualSaveSettingsStatus(SaveSettingsStatus.BIKE_MODE_UPDATED);
		}
	}


	private void sendPreparedSettings()
	{
		int[] preparedParams = saveSettingsTypeDelegate.getPreparedParams();
		// The status is set to SENDING_PARAMS only after the send call. The hub handler then waits
		// for the bike to leave service.
		protocolCommunicationManager.sendSettingsParams(saveSettingsTypeDelegate.getSettingsType(), saveSettingsTypeDelegate.getPreparedParams());
		setActualSaveSettingsStatus(SaveSettingsStatus.SENDING_PARAMS);
		// Logs the params as "PP:[a,b,...,]", with a trailing comma.
		String paramsPrint = "PP:[";
		for (int i = 0; i < preparedParams.length; i++)
		{
			paramsPrint = paramsPrint + preparedParams[i] + ",";
		}
		Timber.d(paramsPrint + "]");
		// If the bike has not left service within 5 seconds, service is exited explicitly and the
		// save fails.
		Observable.timer(EXIT_SERVICE_AFTER_SENDING_SETTINGS_TIMEOUT_SECONDS, TimeUnit.SECONDS).subscribe(aLong -> {
			if (getActualSaveSettingsStatus() == SaveSettingsStatus.SENDING_PARAMS)
			{
				protocolCommunicationManager.exitService();
				setActualSaveSettingsStatus(SaveSettingsStatus.ERROR_SENDING_PARAMS);
			}
		});
	}


	private PublishSubject<Void> internalSaveSettings(SaveSettingsTypeDelegate saveSettingsTypeDelegate)
	{
		PublishSubject<Void> subject = PublishSubject.create();
		// Replaces any previous delegate. The hub handler and sendPreparedSettings always use the
		// most recent save.
		this.saveSettingsTypeDelegate = saveSettingsTypeDelegate;
		// The one-element array lets the lambda unsubscribe itself, because the Subscription is
		// not yet assigned when the lambda is built.
		final Subscription[] statusSubscription = new Subscription[1];
		statusSubscription[0] = getObservableSaveSettingsStatus().subscribe(status -> {
			switch (status)
			{
				case BIKE_MODE_UPDATED:
					// Switching to OFF needs no parameters, so the save completes right after the
					// mode change.
					if (savingBikeMode != null && savingBikeMode == BikePlusMode.OFF)
						setActualSaveSettingsStatus(SaveSettingsStatus.SAVE_SETTINGS_COMPLETED);
					else
					{
						setActualSaveSettingsStatus(SaveSettingsStatus.PREPARING_DATA_TO_SEND);
						// The status passes through PREPARING_DATA_TO_SEND before the
						// enter-service request. ENTERING_SERVICE is set afterwards, so the hub
						// handler starts watching only once the request has gone out.
						protocolCommunicationManager.enterService();
						setActualSaveSettingsStatus(SaveSettingsStatus.ENTERING_SERVICE);
						Observable.timer(ENTER_SERVICE_TIMEOUT, TimeUnit.SECONDS).subscribe(aLong -> {
							if (getActualSaveSettingsStatus() == SaveSettingsStatus.ENTERING_SERVICE)
							{
								protocolCommunicationManager.exitService();
								setActualSaveSettingsStatus(SaveSettingsStatus.ERROR_ENTERING_SERVICE);
							}
						}, throwable -> subject.onError(throwable));
					}
					break;
				case ERROR_ENTERING_SERVICE:
				case ERROR_SENDING_PARAMS:
				case ERROR_UPDATING_BIKE_MODE:
					// Each terminal status unsubscribes this listener, so later saves on the
					// shared subject do not signal a subject that has already finished.
					statusSubscription[0].unsubscribe();
					subject.onError(new Error(status.name()));
					break;
				case SAVE_SETTINGS_COMPLETED:
					Timber.d("SAVE_SETTINGS_COMPLETED");
					statusSubscription[0].unsubscribe();
					subject.onCompleted();
					break;
			}
		}, throwable -> subject.onError(throwable));
		// Runs after the subscription above. This ordering catches a synchronous BIKE_MODE_UPDATED
		// when no mode change is needed.
		startChangingBikePlusMode(saveSettingsTypeDelegate.getbikeModeToSet());
		return subject;
	}


	/**
	 * Listed in the normal order of a save. Each error value ends the save at the step it names.
	 */
	public enum SaveSettingsStatus
	{
		UNKNOWN,
		UPDATING_BIKE_MODE,
		BIKE_MODE_UPDATED,
		ERROR_UPDATING_BIKE_MODE,
		PREPARING_DATA_TO_SEND,
		ENTERING_SERVICE,
		ERROR_ENTERING_SERVICE,
		SENDING_PARAMS,
		ERROR_SENDING_PARAMS,
		SAVE_SETTINGS_COMPLETED
	}


	public interface SaveSettingsControllerDelegate
	{
		/**
		 * Supplies the latest reported bike data. Firmware version and current mode are read from
		 * it at every decision, not cached.
		 */
		DataModelInterface getActualData();
	}
}
