package els.ge.postalonapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import els.ge.postalonapp.activities.BaseActivity;
import els.ge.postalonapp.models.User;

/**
 * Describes application settings
 */
public class Settings {
    /**
     * Defines preference name
     */
    private static final String PREF_NAME = "POSTALON_PREFS";

    private static final String SESSION_PREF = "SESSION_PREF";
    private static final String LANG_PREF = "CURRENT_LANG";
    private static final String USER_ID_PREF = "USER_PREF";

    /**
     * Current settings object to get preference data from any activity
     */
    private static Settings mCurrentSettings;

    /**
     * Shared preferences
     */
    private SharedPreferences mPreferences;

    /**
     * Preferences editor
     */
    private SharedPreferences.Editor mPreferencesEditor;


    private Language mCurrentLanguage;

    /**
     * Constructs an object
     * @param context Interface to global information about application environment
     */
    private Settings(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mPreferencesEditor = mPreferences.edit();
    }

    /**
     * Initializes settings in current activity
     */
    public static Settings getCurrent() {
        return getCurrent(BaseActivity.getCurrent());
    }

    /**
     * Initializes settings in current activity with any context
     * @param context Interface to global information about application environment
     * @return Initialized settings object
     */
    public static Settings getCurrent(Context context) {
        if (mCurrentSettings == null) {
            mCurrentSettings = new Settings(context);
        }

        return mCurrentSettings;
    }

    /**
     * Providers current language for application
     * @return Current language, GEO if none or an unknown one is saved
     */
    public Language getLanguage() {
        Language currentLang = Language.GEO;

        if (mCurrentLanguage != null) {
            currentLang = mCurrentLanguage;
        } else {
            String currentLangText = mPreferences.getString(LANG_PREF, Language.GEO.toString());

            try {
                currentLang = Language.valueOf(currentLangText);
            } catch (Exception e) {
                currentLang = Language.GEO;
            }

            mCurrentLanguage = currentLang;
        }

        return currentLang;
    }

    /**
     * Saves new language.
     * @param language Language to save
     */
    public void setLanguage(Language language) {
        mPreferencesEditor.putString(LANG_PREF, language.toString());
        mPreferencesEditor.commit();
        mCurrentLanguage = language;
    }

    /**
     * Returns current user or null if it was not logged in yet.
     * @return User object or null
     */
    public User getUser() {
        return getUser(null);
    }

    /**
     * Returns current user or default object if it was not logged in yet.
     * @param defValue Default value
     * @return User object or default
     */
    public User getUser(User defValue) {
        User user = defValue;

        if (user == null) {
            String session = mPreferences.getString(SESSION_PREF, null);
            int userId = mPreferences.getInt(USER_ID_PREF, -1);
            if (session != null && userId != -1) {
                user = new User(userId, session);
            }
        }

        return user;
    }

    /**
     * Saves user credentials
     * @param user User to save
     */
    public void setUserCredentials(User user) {
        mPreferencesEditor.putString(SESSION_PREF, user.getSessionId());
        mPreferencesEditor.putInt(USER_ID_PREF, user.getId());

        mPreferencesEditor.commit();
    }

    /**
     * Removes all user credentials from storage
     */
    public void removeUser() {
        mPreferencesEditor.remove(SESSION_PREF);
        mPreferencesEditor.remove(USER_ID_PREF);
        mPreferencesEditor.commit();
    }
}
