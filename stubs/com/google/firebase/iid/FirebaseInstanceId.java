package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (an outside service, not served by any registry here): a
 * push token generated once and kept for the process.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
