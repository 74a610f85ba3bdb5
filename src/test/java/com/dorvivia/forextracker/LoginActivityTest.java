/*
 * Checks LoginActivity against a database holding one admin and two delivery boys, one of them
 * inactive. An admin's number leads to MainActivity and a delivery boy's to
 * MainActivityDeliveryBoy. A signed-in user skips the form, and logging in again after log-out
 * stores a new push token. Empty, unknown and inactive numbers are refused with an error. logIn()
 * types the number, clicks the button and returns the activity that was started.
 */
package com.dorvivia.forextracker;

import android.content.Intent;

import com.dorvivia.forextracker.service.DeleteTokenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dorvivia.forextracker.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    LoginActivity activity;

    @Before
    public void setUp() {
        emptyDatabase();
        db().child("users/admin-1").setValue(user("admin-1", "admin", "Mumbai", "none", "active", "false"));
        db().child("users/delivery_boy-1").setValue(user("delivery_boy-1", "delivery_boy", "Mumbai", "admin-1", "active", "true"));
        // delivery_boy-2 is inactive, and the refusal test uses it for the "inactivated" error.
        db().child("users/delivery_boy-2").setValue(user("delivery_boy-2", "delivery_boy", "Mumbai", "admin-1", "inactive", "true"));
        activity = Robolectric.setupActivity(LoginActivity.class);
    }

    private Intent logIn(String mobile) {
        type(activity, R.id.etMobileNumber, mobile);
        click(activity, R.id.bLogin);
        // This is null when login starts nothing, which the refusal test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void adminLogsInToTheAdminHomeWithHisDetailsStored() {
        Intent home = logIn("mobile of admin-1");

        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The login screen finishes itself once it hands off to a home screen.
        assertTrue(activity.isFinishing());
        // A fresh TinyDB on the application context reads the details, so they must be persisted
        // and not only held by the activity.
        TinyDB tinydb = new TinyDB(RuntimeEnvironment.getApplication());
        assertEquals("admin-1", tinydb.getString("UID_R"));
        assertEquals("Mumbai", tinydb.getString("BRANCH"));
        assertEquals("none", tinydb.getString("ACCESS"));
        assertEquals("9000000001", tinydb.getString("CREATOR_MOBILE_NO"));
    }

    @Test
    public void deliveryBoyLogsInToHisOwnHome() {
        assertEquals(MainActivityDeliveryBoy.class.getName(), logIn("mobile of delivery_boy-1").getComponent().getClassName());
    }

    @Test
    public void storedUserGoesStraightToHisHome() {
        signIn("delivery_boy-1", "delivery_boy", "Mumbai", "none");
        // With a stored sign-in, a new LoginActivity starts the delivery boy home without any
        // typing.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(MainActivityDeliveryBoy.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInAgainAfterLogOutStoresANewPushToken() {
        logIn("mobile of delivery_boy-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DeliveryBoyHomeTest.PERMISSIONS);
        MainActivityDeliveryBoy home = DeliveryBoyHomeTest.home().get();
        shadowOf(home).clickMenuItem(R.id.logout);
        Intent service;
        // Log-out may start several services, so the loop skips ahead to DeleteTokenService. If
        // none is started, the queue yields null and the test fails.
        do {
            service = shadowOf(home).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(DeleteTokenService.class.getName()));
        // The captured intent is handled directly so the token is deleted before logging in again.
        Robolectric.buildIntentService(DeleteTokenService.class, service).create().handleIntent();

        activity = Robolectric.setupActivity(LoginActivity.class);
        logIn("mobile of delivery_boy-1");
        // A new FCM_REG_ID must be stored after logging in again.
        assertFalse(new TinyDB(activity).getString("FCM_REG_ID").isEmpty());
    }

    @Test
    public void refusesEmptyUnknownAndInactiveNumbers() {
        assertEquals(null, logIn(""));
        // An empty number puts the error on the field itself instead of showing an alert.
        assertEquals("cannot be empty", String.valueOf(((android.widget.EditText) activity.findViewById(R.id.etMobileNumber)).getError()));

        assertEquals(null, logIn("1234"));
        assertEquals("Error: Mobile no not registered", alertText());

        assertEquals(null, logIn("mobile of delivery_boy-2"));
        assertEquals("Error: Admin has inactivated your account", alertText());
        // Each refusal keeps the login screen open and stores no UID_R, which reads back as an
        // empty string.
        assertFalse(activity.isFinishing());
        assertEquals("", new TinyDB(activity).getString("UID_R"));
    }
}
