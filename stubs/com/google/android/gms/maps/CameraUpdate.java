// Stand-in for Google Maps' CameraUpdate (play-services-maps): a camera move to a target, with a
// zoom level or (zoom null) keeping the current one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
