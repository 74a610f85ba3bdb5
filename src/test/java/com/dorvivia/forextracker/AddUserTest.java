/*
 * Drives the AddUser form under Robolectric against a database seeded with one admin and one
 * delivery boy, with the admin signed in through TinyDB. Each test opens the form with TYPE, UID
 * and TITLE extras, fills it through fill(), then reads the users tree back to check what was
 * written. Two users exist before any form is sent, so a count of 3 means exactly one record was
 * added and a count of 2 means the form refused.
 */
package com.dorvivia.forextracker;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static com.dorvivia.forextracker.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddUserTest {

    AddUser activity;

    @Before
    public void setUp() {
        emptyDatabase();
        db().child("users/admin-1").setValue(user("admin-1", "admin", "Mumbai", "none", "active", "false"));
        db().child("users/delivery_boy-1").setValue(user("delivery_boy-1", "delivery_boy", "Mumbai", "admin-1", "active", "true"));
        signIn("admin-1", "admin", "Mumbai", "all");
    }

    private void open(String type, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddUser.class)
                .putExtra("TYPE", type).putExtra("UID", "admin-1").putExtra("TITLE", title);
        // setup() takes the activity through create, start and resume, so its views exist before
        // fill() types into them.
        activity = Robolectric.buildActivity(AddUser.class, intent).setup().get();
    }

    private void fill(String mobile, String name, String email) {
        type(activity, R.id.etMobileNumber, mobile);
        type(activity, R.id.etFullName, name);
        type(activity, R.id.etEmail, email);
        // type() sets the fields without idling; clicking bVerify then idles the main looper, so
        // the database callbacks and the resulting alert have run before any assertion.
        click(activity, R.id.bVerify);
    }

    /** The one user written besides the seeded ones, checked against its key's form. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> newUser(String type) {
        Map<String, Object> users = (Map<String, Object>) read("users");
        // Two seeded users plus the new one; any extra record fails here.
        assertEquals(3, users.size());
        for (String key : users.keySet()) {
            // Skips the seeded key of the same type, e.g. "delivery_boy-1", so only the added
            // record matches.
            if (key.startsWith(type + "-") && !key.equals(type + "-1")) {
                // The key is the type, a hyphen and 12 more characters: for "delivery_boy" (12
                // characters) that gives 12 + 13 = 25.
                assertEquals(type.length() + 13, key.length());
                assertEquals(key, ((Map<String, Object>) users.get(key)).get("uid"));
                return (Map<String, Object>) users.get(key);
            }
        }
        throw new AssertionError("no new " + type);
    }

    private int userCount() {
        return ((Map<?, ?>) read("users")).size();
    }

    @Test
    public void adminAddsDeliveryBoyInHisBranch() {
        open("delivery_boy", "Add Delivery Boy");
        assertEquals(View.GONE, activity.findViewById(R.id.llBranch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cb).getVisibility());

        fill("9876543210", "Ravi Kumar", "ravi@example.com");

        assertEquals("Success: Account created", alertText());
        Map<String, Object> boy = newUser("delivery_boy");
        // The expected creator_mobile_no equals the MOBILE_NUMBER that signIn stored for the
        // admin; uid and timeStampRegistered are taken from the record itself, as neither is known
        // beforehand.
        assertEquals(map("uid", boy.get("uid"), "type", "delivery_boy", "branch", "Mumbai", "mobileNo", "9876543210",
                "fullName", "Ravi Kumar", "emailId", "ravi@example.com", "creator_uid", "admin-1",
                "creator_mobile_no", "9000000001", "timeStampRegistered", boy.get("timeStampRegistered"),
                "fcmRegToken", "null", "status", "active", "access", "none", "alloted", "true"), boy);
        // The activity stays open while the success alert shows and finishes only once the alert
        // is confirmed.
        assertFalse(activity.isFinishing());
        confirmAlert();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adminFormWritesPickedBranchAndAllAccess() {
        open("admin", "Add Admin");
        click(activity, R.id.llBranch);
        // Row 2 of the branch list is expected to read "Kolkata".
        pick(2);
        assertEquals("Kolkata", text(activity, R.id.tvBranch));
        click(activity, R.id.cb);

        fill("9876500000", "Nina Rao", "nina@example.com");

        assertEquals("Success: Account created", alertText());
        Map<String, Object> admin = newUser("admin");
        assertEquals("Kolkata", admin.get("branch"));
        assertEquals("all", admin.get("access"));
        assertEquals("admin", admin.get("type"));
    }

    @Test
    public void refusesEmptyFieldUnpickedBranchOfflineAndTakenNumber() {
        open("admin", "Add Admin");
        fill("9876500000", "", "nina@example.com");
        // An empty name sets this error on the field and nothing is written.
        assertEquals("cannot be empty", String.valueOf(((EditText) activity.findViewById(R.id.etFullName)).getError()));
        assertEquals(2, userCount());

        fill("9876500000", "Nina Rao", "nina@example.com");
        // With every field filled but no branch picked, the branch label keeps "...." and nothing
        // is written.
        assertEquals("....", text(activity, R.id.tvBranch));
        assertEquals(2, userCount());

        click(activity, R.id.llBranch);
        pick(0);
        // This equals the mobileNo that user() gave the seeded delivery_boy-1, so the duplicate
        // check refuses it.
        fill("mobile of delivery_boy-1", "Nina Rao", "nina@example.com");
        assertEquals("Error: Mobile no already registered", alertText());
        assertEquals(2, userCount());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the form reports the missing connection before writing anything.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fill("9876500000", "Nina Rao", "nina@example.com");
        assertEquals("Failure: No Internet Connection.", alertText());
        assertEquals(2, userCount());
    }
}
