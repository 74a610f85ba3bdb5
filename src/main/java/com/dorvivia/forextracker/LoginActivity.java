package com.dorvivia.forextracker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Launcher. Finds the user by the typed mobile number, stores what the other screens read from
 * TinyDB and opens the home of the user's type. A stored UID_R goes straight to that home.
 */
public class LoginActivity extends AppCompatActivity {
    private Toolbar toolbar;

    EditText mobileno;
    Button login;
    DatabaseReference ref;
    TinyDB tinydb;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tinydb = new TinyDB(getApplicationContext());
        if (!tinydb.getString("UID_R").isEmpty()) {
            openHome(tinydb.getString("TYPE"));
            return;
        }

        setContentView(R.layout.activity_login);
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Login");

        initializemethod();
        ref = FirebaseDatabase.getInstance().getReference();

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String getmobileno = mobileno.getText().toString();
                if (getmobileno.isEmpty()) {
                    mobileno.setError("cannot be empty");
                    return;
                }

                progressDialog = ProgressDialog.show(LoginActivity.this, "", "Loading...", true);

                // The number is matched exactly as AddUser stored it.
                Query queryRef = ref.child("users").orderByChild("mobileNo").equalTo(getmobileno);
                queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        progressDialog.dismiss();
                        if (!dataSnapshot.exists()) {
                            Utils.notifailure("Error", "Mobile no not registered", LoginActivity.this, false);
                            return;
                        }
                        DataSnapshot user = dataSnapshot.getChildren().iterator().next();
                        if (text(user, "status").contentEquals("inactive")) {
                            Utils.notifailure("Error", "Admin has inactivated your account", LoginActivity.this, false);
                            return;
                        }
                        tinydb.putString("UID_R", text(user, "uid"));
                        tinydb.putString("TYPE", text(user, "type"));
                        tinydb.putString("BRANCH", text(user, "branch"));
                        tinydb.putString("ACCESS", text(user, "access"));
                        tinydb.putString("FULL_NAME", text(user, "fullName"));
                        tinydb.putString("EMAIL_ID", text(user, "emailId"));
                        tinydb.putString("MOBILE_NUMBER", text(user, "mobileNo"));
                        tinydb.putString("CREATOR_MOBILE_NO", text(user, "creator_mobile_no"));
                        // The device's push token, which the delivery boy's home writes to his user.
                        tinydb.putString("FCM_REG_ID", FirebaseInstanceId.getInstance().getToken());
                        openHome(text(user, "type"));
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        progressDialog.dismiss();
                        Utils.notifailure("Error", firebaseError.getMessage(), LoginActivity.this, false);
                    }
                });
            }
        });
    }

    /**
     * A delivery boy gets his own home; every other type gets the admin's.
     */
    private void openHome(String type) {
        if (type.contentEquals("delivery_boy")) {
            startActivity(new Intent(LoginActivity.this, MainActivityDeliveryBoy.class));
        } else {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
        }
        finish();
    }

    /**
     * A child's value as text, "" when the user record lacks it.
     */
    private String text(DataSnapshot user, String name) {
        Object value = user.child(name).getValue();
        return value == null ? "" : value.toString();
    }

    private void initializemethod() {
        mobileno = findViewById(R.id.etMobileNumber);
        login = findViewById(R.id.bLogin);
    }
}
