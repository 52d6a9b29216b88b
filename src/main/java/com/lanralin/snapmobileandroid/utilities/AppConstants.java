/*
 * String helpers for server paths; the class has no instances.
 */
package com.lanralin.snapmobileandroid.utilities;

/**
 * Fixed parts of server paths.
 */
public final class AppConstants {
    private AppConstants() {
    }

    /**
     * Path below the API host ("https://host/ns-api/") to a domain's users, so that appending
     * "&lt;extension&gt;/video" addresses one user's video resource.
     */
    public static String getDomainPath(String domain) {
        // The domain is inserted as given, without URL-encoding: domain d1 gives
        // v2/domains/d1/users/.
        return "v2/domains/" + domain + "/users/";
    }
}
