/*
 * Base for the app's activities. It records the most recently created or started instance in a
 * static field so that helpers can reach it through getCurrent. It starts Crashlytics through
 * Fabric. It also wraps the base context so that resources use the language stored in Settings;
 * attachBaseContext runs before onCreate.
 */
package els.ge.postalonapp.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import els.ge.postalonapp.utils.Language;
import els.ge.postalonapp.utils.Settings;
import els.ge.postalonapp.utils.UtilFuncs;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    private static BaseActivity mCurrentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that code running inside super already sees this instance
        // as current.
        mCurrentActivity = this;
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set again on start so that returning to an earlier activity makes it current again.
        mCurrentActivity = this;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Language lang = Settings.getCurrent(newBase).getLanguage();
        // The locale code is the first two characters of the lowercased language name, so a name
        // beginning "EN" gives "en".
        Locale locale = new Locale(lang.toString().toLowerCase().substring(0, 2));
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.setToDefaults();

        // createConfigurationContext needs API 17. Older devices instead update the application's
        // shared resources in place.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            config.setLocale(locale);

            super.attachBaseContext(newBase.createConfigurationContext(config));
        } else {
            config.locale = locale;
            newBase.getApplicationContext().getResources().updateConfiguration(config, null);

            super.attachBaseContext(newBase);
        }
    }

    public static BaseActivity getCurrent(){ return mCurrentActivity; }

    public void logException(Exception ex){
        // The log tag is the upper-cased, fully qualified class name.
        UtilFuncs.logException(getClass().getName().toUpperCase(), ex);
    }
}
