/*
 * Shows on a map the last stored location of one user, whose id comes from the "UID" extra, and
 * keeps a single marker on the newest point. onCreate reads the id and requests the map. Once the
 * map is ready, a listener on users/<uid>/location redraws the marker on each change, and
 * onDestroy removes that listener.
 */
package com.dorvivia.forextracker;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class DeliveryLocatinUpdates extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    String uid;
    String lat;
    String lon;
    String timeStamp;
    DatabaseReference locationRef;
    ValueEventListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_locatin_updates);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, where the database listener is attached.
        mapFragment.getMapAsync(this);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            uid = extras.getString("UID");

        }

    }


    @Override
    public void onMapReady(final GoogleMap googleMap) {

        locationRef =  FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("location");
        // A persistent listener, unlike the one-shot reads elsewhere, so every location write
        // moves the marker. It is removed when the screen is destroyed.
        locationListener = locationRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()){

                    // The node must hold lat, lon and a timeStamp in milliseconds; each is read as
                    // a string and then parsed. For example, lat "28.61" and lon "77.20" become
                    // LatLng(28.61, 77.20).
                    lat = dataSnapshot.child("lat").getValue().toString();
                    lon = dataSnapshot.child("lon").getValue().toString();
                    timeStamp = Utils.convertMilisecondTimeToDate(Long.parseLong(dataSnapshot.child("timeStamp").getValue().toString()));

                    mMap = googleMap;

                    // Clearing first removes the previous marker, so the map only ever holds the
                    // newest position.
                    mMap.clear();

                    LatLng last_location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                    mMap.addMarker(new MarkerOptions().position(last_location).title("Last Updated - "+timeStamp));

                    mMap.moveCamera(CameraUpdateFactory.newLatLng(last_location));
                    // The camera jumps to the point, then animates to zoom level 12 centred on it.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(last_location, 12));


                }else {
                    // Shown on every data event in which the location node does not exist.
                    Toast.makeText(DeliveryLocatinUpdates.this, "Delivery App not active", Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(DeliveryLocatinUpdates.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });



    }

    @Override
    protected void onDestroy() {
        // locationRef stays null when onMapReady never ran, and in that case no listener was added
        // that needs removing.
        if (locationRef != null) {
            locationRef.removeEventListener(locationListener);
        }
        super.onDestroy();
    }
}
