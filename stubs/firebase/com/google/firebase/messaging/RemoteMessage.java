// Stand-in for Firebase's push message, made from the push intent's extras: "from" is the sender,
// "gcm.notification.body" the notification part, the other string pairs are the data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String CORPO_NOTIFICA = "gcm.notification.body";
    private final Bundle bundle;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
        for (String chiave : bundle.keySet()) {
            Object valore = bundle.get(chiave);
            if (valore instanceof String && !chiave.equals("from") && !chiave.startsWith("gcm.")) {
                data.put(chiave, (String) valore);
            }
        }
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return bundle.containsKey(CORPO_NOTIFICA) ? new Notification(bundle.getString(CORPO_NOTIFICA)) : null;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
