/*
 * On each FCM token refresh, stores the new token under "USER_GCM" and sends a local
 * "tokenReceiver" broadcast carrying it in the "token" extra. Act_Splash listens for that
 * broadcast when it started without a token.
 */
package com.valmerel.imdcf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valmerel.imdcf.util.BudUtil;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token, store it and broadcast it locally.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        BudUtil.setShareValue(getApplicationContext(), "USER_GCM", refreshedToken);
        Log.d("FcmInstanceIDListenerSe", "token refreshed");

        Intent intent = new Intent("tokenReceiver");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra("token", refreshedToken);
        // A local broadcast reaches only receivers registered in this app; with none registered it
        // is dropped, but the stored value remains.
        broadcastManager.sendBroadcast(intent);
    }
}
