// Stand-in for Google Play services' Result (play-services-base): what a PendingResult delivers.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
