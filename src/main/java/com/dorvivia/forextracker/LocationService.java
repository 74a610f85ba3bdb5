package com.dorvivia.forextracker;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the delivery boy's position: every GPS fix is written to users/UID_R/location as lat,
 * lon and timeStamp (ms), which DeliveryLocatinUpdates shows on the admin's map. UID_R is read on
 * each fix; once nobody is logged in, the service writes nothing and stops.
 */
public class LocationService extends Service implements LocationListener {

    private static final long INTERVAL = 15 * 1000;

    LocationManager locationManager;

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        String uid = new TinyDB(getApplicationContext()).getString("UID_R");
        if (uid.isEmpty()) {
            stopSelf();
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("lat", String.valueOf(location.getLatitude()));
        data.put("lon", String.valueOf(location.getLongitude()));
        data.put("timeStamp", Utils.getCurrentTimeInLong());
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("location").updateChildren(data);
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
