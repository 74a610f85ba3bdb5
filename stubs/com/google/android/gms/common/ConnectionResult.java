// Stand-in for Google Play services' ConnectionResult (play-services-base; the device has no
// Google Play services app here). Only used as the type of
// GoogleApiClient.OnConnectionFailedListener's argument; the stand-in client never fails, so none
// is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
