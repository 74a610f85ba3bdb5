// Stand-in for Google Play services' LocationSettingsRequest (play-services-location). The
// stand-in check only asks whether the GPS provider is enabled, so the builder only chains.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }

    private LocationSettingsRequest() {
    }
}
