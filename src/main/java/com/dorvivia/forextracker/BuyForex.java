/*
 * Fragment form that creates a buy forex assignment: client details, INR and foreign amounts, a
 * currency from a fixed list, and a delivery boy loaded from users in the database. Views are
 * looked up on the host activity in onActivityCreated, after onCreateView has inflated
 * fragment_buy_forex. The delivery picker saves the chosen user's uid and FCM token in delivery_id
 * and delivery_fcm. The submit handler later writes delivery_id into the assignment and sends the
 * notification to delivery_fcm. Submit pushes one record under assignments with status pending,
 * then finishes the host activity once the success dialog is confirmed.
 */
package com.dorvivia.forextracker;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class BuyForex extends Fragment  {

    /**
     * Takes no arguments, so every instance starts from the same empty form.
     */
    public static BuyForex newInstance() {
        return new BuyForex();
    }

    DatabaseReference databaseReference;

    EditText etOrderId,etName,etNumber,etAddress,etInrAmount,etForexAmount;

    ProgressDialog progressDialog;

    TinyDB tinydb;

    /**
     * Both stay null until a delivery boy is picked. The submit check looks only at
     * tvSelectDelivery's text, not at these fields.
     */
    String delivery_id, delivery_fcm;

    TextView tvSelectCurrency,tvSelectDelivery;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // TinyDB supplies the admin's stored profile: ADDRESS, ACCESS, BRANCH, UID_R, LAT, LON,
        // FULL_NAME and EMAIL_ID are all read in this fragment.
        tinydb = new TinyDB(getActivity().getApplicationContext());
        databaseReference = FirebaseDatabase.getInstance().getReference();


        // These lookups go through the activity, which works because by onActivityCreated this
        // fragment's inflated view is already attached to it.
        etOrderId = getActivity().findViewById(R.id.etOrderId);
        etName = getActivity().findViewById(R.id.etClientName);
        etNumber = getActivity().findViewById(R.id.etClientNumber);
        etAddress = getActivity().findViewById(R.id.etAddress);
        etInrAmount = getActivity().findViewById(R.id.etInrAmount);
        etForexAmount = getActivity().findViewById(R.id.etForexAmount);
        tvSelectCurrency = getActivity().findViewById(R.id.tvSelectCurrency);
        tvSelectDelivery = getActivity().findViewById(R.id.tvSelectDelivery);

        // Pre-fills the address with the admin's saved one. It can still be edited before submit.
        etAddress.setText(tinydb.getString("ADDRESS"));

        getActivity().findViewById(R.id.llSelectCurrency).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The full label, not just the code, is placed in tvSelectCurrency and is what
                // gets saved as currency.
                final ArrayList<String> currency = new ArrayList<>();
                currency.add("United Sate of America (USD)");
                currency.add("Sterling Pound (GBP)");
                currency.add("Euro (EUR)");
                currency.add("Australian Dollar (AUD)");
                currency.add("Canadian Dollar (CAD)");
                currency.add("Singapore Dollar (SGD)");
                currency.add("UAE Dirham (AED)");
                currency.add("Honkong Dollar (HKD)");
                currency.add("Malaysian Ringgit (MYR)");
                currency.add("Thai Baht (THB)");
                currency.add("Saudi Riyal (SAR)");
                currency.add("Indian rupee (INR)");
                currency.add("Chinese Yuan (CNY)");
                currency.add("Swiss Franc (CHF)");
                currency.add("Japan Yen (JPY)");
                currency.add("New Zealand Dollar (NZD)");



                new MaterialDialog.Builder(getActivity())
                        .title("Select Currency")
                        .items(currency)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                tvSelectCurrency.setText(currency.get(which));

                            }
                        })
                        .show();
            }
        });

        getActivity().findViewById(R.id.llSelectDelivery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This loading dialog can be cancelled, unlike the one used on submit. Cancelling
                // does not stop the query, whose callback still dismisses it.
                progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
                progressDialog.setCancelable(true);

                // The three lists are parallel: index i in each one refers to the same user. The
                // picker relies on this to map one selection to a name, an id and a token.
                final ArrayList<String> users = new ArrayList<>();
                final ArrayList<String> users_id = new ArrayList<>();
                final ArrayList<String> users_fcm = new ArrayList<>();


                DatabaseReference mref = databaseReference.child("users");
                Query queryRef;

                // With ACCESS all, the admin sees every user in their branch. Otherwise they see
                // only users whose creator_uid equals their UID_R, which is the UID that AddUser
                // stores as creator_uid.
                if(tinydb.getString("ACCESS").contentEquals("all")){
                    queryRef = mref.orderByChild("branch").equalTo(tinydb.getString("BRANCH"));
                }else {
                    queryRef = mref.orderByChild("creator_uid").equalTo(tinydb.getString("UID_R"));
                }

                queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // The dialog is dismissed first. If the fragment has been detached by the
                        // time the result arrives, nothing else is done, because the dialog and
                        // toast below need getActivity().
                        progressDialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }

                        users.clear();
                        users_id.clear();
                        users_fcm.clear();

                        // The toast appears only when the query returns nothing. If users exist
                        // but none qualify, the dialog still opens with an empty list.
                        if(dataSnapshot.exists()){

                            for(DataSnapshot postSnapshot : dataSnapshot.getChildren()){

                                // A user missing type, status or alloted is skipped. A match
                                // must carry fullName, uid and fcmRegToken. getValue() returns null
                                // for a missing child, and toString is called on it.
                                if(String.valueOf(postSnapshot.child("type").getValue()).contentEquals("delivery_boy")
                                        && String.valueOf(postSnapshot.child("status").getValue()).contentEquals("active")
                                        && String.valueOf(postSnapshot.child("alloted").getValue()).contentEquals("true")){
                                    users.add(postSnapshot.child("fullName").getValue().toString());
                                    users_id.add(postSnapshot.child("uid").getValue().toString());
                                    users_fcm.add(postSnapshot.child("fcmRegToken").getValue().toString());
                                }

                            }

                            new MaterialDialog.Builder(getActivity())
                                    .title("Select Delivery boy")
                                    .items(users)
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                            // The label, id and token are set together from the
                                            // same index, so a later pick replaces all three.
                                            tvSelectDelivery.setText(users.get(which));
                                            delivery_id = users_id.get(which);
                                            delivery_fcm = users_fcm.get(which);

                                        }
                                    })
                                    .show();
                        }else{
                            makeToast("No Delivery boy created for you",true);
                        }



                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {

                        progressDialog.dismiss();
                        if (getActivity() != null) {
                            makeToast(firebaseError.getMessage(), true);
                        }

                    }
                });
            }
        });

        getActivity().findViewById(R.id.bSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every text field must be non-empty, and both pickers must have moved off the
                // .... placeholder. For example, a filled form with no delivery boy chosen falls
                // through to the fill all details toast.
                if(!etOrderId.getText().toString().isEmpty()
                        && !etName.getText().toString().isEmpty()
                        && !etNumber.getText().toString().isEmpty()
                        && !etAddress.getText().toString().isEmpty()
                        && !etInrAmount.getText().toString().isEmpty()
                        && !etForexAmount.getText().toString().isEmpty()
                        && !tvSelectCurrency.getText().toString().contentEquals("....")
                        && !tvSelectDelivery.getText().toString().contentEquals("....") ){


                    // Not cancellable, so the form stays blocked until the write completes.
                    progressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Processing your request", true);
                    progressDialog.setCancelable(false);

                    // push() generates a new unique child key for each submit, so two submits of
                    // the same form create two separate assignments.
                    DatabaseReference assignmentsRef = databaseReference.child("assignments");
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("order_id",etOrderId.getText().toString());
                    data.put("remark","---");
                    data.put("branch",tinydb.getString("BRANCH"));
                    data.put("status","pending");
                    data.put("type","buy forex");
                    data.put("name",etName.getText().toString());
                    data.put("number",etNumber.getText().toString());
                    data.put("address", etAddress.getText().toString());
                    data.put("lat",tinydb.getString("LAT"));
                    data.put("lon",tinydb.getString("LON"));
                    // Unlike AddUser's string timestamp, this one is stored as the value of
                    // Utils.getCurrentTimeInLong().
                    data.put("timeStampCreated", Utils.getCurrentTimeInLong());
                    data.put("inr_amount",etInrAmount.getText().toString());
                    data.put("forex_amount",etForexAmount.getText().toString());
                    data.put("currency",tvSelectCurrency.getText().toString());
                    data.put("delivery_name",tvSelectDelivery.getText().toString());
                    data.put("delivery_id",delivery_id);
                    data.put("admin_id",tinydb.getString("UID_R"));
                    data.put("admin_name",tinydb.getString("FULL_NAME"));
                    data.put("admin_email_id",tinydb.getString("EMAIL_ID"));

                    // The remark starts as --- and the status as pending. lat and lon come from
                    // the admin's stored location, not from the address typed here.
                    assignmentsRef.push().updateChildren(data,
                            new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {

                                    progressDialog.dismiss();
                                    if (firebaseError != null) {
                                        Utils.notiwarning("Data save Error", firebaseError.getMessage(), getActivity(),false);

                                    } else {

                                        // The notification goes only after a successful save,
                                        // addressed with the token captured when the delivery boy
                                        // was picked.
                                        Utils.sendNotification(getActivity(),"Forex Tracking","A new assignment is updated for delivery", delivery_fcm);
                                        new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                                .setTitleText("Success")
                                                .setContentText("Assignment created")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                                                        sweetAlertDialog.dismissWithAnimation();
                                                        // Closes the whole host activity, not just this
                                                        // fragment.
                                                        getActivity().finish();

                                                    }
                                                })
                                                .show();

                                    }

                                }
                            });


                }else {
                    makeToast("Please fill all details",true);
                }



            }
        });


    }

    /**
     * Returns the string with its first character upper-cased, so mumbai becomes Mumbai. An empty
     * string throws StringIndexOutOfBoundsException at charAt(0).
     */
    public CharSequence firstCap(String name) {

        StringBuilder sb = new StringBuilder(name);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    /**
     * Returns only the first character, upper-cased, so delhi gives D. Like firstCap, it throws on
     * an empty string.
     */
    private String getFirstLetter(String fname) {


        StringBuilder sb = new StringBuilder(fname);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));


        return sb.toString().substring(0, 1);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_buy_forex, container, false);

    }



    /**
     * With isbottom true, the toast sits at the bottom, raised by a y offset of 100. Otherwise it
     * is centred. Both use the short duration.
     */
    public void makeToast(String string, Boolean isbottom) {


        LayoutInflater inflater = getActivity().getLayoutInflater();

        View layout = inflater.inflate(R.layout.toast,
                getActivity().findViewById(R.id.toast_layout_root));


        TextView text = layout.findViewById(R.id.textViewtoast);
        text.setText(string);

        Toast toast = new Toast(getActivity().getApplicationContext());
        if (isbottom) {
            toast.setGravity(Gravity.BOTTOM, 0, 100);
        } else {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setDuration(Toast.LENGTH_SHORT);

        toast.setView(layout);
        toast.show();
    }


    /**
     * Same check as in AddUser, using the host activity's connectivity service. It returns false
     * when there is no active or connected network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
