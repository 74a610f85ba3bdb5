/*
 * Builds a travel-card delivery assignment, either buy or sell, from a form and saves it to the
 * Firebase Realtime Database. onActivityCreated binds the views through the host activity,
 * prefills the address from TinyDB, and wires a currency picker, a delivery-person picker queried
 * from users, a submit button and a buy/sell radio group. The radio group keeps get_card_type
 * current, and the delivery picker fills delivery_id and delivery_fcm; submit reads all three. A
 * successful write notifies the chosen delivery person, and confirming the success dialog finishes
 * the host activity.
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
import android.widget.RadioGroup;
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

public class TravelCard extends Fragment {

    /**
     * Form inputs. All five must be non-empty before submit. The card number is stored as the raw
     * typed string.
     */
    EditText etOrderId, etName, etNumber, etAddress, etCardNumber;
    /**
     * These labels also hold the picker state. The text "...." means nothing is chosen yet, and
     * whatever text they show is what gets saved.
     */
    TextView tvSelectCurrency, tvSelectDelivery;
    /**
     * Buy/sell selector whose listener keeps get_card_type in step with it.
     */
    RadioGroup rgType;
    DatabaseReference databaseReference;
    /**
     * Reused by both the delivery lookup and the submit write. Each one creates a fresh dialog and
     * dismisses it in its callback.
     */
    ProgressDialog progressDialog;
    /**
     * Session store read for the query filter (ACCESS, BRANCH, UID_R) and for the admin and
     * location fields of the record.
     */
    TinyDB tinydb;
    /**
     * Written only by the delivery picker. The record stores delivery_id, and the notification
     * after a successful save goes to delivery_fcm.
     */
    String delivery_id, delivery_fcm;
    /**
     * Saved as travel_card_type. It starts as "buy", so a record submitted without touching the
     * radios is stored as a buy.
     */
    String get_card_type="buy";


    /**
     * No-argument factory; the fragment takes no bundle state.
     */
    public static TravelCard newInstance() {
        return new TravelCard();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are found through the activity, not this fragment's root view. The lookups
        // therefore rely on the ids being reachable in the activity's hierarchy, which is why they
        // run here in onActivityCreated.
        tinydb = new TinyDB(getActivity().getApplicationContext());
        databaseReference = FirebaseDatabase.getInstance().getReference();
        rgType = getActivity().findViewById(R.id.card_type);
        etOrderId = getActivity().findViewById(R.id.etOrderId2);
        etName = getActivity().findViewById(R.id.etClientName2);
        etNumber = getActivity().findViewById(R.id.etClientNumber2);
        etAddress = getActivity().findViewById(R.id.etAddress2);
        etCardNumber = getActivity().findViewById(R.id.etCardNumber2);
        tvSelectCurrency = getActivity().findViewById(R.id.tvSelectCurrency2);
        tvSelectDelivery = getActivity().findViewById(R.id.tvSelectDelivery2);

        // This prefills the field from the stored ADDRESS. The saved record takes the field's
        // text, so an edit here is what the assignment carries.
        etAddress.setText(tinydb.getString("ADDRESS"));
        getActivity().findViewById(R.id.llSelectCurrency2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on every click. The chosen label, such as "Multi Currency", is shown in
                // the label and saved verbatim as currency.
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
                // An option that appears only in this travel-card list.
                currency.add("Multi Currency");
                new MaterialDialog.Builder(getActivity()).title("Select Currency").items(currency).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        tvSelectCurrency.setText(currency.get(which));
                    }
                }).show();
            }
        });
        getActivity().findViewById(R.id.llSelectDelivery2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
                // Cancelable so the user can leave a slow query. The callbacks dismiss it when the
                // result arrives.
                progressDialog.setCancelable(true);
                final ArrayList<String> users = new ArrayList<String>();
                final ArrayList<String> users_id = new ArrayList<String>();
                final ArrayList<String> users_fcm = new ArrayList<String>();

                DatabaseReference mref = databaseReference.child("users");
                Query queryRef;
                // With ACCESS "all", users are matched on the stored BRANCH. Otherwise only users
                // whose creator_uid is this user's UID_R are returned.
                if (tinydb.getString("ACCESS").contentEquals("all")) {
                    queryRef = mref.orderByChild("branch").equalTo(tinydb.getString("BRANCH"));
                } else {
                    queryRef = mref.orderByChild("creator_uid").equalTo(tinydb.getString("UID_R"));
                }
                // Reads once and then detaches, so later changes under users are not reflected in
                // an open picker.
                queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        progressDialog.dismiss();
                        // The fragment may have detached during the query. Without an activity, no
                        // dialog or toast can be shown.
                        if (getActivity() == null) {
                            return;
                        }
                        // Parallel lists: the same index in each belongs to one user, so the
                        // picked row selects the matching uid and token.
                        users.clear();
                        users_id.clear();
                        users_fcm.clear();
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                // Values are compared as text, so alloted must read exactly
                                // "true". A user missing type, status or alloted is skipped; every
                                // match needs fullName, uid and fcmRegToken, because a missing
                                // child yields a null value.
                                if (String.valueOf(postSnapshot.child("type").getValue()).contentEquals("delivery_boy") && String.valueOf(postSnapshot.child("status").getValue()).contentEquals("active") && String.valueOf(postSnapshot.child("alloted").getValue()).contentEquals("true")) {
                                    users.add(postSnapshot.child("fullName").getValue().toString());
                                    users_id.add(postSnapshot.child("uid").getValue().toString());
                                    users_fcm.add(postSnapshot.child("fcmRegToken").getValue().toString());
                                }
                            }
                            // Opens even when the query found users but none passed the filter, in
                            // which case it has no rows.
                            new MaterialDialog.Builder(getActivity()).title("Select Delivery boy").items(users).itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    tvSelectDelivery.setText(users.get(which));
                                    delivery_id = users_id.get(which);
                                    delivery_fcm = users_fcm.get(which);
                                }
                            }).show();
                        } else {
                            // Shown only when the query returned no users at all.
                            makeToast("No Delivery boy created for you", true);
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

        getActivity().findViewById(R.id.bSubmit2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every text field must be non-empty and both pickers set away from "....".
                // Whitespace-only input still passes, because isEmpty does not trim.
                if (!etOrderId.getText().toString().isEmpty() && !etName.getText().toString().isEmpty() && !etNumber.getText().toString().isEmpty() && !etAddress.getText().toString().isEmpty() && !etCardNumber.getText().toString().isEmpty() && !tvSelectCurrency.getText().toString().contentEquals("....") && !tvSelectDelivery.getText().toString().contentEquals("....")) {
                    progressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Processing your request", true);
                    // Cannot be cancelled, so it blocks the form until the write callback runs.
                    progressDialog.setCancelable(false);
                    DatabaseReference assignmentsRef = databaseReference.child("assignments");
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("order_id", etOrderId.getText().toString());
                    // A new assignment always starts as pending, with the placeholder remark
                    // "---".
                    data.put("remark", "---");
                    data.put("branch", tinydb.getString("BRANCH"));
                    data.put("status", "pending");
                    data.put("type", "travel card");
                    // Read at submit time, so the most recent radio choice is the one stored.
                    data.put("travel_card_type", get_card_type);
                    data.put("name", etName.getText().toString());
                    data.put("number", etNumber.getText().toString());
                    data.put("address", etAddress.getText().toString());
                    // The coordinates come from TinyDB and are not derived from the typed address.
                    data.put("lat", tinydb.getString("LAT"));
                    data.put("lon", tinydb.getString("LON"));
                    data.put("timeStampCreated", Utils.getCurrentTimeInLong());
                    data.put("card_number", etCardNumber.getText().toString());
                    data.put("currency", tvSelectCurrency.getText().toString());
                    data.put("delivery_name", tvSelectDelivery.getText().toString());
                    data.put("delivery_id", delivery_id);
                    data.put("admin_id", tinydb.getString("UID_R"));
                    data.put("admin_name", tinydb.getString("FULL_NAME"));
                    data.put("admin_email_id", tinydb.getString("EMAIL_ID"));
                    // push() adds a new uniquely keyed child under assignments for each submit.
                    // updateChildren fills it from the map, and the listener runs once the server
                    // accepts or rejects the write.
                    assignmentsRef.push().updateChildren(data, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                            progressDialog.dismiss();
                            // On error the form keeps its values and no notification is sent.
                            if (firebaseError != null) {
                                Utils.notiwarning("Data save Error", firebaseError.getMessage(), getActivity(), false);
                            } else {
                                // Sent only after a successful write, to the token captured when
                                // the delivery person was chosen.
                                Utils.sendNotification(getActivity(), "Forex Tracking", "A new assignment is updated for delivery", delivery_fcm);
                                new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE).setTitleText("Success").setContentText("Assignment created").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        // Confirming finishes the whole host activity, not only
                                        // this fragment.
                                        getActivity().finish();
                                    }
                                }).show();
                            }
                        }
                    });
                } else {
                    makeToast("Please fill all details", true);
                }
            }
        });

        // A checked id that is neither buy nor sell leaves the previous value unchanged.
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.buy) {
                    get_card_type = "buy";
                }if (checkedId == R.id.sell) {
                    get_card_type = "sell";
                }
            }
        });
    }


    /**
     * Capitalises the first character and leaves the rest as is, so "card" becomes "Card". An
     * empty string throws at charAt(0).
     */
    public CharSequence firstCap(String name) {
        StringBuilder sb = new StringBuilder(name);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    /**
     * Returns just the capitalised first character, so "card" gives "C". The input must be
     * non-empty.
     */
    private String getFirstLetter(String fname) {
        StringBuilder sb = new StringBuilder(fname);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString().substring(0, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_travel_card, container, false);
    }

    /**
     * Shows a short toast built from the custom toast layout with the given text. isbottom true
     * places it at the bottom, 100 pixels up; false centres it. It needs an attached activity for
     * the inflater, the root lookup and the context.
     */
    public void makeToast(String string, Boolean isbottom) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, getActivity().findViewById(R.id.toast_layout_root));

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
     * Returns true only when an active network exists and is connected. A null active network is
     * treated as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
