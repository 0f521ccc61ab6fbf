/*
 * Stores one int setting per bike and per setting kind in its own preferences file. Each entry is
 * keyed by the bike's address, an underscore and the kind's key, so the same kind keeps a separate
 * value for each bike.
 */
package it.zalvanex.bitride.model.preferences;

import android.content.Context;

import it.zalvanex.bikesdk.data_structures.Bike;

public class SettingsPreferenceController extends BasePreferenceController {


    public SettingsPreferenceController(Context context) {
        super(context);
    }

    /**
     * Returns INVALID_VALUE both when an argument is null and when no value was saved, so a saved
     * -1 cannot be told apart from a missing one.
     */
    public int getSavedSettingForBike(SettingsPreference element, Bike bike){
        if (bike == null || element == null)
            return INVALID_VALUE;

        return getPreferenceFile().getInt(bike.getAddress() + "_" + element.getKey(), INVALID_VALUE);
    }

    public void saveSettingForBike(SettingsPreference element, Bike bike, int value){
        if (bike == null || element == null)
            return;

        // apply updates memory at once and writes to disk in the background; a null bike or kind
        // saves nothing.
        getPreferenceFile().edit().putInt(bike.getAddress() + "_" + element.getKey(), value).apply();
    }

    public static final int INVALID_VALUE = -1;

    private static final String PREFERENCES_FILE_NAME = "it.zalvanex.bitride.settings_preferences";
    private static final String TOP_BOOST_SPEED_SUFFIX_KEY = "it.zalvanex.bitride.bitride_top_boost_speed_pref";
    private static final String ASSISTANCE_LEVEL_SUFFIX_KEY = "it.zalvanex.bitride.bitride_assistance_level_pref";
    private static final String BRAKE_SUFFIX_KEY = "it.zalvanex.bitride.bitride_brake_pref";


    @Override
    public String getFilePreferencesName() {
        return PREFERENCES_FILE_NAME;
    }

    public enum SettingsPreference{
        TOP_BOOST_SPEED(TOP_BOOST_SPEED_SUFFIX_KEY),
        ASSISTANCE_LEVEL(ASSISTANCE_LEVEL_SUFFIX_KEY),
        BRAKE(BRAKE_SUFFIX_KEY);

        private String key;

        SettingsPreference(String key){
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

}
