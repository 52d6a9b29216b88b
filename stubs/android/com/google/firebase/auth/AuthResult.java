// Stand-in for Firebase Authentication (not served by any registry): the result type of a sign-in task; this stand-in never produces one.
package com.google.firebase.auth;

/**
 * Empty in this stub; Firebase's AuthResult gives getUser and getAdditionalUserInfo.
 */
public interface AuthResult {
}
