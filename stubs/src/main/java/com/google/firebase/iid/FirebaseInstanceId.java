/*
 * Stand-in for Firebase's instance id, which no registry here serves. It makes one random
 * token for this app process and keeps it; refresh() replaces it.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            refresh();
        }
        return token;
    }

    synchronized void refresh() {
        token = UUID.randomUUID().toString().replace("-", "");
    }
}
