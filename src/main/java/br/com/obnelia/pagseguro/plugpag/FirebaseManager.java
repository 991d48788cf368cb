/*
 * Keeps one static FirebaseApp reference that the whole class shares, and provides private
 * accessors that return it and fetch its FirebaseAnalytics component through FirebaseApp.get.
 */
package br.com.obnelia.pagseguro.plugpag;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Responsible to manage the Firebase Initialization.
 */
@SuppressWarnings("RestrictedApi")
class FirebaseManager {

    private static final String PLUGPAG_FIREBASE_NAME = "PLUGPAG_FIREBASE_NAME";

    private static final Object LOCK = new Object();

    private static FirebaseApp appFirebase;

    private static FirebaseApp getInstance() {
        return appFirebase;
    }

    private static FirebaseAnalytics getAnalytics() {
        // The component is resolved from the stored app, so appFirebase must already be set when
        // this is called.
        return appFirebase.get(FirebaseAnalytics.class);
    }

    public static void initFirebase(Context applicationContext) {
    }
}
