/*
 * Lets the user pick a start date and an end date, then hands both back to the calling activity as
 * epoch-millisecond strings. Tapping either row opens the same date picker and sets a flag that
 * records which bound is being picked. onDateSet reads that flag, moves the shared calendar to the
 * chosen day at that bound's time, shows the formatted date and stores the millis. Submit returns
 * both values under DATA1 and DATA2 with RESULT_OK once both labels have been replaced. Back
 * returns RESULT_CANCELED.
 */
package com.dorvivia.forextracker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.datetimepicker.date.DatePickerDialog;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.Calendar;

public class CalendarRange extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    private Toolbar toolbar;
    TinyDB tinydb;

    DatabaseReference databaseReference;


    ProgressBar progressBar;

    /**
     * Both pickers use this one calendar, so each picker opens on the date chosen last, and every
     * onDateSet overwrites its date and time fields.
     */
    private Calendar calendar;
    TextView tv1, tv2;
    /**
     * Epoch milliseconds as text: data1 is the start of its day and data2 the end of its day. Both
     * stay null until picked.
     */
    String data1, data2;
    /**
     * At most one of these flags is true while a picker is open. onDateSet uses it to decide which
     * bound to set, then resets it.
     */
    Boolean starttime = false;
    Boolean endtime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_range);

        tinydb = new TinyDB(getApplicationContext());
        databaseReference = FirebaseDatabase.getInstance().getReference();

        calendar = Calendar.getInstance();
        // set(year, month, day, h, m, s) leaves MILLISECOND alone: clear it once, so the bounds are
        // exactly 00:00:00 and 23:59:59.
        calendar.set(Calendar.MILLISECOND, 0);

        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.bSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A label that still shows its placeholder text means onDateSet never ran for that
                // bound. The matching reminder is shown and the activity stays open.
                if(tv1.getText().toString().contentEquals("set start date"))
                {
                    makeToast("set start date");
                }
                else  if(tv2.getText().toString().contentEquals("set end date"))
                {
                    makeToast("set end date");
                }
                else {
                    // The values go into the intent that started this activity, and setResult
                    // sends that intent back to the caller.
                    getIntent().putExtra("DATA1",data1);
                    getIntent().putExtra("DATA2",data2);
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        });
        // These are looked up after the submit listener is attached. That works because the
        // listener reads them only when tapped.
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        findViewById(R.id.ll1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starttime = true;
                endtime = false;
                // The picker opens on the shared calendar's date: today on first use, and the last
                // picked day after that.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(CalendarRange.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show(getFragmentManager(), "datePicker");
            }
        });
        findViewById(R.id.ll2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endtime = true;
                starttime = false;
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(CalendarRange.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show(getFragmentManager(), "datePicker");
            }
        });
    }



    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED, so the caller gets no range from this path.
        setResult(RESULT_CANCELED, getIntent());
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up goes to the declared parent activity and clears any activities above it on the
            // stack. No result is set on this path.
            Intent intent= NavUtils.getParentActivityIntent(this);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(this,intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a success-styled SweetAlertDialog with the given title and message. The next two
     * methods do the same with the error and warning styles.
     */
    public void notisucess(String title,String message){
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }
    public void notifailure(String title,String message){
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }
    public void notiwarning(String title,String message){
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }
    /**
     * Shows the message in the app's custom toast layout, centred on screen, for the long
     * duration.
     */
    public void makeToast(String string){

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                findViewById(R.id.toast_layout_root));

        TextView text = layout.findViewById(R.id.textViewtoast);
        text.setText(string);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        if(starttime)
        {
            // Start is pinned to 00:00:00 and end to 23:59:59 so the range covers both whole days.
            calendar.set(year,month,day,0,0,0);
            tv1.setText(Utils.convertMilisecondTimeToDate1(calendar.getTimeInMillis()));
            data1= String.valueOf(calendar.getTimeInMillis());
            starttime =false;
        }
        // Both ifs are checked on every call, but only one flag is ever true, so only one bound
        // changes. On a day with no clock shift, the end bound 23:59:59.000 is 86,399,000 ms after
        // that day's start.
        if(endtime){
            calendar.set(year,month,day,23,59,59);
            tv2.setText(Utils.convertMilisecondTimeToDate1(calendar.getTimeInMillis()));
            data2= String.valueOf(calendar.getTimeInMillis());
            endtime = false;
        }
    }
}
