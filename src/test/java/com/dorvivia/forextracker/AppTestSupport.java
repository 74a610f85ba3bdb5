/*
 * Gives the tests one way to drive the app: it resets and seeds the Firebase database, reads paths
 * back through a single-value listener, stores the TinyDB keys of a signed-in user, and taps
 * views, list dialogs and alerts. Each helper that may queue work on the main looper ends with
 * idle(), so callers can assert as soon as it returns.
 */
package com.dorvivia.forextracker;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the database stand-in filled and read through its own API, TinyDB as
 * LoginActivity leaves it, and the user's taps on dialogs.
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static DatabaseReference db() {
        // Always the root reference, so paths given to child() are absolute, e.g. "users/admin-1".
        return FirebaseDatabase.getInstance().getReference();
    }

    /** The stand-in's tree outlives a test: each test starts from an empty one. */
    static void emptyDatabase() {
        db().setValue(null);
        // Idling lets the clearing write finish before a test seeds new data.
        idle();
    }

    static void idle() {
        // Runs every task queued on the main looper, including database callbacks and dialog
        // setup.
        shadowOf(getMainLooper()).idle();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read as key-value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static Map<String, Object> user(String uid, String type, String branch, String creatorUid, String status, String alloted) {
        // The derived fields follow the uid, e.g. "delivery_boy-2" gives fullName "name of
        // delivery_boy-2" and fcmRegToken "token-delivery_boy-2", which tests then expect back in
        // lists and push messages.
        return map("uid", uid, "type", type, "branch", branch, "creator_uid", creatorUid, "status", status, "alloted", alloted,
                "fullName", "name of " + uid, "mobileNo", "mobile of " + uid, "fcmRegToken", "token-" + uid, "access", "none",
                "emailId", uid + "@example.com", "creator_mobile_no", "9000000001");
    }

    static Map<String, Object> assignment(String adminId, String deliveryId, String status, String name) {
        // Fields follow the name, e.g. "bina" gives order_id "order of bina"; remark defaults to
        // "---".
        return map("order_id", "order of " + name, "name", name, "number", "9999999999", "type", "buy forex", "status", status,
                "remark", "---", "address", "12 Hill Road", "admin_id", adminId, "delivery_id", deliveryId, "delivery_name", "Ravi",
                "inr_amount", "8000", "forex_amount", "100", "currency", "Euro (EUR)");
    }

    /** What LoginActivity stores for a signed-in user. */
    static TinyDB signIn(String uid, String type, String branch, String access) {
        TinyDB tinydb = new TinyDB(RuntimeEnvironment.getApplication());
        tinydb.putString("UID_R", uid);
        tinydb.putString("TYPE", type);
        tinydb.putString("BRANCH", branch);
        tinydb.putString("ACCESS", access);
        tinydb.putString("FULL_NAME", "Asha Admin");
        tinydb.putString("EMAIL_ID", "asha@example.com");
        tinydb.putString("MOBILE_NUMBER", "9000000001");
        tinydb.putString("CREATOR_MOBILE_NO", "9000000002");
        return tinydb;
    }

    /** The value stored at a path, read the way the app reads it. */
    static Object read(String path) {
        // The listener is an anonymous class, so its result is handed out through a one-element
        // array.
        final Object[] value = new Object[1];
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The listener fires while the looper is idled; if it has not run, or the path holds
        // nothing, null is returned.
        idle();
        return value[0];
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        // Idling after the click lets the dialogs, database writes and callbacks it starts settle.
        activity.findViewById(id).performClick();
        idle();
    }

    static MaterialDialog materialDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps item i of the newest MaterialDialog list. */
    static void pick(int i) {
        // The first idle lets the dialog's RecyclerView bind its rows; an unbound position yields
        // a null view holder and the tap would throw.
        idle();
        materialDialog().getRecyclerView().findViewHolderForAdapterPosition(i).itemView.performClick();
        idle();
    }

    static String latestToast() {
        // The text is read from the toast's own textViewtoast view, so the toast must have been
        // shown with that custom layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textViewtoast)).getText().toString();
    }

    /** Title and content of the newest SweetAlert dialog. */
    static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Title and content are joined with ": ", e.g. "Success" and "Account created" give
        // "Success: Account created".
        return ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText() + ": "
                + ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText();
    }

    static void confirmAlert() {
        View confirm = ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button);
        // Effects of the confirm tap, such as finishing the activity, are applied by the idle that
        // follows.
        confirm.performClick();
        idle();
    }
}
