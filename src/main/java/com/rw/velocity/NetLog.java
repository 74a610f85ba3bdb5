/*
 * Sends debug messages to Android's log under one tag when Velocity logging is enabled.
 */
package com.rw.velocity;

import android.util.Log;

class NetLog {

    private static final String TAG = "Velocity";

    static void d(String message){
        if (Velocity.Settings.LOGS_ENABLED){
            Log.d(TAG, message);
        }
    }

}
