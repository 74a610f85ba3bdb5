package com.dorvivia.forextracker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets the delivery boy attach up to four document images and the client's signature image to an
 * assignment. Each picked image is stored under assignments/&lt;NODE&gt;/&lt;slot&gt; in Storage;
 * Submit writes the links and status "completed" to assignments/&lt;NODE&gt;.
 */
public class UploadAssignment extends AppCompatActivity {

    /**
     * Slot i is picked with request code PICK_REQ + i, stored under SLOTS[i] and starts from the
     * extra EXTRAS[i].
     */
    static final int PICK_REQ = 100;
    static final String[] SLOTS = {"attachment1", "attachment2", "attachment3", "attachment4", "signature"};
    static final String[] EXTRAS = {"ATTACHMENT1", "ATTACHMENT2", "ATTACHMENT3", "ATTACHMENT4", "SIGNATURE"};

    private Toolbar toolbar;

    TextView tvOrderId, tvName, tvType, tvAddress;
    TextView[] tvState = new TextView[SLOTS.length];
    Button[] bPick = new Button[SLOTS.length];
    Button bSubmit;

    ProgressDialog progressDialog;

    String node;
    /**
     * The link of each slot: the one that came in ("---" when none) until a new image is stored.
     */
    String[] links = new String[SLOTS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_assignment);

        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Upload Documents");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initializemethod();

        node = extra("NODE");
        tvOrderId.setText(extra("ORDER_ID"));
        tvName.setText(extra("NAME"));
        tvType.setText(extra("TYPE"));
        tvAddress.setText(extra("ADDRESS"));

        for (int i = 0; i < SLOTS.length; i++) {
            links[i] = extra(EXTRAS[i]);
            showState(i);

            final int slot = i;
            bPick[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickImage(slot);
                }
            });
        }

        bSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void initializemethod() {
        tvOrderId = findViewById(R.id.tvOrderId);
        tvName = findViewById(R.id.tvName);
        tvType = findViewById(R.id.tvType);
        tvAddress = findViewById(R.id.tvAddress);

        int[] stateIds = {R.id.tvState1, R.id.tvState2, R.id.tvState3, R.id.tvState4, R.id.tvState5};
        int[] pickIds = {R.id.bPick1, R.id.bPick2, R.id.bPick3, R.id.bPick4, R.id.bPick5};
        for (int i = 0; i < SLOTS.length; i++) {
            tvState[i] = findViewById(stateIds[i]);
            bPick[i] = findViewById(pickIds[i]);
        }

        bSubmit = findViewById(R.id.bSubmit);
    }

    /**
     * The String extra, or "---" when it is absent.
     */
    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "---" : value;
    }

    private void showState(int slot) {
        tvState[slot].setText(links[slot].contentEquals("---") ? "Not attached" : "Attached");
    }

    private void pickImage(int slot) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_REQ + slot);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int slot = requestCode - PICK_REQ;
        if (slot >= 0 && slot < SLOTS.length && resultCode == RESULT_OK && data != null && data.getData() != null) {
            upload(slot, data.getData());
        }
    }

    /**
     * Reads the picked image and stores it; on success the slot keeps the stored file's download
     * link.
     */
    private void upload(final int slot, Uri uri) {
        byte[] bytes;
        try {
            bytes = readBytes(uri);
        } catch (IOException e) {
            Utils.notifailure("Error", "Could not read the image: " + e.getMessage(), UploadAssignment.this, false);
            return;
        }

        progressDialog = ProgressDialog.show(UploadAssignment.this, "Please wait ...", "Uploading", true);
        progressDialog.setCancelable(false);

        final OnFailureListener failed = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialog.dismiss();
                Utils.notifailure("Error", e.getMessage(), UploadAssignment.this, false);
            }
        };

        final StorageReference ref = FirebaseStorage.getInstance().getReference().child("assignments/" + node + "/" + SLOTS[slot]);
        ref.putBytes(bytes).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUri) {
                        progressDialog.dismiss();
                        links[slot] = downloadUri.toString();
                        showState(slot);
                    }
                }).addOnFailureListener(failed);
            }
        }).addOnFailureListener(failed);
    }

    private byte[] readBytes(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Writes every slot's link and status "completed"; the screen closes once the write succeeds.
     */
    private void submit() {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < SLOTS.length; i++) {
            data.put(SLOTS[i], links[i]);
        }
        data.put("status", "completed");

        progressDialog = ProgressDialog.show(UploadAssignment.this, "Please wait ...", "Processing your request", true);
        progressDialog.setCancelable(false);
        FirebaseDatabase.getInstance().getReference().child("assignments").child(node)
                .updateChildren(data, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                        progressDialog.dismiss();
                        if (databaseError == null) {
                            makeToast("Assignment completed");
                            finish();
                        } else {
                            Utils.notifailure("Error", databaseError.getMessage(), UploadAssignment.this, false);
                        }
                    }
                });
    }

    /**
     * Shows the message in a custom toast layout, centred on screen, for the long duration.
     */
    public void makeToast(String string) {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                findViewById(R.id.toast_layout_root));
        TextView text = layout.findViewById(R.id.textViewtoast);
        text.setText(string);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
