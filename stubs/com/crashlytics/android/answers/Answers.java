package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for the Answers event tracker (an outside service, not served by any registry here):
 * each custom event is written to the log under the tag "Answers".
 */
public class Answers {
    public static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, event.name + " " + event.attributes);
    }
}
