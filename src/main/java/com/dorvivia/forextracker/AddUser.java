/*
 * Collects a new user's mobile number, name, email, branch and access flag, checks that no user
 * under users already has that mobile number, and then writes a new user record under a generated
 * key. The launching intent supplies TYPE, UID and TITLE. A TYPE of delivery_boy hides the branch
 * picker and the access checkbox and takes the branch from TinyDB instead. The get* fields carry
 * the form values from the verify click, through the asynchronous duplicate query, into
 * UpdateData, which reads them to build the record. A progress dialog covers each database call
 * and is dismissed in every callback.
 */
package com.dorvivia.forextracker;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddUser extends AppCompatActivity {
    private Toolbar toolbar;

    TextInputLayout phoneNumber,otp;
    EditText mobileno,etFullName,etEmail;
    CheckBox cb;
    Button verify;
    DatabaseReference ref;
    String mVerificationId;
    TextView tvCountry,tvBranch;

    String type,uid;

    ProgressDialog progressDialog;

    /**
     * Only getCb is given a starting value on this line, so the other three Strings start null.
     * getCb is set again on every valid submit.
     */
    String getmobileno,getFullName,getEmail,getCb = "none";
    /**
     * The .... placeholder is what the verify handler treats as no branch chosen.
     * getTimeStampRegistered starts null.
     */
    String getTimeStampRegistered,getBranch = "....";
    LinearLayout llBranch;
    TinyDB tinydb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_user);

        tinydb = new TinyDB(getApplicationContext());
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false); // disable the button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show the up arrow


        // Views must be bound before the type checks below, because those checks hide llBranch and
        // cb.
        initializemethod();


        tinydb = new TinyDB(getApplicationContext());
        ref = FirebaseDatabase.getInstance().getReference();


        // TYPE controls which widgets show here, and UpdateData uses it as both the key prefix and
        // the type field. UID is stored as creator_uid.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            type = extras.getString("TYPE");
            uid = extras.getString("UID");
            getSupportActionBar().setTitle(extras.getString("TITLE"));
        }


        // A delivery boy takes the branch saved in TinyDB under BRANCH. The verify handler then
        // skips reading tvBranch, so this stored value is what gets written.
        if(type.contentEquals("delivery_boy")){
            llBranch.setVisibility(View.GONE);
            getBranch = tinydb.getString("BRANCH");
        }

        if(type.contentEquals("delivery_boy")){
            cb.setVisibility(View.GONE);
        }


        // The list is rebuilt on each tap. The picked index maps straight into it, and getBranch
        // and tvBranch are updated together so the label always matches the value that will be
        // saved.
        findViewById(R.id.llBranch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ArrayList<String> branch = new ArrayList<>();
                branch.add("Mumbai");
                branch.add("Delhi");
                branch.add("Kolkata");
                branch.add("Chennai");


                new MaterialDialog.Builder(AddUser.this)
                        .title("Select Branch")
                        .items(branch)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                getBranch = branch.get(which);
                                tvBranch.setText(branch.get(which));

                            }
                        })
                        .show();
            }
        });


        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {


                // Without a network, nothing is read and no query is sent; only a failure notice
                // appears.
                if(!isNetworkAvailable()){
                    Utils.notifailure("Failure", "No Internet Connection.",AddUser.this,false);

                }else {

                    getmobileno = mobileno.getText().toString();
                    getFullName = etFullName.getText().toString();
                    getEmail = etEmail.getText().toString();
                    // The timestamp is taken at tap time, before the duplicate check, so the saved
                    // value is when verify was pressed, not when the write finished.
                    getTimeStampRegistered = Utils.getCurrentTimeInString();

                    // For other types, the branch is whatever tvBranch shows right now. The ....
                    // check below then compares that text.
                    if(!type.contentEquals("delivery_boy")){
                        getBranch = tvBranch.getText().toString();
                    }

                    // Checks run in order, and only the first failing field is flagged per tap.
                    // For example, with both mobile number and email empty, only the mobile field
                    // shakes. A missing branch only shakes the row and sets no error text.
                    if (getmobileno.isEmpty()) {
                        YoYo.with(Techniques.Shake).duration(300).playOn(findViewById(R.id.etMobileNumber));
                        mobileno.setError("cannot be empty");
                    } else if (getFullName.isEmpty()) {
                        YoYo.with(Techniques.Shake).duration(300).playOn(findViewById(R.id.etFullName));
                        etFullName.setError("cannot be empty");
                    } else if (getEmail.isEmpty()) {
                        YoYo.with(Techniques.Shake).duration(300).playOn(findViewById(R.id.etEmail));
                        etEmail.setError("cannot be empty");

                    } else if (getBranch.contentEquals("....")) {
                        YoYo.with(Techniques.Shake).duration(300).playOn(findViewById(R.id.llBranch));


                    } else {

                        // The checkbox maps to the access value stored with the user: all when
                        // checked, none otherwise.
                        if (cb.isChecked()) {

                            getCb = "all";
                        } else {

                            getCb = "none";
                        }

                        // Not cancellable: verify can't be tapped again while the lookup runs, so
                        // one number is never saved twice.
                        progressDialog = ProgressDialog.show(AddUser.this, "", "Loading...", true);
                        progressDialog.setCancelable(false);


                        // The query is an exact match on mobileNo across every user of every type.
                        // Any match at all counts as already registered.
                        Query queryRef = ref.child("users").orderByChild("mobileNo").equalTo(getmobileno);
                        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                // This loading dialog is dismissed before either branch runs,
                                // because UpdateData opens its own dialog and assigns it to the
                                // same field.
                                progressDialog.dismiss();
                                if (dataSnapshot.exists()) {
                                    notifailure("Error", "Mobile no already registered");

                                } else {
                                    UpdateData();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError firebaseError) {
                                progressDialog.dismiss();
                                makeToast(firebaseError.getMessage());
                            }
                        });
                    }
                }
           }
        });



    }

    /**
     * Inflates the shared toast layout, puts the message in its text view, and shows it centred
     * for the long duration. Here it is used for database errors from the duplicate query.
     */
    public void makeToast(String string) {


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





    /**
     * The counter displays the typed length against 10 next to the mobile field. It does not stop
     * longer input by itself.
     */
    private void initializemethod() {

        phoneNumber = findViewById(R.id.etPhoneNumberll);
        phoneNumber.setCounterEnabled(true);
        phoneNumber.setCounterMaxLength(10);
        mobileno = findViewById(R.id.etMobileNumber);
        etFullName = findViewById(R.id.etFullName);
        etEmail = findViewById(R.id.etEmail);
        cb = findViewById(R.id.cb);
        verify = findViewById(R.id.bVerify);
        tvBranch = findViewById(R.id.tvBranch);
        llBranch = findViewById(R.id.llBranch);

    }

    /**
     * Returns false when there is no active network, or when one exists but is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {

            case android.R.id.home:
                // The up arrow enabled in onCreate arrives here as android.R.id.home and returns
                // to the parent activity in the same task.
                NavUtils.navigateUpFromSameTask(this);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    /**
     * Builds the key from type, a hyphen and Utils.getRandomString(12). For TYPE delivery_boy this
     * gives delivery_boy- followed by the random part. status active and alloted true are exactly
     * what BuyForex requires before offering a user as a delivery boy. creator_uid is what it
     * queries when access is not all. fcmRegToken starts as the text null.
     */
    private void UpdateData(){
        progressDialog = ProgressDialog.show(AddUser.this, "Please wait ...", "Processing your request", true);
        progressDialog.setCancelable(false);

        String userKey = type+"-"+Utils.getRandomString(12);
        DatabaseReference userRef = ref.child("users").child(userKey);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("uid", userKey);
        data.put("type", type);
        data.put("branch", getBranch);
        data.put("mobileNo", getmobileno);
        data.put("fullName", getFullName);
        data.put("emailId", getEmail);
        data.put("creator_uid", uid);
        data.put("creator_mobile_no",tinydb.getString("MOBILE_NUMBER"));
        data.put("timeStampRegistered", getTimeStampRegistered);
        data.put("fcmRegToken", "null");
        data.put("status", "active");
        data.put("access", getCb);
        data.put("alloted", "true");

        // updateChildren writes all these fields at the new key in one call. On success the user
        // must confirm the dialog, which then closes this screen.
        userRef.updateChildren(data,
                new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {

                        progressDialog.dismiss();
                        if (firebaseError != null) {
                            Utils.notiwarning("Data save Error", firebaseError.getMessage(), AddUser.this, false);

                        } else {
                            new SweetAlertDialog(AddUser.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("Success")
                                    .setContentText("Account created")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                                            sweetAlertDialog.dismissWithAnimation();
                                            finish();
                                        }
                                    })
                                    .show();
                        }

                    }
                });
    }

    /**
     * Shows a success-style SweetAlert with the given title and message and no confirm action
     * attached.
     */
    public void notisucess(String title, String message) {


        new SweetAlertDialog(AddUser.this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    /**
     * Error-style SweetAlert. It is used above when the mobile number already exists.
     */
    public void notifailure(String title, String message) {
        new SweetAlertDialog(AddUser.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }


    /**
     * Warning-style SweetAlert with the given title and message.
     */
    public void notiwarning(String title, String message) {
        new SweetAlertDialog(AddUser.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

}
