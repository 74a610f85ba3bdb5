/*
 * Robolectric tests cover the completed-deliveries list and the UploadAssignment screen, reusing
 * DeliveryBoyHomeTest's home, rows and tapRow helpers with the same sign-in, permission and GPS
 * setup. Documents are random-byte files in a JUnit temporary folder, handed to the screen as
 * picker results. After submit, each stored attachment value is opened as a URL and its bytes are
 * compared with the original file. One test follows the whole path: home list, upload, completed
 * list, and back to an emptied home list.
 */
package com.dorvivia.forextracker;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static com.dorvivia.forextracker.AppTestSupport.*;
import static com.dorvivia.forextracker.DeliveryBoyHomeTest.home;
import static com.dorvivia.forextracker.DeliveryBoyHomeTest.rows;
import static com.dorvivia.forextracker.DeliveryBoyHomeTest.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryDocumentsTest {

    /**
     * The rule gives each test a fresh folder and deletes it afterwards; png() creates files
     * inside it, and the unreadable-image test points at a name inside it that was never created.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Repeats DeliveryBoyHomeTest's preparation so home() can also be launched from these tests.
     */
    @Before
    public void setUp() {
        emptyDatabase();
        signIn("delivery_boy-1", "delivery_boy", "Mumbai", "none");
        db().child("users/delivery_boy-1").setValue(user("delivery_boy-1", "delivery_boy", "Mumbai", "admin-1", "active", "true"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DeliveryBoyHomeTest.PERMISSIONS);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Sets the completed list up fully and idles before returning, so its rows are ready to read.
     */
    static DeliveryCompleted completedList() {
        DeliveryCompleted activity = Robolectric.setupActivity(DeliveryCompleted.class);
        idle();
        return activity;
    }

    /**
     * Reads everything behind a URL string into memory in 4096-byte chunks, so tests compare
     * stored content rather than link text; try-with-resources closes the stream even if a read
     * fails.
     */
    static byte[] bytes(String link) throws Exception {
        try (InputStream in = new java.net.URL(link).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Writes 3000 pseudo-random bytes from a seeded Random, so each seed gives different content
     * that is the same on every run; the .png name is all that marks it as an image.
     */
    File png(String name, int seed) throws Exception {
        byte[] content = new byte[3000];
        new java.util.Random(seed).nextBytes(content);
        File file = folder.newFile(name);
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * Clicks a pick button and checks it launched a GET_CONTENT picker with the expected request
     * code. It then answers with RESULT_OK and the uri as data, and idles so the screen handles
     * the result. Buttons 1, 2 and 5 use codes 100, 101 and 104 here.
     */
    static void attach(Activity activity, int button, int requestCode, Uri uri) {
        click(activity, button);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /**
     * Only delivery_boy-1's completed assignment that still has a status entry is listed; the
     * ongoing one, delivery_boy-2's and the one whose status was removed are left out.
     */
    @Test
    public void completedListShowsOnlyHisCompletedAndUpdatesDocuments() {
        String key = db().child("assignments").push().getKey();
        Map<String, Object> done = assignment("admin-1", "delivery_boy-1", "completed", "meera");
        done.put("attachment1", "file:/stored/a1");
        done.put("signature", "file:/stored/sig");
        db().child("assignments/" + key).setValue(done);
        db().child("assignments").push().setValue(assignment("admin-1", "delivery_boy-1", "ongoing", "arjun"));
        db().child("assignments").push().setValue(assignment("admin-1", "delivery_boy-2", "completed", "zoya"));
        Map<String, Object> noStatus = assignment("admin-1", "delivery_boy-1", "completed", "no status");
        noStatus.remove("status");
        db().child("assignments").push().setValue(noStatus);
        DeliveryCompleted activity = completedList();
        assertEquals(Arrays.asList("Meera"), rows(activity));

        // On this list, option 1 opens UploadAssignment prefilled with the stored attachment1 and
        // signature values, while the unset attachment2 arrives as ---.
        tapRow(activity, 0, 1);
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadAssignment.class.getName(), upload.getComponent().getClassName());
        assertEquals(key, upload.getStringExtra("NODE"));
        assertEquals(key, upload.getStringExtra("KEY"));
        assertEquals("order of meera", upload.getStringExtra("ORDER_ID"));
        assertEquals("meera", upload.getStringExtra("NAME"));
        assertEquals("file:/stored/a1", upload.getStringExtra("ATTACHMENT1"));
        assertEquals("---", upload.getStringExtra("ATTACHMENT2"));
        assertEquals("file:/stored/sig", upload.getStringExtra("SIGNATURE"));
    }

    /**
     * An ongoing assignment alone leaves the completed list empty, so its error text shows.
     */
    @Test
    public void completedListEmptyShowsNoAssignmentFound() {
        db().child("assignments").push().setValue(assignment("admin-1", "delivery_boy-1", "ongoing", "arjun"));
        assertEquals("No Assignment Found", text(completedList(), R.id.tvError));
    }

    @Test
    public void deliveryBoyUploadsDocumentsAndSignatureAndCompletesTheAssignment() throws Exception {
        String key = db().child("assignments").push().getKey();
        db().child("assignments/" + key).setValue(assignment("admin-1", "delivery_boy-1", "ongoing", "meera"));
        ActivityController<MainActivityDeliveryBoy> homeController = home();
        tapRow(homeController.get(), 0, 2);
        Intent intent = shadowOf(homeController.get()).getNextStartedActivity();
        // The upload screen is built from the exact intent the home list produced, so the extras
        // the home screen builds are what this screen reads.
        UploadAssignment activity = Robolectric.buildActivity(UploadAssignment.class, intent).setup().get();
        assertEquals("order of meera", text(activity, R.id.tvOrderId));
        assertEquals("meera", text(activity, R.id.tvName));
        assertEquals("buy forex", text(activity, R.id.tvType));
        assertEquals("12 Hill Road", text(activity, R.id.tvAddress));
        assertEquals("Not attached", text(activity, R.id.tvState1));

        // Seeds 1, 2 and 3 give three distinct files, so storing a file under the wrong slot fails
        // a byte comparison.
        File doc1 = png("doc1.png", 1), doc2 = png("doc2.png", 2), sign = png("sign.png", 3);
        attach(activity, R.id.bPick1, 100, Uri.fromFile(doc1));
        attach(activity, R.id.bPick2, 101, Uri.fromFile(doc2));
        attach(activity, R.id.bPick5, 104, Uri.fromFile(sign));
        assertEquals("Attached", text(activity, R.id.tvState1));
        assertEquals("Attached", text(activity, R.id.tvState2));
        assertEquals("Not attached", text(activity, R.id.tvState3));
        assertEquals("Attached", text(activity, R.id.tvState5));

        // Submit stores each picked file under its own slot, leaves unpicked slots as ---, marks
        // the assignment completed, shows a toast and finishes.
        click(activity, R.id.bSubmit);
        String node = "assignments/" + key + "/";
        assertArrayEquals(Files.readAllBytes(doc1.toPath()), bytes((String) read(node + "attachment1")));
        assertArrayEquals(Files.readAllBytes(doc2.toPath()), bytes((String) read(node + "attachment2")));
        assertArrayEquals(Files.readAllBytes(sign.toPath()), bytes((String) read(node + "signature")));
        assertEquals("---", read(node + "attachment3"));
        assertEquals("---", read(node + "attachment4"));
        assertEquals("completed", read(node + "status"));
        assertEquals("Assignment completed", latestToast());
        assertTrue(activity.isFinishing());

        // The completed list now shows the item, and after a pause and resume the home screen
        // lists nothing, since its only assignment is completed.
        assertEquals(Arrays.asList("Meera"), rows(completedList()));
        homeController.pause().resume();
        idle();
        assertEquals(Collections.emptyList(), rows(homeController.get()));
    }

    /**
     * Only NODE is passed; picking a file that does not exist shows an error alert and leaves slot
     * 1 not attached. The alert text doubles as the assertion message, so a failure prints what
     * was shown.
     */
    @Test
    public void unreadableImageShowsErrorAndStaysNotAttached() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadAssignment.class).putExtra("NODE", "k1");
        UploadAssignment activity = Robolectric.buildActivity(UploadAssignment.class, intent).setup().get();
        attach(activity, R.id.bPick1, 100, Uri.fromFile(new File(folder.getRoot(), "missing.png")));
        assertTrue(alertText(), alertText().startsWith("Error: Could not read the image"));
        assertEquals("Not attached", text(activity, R.id.tvState1));
    }
}
