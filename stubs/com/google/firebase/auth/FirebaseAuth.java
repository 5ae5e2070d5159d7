// Stand-in for Firebase Auth with its sign-in screen: SignInActivity always answers with this device's local
// account, and signIn(result) makes that account the signed-in one for the rest of the process.
package com.google.firebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        // Null in every new process until signIn, unlike Firebase, which restores the last
        // signed-in user.
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** The sign-in screen, to start for a result. */
    public Intent getSignInIntent(Context context) {
        return new Intent(context, SignInActivity.class);
    }

    /** Signs in the account of a sign-in screen's result; null when it gave none. */
    public FirebaseUser signIn(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK && result != null && result.getStringExtra(SignInActivity.EXTRA_UID) != null) {
            currentUser = new FirebaseUser(result.getStringExtra(SignInActivity.EXTRA_UID));
        }
        return currentUser;
    }
}
