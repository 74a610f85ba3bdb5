/*
 * Loads the ongoing assignments for one admin from the Firebase "assignments" node and shows them
 * as a tappable list. onActivityCreated builds the TinyDB and database handles, finds the views,
 * then starts a one-shot query. The query callback fills a set of parallel string lists that share
 * one index per assignment. MyBaseAdapter reads those lists to draw rows, and the item-click menu
 * reads the same positions to show details, open a map search or start the delivery-tracking
 * screen.
 */
package com.dorvivia.forextracker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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

import java.util.ArrayList;

public class Ongoing extends Fragment {
    /**
     * Parallel lists: the download loop adds exactly one entry to each filled list per accepted
     * assignment, so one position points at the same assignment in all of them. Any new field must
     * be added in the same loop branch, or the indexes drift apart.
     */
    ArrayList<String> order_id=new ArrayList<>();
    ArrayList<String> branch=new ArrayList<>();
    ArrayList<String> key=new ArrayList<>();
    ArrayList<String> status=new ArrayList<>();
    ArrayList<String> type=new ArrayList<>();
    ArrayList<String> name=new ArrayList<>();
    ArrayList<String> number=new ArrayList<>();
    ArrayList<String> address=new ArrayList<>();
    ArrayList<String> lat=new ArrayList<>();
    ArrayList<String> lon=new ArrayList<>();
    ArrayList<String> timestamp_created=new ArrayList<>();
    ArrayList<String> inr_amount=new ArrayList<>();
    ArrayList<String> forex_amount=new ArrayList<>();
    ArrayList<String> currency=new ArrayList<>();
    ArrayList<String> delivery_name=new ArrayList<>();
    ArrayList<String> delivery_id=new ArrayList<>();
    ArrayList<String> card_number=new ArrayList<>();
    ArrayList<String> travel_card_type=new ArrayList<>();
    /**
     * Only ever dismissed in onCancelled when non-null; nothing in this class creates it.
     */
    ProgressDialog progressDialog;
    TextView tvError;
    String getUid;
    ListView lv;
    MyBaseAdapter adapter;
    DatabaseReference databaseReference;
    /**
     * Supplies the "UID_R" string used as the admin_id filter value in downloaddata.
     */
    TinyDB tinydb;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this must stay.
     */
    public Ongoing() {

    }
    public static Ongoing newInstance() {
        return new Ongoing();
    }
    /**
     * Runs after onCreateView, so the fragment layout is in place when initializemethod looks up
     * the views. tinydb and databaseReference must be set before downloaddata, which uses both.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tinydb=new TinyDB(getActivity().getApplicationContext());
        databaseReference = FirebaseDatabase.getInstance().getReference();
        initializemethod();
        downloaddata();
    }
    /**
     * Fetches the matching assignments once and rebuilds all lists from the result. Later database
     * changes are not seen until this method runs again.
     */
    private void downloaddata() {

        tvError.setText("Loading...");
        // admin_id equality is filtered by the database query, while the "ongoing" status is
        // checked on the client in the loop below.
        Query queryRef = databaseReference.child("assignments").orderByChild("admin_id").equalTo(tinydb.getString("UID_R"));
        // A single-value listener fires only once, so the list shows the data as it was when this
        // ran.
        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Set before parsing so that, if no child passes the status check, the adapter
                // constructor makes this message visible.
                tvError.setText("No Assignment Found");
                // Clearing first keeps a repeated load from appending duplicates after the old
                // rows.
                order_id.clear();
                status.clear();
                branch.clear();
                key.clear();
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
                // exists() is true even when no child is ongoing. In that case the lists stay
                // empty and the adapter hides the list itself.
                if (dataSnapshot.exists()) {
                       for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                           // String.valueOf turns a missing status (null) into "null", so such
                           // children are skipped rather than throwing. Only an exact "ongoing"
                           // match is kept.
                           if (String.valueOf(postSnapshot.child("status").getValue()).contentEquals("ongoing")){
                               key.add(postSnapshot.getKey());
                               // Missing fields get "---" so each list still gains one entry and
                               // the indexes stay aligned. For example, an assignment without lat
                               // stores "---" at its position in lat.
                               if (postSnapshot.child("order_id").exists()){
                                   order_id.add(postSnapshot.child("order_id").getValue().toString());
                               }else{
                                   order_id.add("---");
                               }
                               if (postSnapshot.child("branch").exists()){
                                   branch.add(postSnapshot.child("branch").getValue().toString());
                               }else{
                                   branch.add("---");
                               }
                               if (postSnapshot.child("name").exists()){
                                   name.add(postSnapshot.child("name").getValue().toString());
                               }else{
                                   name.add("---");
                               }
                               if (postSnapshot.child("number").exists()){
                                   number.add(postSnapshot.child("number").getValue().toString());
                               }else{
                                   number.add("---");
                               }
                               if (postSnapshot.child("type").exists()){
                                   type.add(postSnapshot.child("type").getValue().toString());
                               }else{
                                   type.add("---");
                               }
                               if (postSnapshot.child("delivery_name").exists()){
                                   delivery_name.add(postSnapshot.child("delivery_name").getValue().toString());
                               }else{
                                   delivery_name.add("---");
                               }
                               if (postSnapshot.child("delivery_id").exists()){
                                   delivery_id.add(postSnapshot.child("delivery_id").getValue().toString());
                               }else{
                                   delivery_id.add("---");
                               }
                               if (postSnapshot.child("address").exists()){
                                   address.add(postSnapshot.child("address").getValue().toString());
                               }else{
                                   address.add("---");
                               }
                               if (postSnapshot.child("lat").exists()){
                                   lat.add(postSnapshot.child("lat").getValue().toString());
                               }else{
                                   lat.add("---");
                               }
                               if (postSnapshot.child("lon").exists()){
                                   lon.add(postSnapshot.child("lon").getValue().toString());
                               }else{
                                   lon.add("---");
                               }
                               if (postSnapshot.child("timeStampCreated").exists()){
                                   timestamp_created.add(postSnapshot.child("timeStampCreated").getValue().toString());
                               }else{
                                   timestamp_created.add("---");
                               }
                               if (postSnapshot.child("inr_amount").exists()){
                                   inr_amount.add(postSnapshot.child("inr_amount").getValue().toString());
                               }else{
                                   inr_amount.add("---");
                               }
                               if (postSnapshot.child("forex_amount").exists()){
                                   forex_amount.add(postSnapshot.child("forex_amount").getValue().toString());
                               }else{
                                   forex_amount.add("---");
                               }
                               if (postSnapshot.child("currency").exists()){
                                   currency.add(postSnapshot.child("currency").getValue().toString());
                               }else{
                                   currency.add("---");
                               }
                               if (postSnapshot.child("card_number").exists()){
                                   card_number.add(postSnapshot.child("card_number").getValue().toString());
                               }else{
                                   card_number.add("---");
                               }
                               if (postSnapshot.child("travel_card_type").exists()){
                                   travel_card_type.add(postSnapshot.child("travel_card_type").getValue().toString());
                               }else{
                                   travel_card_type.add("---");
                               }
                           }
                    }
                    // The list is made visible here, but the adapter constructor called next may
                    // hide it again when name is empty.
                    lv.setVisibility(View.VISIBLE);
                    // A new adapter is built on each load instead of notifying the old one.
                    buildListView();
                } else {
                    tvError.setText("No Assignment Found");
                    lv.setVisibility(View.GONE);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // progressDialog may never have been created, hence the null check.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // true places the toast at the bottom. See makeToast.
                makeToast(databaseError.getMessage(),true);
            }

        });
    }

    /**
     * Must run after the fragment view is attached, because it looks up tvError and lv through the
     * activity.
     */
    public void initializemethod() {
        tvError=getActivity().findViewById(R.id.tvError_ongoing);
        lv=getActivity().findViewById(R.id.lv_ongoing);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
                ArrayList<String> option =new ArrayList<>();
                option.add("View Details");
                option.add("View Delivery Location");
                option.add("Track Delivery Boy");
                // The menu index "which" maps to the order the options were added: 0 details, 1
                // map, 2 tracking. Reordering the options means changing the checks below.
                new MaterialDialog.Builder(getActivity())
                        .itemsColor(getResources().getColor(R.color.black))
                        .items(option)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                if (which == 0) {
                                    ArrayList<String> option = new ArrayList<>();
                                    // Travel-card assignments show the card number instead of the
                                    // INR, forex and currency lines. Every other type, including
                                    // "---", uses the amount layout.
                                    if (type.get(position).contentEquals("travel card")) {
                                        option.add(number.get(position));
                                        option.add(address.get(position));
                                        option.add("Card Number - " + card_number.get(position));
                                        option.add("Delivery by " + delivery_name.get(position));
                                    }else{
                                        option.add(number.get(position));
                                        option.add(address.get(position));
                                        option.add("INR - " + inr_amount.get(position));
                                        option.add("Forex - " + forex_amount.get(position));
                                        option.add("Currency - " + currency.get(position));
                                        option.add("Delivery by " + delivery_name.get(position));
                                    }
                                    new MaterialDialog.Builder(getActivity())
                                            .title(name.get(position))
                                            .itemsColor(getResources().getColor(R.color.black))
                                            .items(option)
                                            .itemsCallback(new MaterialDialog.ListCallback() {
                                                @Override
                                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                }
                                            }).show();
                                }

                                if (which == 1) {
                                    // The address is URL-encoded into the query, so "12 MG Road"
                                    // becomes q=12%20MG%20Road. An ACTION_VIEW intent lets
                                    // whatever map or browser app is available handle it.
                                    String map = "http://maps.google.co.in/maps?q=" + Uri.encode(address.get(position));
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                                    getActivity().startActivity(intent);
                                }

                                if (which == 2){
                                    // The delivery id is passed under the "UID" extra. When the
                                    // assignment had none, the value sent is "---".
                                    Intent intent =new Intent(getActivity(),DeliveryLocatinUpdates.class);
                                    intent.putExtra("UID",delivery_id.get(position));
                                    startActivity(intent);
                                }
                            }
                        }).show();
            }
        });
    }
    /**
     * The adapter reads the fragment's lists directly, so it must be built after they are filled.
     */
    public void buildListView() {
        adapter = new MyBaseAdapter();
        lv.setAdapter(adapter);
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged: "ravi kumar" becomes
     * "Ravi kumar". It expects at least one character; a missing name is already "---".
     */
    public CharSequence firstCap(String name) {
        StringBuilder sb = new StringBuilder(name);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    /**
     * Same upper-casing as firstCap, but it returns just that first character: "asha" gives "A".
     */
    private String getFirstLetter(String fname) {
        StringBuilder sb = new StringBuilder(fname);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString().substring(0, 1);
    }


    /**
     * Holds no data of its own. Every method indexes the outer fragment's lists, with name
     * deciding the row count.
     */
    public class MyBaseAdapter extends BaseAdapter {
        /**
         * Chooses between the message and the list once, at construction: empty name shows tvError
         * and hides lv, otherwise the reverse.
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
            // name has one entry per accepted assignment, like every other filled list, so any of
            // them would give the same count.
            return name.size();
        }

        @Override
        public String getItem(int position) {
            return name.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Inflates a row only when no recycled view is offered. Otherwise it reuses the ViewHolder
         * stored in the view's tag, so all fields must be set on every call to overwrite the old
         * row's values.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_row_data, parent, false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvOrderId.setText(order_id.get(position));
            // The name is capitalised for display only; the stored list value is unchanged.
            holder.tvName.setText(firstCap(name.get(position)));
            holder.tvType.setText(type.get(position));
            holder.tvDeliveryBoy.setText(delivery_name.get(position));
            holder.tvLocation.setText(address.get(position));
            // A background is set only for these three type values. Any other type, including
            // "---", clears the one a recycled row had.
            holder.tvType.setBackground(null);
            // The checks are exact, case-sensitive matches: "Buy Forex" gets no background. For
            // example, "sell forex" gets the sell_forex drawable.
            if (type.get(position).contentEquals("buy forex")){
                holder.tvType.setBackground(getResources().getDrawable(R.drawable.buy_forex));
            }
            if (type.get(position).contentEquals("sell forex")){
                holder.tvType.setBackground(getResources().getDrawable(R.drawable.sell_forex));
            }
            if (type.get(position).contentEquals("travel card")){
                holder.tvType.setBackground(getResources().getDrawable(R.drawable.travel));
            }

            return convertView;
        }

        /**
         * Caches the row's TextViews so a recycled row skips repeated findViewById calls.
         */
        public class ViewHolder {
            TextView tvName;
            TextView tvType;
            TextView tvDeliveryBoy;
            TextView tvLocation;
            TextView tvOrderId;

            ViewHolder(View view) {
                tvName = view.findViewById(R.id.name);
                tvType = view.findViewById(R.id.tvType);
                tvDeliveryBoy = view.findViewById(R.id.tvDeliverBoy);
                tvLocation = view.findViewById(R.id.tvLocation);
                tvOrderId = view.findViewById(R.id.tvOrderId);
                // Storing itself as the tag is what lets getView retrieve this holder from a
                // recycled convertView.
                view.setTag(this);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ongoing, container, false);
    }
    /**
     * isbottom true puts the toast at the bottom with a 100-pixel vertical offset; false centres
     * it with no offset. The toast uses the custom toast layout and the short duration.
     */
    public void makeToast(String string,Boolean isbottom) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The root from the activity is used only as the inflation parent; inflate returns the
        // layout's root view, on which the text is then set.
        View layout = inflater.inflate(R.layout.toast,
                getActivity().findViewById(R.id.toast_layout_root));
        TextView text = layout.findViewById(R.id.textViewtoast);
        text.setText(string);
        Toast toast = new Toast(getActivity().getApplicationContext());
        if (isbottom){
            toast.setGravity(Gravity.BOTTOM, 0, 100);
        }else{
            toast.setGravity(Gravity.CENTER,0,0);
        }

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }


    /**
     * Returns true only when an active network exists and reports itself connected. A null active
     * network means offline and gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
