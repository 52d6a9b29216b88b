/*
 * Publishes the application object and a Firebase Analytics logger as statics once onCreate runs;
 * both are null before that.
 */
package com.lanralin.snapmobileandroid;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The application: a process-wide handle on itself and on the analytics logger the screens report to.
 */
public class MyApp extends Application {
    public static MyApp instance;
    public static FirebaseAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        analytics = FirebaseAnalytics.getInstance(this);
    }
}
