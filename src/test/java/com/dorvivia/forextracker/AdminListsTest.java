/*
 * Checks the signed-in admin's home screen and the two document viewers it opens. setUp seeds four
 * delivery boys that differ in status and alloted, four assignments of admin-1 across the three
 * statuses and one of each status for admin-2, so each tab must list only admin-1's records of its
 * own status. Rows are read back as pipe-joined text of five views, and row actions are taken by
 * clicking a row and picking an option from the dialog it opens. The viewer tests decode real PNG
 * files written to a temporary folder.
 */
package com.dorvivia.forextracker;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.dorvivia.forextracker.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdminListsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    MainActivity main;

    @Before
    public void setUp() {
        emptyDatabase();
        db().child("users/delivery_boy-1").setValue(user("delivery_boy-1", "delivery_boy", "Mumbai", "admin-1", "active", "true"));
        db().child("users/delivery_boy-2").setValue(user("delivery_boy-2", "delivery_boy", "Mumbai", "admin-1", "active", "true"));
        db().child("users/delivery_boy-3").setValue(user("delivery_boy-3", "delivery_boy", "Mumbai", "admin-1", "inactive", "true"));
        db().child("users/delivery_boy-4").setValue(user("delivery_boy-4", "delivery_boy", "Mumbai", "admin-1", "active", "false"));
        Map<String, Object> na = assignment("admin-1", "delivery_boy-1", "pending", "asha");
        // A remark of "na" is expected to prefix the row's name with "[NA]", as the first expected
        // pending row shows.
        na.put("remark", "na");
        db().child("assignments/a1").setValue(na);
        db().child("assignments/a2").setValue(assignment("admin-1", "delivery_boy-1", "pending", "bina"));
        db().child("assignments/a3").setValue(assignment("admin-1", "delivery_boy-1", "ongoing", "chetan"));
        Map<String, Object> done = assignment("admin-1", "delivery_boy-1", "completed", "dev");
        // attachment2 holds "---" and attachment3 is absent, so only attachments 1 and 4 are
        // expected to reach ViewMultiDoc.
        done.putAll(map("attachment1", "file:///docs/1.png", "attachment2", "---", "attachment4", "file:///docs/4.png", "signature", "file:///docs/sig.png"));
        db().child("assignments/a4").setValue(done);
        for (String status : new String[]{"pending", "ongoing", "completed"}) {
            // One record per status owned by admin-2, which no tab of admin-1 may list.
            db().child("assignments/z-" + status).setValue(assignment("admin-2", "delivery_boy-1", status, "other"));
        }
        signIn("admin-1", "admin", "Mumbai", "none");
    }

    private void openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the database listeners fill the three lists before rows are read.
        idle();
    }

    private List<String> rows(int lvId) {
        ListView lv = (ListView) main.findViewById(lvId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Asking the adapter for a view with no recycled one builds every row, whatever the
            // ListView itself has laid out.
            View row = lv.getAdapter().getView(i, null, lv);
            StringBuilder sb = new StringBuilder();
            for (int id : new int[]{R.id.name, R.id.tvOrderId, R.id.tvType, R.id.tvDeliverBoy, R.id.tvLocation}) {
                // The five texts are joined with " | ", e.g. "Bina | order of bina | buy forex |
                // Ravi | 12 Hill Road"; names are expected with a capital first letter though
                // stored in lower case.
                sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    private void openRowOption(int lvId, int pos, int option) {
        ListView lv = (ListView) main.findViewById(lvId);
        // The click opens the row's option dialog, and pick() then taps the given option in it.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        pick(option);
    }

    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void pendingTabListsOwnPendingAssignmentsWithDetailsAndMapLink() {
        openHome();
        assertEquals(Arrays.asList("[NA] Asha | order of asha | buy forex | Ravi | 12 Hill Road",
                "Bina | order of bina | buy forex | Ravi | 12 Hill Road"), rows(R.id.lv_pending));

        openRowOption(R.id.lv_pending, 1, 0);
        assertEquals("Bina", materialDialog().getTitleView().getText().toString());
        // Option 0 lists the client's number, address, amounts, currency and delivery boy, in that
        // order.
        assertEquals("[9999999999, 12 Hill Road, INR - 8000, Forex - 100, Currency - Euro (EUR), Delivery by Ravi]",
                materialDialog().getItems().toString());

        openRowOption(R.id.lv_pending, 1, 1);
        Intent map = started();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Option 1 asks for a map view with the address URL-encoded, each space becoming %20.
        assertEquals("http://maps.google.co.in/maps?q=12%20Hill%20Road", map.getData().toString());
    }

    @Test
    public void recordsMissingStatusOrDeliveryFlagsAreLeftOut() {
        Map<String, Object> noStatus = assignment("admin-1", "delivery_boy-1", "pending", "no status");
        noStatus.remove("status");
        // a0 lacks a status and admin-9 lacks type, status and alloted; both must be skipped
        // without breaking anything, so pending still shows a1 and a2 and the reassign picker
        // still offers two names.
        db().child("assignments/a0").setValue(noStatus);
        db().child("users/admin-9").setValue(map("uid", "admin-9", "creator_uid", "admin-1", "fullName", "no flags"));
        openHome();
        assertEquals(2, rows(R.id.lv_pending).size());
        assertEquals(1, rows(R.id.lv_ongoing).size());
        assertEquals(1, rows(R.id.lv_completed).size());

        openRowOption(R.id.lv_pending, 1, 2);
        assertEquals("[name of delivery_boy-1, name of delivery_boy-2]", materialDialog().getItems().toString());
    }

    @Test
    public void pendingReassignsToAnotherActiveAllotedDeliveryBoyAndDeletes() {
        openHome();
        openRowOption(R.id.lv_pending, 1, 2);
        // delivery_boy-3 is inactive and delivery_boy-4 has alloted "false", so only boys 1 and 2
        // are offered.
        assertEquals("[name of delivery_boy-1, name of delivery_boy-2]", materialDialog().getItems().toString());
        pick(1);
        assertEquals("delivery_boy-2", read("assignments/a2/delivery_id"));
        assertEquals("name of delivery_boy-2", read("assignments/a2/delivery_name"));
        assertEquals("pending", read("assignments/a2/status"));
        // Row 1 is redrawn with the new delivery name, so the list follows the database change.
        assertEquals("Bina | order of bina | buy forex | name of delivery_boy-2 | 12 Hill Road", rows(R.id.lv_pending).get(1));

        // Option 3 deletes; row 0 is a1.
        openRowOption(R.id.lv_pending, 0, 3);
        assertEquals("Deleted", latestToast());
        assertNull(read("assignments/a1"));
        assertEquals(1, rows(R.id.lv_pending).size());
    }

    @Test
    public void deletingTheLastAssignmentShowsNoAssignmentFound() {
        // With a1, a3 and a4 removed, only a2 stays in admin-1's pending tab, so deleting row 0
        // empties it.
        for (String key : new String[]{"a1", "a3", "a4"}) {
            db().child("assignments/" + key).setValue(null);
        }
        openHome();
        openRowOption(R.id.lv_pending, 0, 3);
        assertEquals("No Assignment Found", text(main, R.id.tvError_pending));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvError_pending).getVisibility());
        // An empty tab hides its list and shows the error text in its place.
        assertEquals(View.GONE, main.findViewById(R.id.lv_pending).getVisibility());
    }

    @Test
    public void ongoingTabListsOwnOngoingAndTracksTheDeliveryBoy() {
        openHome();
        assertEquals(Arrays.asList("Chetan | order of chetan | buy forex | Ravi | 12 Hill Road"), rows(R.id.lv_ongoing));

        openRowOption(R.id.lv_ongoing, 0, 2);
        Intent track = started();
        assertEquals(DeliveryLocatinUpdates.class.getName(), track.getComponent().getClassName());
        // Option 2 on an ongoing row passes the assignment's delivery boy as UID.
        assertEquals("delivery_boy-1", track.getStringExtra("UID"));
    }

    @Test
    public void completedTabListsOwnCompletedAndOpensAttachmentsAndSignature() {
        openHome();
        assertEquals(Arrays.asList("Dev | order of dev | buy forex | Ravi | 12 Hill Road"), rows(R.id.lv_completed));

        openRowOption(R.id.lv_completed, 0, 2);
        Intent docs = started();
        assertEquals(ViewMultiDoc.class.getName(), docs.getComponent().getClassName());
        // Option 2 on a completed row passes only the real attachment links, in attachment order.
        assertEquals(Arrays.asList("file:///docs/1.png", "file:///docs/4.png"), docs.getStringArrayListExtra("DOC_URL"));

        openRowOption(R.id.lv_completed, 0, 3);
        Intent sign = started();
        assertEquals(ViewAttachment.class.getName(), sign.getComponent().getClassName());
        // Option 3 passes the signature link alone, as a single string.
        assertEquals("file:///docs/sig.png", sign.getStringExtra("DOC_URL"));
    }

    @Test
    public void tabWithNoAssignmentOfItsStatusShowsNoAssignmentFound() {
        db().child("assignments/a3").setValue(null);
        openHome();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvError_ongoing).getVisibility());
        assertEquals("No Assignment Found", text(main, R.id.tvError_ongoing));
        assertEquals(View.GONE, main.findViewById(R.id.lv_ongoing).getVisibility());
        // Only the tab that became empty shows its error; pending, which still has rows, keeps it
        // hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tvError_pending).getVisibility());
    }

    private String png(String name) throws Exception {
        File file = folder.newFile(name);
        // A 4 by 3 black image is written as a real PNG, so the loaders decode an actual file
        // through its file URI.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file).toString();
    }

    @Test
    public void multiDocShowsOneImagePerLinkAndNoDocumentForNone() throws Exception {
        Intent intent = new Intent().putStringArrayListExtra("DOC_URL", new ArrayList<>(Arrays.asList(png("1.png"), png("4.png"))));
        ViewMultiDoc docs = Robolectric.buildActivity(ViewMultiDoc.class, intent).setup().get();
        for (Thread loader : docs.loaders) {
            // Each loader thread gets up to 5 seconds; idle() then runs whatever they left queued
            // on the main looper before the views are checked.
            loader.join(5000);
        }
        idle();
        LinearLayout ll = (LinearLayout) docs.findViewById(R.id.llDocs);
        assertEquals(2, ll.getChildCount());
        for (int i = 0; i < 2; i++) {
            // The cast would fail if a load had failed, since ViewMultiDoc replaces a failed
            // link's ImageView with a TextView.
            assertNotNull(((ImageView) ll.getChildAt(i)).getDrawable());
        }

        intent = new Intent().putStringArrayListExtra("DOC_URL", new ArrayList<String>());
        ViewMultiDoc none = Robolectric.buildActivity(ViewMultiDoc.class, intent).setup().get();
        // An empty list returns before any loader starts and only sets this text.
        assertEquals("No document", text(none, R.id.tvNoDoc));
    }

    @Test
    public void attachmentShowsTheSignatureImageAndNoDocumentForNone() throws Exception {
        ViewAttachment sign = Robolectric.buildActivity(ViewAttachment.class, new Intent().putExtra("DOC_URL", png("sig.png"))).setup().get();
        // ViewAttachment holds a single loader thread, joined the same way.
        sign.loader.join(5000);
        idle();
        assertEquals(View.VISIBLE, sign.findViewById(R.id.ivDoc).getVisibility());
        assertNotNull(((ImageView) sign.findViewById(R.id.ivDoc)).getDrawable());
        assertEquals(View.GONE, sign.findViewById(R.id.tvNoDoc).getVisibility());

        // "---" marks an absent attachment and is expected to show "No document".
        ViewAttachment none = Robolectric.buildActivity(ViewAttachment.class, new Intent().putExtra("DOC_URL", "---")).setup().get();
        assertEquals("No document", text(none, R.id.tvNoDoc));
    }

    @Test
    public void upArrowOnDocumentsAndSignatureLeadsToTheAdminHome() {
        AppCompatActivity[] screens = {
                Robolectric.buildActivity(ViewMultiDoc.class, new Intent().putStringArrayListExtra("DOC_URL", new ArrayList<String>())).setup().get(),
                Robolectric.buildActivity(ViewAttachment.class, new Intent().putExtra("DOC_URL", "---")).setup().get()};
        for (AppCompatActivity screen : screens) {
            // the host has no task switching, so what the arrow handles and where it leads is checked
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            // Both screens are expected to name MainActivity as their parent.
            assertEquals(MainActivity.class.getName(), screen.getSupportParentActivityIntent().getComponent().getClassName());
        }
    }
}
