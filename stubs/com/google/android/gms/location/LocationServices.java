// Stand-in for Google Play services' LocationServices (play-services-location; the device has no
// Google Play services app here): the API token and the settings check (see SettingsApi).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();

    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }
}
