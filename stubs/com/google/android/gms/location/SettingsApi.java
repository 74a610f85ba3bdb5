// Stand-in for Google Play services' SettingsApi (play-services-location; the device has no Google
// Play services app here). It answers from the device's real state, read when
// checkLocationSettings is called: SUCCESS when the GPS provider of the client's context is
// enabled, else RESOLUTION_REQUIRED, whose resolution is the system location settings screen
// (Settings.ACTION_LOCATION_SOURCE_SETTINGS), carried by the served Status of play-services-basement.
// The result reaches the callback by a post to the main looper (see PendingResult).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Status status;
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            status = new Status(LocationSettingsStatusCodes.SUCCESS);
        } else {
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, PendingIntent.getActivity(client.getContext(), 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE));
        }
        return new PendingResult<>(new LocationSettingsResult(status));
    }
}
