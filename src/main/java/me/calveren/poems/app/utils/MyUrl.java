package me.calveren.poems.app.utils;

import android.util.Base64;

/**
 * Values shared by the requests to the app's backend.
 */
public class MyUrl {

    /**
     * The Authorization header the Thread tasks send: the same credentials the loopj calls set
     * with setBasicAuth, as a Basic header.
     */
    public static final String loserAuthorization = "Basic "
            + Base64.encodeToString("YOUR_API_USER:YOUR_API_PASSWORD".getBytes(), Base64.NO_WRAP);
}
