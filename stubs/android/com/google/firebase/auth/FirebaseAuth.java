// Stand-in for Firebase Authentication (not served by any registry): no sign-in service is reachable, so every sign-in task fails and no user is signed in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public final class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Always fails here, whatever the credential; Firebase signs in and yields an AuthResult.
        return Tasks.forException(new FirebaseException("Firebase Authentication is not available: sign-in with " + credential.getProvider() + " failed"));
    }
}
