/*
 * Robolectric tests of the tracking map screen, which gets a user id in the UID extra and follows
 * that user's location node in the test database. Each test seeds a location for delivery_boy-1.
 * googleMap() obtains the map from the fragment through its ready callback. The fragment's root
 * view is read as a TextView holding the last-update line, built with
 * Utils.convertMilisecondTimeToDate.
 */
package com.dorvivia.forextracker;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.dorvivia.forextracker.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeliveryLocatinUpdatesTest {

    @Before
    public void setUp() {
        emptyDatabase();
        // lat and lon are stored as strings and timeStamp as epoch milliseconds.
        db().child("users/delivery_boy-1/location").setValue(map("lat", "19.07", "lon", "72.87", "timeStamp", 1700000000000L));
    }

    /**
     * Builds the screen for uid, idles so its first read is handled, and returns the map fragment
     * by its id.
     */
    private SupportMapFragment track(String uid) {
        DeliveryLocatinUpdates activity = Robolectric.buildActivity(DeliveryLocatinUpdates.class,
                new Intent().putExtra("UID", uid)).setup().get();
        idle();
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /**
     * The one-slot array lets the anonymous callback hand out the map; idle() lets the callback
     * run, and null comes back if it never fires.
     */
    private GoogleMap googleMap(SupportMapFragment fragment) {
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0];
    }

    /**
     * Requires exactly one marker, so each update must move or replace the marker rather than add
     * another.
     */
    private LatLng onlyMarker(SupportMapFragment fragment) {
        GoogleMap map = googleMap(fragment);
        assertEquals(1, map.getMarkers().size());
        return map.getMarkers().get(0).getPosition();
    }

    /**
     * A location change after startup must update both the last-update text and the single marker.
     */
    @Test
    public void showsTheLastLocationAndFollowsEachUpdate() {
        SupportMapFragment fragment = track("delivery_boy-1");
        TextView view = (TextView) fragment.getView();
        assertEquals("Last Updated - " + Utils.convertMilisecondTimeToDate(1700000000000L), view.getText().toString());
        assertEquals(new LatLng(19.07, 72.87), onlyMarker(fragment));

        db().child("users/delivery_boy-1/location").setValue(map("lat", "19.2", "lon", "73.1", "timeStamp", 1700000900000L));
        idle();
        assertEquals("Last Updated - " + Utils.convertMilisecondTimeToDate(1700000900000L), view.getText().toString());
        assertEquals(new LatLng(19.2, 73.1), onlyMarker(fragment));
    }

    /**
     * After the screen is destroyed, a new location must not reach the map taken earlier, whose
     * marker stays at the seeded point.
     */
    @Test
    public void closedScreenStopsFollowingUpdates() {
        ActivityController<DeliveryLocatinUpdates> controller = Robolectric.buildActivity(DeliveryLocatinUpdates.class,
                new Intent().putExtra("UID", "delivery_boy-1")).setup();
        idle();
        GoogleMap map = googleMap((SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.map));
        controller.pause().stop().destroy();

        db().child("users/delivery_boy-1/location").setValue(map("lat", "19.2", "lon", "73.1", "timeStamp", 1700000900000L));
        idle();
        assertEquals(new LatLng(19.07, 72.87), map.getMarkers().get(0).getPosition());
    }

    /**
     * Counting toasts before and after shows this launch raised exactly one, for a user with no
     * location node.
     */
    @Test
    public void userWithoutLocationShowsDeliveryAppNotActive() {
        int before = ShadowToast.shownToastCount();
        track("delivery_boy-9");
        assertEquals(before + 1, ShadowToast.shownToastCount());
        assertEquals("Delivery App not active", ShadowToast.getTextOfLatestToast());
    }
}
