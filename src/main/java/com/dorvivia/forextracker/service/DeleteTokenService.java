package com.dorvivia.forextracker.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Started at log-out: deletes the device's push token off the main thread, asks for a new one,
 * then stops.
 */
public class DeleteTokenService extends IntentService {

    private static final String TAG = "DeleteTokenService";

    public DeleteTokenService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
            // Asks for the new token, so that the next log-in finds one to store.
            FirebaseInstanceId.getInstance().getToken();
        } catch (IOException e) {
            Log.e(TAG, "Could not delete the push token", e);
        }
    }
}
