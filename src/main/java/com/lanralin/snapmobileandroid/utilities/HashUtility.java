package com.lanralin.snapmobileandroid.utilities;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

public abstract class HashUtility {

    /**
     * Grab the hash code for a string, used as a notification id.
     *
     * @return Integer - hash code for string, or 0 for a null or empty string
     */
    public static int computeStringHash(String stringToHash) {
        int hash;

        // Null and empty input both give 0, so notifications for such strings share one id.
        if (stringToHash == null || stringToHash.equals("")) {
            hash = 0;
        } else {
            hash = stringToHash.hashCode();
        }

        Log.debug("HashUtility", "Notification id " + hash + " for string " + stringToHash);

        return hash;
    }
}
