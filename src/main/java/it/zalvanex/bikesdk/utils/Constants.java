/*
 * Holds subject and body templates for support emails about kilometer-reset outcomes and found
 * stolen devices, plus the recipient and sender addresses. Bodies are String.format templates, so
 * the caller must supply arguments in the placeholder order and with matching types.
 */
package it.zalvanex.bikesdk.utils;

public class Constants {
	/**
	 * Takes 15 arguments: user email, OS type, OS version as an integer, brand, model, app
	 * version, device, MAC address, firmware version, total km as an integer, faults, warnings,
	 * then wheel length and front and rear ring gear as integers; a non-integer passed to a %d
	 * slot throws IllegalFormatConversionException.
	 */
	public static final String EMAIL_BODY_FAIL_RESET_KM = "The user tried the reset km procedure but didn't succeed. \nCall the user to activate the recall of the device.\n-------------------------------------------------------------------\nUser e-mail: %s\nMobile info \nOs type: %s\nOs version: %d\nDevice brand: %s\nDevice model: %s\nApp version: %s\nDevice: %s\nMac address: %s\nFirmware version : %s\nTotal km: %d\nFaults: %s\nDetected warnings: %s\nWheel length [mm]: %d\nFront ring gear: %d\nRear ring gear: %d\n";
	public static final String EMAIL_SUBJECT_FAILED_RESET_KM = "Total Km reset procedure failed";

	/**
	 * Same 15 arguments in the same order as the failure body.
	 */
	public static final String EMAIL_BODY_SUCCESS_RESET_KM = "The device has successfully been restored KM data.\n-------------------------------------------------------------------\nUser e-mail: %s\nMobile info \nOs type: %s\nOs version: %d\nDevice brand: %s\nDevice model: %s\nApp version: %s\nDevice: %s\nMac address: %s\nFirmware version : %s\nTotal km: %d\nFaults: %s\nDetected warnings: %s\nWheel length [mm]: %d\nFront ring gear: %d\nRear ring gear: %d\n";
	public static final String EMAIL_SUBJECT_SUCCESS_RESET_KM = "Total Km reset procedure completed";

	/**
	 * Same 15 arguments in the same order as the failure body.
	 */
	public static final String EMAIL_BODY_REQUEST_RESET_KM = "The device requires a KM reset.\n-------------------------------------------------------------------\nUser e-mail: %s\nMobile info \nOs type: %s\nOs version: %d\nDevice brand: %s\nDevice model: %s\nApp version: %s\nDevice: %s\nMac address: %s\nFirmware version : %s\nTotal km: %d\nFaults: %s\nDetected warnings: %s\nWheel length [mm]: %d\nFront ring gear: %d\nRear ring gear: %d\n";
	public static final String EMAIL_SUBJECT_REQUEST_RESET_KM = "Total Km reset procedure required";

	/**
	 * Takes 13 arguments: a place string and two floating-point coordinates for %f, then user
	 * email through firmware version as in the reset bodies, and total km as an integer.
	 */
	public static final String EMAIL_BODY_STOLEN = "The stolen device has been found.\nIt has been discovered at %s -> %f, %f\n-------------------------------------------------------------------\nUser e-mail: %s\nMobile info \nOs type: %s\nOs version: %d\nDevice brand: %s\nDevice model: %s\nApp version: %s\nDevice: %s\nMac address: %s\nFirmware version : %s\nTotal km: %d\n";
	public static final String EMAIL_SUBJECT_STOLEN = "Stolen device found";

	/**
	 * All three recipient constants hold the same value.
	 */
	@SuppressWarnings("WeakerAccess")
	public static final String EMAIL_RECEPIENT_SUCCESS_RESET_KM = "support@company.example";

	@SuppressWarnings("WeakerAccess")
	public static final String EMAIL_RECEPIENT_REQUEST_RESET_KM = "support@company.example";

	@SuppressWarnings("WeakerAccess")
	public static final String EMAIL_RECEPIENT_STOLEN = "support@company.example";

	@SuppressWarnings("WeakerAccess")
	public static final String EMAIL_SENDER = "noreply@company.example";
}
