// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage (not served here): the
// data pairs, taken from the delivering intent's extras less the sender under "from".
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle mExtras;

    public RemoteMessage(Bundle extras) {
        mExtras = extras == null ? new Bundle() : extras;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mExtras.keySet()) {
            if (!key.equals("from")) {
                data.put(key, String.valueOf(mExtras.get(key)));
            }
        }
        return data;
    }
}
