package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics crash reporter (an outside service, not served by any registry
 * here): what the app reports is written to the log under the tag "Crashlytics".
 */
public class Crashlytics extends Kit {
    public static final String TAG = "Crashlytics";

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user id: " + identifier);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user name: " + name);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal: " + throwable, throwable);
    }
}
