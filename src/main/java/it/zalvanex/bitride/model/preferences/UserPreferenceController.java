/*
 * Persists the user's name, last name, email and km flag in a private preferences file, while the
 * password goes through CredentialsManager instead of that file. getBitrideUserInfo joins both
 * sources into one User, which isThereAnUserSavedInCache checks and resetBitrideUserInfo clears.
 * The default language lives in the same file and the reset leaves it in place.
 */
package it.zalvanex.bitride.model.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.pelvano.securitysdk.CredentialsManager;

import it.zalvanex.bitride.model.data_models.User;

import java.util.Arrays;
import java.util.List;

public class UserPreferenceController extends BasePreferenceController {

    public UserPreferenceController(Context context) {
        super(context);
    }

    /**
     * True only when both email and password are non-empty; name and last name are not checked.
     * getBitrideUserInfo always builds a User, so the null check never fires here.
     */
    public boolean isThereAnUserSavedInCache(){
        User bitrideUser = getBitrideUserInfo();
        return bitrideUser != null && bitrideUser.getEmail() != null && !TextUtils.isEmpty(bitrideUser.getEmail()) &&
                bitrideUser.getPassword() != null && !TextUtils.isEmpty(bitrideUser.getPassword());
    }

    /**
     * user must not be null, since its getters are called directly; each field is applied in its
     * own edit, so the four writes are not one atomic change.
     */
    public void setBitrideUserInfo(User user){
        getPreferenceFile().edit().putString(BITRIDE_USER_NAME, user.getName()).apply();
        getPreferenceFile().edit().putString(BITRIDE_USER_LAST_NAME, user.getLastName()).apply();
        getPreferenceFile().edit().putString(BITRIDE_USER_EMAIL, user.getEmail()).apply();
        getPreferenceFile().edit().putBoolean(BITRIDE_USER_KM_PREFERENCE, user.isKmPreference()).apply();
        new CredentialsManager(context).saveSecret(user.getPassword());
    }

    public User getBitrideUserInfo(){
        String password = new CredentialsManager(context).retrieveSecret();
        // Keys never written read back as empty strings, so with nothing saved this yields a User
        // with empty name, last name and email.
        User user = new User(
                getPreferenceFile().getString(BITRIDE_USER_NAME, ""),
                getPreferenceFile().getString(BITRIDE_USER_LAST_NAME, ""),
                getPreferenceFile().getString(BITRIDE_USER_EMAIL, ""),
                password);
        // The km flag defaults to true when it was never saved.
        user.setKmPreference(getPreferenceFile().getBoolean(BITRIDE_USER_KM_PREFERENCE, true));
        return user;
    }

    public void resetBitrideUserInfo(){
        getPreferenceFile().edit().remove(BITRIDE_USER_NAME).apply();
        getPreferenceFile().edit().remove(BITRIDE_USER_LAST_NAME).apply();
        getPreferenceFile().edit().remove(BITRIDE_USER_EMAIL).apply();
        getPreferenceFile().edit().remove(BITRIDE_USER_KM_PREFERENCE).apply();
        new CredentialsManager(context).deleteSecret();
    }

    public void setDefaultLanguage(String defaultLanguage){
        // Codes outside this list, and null, fall back to "en"; for example "es" is stored as
        // "en".
        List<String> supportedLanguages = Arrays.asList("en", "it", "nl", "de", "fr");
        if (!supportedLanguages.contains(defaultLanguage))
            defaultLanguage = "en";
        if (getPreferenceFile() != null)
            getPreferenceFile().edit().putString(DEFAULT_LANGUAGE, defaultLanguage).apply();
    }

    public String getDefaultLanguage(){
        // Returns "en" until a language has been saved.
        return getPreferenceFile() != null ? getPreferenceFile().getString(DEFAULT_LANGUAGE, "en") : null;
    }

    @Override
    public String getFilePreferencesName() {
        return PREFERENCES_FILE_NAME;
    }

    private static final String PREFERENCES_FILE_NAME = "it.zalvanex.bitride.user_preferences";

    private static final String BITRIDE_USER_NAME = "it.zalvanex.bitride.bitride_user_name";
    private static final String BITRIDE_USER_LAST_NAME = "it.zalvanex.bitride.bitride_user_last_name";
    private static final String BITRIDE_USER_EMAIL = "it.zalvanex.bitride.bitride_user_username";
    private static final String BITRIDE_USER_KM_PREFERENCE = "it.zalvanex.bitride.bitride_user_km_preference";

    private static final String DEFAULT_LANGUAGE = "it.zalvanex.bitride.default_language";
}
