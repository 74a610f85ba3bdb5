/*
 * Lists the pending delivery assignments whose admin_id equals the UID_R value stored in tinydb,
 * and lets each one be viewed, mapped, reassigned or deleted. onActivityCreated wires the list
 * views and the click handler, then starts a single read of the assignments node. Matching
 * children are copied field by field into parallel string lists, and the adapter reads those lists
 * by row index. Tapping a row opens a four-option menu whose handlers read the same lists at the
 * tapped position. Reassigning and deleting write to the database and, on success, run the same
 * load again, so the lists and the adapter are rebuilt. A single progressDialog field is shared by
 * these flows, and feedback goes through a custom toast or alert dialogs.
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
import android.support.annotation.Nullable;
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
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment whose rows come from the parallel lists filled by downloaddata; the views it uses are
 * found through the host activity, not through the fragment's own view.
 */
public class Pending extends Fragment {
    TextView tvError;
    ListView lv;
    /**
     * Key-value store read for UID_R, ACCESS and BRANCH; it is created in onActivityCreated with
     * the application context.
     */
    TinyDB tinydb;
    MyBaseAdapter adapter;
    DatabaseReference databaseReference;
    String getUid;
    /**
     * Parallel lists: index i of each list filled by downloaddata describes the same pending
     * assignment. key holds that assignment's child key under assignments and is the path used for
     * updates and deletes. A missing field is stored as "---" so that the indexes never shift.
     */
    ArrayList<String> order_id = new ArrayList<String>();
    ArrayList<String> branch = new ArrayList<String>();
    ArrayList<String> key = new ArrayList<String>();
    ArrayList<String> status = new ArrayList<String>();
    ArrayList<String> type = new ArrayList<String>();
    ArrayList<String> name = new ArrayList<String>();
    ArrayList<String> number = new ArrayList<String>();
    ArrayList<String> address = new ArrayList<String>();
    ArrayList<String> lat = new ArrayList<String>();
    ArrayList<String> lon = new ArrayList<String>();
    ArrayList<String> timestamp_created = new ArrayList<String>();
    ArrayList<String> inr_amount = new ArrayList<String>();
    ArrayList<String> forex_amount = new ArrayList<String>();
    ArrayList<String> currency = new ArrayList<String>();
    ArrayList<String> delivery_name = new ArrayList<String>();
    ArrayList<String> delivery_id = new ArrayList<String>();
    ArrayList<String> card_number = new ArrayList<String>();
    ArrayList<String> travel_card_type = new ArrayList<String>();
    ArrayList<String> remark = new ArrayList<String>();
    /**
     * Shared by the reassign and delete flows; each flow stores its spinner here, and its
     * callbacks dismiss it.
     */
    ProgressDialog progressDialog;

    /**
     * Factory with no arguments; the fragment reads everything it needs from tinydb and the
     * database.
     */
    public static Pending newInstance() {
        return new Pending();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tinydb = new TinyDB(getActivity().getApplicationContext());
        // Root reference; every query and write in this fragment is a child path of it.
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // Order matters: initializemethod must run before downloaddata, because the load callback
        // writes to tvError and lv.
        initializemethod();
        downloaddata();
    }

    /**
     * Reads assignments once, with no live listener, so the list changes only when this runs
     * again, as it does after a reassign or delete succeeds.
     */
    private void downloaddata() {
        tvError.setText("Loading...");
        // The server filters only by admin_id, and the pending status is checked per child below.
        // For example, with UID_R "u1", a child with admin_id "u1" and status "done" is read but
        // not listed.
        final Query queryRef = databaseReference.child("assignments").orderByChild("admin_id").equalTo(tinydb.getString("UID_R"));

        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // This text shows once tvError is visible: the adapter constructor or the empty
                // branch below makes it so.
                tvError.setText("No Assignment Found");
                // Clearing first keeps a reload from appending to the rows of the previous load.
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
                remark.clear();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        // String.valueOf turns a missing status into "null", so a child without a
                        // status never matches; the match is exact and case-sensitive.
                        if (String.valueOf(postSnapshot.child("status").getValue()).contentEquals("pending")) {
                            // Every list filled in this loop gets exactly one entry per pending
                            // child, which keeps the parallel indexes aligned.
                            key.add(postSnapshot.getKey());
                            // Present values are stored in their toString form, so numbers and
                            // booleans arrive as text. Absent ones become "---", which is also
                            // what the details dialog and the map query then show.
                            if (postSnapshot.child("order_id").exists())
                                order_id.add(postSnapshot.child("order_id").getValue().toString());
                            else
                                order_id.add("---");

                            if (postSnapshot.child("branch").exists())
                                branch.add(postSnapshot.child("branch").getValue().toString());
                            else
                                branch.add("---");

                            if (postSnapshot.child("name").exists())
                                name.add(postSnapshot.child("name").getValue().toString());
                            else
                                name.add("---");

                            if (postSnapshot.child("number").exists())
                                number.add(postSnapshot.child("number").getValue().toString());
                            else
                                number.add("---");

                            if (postSnapshot.child("type").exists())
                                type.add(postSnapshot.child("type").getValue().toString());
                            else
                                type.add("---");

                            if (postSnapshot.child("delivery_name").exists())
                                delivery_name.add(postSnapshot.child("delivery_name").getValue().toString());
                            else
                                delivery_name.add("---");

                            if (postSnapshot.child("delivery_id").exists())
                                delivery_id.add(postSnapshot.child("delivery_id").getValue().toString());
                            else
                                delivery_id.add("---");

                            if (postSnapshot.child("address").exists())
                                address.add(postSnapshot.child("address").getValue().toString());
                            else
                                address.add("---");

                            if (postSnapshot.child("lat").exists())
                                lat.add(postSnapshot.child("lat").getValue().toString());
                            else
                                lat.add("---");

                            if (postSnapshot.child("lon").exists())
                                lon.add(postSnapshot.child("lon").getValue().toString());
                            else
                                lon.add("---");

                            if (postSnapshot.child("timeStampCreated").exists())
                                timestamp_created.add(postSnapshot.child("timeStampCreated").getValue().toString());
                            else
                                timestamp_created.add("---");

                            if (postSnapshot.child("inr_amount").exists())
                                inr_amount.add(postSnapshot.child("inr_amount").getValue().toString());
                            else
                                inr_amount.add("---");

                            if (postSnapshot.child("forex_amount").exists())
                                forex_amount.add(postSnapshot.child("forex_amount").getValue().toString());
                            else
                                forex_amount.add("---");

                            if (postSnapshot.child("currency").exists())
                                currency.add(postSnapshot.child("currency").getValue().toString());
                            else
                                currency.add("---");

                            if (postSnapshot.child("card_number").exists())
                                card_number.add(postSnapshot.child("card_number").getValue().toString());
                            else
                                card_number.add("---");

                            if (postSnapshot.child("travel_card_type").exists())
                                travel_card_type.add(postSnapshot.child("travel_card_type").getValue().toString());
                            else
                                travel_card_type.add("---");

                            if (postSnapshot.child("remark").exists())
                                remark.add(postSnapshot.child("remark").getValue().toString());
                            else
                                remark.add("---");
                        }
                    }
                    // The list is made visible here, but the adapter constructor hides it again
                    // and shows tvError when no child was pending; for example, three assignments
                    // that all have status "done" give zero rows.
                    lv.setVisibility(View.VISIBLE);
                    // A new adapter is set on each load instead of notifying the old one, so it
                    // always reads the freshly filled lists.
                    buildListView();
                } else {
                    // No assignment at all: the message is shown and the list hidden, whatever
                    // the last adapter left.
                    tvError.setText("No Assignment Found");
                    tvError.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // no dialog has been shown yet on the initial load
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The error text from the database is shown as a bottom toast.
                makeToast(databaseError.getMessage(), true);
            }
        });
    }


    /**
     * Looks the views up through the activity, so tvError_pending and lv_pending must be reachable
     * from the activity's view hierarchy when this runs.
     */
    public void initializemethod() {
        tvError = getActivity().findViewById(R.id.tvError_pending);
        lv = getActivity().findViewById(R.id.lv_pending);
        // The row position is captured once here and used to index every parallel list in
        // whichever action is chosen.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The menu's order defines the which values handled below: 0 is details, 1 is map,
                // 2 is reassign and 3 is delete, so reordering it changes which handler runs.
                final ArrayList<String> option = new ArrayList<String>();
                option.add("View Details");
                option.add("View Delivery Location");
                option.add("Reassign Delivery Boy");
                option.add("Delete Assignment");
                new MaterialDialog.Builder(getActivity())
                        .itemsColor(getResources().getColor(R.color.black))
                        .items(option)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                                if (which == 0) {
                                    ArrayList<String> option = new ArrayList<String>();
                                    // Travel-card rows show the card number; every other type
                                    // shows the INR amount, forex amount and currency. The
                                    // comparison is exact, so "Travel Card" takes the second
                                    // branch.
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

                                    // Read-only dialog: its item callback is empty, so tapping a
                                    // line starts no action.
                                    new MaterialDialog.Builder(getActivity())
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
                                if (which == 1) {
                                    // The address, or "---" when it is missing, is URL-encoded as
                                    // the maps query and opened with ACTION_VIEW by whichever app
                                    // handles the URL.
                                    String map = "http://maps.google.co.in/maps?q=" + Uri.encode(address.get(position));
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                                    getActivity().startActivity(intent);
                                }
                                if (which == 2) {
                                    // Indeterminate spinner shown while the delivery users load.
                                    progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
                                    // This dialog can be cancelled, but cancelling does not stop
                                    // the query. The picker still opens when data arrives, unless
                                    // the screen has been left.
                                    progressDialog.setCancelable(true);
                                    final ArrayList<String> users = new ArrayList<String>();
                                    final ArrayList<String> users_id = new ArrayList<String>();
                                    DatabaseReference mref = databaseReference.child("users");
                                    Query queryRef;
                                    // With ACCESS set to "all", candidates come from the stored
                                    // BRANCH; otherwise only users whose creator_uid equals the
                                    // stored UID_R are read.
                                    if (tinydb.getString("ACCESS").contentEquals("all")) {
                                        queryRef = mref.orderByChild("branch").equalTo(tinydb.getString("BRANCH"));
                                    } else {
                                        queryRef = mref.orderByChild("creator_uid").equalTo(tinydb.getString("UID_R"));
                                    }
                                    queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // The spinner is closed before the activity check so
                                            // it does not stay on screen; if the fragment has lost
                                            // its activity, nothing else runs.
                                            progressDialog.dismiss();
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            users.clear();
                                            users_id.clear();
                                            if (dataSnapshot.exists()) {
                                                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                                    // All three checks compare string forms, so both a
                                                    // boolean true and the text "true" pass for alloted,
                                                    // while a missing field becomes "null" and fails.
                                                    if (String.valueOf(postSnapshot.child("type").getValue()).contentEquals("delivery_boy") &&
                                                            String.valueOf(postSnapshot.child("status").getValue()).contentEquals("active") &&
                                                            String.valueOf(postSnapshot.child("alloted").getValue()).contentEquals("true")) {
                                                        // users and users_id grow together, so the picker
                                                        // index which names the same person in both lists.
                                                        users.add(postSnapshot.child("fullName").getValue().toString());
                                                        users_id.add(postSnapshot.child("uid").getValue().toString());
                                                    }
                                                }
                                                // The picker can still open empty when users exist
                                                // but none pass the filter; the toast below covers
                                                // only a query that returns no child.
                                                new MaterialDialog.Builder(getActivity())
                                                        .title("Select Delivery boy")
                                                        .items(users)
                                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                                            @Override
                                                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                                // The user cannot dismiss this spinner; only the
                                                                // write's completion callback closes it.
                                                                progressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Processing your request", true);
                                                                progressDialog.setCancelable(false);
                                                                DatabaseReference assignmentRef = databaseReference.child("assignments").child(key.get(position));
                                                                Map<String, Object> data = new HashMap<>();
                                                                // updateChildren changes only these two fields; the
                                                                // assignment's status and all its other fields are
                                                                // kept.
                                                                data.put("delivery_id", users_id.get(which));
                                                                data.put("delivery_name", users.get(which));
                                                                assignmentRef.updateChildren(data, new DatabaseReference.CompletionListener() {
                                                                    @Override
                                                                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                                        progressDialog.dismiss();
                                                                        if (databaseError == null) {
                                                                            // On success the list is reloaded from the database
                                                                            // so the row shows the new delivery name, and a
                                                                            // success alert appears with empty content.
                                                                            downloaddata();
                                                                            notisucess("Success", "");
                                                                        } else {
                                                                            notifailure("Error", databaseError.getMessage());
                                                                        }

                                                                    }
                                                                });

                                                            }
                                                        })
                                                        .show();
                                            } else {
                                                // Reached only when the users query returns no child
                                                // at all.
                                                makeToast("No Delivery boy found", true);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError firebaseError) {
                                            // A failed user query closes the spinner and shows
                                            // the database's message.
                                            progressDialog.dismiss();
                                            if (getActivity() != null) {
                                                makeToast(firebaseError.getMessage(), true);
                                            }
                                        }
                                    });
                                }
                                if (which == 3) {

                                    // Deletion removes the whole node at assignments/key, so every
                                    // field of the assignment goes at once.
                                    progressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Processing your request", true);
                                    progressDialog.setCancelable(false);
                                    DatabaseReference assignmentRef = databaseReference.child("assignments").child(key.get(position));
                                    assignmentRef.removeValue(new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                            progressDialog.dismiss();
                                            if (databaseError == null) {
                                                makeToast("Deleted", true);
                                                // Reloads so the deleted row disappears; if it was
                                                // the last pending one, the adapter shows the empty
                                                // message.
                                                downloaddata();
                                            } else {
                                                makeToast(databaseError.getMessage(), true);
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
     * Called after each load; the adapter's constructor also decides which of the list and tvError
     * is visible.
     */
    public void buildListView() {
        adapter = new MyBaseAdapter();
        lv.setAdapter(adapter);
    }

    /**
     * Upper-cases only the first character and leaves the rest as it is; for example, "abc def"
     * gives "Abc def". The string must have at least one character, because charAt(0) on an empty
     * string throws StringIndexOutOfBoundsException.
     */
    public CharSequence firstCap(String name) {
        StringBuilder sb = new StringBuilder(name);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    /**
     * Returns the first character upper-cased, as a one-character string; for example, "abc" gives
     * "A". Like firstCap, it needs a non-empty string.
     */
    private String getFirstLetter(String fname) {
        StringBuilder sb = new StringBuilder(fname);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString().substring(0, 1);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_pending, container, false);
    }

    /**
     * Reads the fragment's lists directly and keeps no copy of its own. The size of name is the
     * row count, so each parallel list must be at least as long.
     */
    public class MyBaseAdapter extends BaseAdapter {

        /**
         * Visibility is decided once, when the adapter is built; buildListView runs this
         * constructor on each load.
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
            // The row index serves as the id, so ids hold only until the next load.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            // Adds no behaviour beyond the base class.
            super.notifyDataSetChanged();
        }

        /**
         * Caches the row's text views and stores itself as the row's tag, so a recycled row skips
         * the findViewById calls.
         */
        public class ViewHolder {
            TextView tvName, tvType, tvOrderId, tvDeliveryBoy, tvLocation;

            ViewHolder(View view) {
                tvName = view.findViewById(R.id.name);
                tvType = view.findViewById(R.id.tvType);
                tvDeliveryBoy = view.findViewById(R.id.tvDeliverBoy);
                tvLocation = view.findViewById(R.id.tvLocation);
                tvOrderId = view.findViewById(R.id.tvOrderId);
                view.setTag(this);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means there is no row to recycle, so list_row_data is inflated
            // and given a new holder; otherwise the holder stored in its tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_data, parent, false);
                viewHolder = new ViewHolder(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A remark of exactly "na" adds an "[NA] " prefix; for example, remark "na" with name
            // "abc" shows "[NA] Abc". A missing remark is stored as "---" and shows the plain
            // name.
            if (remark.get(position).contentEquals("na")) {
                viewHolder.tvName.setText("[NA] " + firstCap(name.get(position)));
            } else {
                viewHolder.tvName.setText(firstCap(name.get(position)));
            }

            viewHolder.tvOrderId.setText(order_id.get(position));
            viewHolder.tvType.setText(type.get(position));
            viewHolder.tvDeliveryBoy.setText(delivery_name.get(position));
            viewHolder.tvLocation.setText(address.get(position));
            // Only these three type strings get a background, and the match is case-sensitive.
            // The background a recycled row had is cleared first.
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
    }

    /**
     * Builds a toast from the custom toast layout with the given text. Every call in this fragment
     * passes true, which places the toast at the bottom with a 100-pixel offset; false would
     * center it.
     */
    public void makeToast(String string, Boolean isbottom) {

        // Inflate the Layout
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View layout = inflater.inflate(R.layout.toast, getActivity().findViewById(
                R.id.toast_layout_root));

        // Set the Text to show in TextView
        TextView text = layout.findViewById(R.id.textViewtoast);
        text.setText(string);

        // Each step of this method starts from getActivity(), so it needs the fragment to be
        // attached.
        Toast toast = new Toast(getActivity().getApplicationContext());

        if (isbottom) {
            // Set toast gravity to bottom
            toast.setGravity(Gravity.BOTTOM, 0, 100);
        } else {
            // Set toast gravity to center
            toast.setGravity(Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL, 0, 0);
        }

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();

    }


    /**
     * True only when an active network exists and reports itself connected; null network info
     * counts as no network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Success alert with the given title and text; the reassign flow calls it with an empty
     * message.
     */
    public void notisucess(String title, String message) {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    /**
     * Error alert shown when the reassign write fails, with the database message as its text.
     */
    public void notifailure(String title, String message) {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    /**
     * Warning-style alert that takes the same title and text arguments as the other two.
     */
    public void notiwarning(String title, String message) {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }
}
