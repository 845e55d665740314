// Stand-in for Firebase's instance id: this install's push token, made once at random.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId ISTANZA = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return ISTANZA;
    }

    public synchronized String getToken() {
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        return token;
    }
}
