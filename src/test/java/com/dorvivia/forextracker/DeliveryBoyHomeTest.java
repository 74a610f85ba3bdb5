/*
 * Robolectric tests drive the delivery-boy home screen against the shared test database, with
 * delivery_boy-1 signed in through TinyDB. Before each test his user record is stored as active,
 * location and call permissions are granted, and GPS is enabled. A test seeds assignment nodes and
 * builds the screen with home(). It then checks what the screen lists with rows(), what it wrote
 * back with read(), and what it launched through the shadow's started-activity and started-service
 * queues. Those queues hand out one entry per call, in start order, so a test must drain earlier
 * intents before it asserts on later ones. The helpers are static so DeliveryDocumentsTest can
 * reuse home(), rows() and tapRow() on other screens that use the same lv and name ids.
 */
package com.dorvivia.forextracker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.forextracker.service.DeleteTokenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.dorvivia.forextracker.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryBoyHomeTest {

    /**
     * Granted in setUp so the screen's permission check passes; permissionDeniedClosesTheHome
     * revokes CALL_PHONE alone to reach the failure branch, and DeliveryDocumentsTest grants the
     * same set.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE};

    /**
     * Permission and location-provider state is set on the shadow of this application, so every
     * activity built in the test sees it.
     */
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Handle returned by signIn; assertLoggedOut reads UID_R through it to check the stored
     * session was cleared.
     */
    TinyDB tinydb;

    /**
     * Order matters: the database is emptied before the sign-in and user record are written, and
     * permissions and GPS are set before any test builds a screen, because home() runs the whole
     * create-to-resume cycle at once.
     */
    @Before
    public void setUp() throws Exception {
        emptyDatabase();
        tinydb = signIn("delivery_boy-1", "delivery_boy", "Mumbai", "none");
        // The record's status is active; inactiveUserIsLoggedOutAtStart overwrites only the status
        // child to take the logout path.
        db().child("users/delivery_boy-1").setValue(user("delivery_boy-1", "delivery_boy", "Mumbai", "admin-1", "active", "true"));
        shadowOf(app).grantPermissions(PERMISSIONS);
        gps(true);
    }

    /**
     * Tests call this with false before home() so the screen asks for location settings, and with
     * true before delivering that settings result.
     */
    void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * Runs the full setup() cycle and then idle() before returning, so assertions see the state
     * after startup work has run; the controller is returned so callers can pause and resume the
     * same screen later.
     */
    static ActivityController<MainActivityDeliveryBoy> home() {
        ActivityController<MainActivityDeliveryBoy> controller = Robolectric.buildActivity(MainActivityDeliveryBoy.class).setup();
        idle();
        return controller;
    }

    /**
     * Renders each adapter row with getView and collects the text of its name view, so the result
     * is what a user would read, e.g. a pending item with remark na reads [NA] Meera.
     */
    static List<String> rows(Activity activity) {
        ListView lv = (ListView) activity.findViewById(R.id.lv);
        List<String> rows = new ArrayList<>();
        // The adapter null check is part of the loop condition, so a screen that never set an
        // adapter yields an empty list instead of throwing.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            rows.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.name)).getText().toString());
        }
        return rows;
    }

    /**
     * Clicks row pos with a freshly rendered view, using pos as both position and id, idles, then
     * calls pick(option). In these tests option 1 starts the item, 2 opens the upload screen and 3
     * marks the client not available on the home list; option 1 opens the upload screen on the
     * completed list.
     */
    static void tapRow(Activity activity, int pos, int option) {
        ListView lv = (ListView) activity.findViewById(R.id.lv);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        idle();
        pick(option);
    }

    /**
     * Drains the started-service queue and returns class names in start order; because draining
     * empties it, a later call sees only services started since.
     */
    static List<String> services(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Checks every logout effect together: the stored UID is empty, DeleteTokenService was
     * started, and LoginActivity was started with exactly NEW_TASK and CLEAR_TASK as flags. It
     * also checks that this screen is finishing. The next started activity is consumed, so earlier
     * ones must already be drained.
     */
    void assertLoggedOut(Activity activity) throws Exception {
        assertEquals("", tinydb.getString("UID_R"));
        assertTrue(services(activity).contains(DeleteTokenService.class.getName()));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(activity.isFinishing());
    }

    /**
     * Five assignments are seeded, but only delivery_boy-1's three that are not completed should
     * be listed, in push order. The completed one and delivery_boy-2's are left out, while the map
     * whose status entry was removed still lists. Names appear capitalised.
     */
    @Test
    public void deliveryBoyListsStartsAndUploadsHisAssignmentsCallsAndOpensCompleted() {
        // The key is taken first so the test can address this node's status and remark afterwards.
        String key = db().child("assignments").push().getKey();
        db().child("assignments/" + key).setValue(assignment("admin-1", "delivery_boy-1", "pending", "meera"));
        // The na remark is written on top of the node so the first row carries the [NA] prefix.
        db().child("assignments/" + key + "/remark").setValue("na");
        db().child("assignments").push().setValue(assignment("admin-1", "delivery_boy-1", "ongoing", "arjun"));
        db().child("assignments").push().setValue(assignment("admin-1", "delivery_boy-1", "completed", "done one"));
        db().child("assignments").push().setValue(assignment("admin-1", "delivery_boy-2", "pending", "other boy's"));
        Map<String, Object> noStatus = assignment("admin-1", "delivery_boy-1", "pending", "no status");
        noStatus.remove("status");
        db().child("assignments").push().setValue(noStatus);
        MainActivityDeliveryBoy activity = home().get();
        ShadowActivity shadow = shadowOf(activity);

        assertEquals(Arrays.asList("[NA] Meera", "Arjun", "No status"), rows(activity));

        // Option 1 on the first row moves it to ongoing, resets the remark to ---, and opens a
        // view intent for a map search of the fixture's address, with spaces encoded as %20.
        tapRow(activity, 0, 1);
        assertEquals("ongoing", read("assignments/" + key + "/status"));
        assertEquals("---", read("assignments/" + key + "/remark"));
        Intent map = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://maps.google.co.in/maps?q=12%20Hill%20Road", map.getDataString());

        // Option 2 on the same row starts UploadAssignment; NODE and KEY both carry the push key,
        // and the attachment and signature not yet uploaded arrive as ---.
        tapRow(activity, 0, 2);
        Intent upload = shadow.getNextStartedActivity();
        assertEquals(UploadAssignment.class.getName(), upload.getComponent().getClassName());
        assertEquals(key, upload.getStringExtra("NODE"));
        assertEquals(key, upload.getStringExtra("KEY"));
        assertEquals("order of meera", upload.getStringExtra("ORDER_ID"));
        assertEquals("meera", upload.getStringExtra("NAME"));
        assertEquals("buy forex", upload.getStringExtra("TYPE"));
        assertEquals("12 Hill Road", upload.getStringExtra("ADDRESS"));
        assertEquals("8000", upload.getStringExtra("INR"));
        assertEquals("---", upload.getStringExtra("ATTACHMENT1"));
        assertEquals("---", upload.getStringExtra("SIGNATURE"));

        // The emergency icon starts an ACTION_CALL intent directly, which relies on CALL_PHONE
        // being granted in setUp.
        click(activity, R.id.ivEmergency);
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000002", call.getDataString());

        shadow.clickMenuItem(R.id.completed_list);
        assertEquals(DeliveryCompleted.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Option 3 on an ongoing item sets it back to pending with remark na and shows an alert whose
     * text is exactly Updated: with nothing after it. The [NA] prefix is checked after a pull to
     * refresh.
     */
    @Test
    public void clientNotAvailableSetsPendingAndNaShownAfterPullToRefresh() throws Exception {
        String key = db().child("assignments").push().getKey();
        db().child("assignments/" + key).setValue(assignment("admin-1", "delivery_boy-1", "ongoing", "meera"));
        MainActivityDeliveryBoy activity = home().get();
        assertEquals(Arrays.asList("Meera"), rows(activity));

        tapRow(activity, 0, 3);
        assertEquals("pending", read("assignments/" + key + "/status"));
        assertEquals("na", read("assignments/" + key + "/remark"));
        assertEquals("Updated: ", alertText());

        pullToRefresh(activity);
        assertEquals(Arrays.asList("[NA] Meera"), rows(activity));
    }

    /**
     * SwipeRefreshLayout has no public way to fire its listener, so the private mListener field is
     * read by reflection and onRefresh is called directly; getDeclaredField throws
     * NoSuchFieldException if the field is absent.
     */
    static void pullToRefresh(Activity activity) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.activity_main_swipe_refresh_layout))).onRefresh();
        idle();
    }

    /**
     * The only assignment is completed, so the home list is empty: the error text is visible and
     * the list view is GONE.
     */
    @Test
    public void noAssignmentFound() {
        db().child("assignments").push().setValue(assignment("admin-1", "delivery_boy-1", "completed", "done one"));
        MainActivityDeliveryBoy activity = home().get();
        assertEquals("No Assignment Found", text(activity, R.id.tvError));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.tvError).getVisibility());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.lv).getVisibility());
    }

    /**
     * After startup the only assignment is reassigned to delivery_boy-2, so the refresh must swap
     * the stale row for the error state.
     */
    @Test
    public void refreshFindingNoAssignmentAtAllShowsNoAssignmentFound() throws Exception {
        String key = db().child("assignments").push().getKey();
        db().child("assignments/" + key).setValue(assignment("admin-1", "delivery_boy-1", "pending", "meera"));
        MainActivityDeliveryBoy activity = home().get();
        db().child("assignments/" + key + "/delivery_id").setValue("delivery_boy-2");

        pullToRefresh(activity);
        assertEquals("No Assignment Found", text(activity, R.id.tvError));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.tvError).getVisibility());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.lv).getVisibility());
    }

    /**
     * Startup writes TinyDB's FCM_REG_ID to the user's fcmRegToken, keeps status active, starts
     * LocationService as the only service and leaves the screen open. With an empty stored id, a
     * second launch writes the string null.
     */
    @Test
    public void startUpStoresPushTokenAndStartsLocationService() {
        tinydb.putString("FCM_REG_ID", "token-new");
        MainActivityDeliveryBoy activity = home().get();
        assertEquals("token-new", read("users/delivery_boy-1/fcmRegToken"));
        assertEquals("active", read("users/delivery_boy-1/status"));
        assertEquals(Arrays.asList(LocationService.class.getName()), services(activity));
        assertFalse(activity.isFinishing());

        tinydb.putString("FCM_REG_ID", "");
        home();
        assertEquals("null", read("users/delivery_boy-1/fcmRegToken"));
    }

    /**
     * Status inactive in the database makes startup show the toast and run the full logout.
     */
    @Test
    public void inactiveUserIsLoggedOutAtStart() throws Exception {
        db().child("users/delivery_boy-1/status").setValue("inactive");
        MainActivityDeliveryBoy activity = home().get();
        assertEquals("Admin has inactivated your account", latestToast());
        assertLoggedOut(activity);
    }

    /**
     * With GPS off, the screen asks for location settings with request code 10 and holds
     * LocationService back; a cancelled result shows a toast and finishes the screen.
     */
    @Test
    public void gpsOffAsksForLocationSettingsAndCancelClosesTheHome() {
        gps(false);
        MainActivityDeliveryBoy activity = home().get();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, settings.requestCode);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertFalse(services(activity).contains(LocationService.class.getName()));

        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("GPS is required to use the App", latestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * GPS is switched on before the OK result arrives, so the check on return finds it enabled and
     * starts LocationService.
     */
    @Test
    public void gpsTurnedOnFromThePromptStartsLocationService() {
        gps(false);
        MainActivityDeliveryBoy activity = home().get();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        gps(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(Arrays.asList(LocationService.class.getName()), services(activity));
        assertFalse(activity.isFinishing());
    }

    /**
     * Remote version 1 shows no dialog, while 2 shows a non-cancelable Critical Update dialog;
     * each value gets its own launch.
     */
    @Test
    public void criticalUpdateOnlyWhenRemoteVersionIsHigher() {
        db().child("versionCode/number").setValue(1);
        home();
        assertNull(ShadowDialog.getLatestDialog());

        db().child("versionCode/number").setValue(2);
        home();
        assertEquals("Critical Update!", materialDialog().getTitleView().getText().toString());
        assertTrue(materialDialog().isShowing());
        assertFalse(shadowOf(materialDialog()).isCancelable());
    }

    /**
     * Revoking CALL_PHONE alone is enough for the screen to show a toast and finish.
     */
    @Test
    public void permissionDeniedClosesTheHome() {
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        MainActivityDeliveryBoy activity = home().get();
        assertEquals("Permission denied", latestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * services() is called first to drain LocationService, started at launch, so the logout check
     * covers only services started afterwards.
     */
    @Test
    public void logoutFromTheMenu() throws Exception {
        MainActivityDeliveryBoy activity = home().get();
        services(activity);
        shadowOf(activity).clickMenuItem(R.id.logout);
        assertLoggedOut(activity);
    }

    /**
     * The admin screen MainActivity must log out with the same effects; assertLoggedOut still
     * reads UID_R through the tinydb handle from setUp.
     */
    @Test
    public void adminLogoutFromTheMenu() throws Exception {
        signIn("admin-1", "admin", "Mumbai", "all");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(activity).clickMenuItem(R.id.logout);
        assertLoggedOut(activity);
    }
}
