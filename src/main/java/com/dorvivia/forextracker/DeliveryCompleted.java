/*
 * Lists the signed-in delivery person's assignments whose status is "completed", read from the
 * Firebase "assignments" node, and lets each one be viewed or reopened for document upload. Each
 * resume asks for location and call permissions. Once they are granted, downloaddata runs a
 * one-shot query; a swipe on the refresh layout runs the same query. Results are kept in parallel
 * string lists that share one index per assignment. buildListView then installs a fresh adapter
 * over those lists, and the row click handler reads them again by the clicked position to fill
 * dialogs and Intent extras.
 */
package com.dorvivia.forextracker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Holds the query results and the view references shared by the database listener, the adapter and
 * the click handlers.
 */
public class DeliveryCompleted extends AppCompatActivity {

    ProgressDialog progressDialog;

    TinyDB tinydb;
    /**
     * Root reference of the Realtime Database; downloaddata builds its query from here.
     */
    DatabaseReference databaseReference;
    private Toolbar toolbar;
    ListView lv;
    TextView tvError;
    /**
     * The lists that downloaddata fills get exactly one entry per completed assignment in the same
     * pass, so index i in each of them refers to the same assignment. A field missing from the
     * database is stored as "---" rather than skipped, which keeps the lengths equal and the
     * indexes aligned.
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

    MyBaseAdapter adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;

    final int LOCATION_REQ = 10;

    /**
     * Runs on every resume, so the permission request and the reload repeat each time the screen
     * comes back to the foreground, for example after returning from UploadAssignment.
     */
    @Override
    protected void onResume() {

        // Requesting several permissions at once yields one Boolean, which is true only when all
        // three are granted.
        RxPermissions.getInstance(this)
                .request(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CALL_PHONE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            // Posting through the refresh layout runs the block from the view's
                            // UI-thread queue, so the spinner is switched on there; downloaddata
                            // turns it off again in either callback.
                            mSwipeRefreshLayout.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                            // Fetching data from server
                                            mSwipeRefreshLayout.setRefreshing(true);
                                            downloaddata();
                                        }
                                    }
                            );
                        } else {
                            // Without all three permissions the screen closes, so no data is
                            // loaded.
                            makeToast("Permission denied");
                            finish();
                        }
                    }
                });

        super.onResume();
    }

    /**
     * Sets up the toolbar and views only; loading starts from onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_completed);

        // TinyDB supplies the delivery person's id under "UID_R", which downloaddata uses as the
        // query filter.
        tinydb = new TinyDB(getApplicationContext());

        databaseReference = FirebaseDatabase.getInstance().getReference();

        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Completed Assignments");

        // Must run before the refresh listener is set, because this is where mSwipeRefreshLayout
        // is assigned.
        initializemethod();



            // Setup refresh listener which triggers new data loading
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    downloaddata();
                }
            });
    }

    /**
     * Reads once every assignment whose delivery_id equals the stored UID_R, keeps the completed
     * ones and rebuilds the list. addListenerForSingleValueEvent fires a single time, so later
     * server changes appear only after the next swipe or resume.
     */
    private void downloaddata(){
        tvError.setText("Loading...");
        // orderByChild with equalTo makes the server filter on delivery_id, so only this person's
        // assignments arrive. Status is filtered in the loop below, because a Realtime Database
        // query can order by only one child.
        Query queryRef = databaseReference.child("assignments").orderByChild("delivery_id").equalTo(tinydb.getString("UID_R"));
        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The text is set now but shown only when the adapter constructor finds no names,
                // so "Loading..." is replaced whatever the result.
                tvError.setText("No Assignment Found");

                mSwipeRefreshLayout.setRefreshing(false);

                // Every list is emptied before refilling; otherwise each reload would append the
                // same assignments again and duplicate the rows.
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

                // exists() is false when no assignment carries this delivery_id; the lists then
                // stay empty and the adapter shows the error text.
                if(dataSnapshot.exists()){
                    for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                        // An assignment without a status child is skipped; the value is compared
                        // as a string.
                        if (String.valueOf(postSnapshot.child("status").getValue()).contentEquals("completed")) {

                            // The child key is the node id later passed to UploadAssignment as
                            // both NODE and KEY.
                            key.add(postSnapshot.getKey());

                            // Every field below follows the same rule: the value's toString() when
                            // the child exists, else the placeholder "---". For example, an
                            // assignment without card_number gets "---" at its index, and its
                            // details dialog would read "Card Number - ---".
                            if(postSnapshot.child("order_id").exists()) {
                                order_id.add(postSnapshot.child("order_id").getValue().toString());
                            }else {
                                order_id.add("---");
                            }
                            if(postSnapshot.child("name").exists()) {
                                name.add(postSnapshot.child("name").getValue().toString());
                            }else {
                                name.add("---");
                            }
                            if(postSnapshot.child("number").exists()) {
                                number.add(postSnapshot.child("number").getValue().toString());
                            }else {
                                number.add("---");
                            }
                            if(postSnapshot.child("type").exists()) {
                                type.add(postSnapshot.child("type").getValue().toString());
                            }else {
                                type.add("---");
                            }
                            if(postSnapshot.child("delivery_name").exists()) {
                                delivery_name.add(postSnapshot.child("delivery_name").getValue().toString());
                            }else {
                                delivery_name.add("---");
                            }
                            if(postSnapshot.child("delivery_id").exists()) {
                                delivery_id.add(postSnapshot.child("delivery_id").getValue().toString());
                            }else {
                                delivery_id.add("---");
                            }
                            if(postSnapshot.child("address").exists()) {
                                address.add(postSnapshot.child("address").getValue().toString());
                            }else {
                                address.add("---");
                            }
                            if(postSnapshot.child("lat").exists()) {
                                lat.add(postSnapshot.child("lat").getValue().toString());
                            }else {
                                lat.add("---");
                            }
                            if(postSnapshot.child("lon").exists()) {
                                lon.add(postSnapshot.child("lon").getValue().toString());
                            }else {
                                lon.add("---");
                            }
                            if(postSnapshot.child("timeStampCreated").exists()) {
                                timestamp_created.add(postSnapshot.child("timeStampCreated").getValue().toString());
                            }else {
                                timestamp_created.add("---");
                            }
                            if(postSnapshot.child("inr_amount").exists()) {
                                inr_amount.add(postSnapshot.child("inr_amount").getValue().toString());
                            }else {
                                inr_amount.add("---");
                            }
                            if(postSnapshot.child("forex_amount").exists()) {
                                forex_amount.add(postSnapshot.child("forex_amount").getValue().toString());
                            }else {
                                forex_amount.add("---");
                            }
                            if(postSnapshot.child("currency").exists()) {
                                currency.add(postSnapshot.child("currency").getValue().toString());
                            }else {
                                currency.add("---");
                            }
                            if(postSnapshot.child("card_number").exists()) {
                                card_number.add(postSnapshot.child("card_number").getValue().toString());
                            }else {
                                card_number.add("---");
                            }
                            if(postSnapshot.child("travel_card_type").exists()) {
                                travel_card_type.add(postSnapshot.child("travel_card_type").getValue().toString());
                            }else {
                                travel_card_type.add("---");
                            }
                            if(postSnapshot.child("attachment1").exists()) {
                                attachment1.add(postSnapshot.child("attachment1").getValue().toString());
                            }else {
                                attachment1.add("---");
                            }
                            if(postSnapshot.child("attachment2").exists()) {
                                attachment2.add(postSnapshot.child("attachment2").getValue().toString());
                            }else {
                                attachment2.add("---");
                            }
                            if(postSnapshot.child("attachment3").exists()) {
                                attachment3.add(postSnapshot.child("attachment3").getValue().toString());
                            }else {
                                attachment3.add("---");
                            }
                            if(postSnapshot.child("attachment4").exists()) {
                                attachment4.add(postSnapshot.child("attachment4").getValue().toString());
                            }else {
                                attachment4.add("---");
                            }
                            if(postSnapshot.child("signature").exists()) {
                                signature.add(postSnapshot.child("signature").getValue().toString());
                            }else {
                                signature.add("---");
                            }
                            if(postSnapshot.child("remark").exists()) {
                                remark.add(postSnapshot.child("remark").getValue().toString());
                            }else {
                                remark.add("---");
                            }
                            if(postSnapshot.child("admin_email_id").exists()) {
                                admin_email_id.add(postSnapshot.child("admin_email_id").getValue().toString());
                            }else {
                                admin_email_id.add("---");
                            }

                        }
                    }

                    // Runs even when no child was completed; the adapter then sees empty lists and
                    // shows the error text.
                    buildListView();
                }else{
                    tvError.setText("No Assignment Found");

                    // Rebuilding with the just-cleared lists replaces any rows from an earlier
                    // load with the empty state.
                    buildListView();
                }

            }

            // A failed read leaves the lists as the last successful load left them and does not
            // rebuild the adapter, so the old rows stay on screen.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        makeToast(databaseError.getMessage());
            }
        });
    }

    /**
     * Binds the refresh layout, the error text and the list, and installs the row click handler
     * that offers a two-choice menu for the clicked assignment.
     */
    public void initializemethod() {

        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor( R.color.logo_accent_color));

        tvError = findViewById(R.id.tvError);
        lv = findViewById(R.id.lv);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                final ArrayList<String> option = new ArrayList<>();
                option.add("View Details");
                option.add("Update Documents");
                new MaterialDialog.Builder(DeliveryCompleted.this)
                        .itemsColor(getResources().getColor(R.color.black))
                        .items(option)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                                // Choice 0 shows a read-only list of details; choice 1 opens
                                // UploadAssignment.
                                if (which == 0) {

                                    ArrayList<String> option = new ArrayList<>();
                                    // The type must equal "travel card" exactly, case included;
                                    // any other value, including "---", takes the branch that
                                    // shows the amounts and currency.
                                    if(type.get(position).contentEquals("travel card")){
                                        option.add(number.get(position));
                                        option.add(address.get(position));
                                        option.add("Card Number - "+card_number.get(position));
                                        option.add("Delivery by "+ delivery_name.get(position));
                                    }else {
                                        option.add(number.get(position));
                                        option.add(address.get(position));
                                        option.add("INR - "+inr_amount.get(position));
                                        option.add("Forex - "+forex_amount.get(position));
                                        option.add("Currency - "+currency.get(position));
                                        option.add("Delivery by "+ delivery_name.get(position));
                                    }

                                    // The details dialog's item callback is empty, so tapping an
                                    // entry does nothing in this code.
                                    new MaterialDialog.Builder(DeliveryCompleted.this)
                                            .title(firstCap(name.get(position)))
                                            .itemsColor(getResources().getColor(R.color.black))
                                            .items(option)
                                            .itemsCallback(new MaterialDialog.ListCallback() {
                                                @Override
                                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                }
                                            })
                                            .show();

                                }

                                if(which == 1){

                                    // Every field the upload screen may need is passed as a string
                                    // extra, placeholders "---" included.
                                    Intent intent = new Intent(DeliveryCompleted.this, UploadAssignment.class);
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

                            }
                        })
                        .show();

            }
        });

    }

    /**
     * A new adapter is built on each load rather than notifying the old one, so its constructor
     * can decide again whether the list or the error text is visible.
     */
    public void buildListView() {

        adapter = new MyBaseAdapter();
        lv.setAdapter(adapter);
    }

    /**
     * Adapter over the activity's parallel lists. It keeps no copy, so each row it draws reads the
     * lists' current contents.
     */
    public class MyBaseAdapter extends BaseAdapter {


        /**
         * Picks between the list and the error text once, at construction; the choice is not
         * updated if the lists change without a new adapter.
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
            // The row count comes from name. The other lists getView reads must be at least this
            // long, which holds because downloaddata fills them together.
            return name.size();
        }

        @Override
        public String getItem(int position) {
            return name.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; rows carry no other id here.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Reuses a recycled row when one is offered; the ViewHolder kept in its tag saves repeated
         * findViewById calls.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_delivery_boy, parent, false);
                viewHolder = new ViewHolder(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A remark of exactly "na" prefixes the name: remark "na" with name "abc" gives "[NA]
            // Abc". The placeholder "---" does not match, so rows without a remark show the plain
            // name.
            if(remark.get(position).contentEquals("na")){
                viewHolder.tvName.setText("[NA] "+firstCap(name.get(position)));
            }else{
                viewHolder.tvName.setText(firstCap(name.get(position)));
            }

            viewHolder.tvOrderId.setText(order_id.get(position));
            viewHolder.tvType.setText(type.get(position));
            viewHolder.tvLocation.setText(address.get(position));

            // Only the three known types get a type-specific background; the one a recycled row
            // had is cleared first.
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
         * Caches a row's four text views. The constructor stores itself in the row's tag so that
         * getView can get it back from a recycled row.
         */
        public class ViewHolder {
            TextView tvName;
            TextView tvType;
            TextView tvLocation;
            TextView tvOrderId;

            ViewHolder(View view) {

                tvName = view.findViewById(R.id.name);
                tvType = view.findViewById(R.id.tvType);
                tvLocation = view.findViewById(R.id.tvLocation);
                tvOrderId = view.findViewById(R.id.tvOrderId);

                view.setTag(this);
            }

        }
    }

    /**
     * Uppercases only the first character: "abc traders" becomes "Abc traders", and "---" stays
     * "---". The input must be non-empty, since charAt(0) on "" throws
     * StringIndexOutOfBoundsException, and a null name makes the StringBuilder constructor throw.
     */
    public CharSequence firstCap(String name) {
        StringBuilder sb = new StringBuilder(name);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    /**
     * Shows a success-styled SweetAlertDialog with the given title and message; the next two
     * methods differ only in the dialog type, error and warning.
     */
    public void notisucess(String title, String message) {//Notification function
        new SweetAlertDialog(DeliveryCompleted.this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    public void notifailure(String title, String message) {//Notification function
        new SweetAlertDialog(DeliveryCompleted.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    public void notiwarning(String title, String message) {//Notification function
        new SweetAlertDialog(DeliveryCompleted.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    /**
     * Shows a long toast centred on screen, using the custom toast layout with the message in its
     * text view. It is called for a permission refusal and for a failed query.
     */
    public void makeToast(String string) {

        LayoutInflater inflater = getLayoutInflater();
        //Inflate the Layout
        View layout = inflater.inflate(R.layout.toast,
                findViewById(R.id.toast_layout_root));
        TextView text = layout.findViewById(R.id.textViewtoast);
        // Set the text
        text.setText(string);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
