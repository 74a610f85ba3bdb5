/*
 * Checks the date-range screen on its own and as opened for a result from the admin home screen.
 * Dates are chosen through the DatePickerDialog of the fragment tagged "datePicker", and expected
 * timestamps are built with Calendar in the default time zone. An accepted range comes back as two
 * millisecond strings, which the home screen then shows as its subtitle.
 */
package com.dorvivia.forextracker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import static com.dorvivia.forextracker.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarRangeTest {

    @Before
    public void setUp() {
        emptyDatabase();
        signIn("admin-1", "admin", "Mumbai", "none");
    }

    private void setDate(CalendarRange range, int rowId, int year, int month0, int day) {
        click(range, rowId);
        // Clicking the row is expected to show the picker under this tag; its dialog exists once
        // the click has been idled.
        DialogFragment picker = (DialogFragment) range.getFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // Months are zero-based, so month0 2 is March.
        dialog.updateDate(year, month0, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static long at(int year, int month0, int day, int h, int m, int s) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the result is exactly the second
        // set below.
        calendar.clear();
        calendar.set(year, month0, day, h, m, s);
        return calendar.getTimeInMillis();
    }

    @Test
    public void adminPicksARangeFromHomeAndSeesItAsSubtitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(main).clickMenuItem(R.id.select_dates);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CalendarRange.class.getName(), request.intent.getComponent().getClassName());

        CalendarRange range = Robolectric.buildActivity(CalendarRange.class, request.intent).setup().get();
        setDate(range, R.id.ll1, 2024, 2, 5);
        setDate(range, R.id.ll2, 2024, 2, 9);
        long start = at(2024, 2, 5, 0, 0, 0);
        // The start is expected at 00:00:00 of its day and the end at 23:59:59 of its day, so both
        // days are covered fully.
        long end = at(2024, 2, 9, 23, 59, 59);
        assertEquals(Utils.convertMilisecondTimeToDate1(start), text(range, R.id.tv1));
        assertEquals(Utils.convertMilisecondTimeToDate1(end), text(range, R.id.tv2));
        click(range, R.id.bSubmit);

        assertTrue(range.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(range).getResultCode());
        Intent result = shadowOf(range).getResultIntent();
        // Both bounds come back as millisecond strings under DATA1 and DATA2.
        assertEquals(String.valueOf(start), result.getStringExtra("DATA1"));
        assertEquals(String.valueOf(end), result.getStringExtra("DATA2"));

        // The result is handed to the home screen as if CalendarRange had returned it.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The subtitle joins the two formatted dates with an en dash.
        assertEquals(Utils.convertMilisecondTimeToDate1(start) + " – " + Utils.convertMilisecondTimeToDate1(end),
                main.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void submitIsRefusedWhileADateIsUnset() {
        CalendarRange range = Robolectric.setupActivity(CalendarRange.class);
        click(range, R.id.bSubmit);
        // The start date is checked first: with neither date set, only its toast appears.
        assertEquals("set start date", latestToast());
        assertFalse(range.isFinishing());

        setDate(range, R.id.ll1, 2024, 2, 5);
        click(range, R.id.bSubmit);
        // Once the start is set, the missing end is reported and the screen stays open.
        assertEquals("set end date", latestToast());
        assertFalse(range.isFinishing());
    }
}
