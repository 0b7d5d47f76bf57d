/*
 * Fetches the PDF named by the intent's data string into one fixed cache file on a background
 * thread, then, back on the UI thread, opens that file with a PdfRenderer and fills the ListView
 * with one row per page. The renderer is the state shared by these steps: showPages sets it, the
 * adapter reads it for the count and for each row, and onDestroy closes it. A failed download
 * shows a message and closes the screen. A file that can't be opened closes it with only a log
 * entry.
 */
package com.tornelia.icedroidplus.core.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executors;

/**
 * Shows the PDF at the intent's URI: it is downloaded to the cache and its pages listed one below
 * the other, each drawn when it comes into view.
 */
public class PdfIceActivity extends AppCompatActivity {
    public static final String TAG = "PdfIceActivity";

    /**
     * Built in code rather than from a layout; its adapter is set only once the file has been
     * downloaded.
     */
    private ListView pages;
    /**
     * Stays null until showPages opens the file, so it is null if the download fails or the
     * activity is destroyed before it ends.
     */
    private PdfRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pages = new ListView(this);
        setContentView(pages);

        final String url = getIntent().getDataString();
        // One fixed name, so each opening overwrites the previous download rather than filling the
        // cache.
        final File file = new File(getCacheDir(), "document.pdf");
        // Network reads may not run on the main thread, so the copy runs on a new single-thread
        // executor.
        Executors.newSingleThreadExecutor().execute(() -> {
            try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                // Views and the renderer must be touched on the UI thread, so the result is posted
                // back there.
                runOnUiThread(() -> showPages(file));
            } catch (Exception e) {
                IceLogger.e(TAG, "PDF download failed", e);
                // Any exception takes this path, including a null or malformed data string, which
                // the URL constructor rejects.
                runOnUiThread(() -> {
                    Toast.makeText(this, R.string.no_internet_error_message_text, Toast.LENGTH_LONG).show();
                    finish();
                });
            }
        });
    }

    private void showPages(File file) {
        // Every page is drawn at the screen's full pixel width, and its height follows from the
        // page's aspect ratio.
        int width = getResources().getDisplayMetrics().widthPixels;
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            pages.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return renderer.getPageCount();
                }

                @Override
                public Object getItem(int i) {
                    return i;
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View convertView, ViewGroup parent) {
                    // A recycled row is reused, but a new bitmap is still drawn for it each time.
                    ImageView image = convertView != null ? (ImageView) convertView : new ImageView(PdfIceActivity.this);
                    // PdfRenderer allows only one open page at a time, so try-with-resources
                    // closes each page before the next row opens one.
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        // Multiplying before dividing keeps integer precision: a 612 x 792 page on
                        // a 1080 px screen gives 1080 * 792 / 612 = 1397 px.
                        Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                        // Page.render leaves any area the page doesn't paint transparent, so the
                        // bitmap is filled with white first.
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        image.setImageBitmap(bitmap);
                        // Lets the row's height follow the bitmap's aspect ratio instead of a
                        // fixed size.
                        image.setAdjustViewBounds(true);
                    }
                    return image;
                }
            });
        } catch (Exception e) {
            IceLogger.e(TAG, "PDF could not be shown", e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a screen closed before a file was opened, or one whose file
        // couldn't be opened.
        if (renderer != null) {
            renderer.close();
        }
    }
}
