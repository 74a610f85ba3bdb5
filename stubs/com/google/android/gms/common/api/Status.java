// Stand-in for Google Play services' Status (play-services-basement). A status that needs a
// resolution carries the Intent of the screen that resolves it (instead of the real PendingIntent);
// startResolutionForResult starts that screen with startActivityForResult, so the outcome comes
// back to the activity's onActivityResult under the given request code.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class Status implements Result {

    private final int statusCode;
    private final Intent resolution;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Starts the resolution screen for a result under requestCode; does nothing when this status
     * has no resolution.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution != null) {
            activity.startActivityForResult(resolution, requestCode);
        }
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
