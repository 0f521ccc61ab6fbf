/*
 * Classifies a connected device into a DeviceType from the type part of its name, and builds a
 * readable phone name from the Build manufacturer and model fields.
 */
package it.zalvanex.bikesdk.utils;

import android.os.Build;

import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.enums.Customer;

import java.util.Arrays;
import java.util.List;

public class DeviceUtils {
	/**
	 * Each constant's text is what toString returns, prefixes are compared by exact equality
	 * against the type part of a device name, and prettyName is the display label.
	 */
	public enum DeviceType {
		BIKE("bike", Arrays.asList("Bike", "BikeJP", "BikeUS"), "Bike"),
		BIKE_PLUS("bikep", Arrays.asList("Bike+", "BikepJP", "BikepUS", "Bikep"), "Bike Plus"),
		SMART_WHEEL("flysw", Arrays.asList("FlyKly"), "Smart Wheel"),
		SMART_PED("flysp", Arrays.asList("SmartPed"), "Smart Ped");

		private final String text;
		private final List<String> prefixes;
		private final String prettyName;

		DeviceType(String text, List<String> prefixes, String prettyName) {
			this.text = text;
			this.prefixes = prefixes;
			this.prettyName = prettyName;
		}

		public String getPrettyName() {
			return prettyName;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Both sides are capitalized before comparing: manufacturer "Samsung" with model "Samsung X"
	 * yields "Samsung X", while model "X1" yields "Samsung X1".
	 */
	public static String getDeviceName() {
		if (getDeviceModel().startsWith(getDeviceManufacturer()))
			return getDeviceModel();
		else {
			return getDeviceManufacturer() + " " + getDeviceModel();
		}
	}

	public static String getDeviceManufacturer() {
		return capitalize(Build.MANUFACTURER);
	}

	public static String getDeviceModel() {
		return capitalize(Build.MODEL);
	}

	/**
	 * Only the first character is uppercased; null or empty input gives "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public static DeviceType fromBike(Bike bike) {
		// A null bike falls back to BIKE without looking at any name.
		DeviceType deviceType = DeviceType.BIKE;
		if (bike != null)
			deviceType = fromBikeNameAndCustomer(bike.getName(), bike.getCustomer());

		return deviceType;
	}

	public static DeviceType fromBikeNameAndCustomer(String bikeName, Customer customer) {
		String deviceTypeString = Bike.deviceTypeWithoutName(bikeName);
		// Stays BIKE when no constant lists the extracted type string.
		DeviceType deviceType = DeviceType.BIKE;

		for (DeviceType iterateDeviceType : DeviceType.values()) {
			if (iterateDeviceType.prefixes.contains(deviceTypeString)) {
				// decido di considerare il dispositivo "Smart Wheel" se l'ultimo customer è flykly
				if (iterateDeviceType == DeviceType.BIKE && customer != null && customer == Customer.FLYKLY) {
					deviceType = DeviceType.SMART_WHEEL;
				} else {
					deviceType = iterateDeviceType;
				}
				// The first matching constant in declaration order wins.
				break;
			}
		}

		return deviceType;
	}
}
