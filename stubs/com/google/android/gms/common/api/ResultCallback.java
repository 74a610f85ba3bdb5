// Stand-in for Google Play services' ResultCallback (play-services-base): receives the result set
// on a PendingResult, on the main thread.
package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

public interface ResultCallback<R extends Result> {

    void onResult(@NonNull R result);
}
