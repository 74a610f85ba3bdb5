/*
 * Runs the home screen for the signed-in user whose id is stored under "UID_R": it lists every
 * assignment in the Firebase Realtime Database whose delivery_id matches that id and whose status
 * is not "completed". onCreate wires the views, writes the stored FCM token to the user's record,
 * checks whether the account is inactive, asks for location settings so LocationService can start,
 * and compares the app version with a remote minimum. Each onResume asks for location and call
 * permissions and then reloads. downloaddata fills a set of index-aligned string lists;
 * MyBaseAdapter and the item-click menu both read them by row position. Menu actions write status
 * changes back to the assignment node or pass the row's fields to UploadAssignment.
 */
package com.dorvivia.forextracker;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvivia.forextracker.service.DeleteTokenService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class MainActivityDeliveryBoy extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Root reference of the database; every read and write here is a child path of it. It is set
     * in onCreate before any listener that uses it can fire.
     */
    DatabaseReference databaseReference;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ListView lv;
    /**
     * Local key-value store. It supplies "UID_R", "FCM_REG_ID" and "CREATOR_MOBILE_NO", and it is
     * cleared on logout.
     */
    TinyDB tinydb;
    /**
     * Status text. It reads "Loading..." during a fetch and is shown in place of the list when no
     * rows are kept.
     */
    TextView tvError;
    MyBaseAdapter adapter;
    /**
     * Shared by the "Client Not Available" action. Its completion callback dismisses whichever
     * dialog was stored here last.
     */
    ProgressDialog progressDialog;

    /**
     * Parallel lists, one per assignment field. Index i in each list that downloaddata fills
     * belongs to the same assignment, and that assignment is row i of the ListView. The lists must
     * stay the same length, or a position lookup in the adapter or click handler will fail.
     */
    ArrayList<String> order_id = new ArrayList<>();
    ArrayList<String> key = new ArrayList<>();
    ArrayList<String> status = new ArrayList<>();
    ArrayList<String> type = new ArrayList<>();
    ArrayList<String> name = new ArrayList<>();
    ArrayList<String> number = new ArrayList<>();
    ArrayList<String> address = new ArrayList<>();
    ArrayList<String> lat = new ArrayList<>();
    ArrayList<String> lon = new ArrayList<>();
    ArrayList<String> timestamp_created = new ArrayList<>();
    ArrayList<String> inr_amount = new ArrayList<>();
    ArrayList<String> forex_amount = new ArrayList<>();
    ArrayList<String> currency = new ArrayList<>();
    ArrayList<String> delivery_name = new ArrayList<>();
    ArrayList<String> delivery_id = new ArrayList<>();
    ArrayList<String> card_number = new ArrayList<>();
    ArrayList<String> travel_card_type = new ArrayList<>();
    ArrayList<String> attachment1 = new ArrayList<>();
    ArrayList<String> attachment2 = new ArrayList<>();
    ArrayList<String> attachment3 = new ArrayList<>();
    ArrayList<String> attachment4 = new ArrayList<>();
    ArrayList<String> signature = new ArrayList<>();
    ArrayList<String> remark = new ArrayList<>();
    ArrayList<String> admin_email_id = new ArrayList<>();

    /**
     * Request code passed to startResolutionForResult. onActivityResult matches on it to tell the
     * GPS dialog's answer apart from other results.
     */
    final int LOCATION_REQ = 10;

    /**
     * The permissions are requested on every resume, and the list is reloaded each time, so
     * returning from UploadAssignment or from settings shows fresh data. The views it touches
     * already exist, because onResume always follows onCreate.
     */
    @Override
    protected void onResume() {
        RxPermissions.getInstance(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                // RxPermissions emits one Boolean covering all three permissions requested
                // together. Only when all three are granted is the list loaded; otherwise the
                // activity closes.
                if (granted) {
                    // Posting defers setRefreshing until the layout has run. Without the post, the
                    // spinner may not appear when refreshing is turned on before the first layout
                    // pass.
                    mSwipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(true);
                            downloaddata();
                        }
                    });
                } else {
                    makeToast("Permission denied");
                    finish();
                }
            }
        });
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. tinydb and databaseReference must exist before initializemethod
        // installs click handlers that use them. initializemethod must run before the refresh
        // listener is attached, because mSwipeRefreshLayout is only assigned inside it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_delivery_boy);

        tinydb = new TinyDB(getApplicationContext());
        databaseReference = FirebaseDatabase.getInstance().getReference();
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Delivery Boy");
        getSupportActionBar().setSubtitle("Home");
        initializemethod();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                downloaddata();
            }
        });

        // Four independent startup checks. updateFcmAndUid writes at once. chkStatus and chkUpdate
        // are one-shot reads, and enableGps waits for a settings result, so their callbacks may
        // arrive in any order.
        updateFcmAndUid();
        chkStatus();
        enableGps();
        chkUpdate();

        // Calls the number stored under "CREATOR_MOBILE_NO" straight away. ACTION_CALL relies on
        // the CALL_PHONE permission that onResume requests.
        findViewById(R.id.ivEmergency).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "tel:" + tinydb.getString("CREATOR_MOBILE_NO");
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });


    }

    /**
     * Forces an update when the remote minimum is higher than the installed build. It reads
     * versionCode/number once, and that value must be an integer string. For example, remote 12
     * against an installed versionCode of 11 shows the dialog; 11 against 11 does not.
     */
    private void chkUpdate() {
        DatabaseReference ref = databaseReference.child("versionCode");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int num = Integer.valueOf(dataSnapshot.child("number").getValue().toString());

                    // If the package lookup fails, appNum stays 0. Any positive remote number then
                    // triggers the dialog.
                    int appNum = 0;
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        appNum = pInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (num > appNum) {
                        new MaterialDialog.Builder(MainActivityDeliveryBoy.this)
                                .title("Critical Update!")
                                .content("Please update the app to continue using it")
                                .positiveText("Update")
                                .cancelable(false)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        String appPackageName = getPackageName();
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * One-shot read of users/<UID_R>. Only an exact "inactive" status signs the user out; any
     * other value, or a missing record, leaves the session alone. The record is expected to have a
     * status child whenever it exists.
     */
    private void chkStatus() {
        final DatabaseReference ref = databaseReference.child("users").child(tinydb.getString("UID_R"));
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    if (dataSnapshot.child("status").getValue().toString().contentEquals("inactive")) {
                        makeToast("Admin has inactivated your account");
                        logOutTheUser();
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Signs out of Firebase Auth and wipes every stored preference, including UID_R and the FCM
     * token. It then starts DeleteTokenService and replaces this activity with LoginActivity. The
     * NEW_TASK|CLEAR_TASK flags empty the back stack, so Back cannot return to this screen.
     */
    private void logOutTheUser() {
        FirebaseAuth.getInstance().signOut();
        tinydb.clear();
        startService(new Intent(MainActivityDeliveryBoy.this, DeleteTokenService.class));
        finish();
        Intent intent = new Intent(MainActivityDeliveryBoy.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Checks the device location settings against a high-accuracy request. If they already match,
     * LocationService is started at once. Otherwise the system dialog that lets the user turn
     * location on is shown, and its answer arrives in onActivityResult under LOCATION_REQ.
     */
    private void enableGps() {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {

                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                }).build();
        // The settings check is issued right after connect(). The client queues calls made before
        // it finishes connecting, so the empty connection callbacks do not hold up the check.
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates every 15 seconds, and no faster than every 8 seconds, at high accuracy. These
        // are the settings the device must be able to satisfy for the check to pass.
        locationRequest.setInterval(15 * 1000);
        locationRequest.setFastestInterval(8 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // Shows the enable-location dialog without a "never" option, so it can be offered again on
        // the next launch.
        builder.setAlwaysShow(true);


        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi
                        .checkLocationSettings(googleApiClient, builder.build());


        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                // The client served only this check.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                // Only these two status codes are handled. Any other code, such as settings that
                // cannot be changed, starts no service and shows nothing. A failed launch of the
                // resolution dialog is likewise dropped.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        startService(new Intent(MainActivityDeliveryBoy.this, LocationService.class));
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(MainActivityDeliveryBoy.this, LOCATION_REQ);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than LOCATION_REQ, and result codes other than OK or CANCELED, are
        // ignored.
        switch (requestCode) {
            case LOCATION_REQ:
                // GPS switched on starts LocationService, as the SUCCESS branch does. A cancelled
                // dialog closes the activity because GPS is required.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startService(new Intent(MainActivityDeliveryBoy.this, LocationService.class));
                        break;
                    case Activity.RESULT_CANCELED:
                        makeToast("GPS is required to use the App");
                        finish();
                        break;
                }
                break;
        }
    }

    /**
     * Writes the stored FCM token to users/<UID_R>/fcmRegToken. When no token is stored, it writes
     * the literal string "null". updateChildren changes only that key and leaves the user's other
     * fields as they are. The write has no completion listener, so a failure goes unreported.
     */
    private void updateFcmAndUid() {
        String token;
        if (tinydb.getString("FCM_REG_ID").isEmpty()) {
            token = "null";
        } else {
            token = tinydb.getString("FCM_REG_ID");
        }
        final DatabaseReference userRef = databaseReference.child("users").child(tinydb.getString("UID_R"));
        Map<String, Object> data = new HashMap<>();
        data.put("fcmRegToken", token);
        userRef.updateChildren(data);
    }

    /**
     * Fetches the user's assignments once and rebuilds the lists and adapter from them. It is
     * called from onResume after permission is granted, and from pull-to-refresh. The query is
     * indexed on delivery_id, and only children equal to the stored UID_R are returned.
     */
    private void downloaddata() {
        tvError.setText("Loading...");
        final Query queryRef = databaseReference.child("assignments").orderByChild("delivery_id").equalTo(tinydb.getString("UID_R"));
        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                tvError.setText("No Assignment Found");
                mSwipeRefreshLayout.setRefreshing(false);

                // Every list is cleared before refilling. Without this, a second load would append
                // to the first, and row positions would no longer line up across the lists.
                order_id.clear();
                key.clear();
                status.clear();
                type.clear();
                name.clear();
                number.clear();
                address.clear();
                lat.clear();
                lon.clear();
                timestamp_created.clear();
                inr_amount.clear();
                forex_amount.clear();
                currency.clear();
                delivery_name.clear();
                delivery_id.clear();
                card_number.clear();
                travel_card_type.clear();
                attachment1.clear();
                attachment2.clear();
                attachment3.clear();
                attachment4.clear();
                signature.clear();
                remark.clear();
                admin_email_id.clear();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {

                        // Filters out completed assignments. String.valueOf turns a missing status
                        // into "null", so assignments without a status are kept. For example,
                        // three matches with statuses pending, completed and ongoing give two
                        // rows.
                        if (!String.valueOf(ds.child("status").getValue()).contentEquals("completed")) {
                            // Each kept assignment adds exactly one entry to every list filled
                            // below, using "---" when a child is absent. That keeps all of these
                            // lists the same length and aligned by index.
                            key.add(ds.getKey());
                            if (ds.child("order_id").exists()) {
                                order_id.add(ds.child("order_id").getValue().toString());
                            } else {
                                order_id.add("---");
                            }
                            if (ds.child("name").exists()) {
                                name.add(ds.child("name").getValue().toString());
                            } else {
                                name.add("---");
                            }
                            if (ds.child("number").exists()) {
                                number.add(ds.child("number").getValue().toString());
                            } else {
                                number.add("---");
                            }
                            if (ds.child("type").exists()) {
                                type.add(ds.child("type").getValue().toString());
                            } else {
                                type.add("---");
                            }
                            if (ds.child("delivery_name").exists()) {
                                delivery_name.add(ds.child("delivery_name").getValue().toString());
                            } else {
                                delivery_name.add("---");
                            }
                            if (ds.child("delivery_id").exists()) {
                                delivery_id.add(ds.child("delivery_id").getValue().toString());
                            } else {
                                delivery_id.add("---");
                            }
                            if (ds.child("address").exists()) {
                                address.add(ds.child("address").getValue().toString());
                            } else {
                                address.add("---");
                            }
                            if (ds.child("lat").exists()) {
                                lat.add(ds.child("lat").getValue().toString());
                            } else {
                                lat.add("---");
                            }
                            if (ds.child("lon").exists()) {
                                lon.add(ds.child("lon").getValue().toString());
                            } else {
                                lon.add("---");
                            }
                            if (ds.child("timeStampCreated").exists()) {
                                timestamp_created.add(ds.child("timeStampCreated").getValue().toString());
                            } else {
                                timestamp_created.add("---");
                            }
                            if (ds.child("inr_amount").exists()) {
                                inr_amount.add(ds.child("inr_amount").getValue().toString());
                            } else {
                                inr_amount.add("---");
                            }
                            if (ds.child("forex_amount").exists()) {
                                forex_amount.add(ds.child("forex_amount").getValue().toString());
                            } else {
                                forex_amount.add("---");
                            }
                            if (ds.child("currency").exists()) {
                                currency.add(ds.child("currency").getValue().toString());
                            } else {
                                currency.add("---");
                            }
                            if (ds.child("card_number").exists()) {
                                card_number.add(ds.child("card_number").getValue().toString());
                            } else {
                                card_number.add("---");
                            }
                            if (ds.child("travel_card_type").exists()) {
                                travel_card_type.add(ds.child("travel_card_type").getValue().toString());
                            } else {
                                travel_card_type.add("---");
                            }
                            if (ds.child("attachment1").exists()) {
                                attachment1.add(ds.child("attachment1").getValue().toString());
                            } else {
                                attachment1.add("---");
                            }
                            if (ds.child("attachment2").exists()) {
                                attachment2.add(ds.child("attachment2").getValue().toString());
                            } else {
                                attachment2.add("---");
                            }
                            if (ds.child("attachment3").exists()) {
                                attachment3.add(ds.child("attachment3").getValue().toString());
                            } else {
                                attachment3.add("---");
                            }
                            if (ds.child("attachment4").exists()) {
                                attachment4.add(ds.child("attachment4").getValue().toString());
                            } else {
                                attachment4.add("---");
                            }
                            if (ds.child("signature").exists()) {
                                signature.add(ds.child("signature").getValue().toString());
                            } else {
                                signature.add("---");
                            }
                            if (ds.child("remark").exists()) {
                                remark.add(ds.child("remark").getValue().toString());
                            } else {
                                remark.add("---");
                            }

                            if (ds.child("admin_email_id").exists()) {
                                admin_email_id.add(ds.child("admin_email_id").getValue().toString());
                            } else {
                                admin_email_id.add("---");
                            }
                        }
                    }
                    // The list is made visible here, but the adapter constructor then decides
                    // visibility again. If every match was completed, the lists are empty and
                    // tvError is shown instead.
                    lv.setVisibility(View.VISIBLE);
                    buildListView();
                } else {
                    tvError.setText("No Assignment Found");
                    tvError.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a failed or denied read, the spinner stops and the error is shown. The lists
                // stay cleared and the adapter is not rebuilt.
                mSwipeRefreshLayout.setRefreshing(false);
                makeToast(databaseError.getMessage());
            }
        });
    }

    /**
     * Binds the views and installs the row menu. The menu's four entries are indexed 0 to 3, and
     * onSelection branches on that index. The tapped position indexes the parallel lists as they
     * stand when an option is chosen.
     */
    public void initializemethod() {

        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.logo_accent_color));
        tvError = findViewById(R.id.tvError);
        lv = findViewById(R.id.lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                ArrayList<String> option = new ArrayList<>();
                option.add("View Details");
                option.add("Start Assignment");
                option.add("Upload Documents");
                option.add("Client Not Available");
                new MaterialDialog.Builder(MainActivityDeliveryBoy.this)
                        .itemsColor(getResources().getColor(R.color.black))
                        .items(option)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // View Details. Only an exact "travel card" type shows the card
                                // number; every other type, "---" included, shows the INR, forex
                                // and currency amounts. Choosing an entry in this dialog does
                                // nothing more.
                                if (which == 0) {
                                    ArrayList<String> option = new ArrayList<>();
                                    if (type.get(position).contentEquals("travel card")) {
                                        option.add(number.get(position));
                                        option.add(address.get(position));
                                        option.add("Card Number - " + card_number.get(position));
                                        option.add("Delivery by " + delivery_name.get(position));
                                    } else {
                                        option.add(number.get(position));
                                        option.add(address.get(position));
                                        option.add("INR - " + inr_amount.get(position));
                                        option.add("Forex - " + forex_amount.get(position));
                                        option.add("Currency - " + currency.get(position));
                                        option.add("Delivery by " + delivery_name.get(position));

                                    }

                                    new MaterialDialog.Builder(MainActivityDeliveryBoy.this)
                                            .title(firstCap(name.get(position)))
                                            .itemsColor(getResources().getColor(R.color.black))
                                            .items(option)
                                            .itemsCallback(new MaterialDialog.ListCallback() {
                                                @Override
                                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                                                }
                                            }).show();
                                }
                                if (which == 1) {
                                    // Start Assignment. It marks the assignment "ongoing" and
                                    // resets remark to "---", which removes the [NA] prefix on the
                                    // next load, then opens the address in a map view. The write
                                    // is not awaited, and the list is not reloaded here.
                                    final DatabaseReference assignmentRef = databaseReference.child("assignments").child(key.get(position));
                                    Map<String, Object> data = new HashMap<>();
                                    data.put("remark", "---");
                                    data.put("status", "ongoing");
                                    assignmentRef.updateChildren(data);

                                    // The map query is the assignment's address text, URL-encoded.
                                    String map = "http://maps.google.co.in/maps?q=" + Uri.encode(address.get(position));
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                                    startActivity(intent);
                                }
                                if (which == 2) {

                                    // Upload Documents. It hands the row's fields to
                                    // UploadAssignment; the key is passed both as NODE and as KEY.
                                    // Absent fields arrive as the literal "---".
                                    Intent intent = new Intent(MainActivityDeliveryBoy.this, UploadAssignment.class);
                                    intent.putExtra("NODE", key.get(position));

                                    intent.putExtra("ORDER_ID", order_id.get(position));
                                    intent.putExtra("TYPE", type.get(position));
                                    intent.putExtra("KEY", key.get(position));
                                    intent.putExtra("NAME", name.get(position));
                                    intent.putExtra("NUMBER", number.get(position));
                                    intent.putExtra("ADDRESS", address.get(position));
                                    intent.putExtra("CARD_NUMBER", card_number.get(position));
                                    intent.putExtra("INR", inr_amount.get(position));
                                    intent.putExtra("FOREX", forex_amount.get(position));
                                    intent.putExtra("CURRENCY", currency.get(position));

                                    intent.putExtra("ATTACHMENT1", attachment1.get(position));
                                    intent.putExtra("ATTACHMENT2", attachment2.get(position));
                                    intent.putExtra("ATTACHMENT3", attachment3.get(position));
                                    intent.putExtra("ATTACHMENT4", attachment4.get(position));
                                    intent.putExtra("SIGNATURE", signature.get(position));
                                    intent.putExtra("ADMIN_EMAIL_ID", admin_email_id.get(position));


                                    startActivity(intent);
                                }
                                if (which == 3) {
                                    // Client Not Available. It sets status "pending" and remark
                                    // "na", which makes getView prefix the row with [NA] after a
                                    // reload. A non-cancelable progress dialog blocks input until
                                    // the write completes, and then a success or error alert
                                    // replaces it.
                                    progressDialog = ProgressDialog.show(MainActivityDeliveryBoy.this, "Please wait ...", "Processing your request", true);
                                    progressDialog.setCancelable(false);
                                    final DatabaseReference assignmentRef = databaseReference.child("assignments").child(key.get(position));
                                    Map<String, Object> data = new HashMap<>();
                                    data.put("remark", "na");
                                    data.put("status", "pending");
                                    assignmentRef.updateChildren(data, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                            progressDialog.dismiss();
                                            if (databaseError == null) {
                                                notisucess("Updated", "");
                                            } else {
                                                notifailure("Error", databaseError.getMessage());
                                            }
                                        }
                                    });
                                }

                            }
                        })
                        .show();
            }
        });
    }

    /**
     * A new adapter is created on each load, and its constructor switches between the list and
     * tvError based on whether any rows were kept.
     */
    public void buildListView() {
        adapter = new MyBaseAdapter();
        lv.setAdapter(adapter);
    }

    /**
     * Upper-cases only the first character and keeps the rest. For example, "alpha bay" becomes
     * "Alpha bay", and "---" is unchanged. The string must not be empty, because charAt(0) needs a
     * character.
     */
    public CharSequence firstCap(String name) {
        StringBuilder sb = new StringBuilder(name);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    /**
     * Exposes the parallel lists as rows. The name list sets the count, and each row reads the
     * same index from the other lists, so all lists must match name in length.
     */
    public class MyBaseAdapter extends BaseAdapter {

        /**
         * Runs when downloaddata finishes filling the lists. An empty name list hides the ListView
         * and shows tvError; otherwise the reverse.
         */
        MyBaseAdapter() {
            if (name.size() == 0) {
                tvError.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);

            } else {
                tvError.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getCount() {
            return name.size();
        }

        @Override
        public String getItem(int position) {
            return name.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they change whenever a reload drops or reorders
            // assignments.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Inflates a row only when no recycled view is offered. A recycled row reuses the
            // ViewHolder stored in its tag, which avoids repeated view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_delivery_boy, parent, false);
                viewHolder = new ViewHolder(convertView);//saving the Views

            } else {
                viewHolder = (ViewHolder) convertView.getTag();//getting the views

            }

            // Assignments marked not available (remark exactly "na") are flagged in the name
            // column.
            if (remark.get(position).contentEquals("na")) {
                viewHolder.tvName.setText("[NA] " + firstCap(name.get(position)));
            } else {
                viewHolder.tvName.setText(firstCap(name.get(position)));
            }
            viewHolder.tvOrderId.setText(order_id.get(position));
            viewHolder.tvType.setText(type.get(position));
            viewHolder.tvLocation.setText(address.get(position));

            // Only the three known type strings get a coloured badge. The match is exact and
            // case-sensitive; the badge a recycled row had is cleared first.
            viewHolder.tvType.setBackground(null);
            if (type.get(position).contentEquals("buy forex")) {
                viewHolder.tvType.setBackground(getResources().getDrawable(R.drawable.buy_forex));
            }
            if (type.get(position).contentEquals("sell forex")) {
                viewHolder.tvType.setBackground(getResources().getDrawable(R.drawable.sell_forex));
            }
            if (type.get(position).contentEquals("travel card")) {
                viewHolder.tvType.setBackground(getResources().getDrawable(R.drawable.travel));
            }

            return convertView;
        }


        /**
         * Holds a row's four text views. The constructor stores the holder as the row's tag, which
         * is how getView finds it again on recycling.
         */
        public class ViewHolder {
            TextView tvName, tvType, tvLocation, tvOrderId;

            ViewHolder(View view) {
                tvName = view.findViewById(R.id.name);
                tvType = view.findViewById(R.id.tvType);
                tvLocation = view.findViewById(R.id.tvLocation);
                tvOrderId = view.findViewById(R.id.tvOrderId);
                view.setTag(this);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_delivery_boy, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Up navigation goes to the parent declared for this activity, with CLEAR_TOP so the
        // parent is reused rather than stacked again.
        if (id == R.id.home) {
            Intent intent = NavUtils.getParentActivityIntent(this);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(this, intent);
        }


        // Logs out with the same routine used when the account is found inactive.
        if (id == R.id.logout) {
            logOutTheUser();
        }

        if (id == R.id.completed_list) {
            Intent i = new Intent(MainActivityDeliveryBoy.this, DeliveryCompleted.class);
            startActivity(i);
        }
        // Every item, handled or not, is also passed to the superclass, and its return value is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Success alert used after the "Client Not Available" write. An empty message leaves only the
     * title and icon.
     */
    public void notisucess(String title, String message) {
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    /**
     * Error alert used when that write fails; the database error message is used as the body.
     */
    public void notifailure(String title, String message) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    public void notiwarning(String title, String message) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }


    /**
     * Shows text in the custom toast layout, centred, for the long duration. It builds a fresh
     * view on each call instead of using Toast.makeText.
     */
    public void makeToast(String string) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, findViewById(R.id.toast_layout_root));

        TextView text = layout.findViewById(R.id.textViewtoast);
        text.setText(string);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


}
