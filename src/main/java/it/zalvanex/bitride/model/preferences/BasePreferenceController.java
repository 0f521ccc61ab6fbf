/*
 * Opens a private SharedPreferences file whose name each subclass sets by overriding
 * getFilePreferencesName; all reads and writes go through getPreferenceFile.
 */
package it.zalvanex.bitride.model.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePreferenceController {

    Context context;


    public BasePreferenceController(Context context) {
        this.context = context;
    }

    /**
     * Looked up anew on each call, so the overridden file name is always the one used.
     */
    SharedPreferences getPreferenceFile(){
        return context.getSharedPreferences(getFilePreferencesName(), Context.MODE_PRIVATE);
    }

    public String getFilePreferencesName(){
        return DEFAULT_FILE_PREFERENCE_NAME;
    }

    private static final String DEFAULT_FILE_PREFERENCE_NAME = "it.zalvanex.bitride.default_base_preferences";

}
