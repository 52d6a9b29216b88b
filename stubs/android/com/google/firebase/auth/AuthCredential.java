// Stand-in for Firebase Authentication (not served by any registry): a sign-in credential as handed to FirebaseAuth.
package com.google.firebase.auth;

public class AuthCredential {
    /**
     * Holds only the provider id; Firebase's credentials also carry sign-in tokens.
     */
    private final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
