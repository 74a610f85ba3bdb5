package com.dorvivia.forextracker;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows every image of the ArrayList&lt;String&gt; extra DOC_URL (an assignment's present
 * attachment links), one below the other. An empty list shows "No document"; a link that cannot
 * be read is shown as "No document" in its place.
 */
public class ViewMultiDoc extends AppCompatActivity {

    private Toolbar toolbar;

    LinearLayout llDocs;
    TextView tvNoDoc;

    /**
     * One thread per link, in the order of the list.
     */
    ArrayList<Thread> loaders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_multi_doc);

        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("View Attachments");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initializemethod();

        ArrayList<String> links = getIntent().getStringArrayListExtra("DOC_URL");
        if (links == null || links.isEmpty()) {
            tvNoDoc.setText("No document");
            return;
        }
        tvNoDoc.setVisibility(View.GONE);

        for (String link : links) {
            final ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(0, 8, 0, 8);
            llDocs.addView(imageView);

            loaders.add(ViewAttachment.loadBitmap(this, link, new ViewAttachment.BitmapCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        // The failed image's place shows the text instead.
                        TextView tv = new TextView(ViewMultiDoc.this);
                        tv.setText("No document");
                        tv.setGravity(Gravity.CENTER);
                        tv.setPadding(16, 16, 16, 16);
                        int index = llDocs.indexOfChild(imageView);
                        llDocs.removeView(imageView);
                        llDocs.addView(tv, index);
                    }
                }
            }));
        }
    }

    private void initializemethod() {
        llDocs = findViewById(R.id.llDocs);
        tvNoDoc = findViewById(R.id.tvNoDoc);
    }
}
