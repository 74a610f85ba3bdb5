/*
 * Checks the assignment form for its three kinds, buy forex, sell forex and sell travel card, and
 * the home-screen step that asks for the client's address before opening it. setUp starts an
 * FcmSendServer and points Utils.FCM_SEND_URL at it so the push sent on creation can be read back,
 * then seeds two admins and five delivery boys differing in creator, branch, status and alloted.
 * TinyDB holds the admin's address and coordinates for the form, and submit() checks the written
 * record field by field.
 */
package com.dorvivia.forextracker;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.FcmSendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.dorvivia.forextracker.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateAssignmentTest {

    FcmSendServer server;
    TinyDB tinydb;
    CreateAssignment activity;

    @Before
    public void setUp() throws Exception {
        server = FcmSendServer.start(0);
        // The property must be set before the activity is built; tearDown clears it and stops the
        // server so no other test sends there.
        System.setProperty(Utils.FCM_SEND_URL, server.url());
        emptyDatabase();
        db().child("users/admin-1").setValue(user("admin-1", "admin", "Mumbai", "none", "active", "false"));
        db().child("users/admin-2").setValue(user("admin-2", "admin", "Mumbai", "none", "active", "true"));
        db().child("users/delivery_boy-1").setValue(user("delivery_boy-1", "delivery_boy", "Mumbai", "admin-1", "active", "true"));
        db().child("users/delivery_boy-2").setValue(user("delivery_boy-2", "delivery_boy", "Mumbai", "admin-2", "active", "true"));
        db().child("users/delivery_boy-3").setValue(user("delivery_boy-3", "delivery_boy", "Mumbai", "admin-1", "inactive", "true"));
        db().child("users/delivery_boy-4").setValue(user("delivery_boy-4", "delivery_boy", "Mumbai", "admin-1", "active", "false"));
        db().child("users/delivery_boy-5").setValue(user("delivery_boy-5", "delivery_boy", "Delhi", "admin-1", "active", "true"));
        tinydb = signIn("admin-1", "admin", "Mumbai", "all");
        // These keys prefill the form: the address field shows "12 Hill Road", and the record's
        // lat and lon are expected to be copied from here.
        tinydb.putString("ADDRESS", "12 Hill Road");
        tinydb.putString("LAT", "19.07");
        tinydb.putString("LON", "72.87");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(Utils.FCM_SEND_URL);
    }

    private void open() {
        activity = Robolectric.buildActivity(CreateAssignment.class).setup().get();
        idle();
    }

    /** Types the values into the fields, picks "Euro (EUR)" and delivery_boy-2 (row 1), submits. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> submit(int llCurrency, int llDelivery, int bSubmit, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            type(activity, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
        }
        click(activity, llCurrency);
        // Row 2 of the currency list is expected to be "Euro (EUR)", and row 1 of the delivery
        // list is delivery_boy-2.
        pick(2);
        click(activity, llDelivery);
        pick(1);
        click(activity, bSubmit);
        assertEquals("Success: Assignment created", alertText());
        Map<String, Object> assignments = (Map<String, Object>) read("assignments");
        // Exactly one assignment must exist, so values().iterator().next() is that record.
        assertEquals(1, assignments.size());
        Map<String, Object> created = (Map<String, Object>) assignments.values().iterator().next();
        for (Object[] kv : new Object[][]{{"status", "pending"}, {"delivery_id", "delivery_boy-2"},
                {"delivery_name", "name of delivery_boy-2"}, {"admin_id", "admin-1"}, {"address", "14 Sea Road"},
                {"lat", "19.07"}, {"lon", "72.87"}, {"branch", "Mumbai"}, {"currency", "Euro (EUR)"},
                {"order_id", "ORD-7"}, {"name", "Meera"}, {"number", "9812345678"}}) {
            // The key serves as the assertion message, so a failure names the field; the typed "14
            // Sea Road" replaces the prefilled address.
            assertEquals(kv[0].toString(), kv[1], created.get(kv[0]));
        }
        confirmAlert();
        // Confirming the success alert finishes the form.
        assertTrue(activity.isFinishing());
        return created;
    }

    private List<String> deliveryPicker(int llDelivery) {
        click(activity, llDelivery);
        List<String> items = new ArrayList<>();
        for (CharSequence item : materialDialog().getItems()) {
            items.add(item.toString());
        }
        // Closes the list without a pick, so the form's selection stays as it was.
        materialDialog().dismiss();
        return items;
    }

    @Test
    public void buyForexIsCreatedAndItsDeliveryBoyNotified() throws Exception {
        open();
        Map<String, Object> created = submit(R.id.llSelectCurrency, R.id.llSelectDelivery, R.id.bSubmit,
                R.id.etOrderId, "ORD-7", R.id.etClientName, "Meera", R.id.etClientNumber, "9812345678",
                R.id.etAddress, "14 Sea Road", R.id.etInrAmount, "8000", R.id.etForexAmount, "100");
        assertEquals("buy forex", created.get("type"));
        assertEquals("8000", created.get("inr_amount"));
        assertEquals("100", created.get("forex_amount"));

        // The push arrives off the main thread, so this polls up to 50 times 100 ms, about 5
        // seconds, before checking.
        for (int i = 0; i < 50 && server.received().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, server.received().size());
        // The message is addressed to the chosen boy's fcmRegToken, which user() built as "token-"
        // plus his uid.
        assertEquals("token-delivery_boy-2", new JSONObject(server.received().get(0)).getString("to"));
    }

    @Test
    public void sellForexIsCreated() {
        open();
        // The sell forex form uses the ids ending in 1 and needs no switch before filling.
        Map<String, Object> created = submit(R.id.llSelectCurrency1, R.id.llSelectDelivery1, R.id.bSubmit1,
                R.id.etOrderId1, "ORD-7", R.id.etClientName1, "Meera", R.id.etClientNumber1, "9812345678",
                R.id.etAddress1, "14 Sea Road", R.id.etInrAmount1, "9000", R.id.etForexAmount1, "110");
        assertEquals("sell forex", created.get("type"));
        assertEquals("9000", created.get("inr_amount"));
        assertEquals("110", created.get("forex_amount"));
    }

    @Test
    public void sellTravelCardIsCreated() {
        open();
        // The travel card form, with ids ending in 2, is filled after clicking R.id.sell, and the
        // record stores that choice as travel_card_type "sell".
        click(activity, R.id.sell);
        Map<String, Object> created = submit(R.id.llSelectCurrency2, R.id.llSelectDelivery2, R.id.bSubmit2,
                R.id.etOrderId2, "ORD-7", R.id.etClientName2, "Meera", R.id.etClientNumber2, "9812345678",
                R.id.etAddress2, "14 Sea Road", R.id.etCardNumber2, "4111222233334444");
        assertEquals("travel card", created.get("type"));
        assertEquals("sell", created.get("travel_card_type"));
        assertEquals("4111222233334444", created.get("card_number"));
    }

    @Test
    public void gapIsRefusedWithTheAddressPrefilled() {
        open();
        assertEquals("12 Hill Road", text(activity, R.id.etAddress));
        type(activity, R.id.etOrderId, "ORD-7");
        type(activity, R.id.etClientName, "Meera");
        type(activity, R.id.etClientNumber, "9812345678");
        type(activity, R.id.etInrAmount, "8000");
        click(activity, R.id.llSelectCurrency);
        pick(2);
        click(activity, R.id.llSelectDelivery);
        pick(0);

        // etForexAmount was left empty, so the form refuses and writes nothing.
        click(activity, R.id.bSubmit);

        assertEquals("Please fill all details", latestToast());
        // read() gives null for an absent path, so no assignments node was created.
        assertNull(read("assignments"));
    }

    @Test
    public void deliveryPickerListsBranchOrOwnActiveAllotedDeliveryBoys() {
        // admin-3 lacks type, status and alloted and must be skipped without breaking the picker.
        db().child("users/admin-3").setValue(map("uid", "admin-3", "branch", "Mumbai", "creator_uid", "admin-1", "fullName", "no flags"));
        open();
        // With access "all" the picker lists active, alloted delivery boys of the Mumbai branch:
        // boys 1 and 2; boy 3 is inactive, boy 4 not alloted, boy 5 in Delhi, and the admins are
        // not delivery boys.
        assertEquals(Arrays.asList("name of delivery_boy-1", "name of delivery_boy-2"), deliveryPicker(R.id.llSelectDelivery));

        // The picker is expected to follow the new access without the form being reopened.
        tinydb.putString("ACCESS", "none");
        // With access "none" the picker lists active, alloted boys created by admin-1 whatever
        // their branch: boys 1 and 5, while boy 2 belongs to admin-2.
        assertEquals(Arrays.asList("name of delivery_boy-1", "name of delivery_boy-5"), deliveryPicker(R.id.llSelectDelivery));
    }

    /** On SDK 35 ShadowGeocoder misses the blocking lookup, which would time out after 15 s. */
    @Implements(Geocoder.class)
    public static class NoMatchGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // An empty list means no address matched the name.
            return Collections.emptyList();
        }
    }

    @Test
    @Config(shadows = NoMatchGeocoder.class)
    public void adminHomeAsksTheAddressThenOpensTheForms() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        shadowOf(home).clickMenuItem(R.id.create_assignment);
        MaterialDialog dialog = materialDialog();
        assertEquals("Client Address", dialog.getTitleView().getText().toString());
        // An address of spaces only counts as empty: an alert appears and nothing is started.
        dialog.getInputEditText().setText("   ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Address: Please enter the address", alertText());

        shadowOf(home).clickMenuItem(R.id.create_assignment);
        materialDialog().getInputEditText().setText("7 Park Street");
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateAssignment.class.getName(), started.getComponent().getClassName());
        // The typed address replaces the one stored in setUp.
        assertEquals("7 Park Street", tinydb.getString("ADDRESS"));
        // With no geocoder match, LAT and LON are expected to be stored empty rather than keep the
        // values from setUp.
        assertEquals("", tinydb.getString("LAT"));
        assertEquals("", tinydb.getString("LON"));
    }
}
