// Stand-in for RxPermissions (com.tbruyelle.rxpermissions, RxJava 1; not served here). No dialog
// is shown: request emits, on subscription and on the subscribing thread, true when every named
// permission is already granted to the app and false otherwise, then completes. Under Robolectric
// permissions are granted with shadowOf(application).grantPermissions(...).
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.concurrent.Callable;

import rx.Observable;

public class RxPermissions {

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context.getApplicationContext());
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
