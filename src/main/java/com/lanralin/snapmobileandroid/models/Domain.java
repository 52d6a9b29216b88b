/*
 * Keeps one shared Domain whose residential flag isResidential refreshes from the UI config and
 * getResidential reads back together with the user's own flag.
 */
package com.lanralin.snapmobileandroid.models;

import android.content.Context;

/**
 * The user's domain. A residential domain shows only the user's own and device contacts, no
 * directory of the domain's users; the portal marks it with the MOBILE_ANDROID_RESIDENTIAL UI
 * config.
 */
public class Domain {
    private static final Domain instance = new Domain();
    private boolean residential;

    public static Domain getInstance() {
        return instance;
    }

    /** Reads the flag from the stored UI configs and keeps it. */
    public boolean isResidential(Context context) {
        // Every call reads the config again and overwrites the cached flag; an unset config gives
        // false.
        residential = User.checkBoolUIConfig("MOBILE_ANDROID_RESIDENTIAL", false, context);
        return residential;
    }

    public boolean getResidential() {
        // True when either the last config read or the user marks the domain residential; before
        // any isResidential call, only the flag of the user counts.
        return residential || (User.user != null && User.user.isResidential);
    }
}
