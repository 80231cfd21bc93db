// Stand-in for the Crashlytics crash-reporting SDK, which no package registry serves. Only the
// call the app makes is here, and it writes to logcat instead of a crash report.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String msg) {
        Log.d("Crashlytics", msg);
    }
}
