/*
 * Offers a lazily created shared AnalyticsHelper and a static method that logs a Firebase
 * screen_view event with the given screen name and class.
 */
package com.lanralin.snapmobileandroid.helpers;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanralin.snapmobileandroid.MyApp;

public class AnalyticsHelper {
    public static AnalyticsHelper instance;

    // Make SINGLETON
    public static synchronized AnalyticsHelper getInstance() {
        // Synchronized, so concurrent first calls create a single instance.
        if (null == instance) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    public static void logScreenView(String screenName, String screenClass) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
        // Uses the app-wide MyApp.analytics directly, so it does not depend on getInstance having
        // been called.
        MyApp.analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }
}
