/*
 * Checks that LocationService writes each GPS fix under users/delivery_boy-1/location, leaves the
 * user's status as it is, stops writing once it is destroyed, and stops itself without writing
 * after log-out or when started with nobody logged in. setUp stores an active delivery boy as
 * signed in and enables the GPS provider on Robolectric's shadow LocationManager. fix() feeds a
 * location through that shadow, and stored() reads back what was written.
 */
package com.dorvivia.forextracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Map;

import static com.dorvivia.forextracker.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    ShadowLocationManager gps;

    @Before
    public void setUp() {
        emptyDatabase();
        signIn("delivery_boy-1", "delivery_boy", "Mumbai", "none");
        db().child("users/delivery_boy-1").setValue(user("delivery_boy-1", "delivery_boy", "Mumbai", "admin-1", "active", "true"));
        // The shadow is kept in gps so that fix() pushes locations through the same
        // LocationManager that the service uses.
        gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The fix is stamped with the current wall and elapsed clocks, and the first test expects
        // the stored timeStamp to be within 60 000 ms of now.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(location);
        idle();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> stored() {
        // The node is a map holding lat and lon as strings and timeStamp as a Long, as the
        // assertions below read it.
        return (Map<String, Object>) read("users/delivery_boy-1/location");
    }

    @Test
    public void eachGpsFixIsWrittenToTheUsersLocationUntilDestroyed() {
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();

        fix(19.076, 72.8777);
        Map<String, Object> location = stored();
        // Coordinates come back as strings, so 19.076 is stored as "19.076".
        assertEquals("19.076", location.get("lat"));
        assertEquals("72.8777", location.get("lon"));
        long timeStamp = (Long) location.get("timeStamp");
        assertTrue(timeStamp + " vs now", Math.abs(System.currentTimeMillis() - timeStamp) < 60_000);
        assertEquals("active", read("users/delivery_boy-1/status"));

        // the service takes at most one fix per 15 s
        SystemClock.sleep(16_000);
        fix(18.5204, 73.8567);
        assertEquals("18.5204", stored().get("lat"));
        assertEquals("73.8567", stored().get("lon"));

        // After destroy, a fix past the 15 s window must leave the earlier 18.5204 in place.
        service.destroy();
        SystemClock.sleep(16_000);
        fix(12.9716, 77.5946);
        assertEquals("18.5204", stored().get("lat"));
    }

    @Test
    public void afterLogOutAFixWritesNothingAndStopsTheService() {
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        fix(19.076, 72.8777);
        // Permissions are granted so the delivery boy home can be set up, because log-out is
        // reached through its menu.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DeliveryBoyHomeTest.PERMISSIONS);
        shadowOf(DeliveryBoyHomeTest.home().get()).clickMenuItem(R.id.logout);

        SystemClock.sleep(16_000);
        fix(18.5204, 73.8567);
        // The fix taken before log-out is still stored, and the one after it was not written.
        assertEquals("19.076", stored().get("lat"));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // started when nobody is logged in, as after an inactive user's log-out
        LocationService late = Robolectric.buildService(LocationService.class).create().get();
        SystemClock.sleep(16_000);
        fix(12.9716, 77.5946);
        // No write lands at users/location, and this second service also stops itself.
        assertNull(read("users/location"));
        assertTrue(shadowOf(late).isStoppedBySelf());
    }
}
