// Stand-in for the account sign-in screen: answers at once with this device's local account (an id made on first
// use and kept in preferences).
package com.google.firebase.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class SignInActivity extends Activity {
    static final String EXTRA_UID = "uid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("local_account", MODE_PRIVATE);
        String uid = prefs.getString(EXTRA_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString(EXTRA_UID, uid).apply();
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_UID, uid));
        finish();
    }
}
