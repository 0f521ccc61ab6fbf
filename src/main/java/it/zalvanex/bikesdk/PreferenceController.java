/*
 * Reads and writes bike-related values in one private SharedPreferences file. The last connected
 * bike address uses a fixed key. The other values are stored per bike, with the key built as the
 * bike address followed by a suffix constant. For address A, the recall flag lives under A +
 * "_recall_needed". Writes use apply, so the new value is visible in memory at once while the disk
 * write finishes in the background.
 */
package it.zalvanex.bikesdk;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceController {

    /**
     * Name of the preferences file every method opens in MODE_PRIVATE.
     */
    public static final String BIKE_PREFERENCES = "it.zalvanex.bikesdk.preferences";
    /**
     * A full key, used as is; the constants below are suffixes only.
     */
    public static final String LAST_CONNECTED_BIKE_ADDRESS = "it.zalvanex.bikesdk.last_bike_address";
    /**
     * Appended to a bike address. A null address is concatenated as the text "null".
     */
    public static final String RECALL_NEEDED = "_recall_needed";
    public static final String LAST_MAINTENANCE_STATUS_NOT_COMPLETED = "_last_maintenance_status_not_completed";
    public static final String LAST_PARAMETERS_SMARTPED_KERS = "_last_parameters_smartped_kers";
    public static final String LAST_PARAMETERS_SMARTPED_KICK = "_last_parameters_smartped_kick";
    public static final String LAST_PARAMETERS_SMARTPED_ASSISTANCE = "_last_parameters_smartped_assistance";

    private Context context;

    public PreferenceController(Context context) {
        this.context = context;
    }

    /**
     * LAST TIME CONNECTED BIKE ADDRESS
     */
    public String getLastConnectedBikeAddress() {
        SharedPreferences preferences = getPreferenceFile();
        // Null when no address was ever saved or after resetLastConnectedBikeAddress.
        return preferences.getString(LAST_CONNECTED_BIKE_ADDRESS, null);
    }

    public void resetLastConnectedBikeAddress() {
        SharedPreferences.Editor editor = getPreferenceFile().edit();
        editor.remove(LAST_CONNECTED_BIKE_ADDRESS).apply();
    }

    public void saveConnectedBikeAddress(String address) {
        SharedPreferences.Editor editor = getPreferenceFile().edit();
        editor.putString(LAST_CONNECTED_BIKE_ADDRESS, address).apply();
    }
    /**
     * RECALL NEEDED
     */
    public boolean getRecallNeeded(String bikeAddress) {
        SharedPreferences preferences = getPreferenceFile();
        // False when nothing is stored for this bike.
        return preferences.getBoolean(bikeAddress + RECALL_NEEDED, false);
    }

    public void setRecallNeeded(String bikeAddress, boolean recallNeeded) {
        SharedPreferences.Editor editor = getPreferenceFile().edit();
        editor.putBoolean(bikeAddress + RECALL_NEEDED, recallNeeded).apply();
    }

    /**
     * LAST MAINTENANCE STATUS NOT COMPLETED
     */
    public int getLastMaintenanceStatusNotCompleted(String bikeAddress) {
        SharedPreferences preferences = getPreferenceFile();
        // -1 when nothing is stored for this bike.
        return preferences.getInt(bikeAddress + LAST_MAINTENANCE_STATUS_NOT_COMPLETED, -1);
    }

    public void setLastMaintenanceStatusNotCompleted(String bikeAddress, int lastStatus) {
        SharedPreferences.Editor editor = getPreferenceFile().edit();
        editor.putInt(bikeAddress + LAST_MAINTENANCE_STATUS_NOT_COMPLETED, lastStatus).apply();
    }

    /**
     * LAST PARAMETERS SMARTPED
     */
    public void setLastParametersSmartped(String bikeAddress, int kers, int kick, int assistance) {
        // One editor carries all three puts. Each apply writes the edits queued on it so far, so
        // after the three calls all three values are stored.
        SharedPreferences.Editor editor = getPreferenceFile().edit();
        editor.putInt(bikeAddress + LAST_PARAMETERS_SMARTPED_KERS, kers).apply();
        editor.putInt(bikeAddress + LAST_PARAMETERS_SMARTPED_KICK, kick).apply();
        editor.putInt(bikeAddress + LAST_PARAMETERS_SMARTPED_ASSISTANCE, assistance).apply();
    }

    public int getLastParametersSmartpedKers(String bikeAddress) {
        SharedPreferences preferences = getPreferenceFile();
        // This getter and the two that follow return 0 when no value is stored for the bike.
        return preferences.getInt(bikeAddress + LAST_PARAMETERS_SMARTPED_KERS, 0);
    }

    public int getLastParametersSmartpedKick(String bikeAddress) {
        SharedPreferences preferences = getPreferenceFile();
        return preferences.getInt(bikeAddress + LAST_PARAMETERS_SMARTPED_KICK, 0);
    }

    public int getLastParametersSmartpedAssistance(String bikeAddress) {
        SharedPreferences preferences = getPreferenceFile();
        return preferences.getInt(bikeAddress + LAST_PARAMETERS_SMARTPED_ASSISTANCE, 0);
    }


    /**
     * Fetched through the context on every call. Android returns the same cached instance for the
     * same name within a process.
     */
    private SharedPreferences getPreferenceFile() {
        return context.getSharedPreferences(BIKE_PREFERENCES, Context.MODE_PRIVATE);
    }
}
