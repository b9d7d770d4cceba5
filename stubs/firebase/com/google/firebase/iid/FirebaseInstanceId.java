// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (not served here): just the
// members the app calls. The token is kept in the application's private preferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Answers the issued token, or null while none is issued yet; that first call issues one, which
     * the app learns of through its FirebaseInstanceIdService once the host starts it.
     */
    public String getToken() {
        SharedPreferences sp = ActivityThread.currentApplication()
                .getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            sp.edit().putString("token", UUID.randomUUID().toString()).apply();
        }
        return token;
    }
}
