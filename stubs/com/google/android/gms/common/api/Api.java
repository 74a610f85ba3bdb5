// Stand-in for Google Play services' Api (play-services-base): the token an API such as
// LocationServices.API is named by when it is added to a GoogleApiClient. Carries nothing.
package com.google.android.gms.common.api;

public final class Api {
}
