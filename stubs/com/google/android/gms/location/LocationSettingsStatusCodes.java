// Stand-in for Google Play services' LocationSettingsStatusCodes (play-services-location): the
// two status codes the stand-in settings check answers with.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;

    private LocationSettingsStatusCodes() {
    }
}
