/*
 * Shows the signed-in admin's completed assignments from Firebase in a list and offers details, a
 * map, attachments and the signature for each row. downloaddata reads once every assignment whose
 * admin_id matches the UID_R value in TinyDB and keeps only children whose status is "completed".
 * It fills a set of parallel lists in which one index is one assignment. The adapter and the
 * item-click menu read those lists by position, so every list must get exactly one entry per kept
 * child, with "---" standing in for a missing field. initializemethod must run before downloaddata
 * because the query callback uses the views it looks up.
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

public class Completed extends Fragment {

    DatabaseReference databaseReference;
    TinyDB tinydb;

    ListView lv;

    /**
     * These are parallel lists: index i of each one describes the same assignment, in the order
     * Firebase returned the children.
     */
    ArrayList<String> order_id = new ArrayList<>();
    ArrayList<String> branch = new ArrayList<>();
    /**
     * Firebase keys of the kept children. Each one is added first for every kept child, so its
     * length sets the length of every other list.
     */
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

    ProgressDialog progressDialog;
    TextView tvError;
    MyBaseAdapter adapter;
    String getUid;



    /**
     * Attachment and signature values as stored in Firebase, or "---" when absent. The click menu
     * filters on that placeholder.
     */
    ArrayList<String> attachment1 = new ArrayList<>();
    ArrayList<String> attachment2 = new ArrayList<>();
    ArrayList<String> attachment3 = new ArrayList<>();
    ArrayList<String> attachment4 = new ArrayList<>();
    ArrayList<String> signature = new ArrayList<>();



    /**
     * Takes no arguments, so every instance starts with empty lists and reads its query key from
     * TinyDB.
     */
    public  static Completed newInstance() {
        return new Completed();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // By this point the layout from onCreateView sits in the activity's view tree, so
        // initializemethod can find the views through getActivity(). It must run before
        // downloaddata, which writes to tvError straight away.
        super.onActivityCreated(savedInstanceState);
        tinydb = new TinyDB(getActivity().getApplicationContext());
        databaseReference = FirebaseDatabase.getInstance().getReference();
        initializemethod();
        downloaddata();

    }

    /**
     * addListenerForSingleValueEvent fires once. Later changes in Firebase do not refresh the list
     * until this method is called again.
     */
    private void downloaddata(){
        tvError.setText("Loading...");
        // The server filters by admin_id equal to the UID_R string saved in TinyDB. The status
        // filter is applied on the client below.
        Query queryRef = databaseReference.child("assignments").orderByChild("admin_id").equalTo(tinydb.getString("UID_R"));
        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                // Set before parsing so this text is ready if no child turns out to be completed.
                // The adapter constructor decides whether it is visible.
                tvError.setText("No Assignment Found");
                // All lists are cleared together so a repeated load never mixes old and new rows
                // or breaks index alignment.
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
                attachment1.clear();
                attachment2.clear();
                attachment3.clear();
                attachment4.clear();
                signature.clear();

                if(dataSnapshot.exists()){
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        // String.valueOf turns a missing status into the text "null", so such
                        // children are skipped like any other status that is not completed.
                        if(String.valueOf(postSnapshot.child("status").getValue()).contentEquals("completed")) {
                            // From here on, each list gets exactly one add per kept child, either
                            // the value or "---". This keeps every list the same length as key.
                            key.add(postSnapshot.getKey());

                            if(postSnapshot.child("order_id").exists()){
                                // getValue().toString() also renders numbers and booleans as text.
                                // Only presence is checked, not type.
                                order_id.add(postSnapshot.child("order_id").getValue().toString());
                            }
                            else{
                                order_id.add("---");
                            }

                            if(postSnapshot.child("branch").exists()){
                                branch.add(postSnapshot.child("branch").getValue().toString());
                            }
                            else{
                                branch.add("---");
                            }


                            if(postSnapshot.child("name").exists()){
                                name.add(postSnapshot.child("name").getValue().toString());
                            }
                            else{
                                name.add("---");
                            }

                            if(postSnapshot.child("number").exists()){
                                number.add(postSnapshot.child("number").getValue().toString());
                            }
                            else{
                                number.add("---");
                            }


                            if(postSnapshot.child("type").exists()){
                                type.add(postSnapshot.child("type").getValue().toString());
                            }
                            else{
                                type.add("---");
                            }


                            if(postSnapshot.child("delivery_name").exists()){
                                delivery_name.add(postSnapshot.child("delivery_name").getValue().toString());
                            }
                            else{
                                delivery_name.add("---");
                            }
                            if(postSnapshot.child("delivery_id").exists()){
                                delivery_id.add(postSnapshot.child("delivery_id").getValue().toString());
                            }
                            else{
                                delivery_id.add("---");
                            }

                            if(postSnapshot.child("address").exists()){
                                address.add(postSnapshot.child("address").getValue().toString());
                            }
                            else{
                                address.add("---");
                            }

                            if(postSnapshot.child("lat").exists()){
                                lat.add(postSnapshot.child("lat").getValue().toString());
                            }
                            else{
                                lat.add("---");
                            }

                            if(postSnapshot.child("lon").exists()){
                                lon.add(postSnapshot.child("lon").getValue().toString());
                            }
                            else{
                                lon.add("---");
                            }

                            if(postSnapshot.child("timeStampCreated").exists()){
                                timestamp_created.add(postSnapshot.child("timeStampCreated").getValue().toString());
                            }
                            else{
                                timestamp_created.add("---");
                            }

                            if(postSnapshot.child("inr_amount").exists()){
                                inr_amount.add(postSnapshot.child("inr_amount").getValue().toString());
                            }
                            else{
                                inr_amount.add("---");
                            }
                            if(postSnapshot.child("forex_amount").exists()){
                                forex_amount.add(postSnapshot.child("forex_amount").getValue().toString());
                            }
                            else{
                                forex_amount.add("---");
                            }
                            if(postSnapshot.child("currency").exists()){
                                currency.add(postSnapshot.child("currency").getValue().toString());
                            }
                            else{
                                currency.add("---");
                            }

                            if(postSnapshot.child("card_number").exists()){
                                card_number.add(postSnapshot.child("card_number").getValue().toString());
                            }
                            else{
                                card_number.add("---");
                            }

                            if(postSnapshot.child("travel_card_type").exists()){
                                travel_card_type.add(postSnapshot.child("travel_card_type").getValue().toString());
                            }
                            else{
                                travel_card_type.add("---");
                            }





                            if(postSnapshot.child("attachment1").exists()){
                                attachment1.add(postSnapshot.child("attachment1").getValue().toString());
                            }
                            else{
                                attachment1.add("---");
                            }

                            if(postSnapshot.child("attachment2").exists()){
                                attachment2.add(postSnapshot.child("attachment2").getValue().toString());
                            }
                            else{
                                attachment2.add("---");
                            }
                            if(postSnapshot.child("attachment3").exists()){
                                attachment3.add(postSnapshot.child("attachment3").getValue().toString());
                            }
                            else{
                                attachment3.add("---");
                            }
                            if(postSnapshot.child("attachment4").exists()){
                                attachment4.add(postSnapshot.child("attachment4").getValue().toString());
                            }
                            else{
                                attachment4.add("---");
                            }

                            if(postSnapshot.child("signature").exists()){
                                signature.add(postSnapshot.child("signature").getValue().toString());
                            }
                            else{
                                signature.add("---");
                            }


                        }


                    }

                    // The list is shown even when no child is completed. In that case the adapter
                    // constructor hides it again because name is empty.
                    lv.setVisibility(View.VISIBLE);
                    buildListView();

                }
                else {
                    // No assignment matched the admin_id query at all, so the list is hidden and
                    // the message stays.
                    tvError.setText("No Assignment Found");
                    lv.setVisibility(View.GONE);

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // progressDialog may be null, hence the check. The Firebase error text is shown
                // near the bottom of the screen.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                makeToast(databaseError.getMessage(), true);
            }
        });



    }
    /**
     * Looks the views up through the host activity and attaches the row-click menu. The handler
     * reads the parallel lists at click time, so it uses whatever the latest load stored.
     */
    public void initializemethod(){
        tvError =getActivity().findViewById(R.id.tvError_completed);

        lv = getActivity().findViewById(R.id.lv_completed);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                ArrayList<String> option=new ArrayList<>();
                option.add("View Details");
                option.add("View Delivery Location");
                option.add("View Attachments");
                option.add("View Signature");



                // The menu order fixes the which values below: 0 is details, 1 the map, 2
                // attachments and 3 the signature.
                new MaterialDialog.Builder(getActivity())
                        .itemsColor(getResources().getColor(R.color.black))
                        .items(option)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(final MaterialDialog dialog, final View itemView, final int which, CharSequence text) {

                                if (which == 0) {
                                    ArrayList<String> option = new ArrayList<>();

                                    // Travel-card rows show the card number instead of the money
                                    // fields. Any other type, including "---", gets the INR, forex
                                    // and currency lines.
                                    if(type.get(position).contentEquals("travel card")){
                                        option.add(number.get(position));
                                        option.add(address.get(position));
                                        option.add("Card Number - "+card_number.get(position));
                                        option.add("Delivered by "+delivery_name.get(position));
                                    }
                                    else {
                                        option.add(number.get(position));
                                        option.add(address.get(position));
                                        option.add("INR - "+inr_amount.get(position));
                                        option.add("Forex - "+forex_amount.get(position));
                                        option.add("Currency - "+currency.get(position));
                                        option.add("Delivered by "+delivery_name.get(position));


                                    }

                                    // Titled with the assignment's name value. The items are only
                                    // for reading, and the empty callback ignores taps.
                                    new MaterialDialog.Builder(getActivity())
                                            .title(name.get(position))
                                            .itemsColor(getResources().getColor(R.color.black))
                                            .items(option)
                                            .itemsCallback(new MaterialDialog.ListCallback() {
                                                @Override
                                                public void onSelection(final MaterialDialog dialog, final View itemView, final int which, CharSequence text) {

                                                }
                                            })

                                            .show();
                                }
                                if(which==1){

                                    // The address is URL-encoded into the q parameter, so spaces
                                    // survive: "12 Main St" becomes q=12%20Main%20St. A missing
                                    // address searches for "---".
                                    String map = "http://maps.google.co.in/maps?q=" +Uri.encode(address.get(position));
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                                    getActivity().startActivity(intent);

                                }

                                if(which==2){
                                    // Placeholders are dropped, so links holds zero to four real
                                    // attachment values, in attachment order.
                                    ArrayList<String> links=new ArrayList<>();
                                    if(!attachment1.get(position).contentEquals("---"))
                                        links.add(attachment1.get(position));
                                    if(!attachment2.get(position).contentEquals("---"))
                                        links.add(attachment2.get(position));
                                    if(!attachment3.get(position).contentEquals("---"))
                                        links.add(attachment3.get(position));
                                    if(!attachment4.get(position).contentEquals("---"))
                                        links.add(attachment4.get(position));

                                    Intent i = new Intent(getActivity(), ViewMultiDoc.class);
                                    // An ArrayList<String> resolves to the Serializable overload
                                    // of putExtra, so the list travels as a Serializable extra
                                    // under DOC_URL.
                                    i.putExtra("DOC_URL", links);

                                    startActivity(i);


                                }

                                if(which==3){
                                    Intent i = new Intent(getActivity(), ViewAttachment.class);
                                    // The signature value is passed as it is, so a row without one
                                    // sends "---".
                                    i.putExtra("DOC_URL", signature.get(position));
                                    startActivity(i);

                                }
                            }
                        })

                        .show();
            }
        });

    }


    public void buildListView()
    {
        // A new adapter is built on each load. Its constructor also switches between showing the
        // list and showing the empty message.
        adapter = new MyBaseAdapter();
        lv.setAdapter(adapter);
    }

    public class MyBaseAdapter extends BaseAdapter
    {
        /**
         * Visibility is decided from name, which has the same length as every other parallel list.
         */
        MyBaseAdapter(){
            if(name.size()==0){
                tvError.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);

            }
            else
            {
                tvError.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);

            }

        }


        @Override
        public int getCount() {
            // The row count equals the number of completed assignments kept by the last load.
            return name.size();
        }


        @Override
        public String getItem(int position) {
            return name.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only new rows are inflated and given a ViewHolder. Recycled rows carry their holder
            // as the view tag set in the ViewHolder constructor.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_data, parent, false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.tvOrderId.setText(order_id.get(position));

            // firstCap upper-cases only the first character: "abc def" becomes "Abc def", and
            // "---" stays unchanged.
            holder.tvName.setText(firstCap(name.get(position)));
            holder.tvType.setText(type.get(position));
            holder.tvDeliveryBoy.setText(delivery_name.get(position));
            holder.tvLocation.setText(address.get(position));


            // Only these three type values get a coloured background here; any other value clears
            // the one a recycled row had.
            holder.tvType.setBackground(null);
            if(type.get(position).contentEquals("buy forex"))
            {
                holder.tvType.setBackground(getResources().getDrawable(R.drawable.buy_forex));
            }

            if(type.get(position).contentEquals("sell forex"))
            {
                holder.tvType.setBackground(getResources().getDrawable(R.drawable.sell_forex));
            }

            if(type.get(position).contentEquals("travel card"))
            {
                holder.tvType.setBackground(getResources().getDrawable(R.drawable.travel));
            }

            return  convertView;
        }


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
                // Storing the holder as the tag is what lets getView skip findViewById on recycled
                // rows.
                view.setTag(this);
            }
        }
    }
    /**
     * Upper-cases the first character and leaves the rest as it is. It needs a non-empty string,
     * because charAt(0) throws on an empty one.
     */
    public CharSequence firstCap(String name){
        StringBuilder sb = new StringBuilder(name);
        sb.setCharAt(0,Character.toUpperCase(sb.charAt(0)));

        return  sb.toString();
    }

    /**
     * Returns only the first character, upper-cased: "xyz" gives "X". Like firstCap, it needs at
     * least one character.
     */
    private String getFirstLetter(String fname) {
        StringBuilder sb = new StringBuilder(fname);
        sb.setCharAt(0,Character.toUpperCase(sb.charAt(0)));
        return sb.toString().substring(0, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching. The host adds the view to the container, after which
        // onActivityCreated can look views up through the activity.
        return inflater.inflate(R.layout.fragment_completed, container, false);
    }

    /**
     * Uses the custom toast layout. When isbottom is true it sits 100 px above the bottom edge,
     * otherwise it is centred. It always uses the short duration.
     */
    public void makeToast(String string, Boolean isbottom){

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, getActivity().findViewById(R.id.toast_layout_root));

        TextView text = layout.findViewById(R.id.textViewtoast);
        text.setText(string);
        Toast toast = new Toast(getActivity().getApplicationContext());
        if(isbottom){
            toast.setGravity(Gravity.BOTTOM, 0, 100);
        }
        else {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network that reports itself connected. A null active
        // network counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
