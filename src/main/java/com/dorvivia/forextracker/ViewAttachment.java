package com.dorvivia.forextracker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the single image whose link is the String extra DOC_URL, e.g. an assignment's signature.
 * A link of "---" (none stored), an unreadable link or a stream that is not an image shows
 * "No document" instead.
 */
public class ViewAttachment extends AppCompatActivity {

    private Toolbar toolbar;

    ImageView ivDoc;
    TextView tvNoDoc;

    /**
     * The thread reading the image, or null when there was no link to read.
     */
    Thread loader;

    /**
     * Receives the decoded image on the main thread; null when the link could not be read or
     * decoded.
     */
    interface BitmapCallback {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * Reads the image at url on a new thread and hands the result to callback on the main thread.
     * Used by this screen and by ViewMultiDoc. Returns the started thread.
     */
    static Thread loadBitmap(final Activity activity, final String url, final BitmapCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(result);
                    }
                });
            }
        });
        thread.start();
        return thread;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_attachment);

        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("View Document");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initializemethod();

        String url = getIntent().getStringExtra("DOC_URL");
        if (url == null || url.contentEquals("---")) {
            tvNoDoc.setText("No document");
            return;
        }

        loader = loadBitmap(this, url, new BitmapCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    tvNoDoc.setText("No document");
                } else {
                    ivDoc.setImageBitmap(bitmap);
                    ivDoc.setVisibility(View.VISIBLE);
                    tvNoDoc.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initializemethod() {
        ivDoc = findViewById(R.id.ivDoc);
        tvNoDoc = findViewById(R.id.tvNoDoc);
    }
}
