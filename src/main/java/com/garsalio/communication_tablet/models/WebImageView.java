/*
 * An ImageView that shows a bitmap fetched from a URL. setImageUrl() trims the URL and runs
 * DownloadImageTask. The task opens the URL's connection and decodes the stream into a Bitmap on a
 * background thread. get() then makes the caller wait for the result, which is set on the view
 * only when it is not null. The result is also returned so callers can keep it.
 */
package com.garsalio.communication_tablet.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * ImageView che mostra un'immagine scaricata da un URL. The download runs in an AsyncTask and
 * the caller waits for it, as the other downloads of the app do.
 */
public class WebImageView extends ImageView {

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the image and returns it; null for an empty or malformed URL or a failed download,
     * in which case the view is left as it was.
     */
    public Bitmap setImageUrl(String url) {
        // A null or blank URL returns null at once, without starting a task.
        if (url == null || url.trim().equals(""))
            return null;

        Bitmap immagine = null;
        try {
            // get() waits for the task to end; its failures and interruptions end in the catch
            // below, leaving immagine null.
            immagine = new DownloadImageTask().execute(url.trim()).get();
        } catch (Exception e) {
            Log.e("WebImageView", "Download di " + url + ": " + e.getMessage());
        }
        // A null result leaves the current image in place.
        if (immagine != null)
            setImageBitmap(immagine);
        return immagine;
    }

    /**
     * For callers that keep no cache array.
     */
    public void setImageUrlNoArray(String url) {
        // Same download and display; the returned bitmap is dropped.
        setImageUrl(url);
    }

    /**
     * Static, so the task keeps no reference to the view.
     */
    private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urlString) {
            Bitmap immagine = null;
            InputStream in = null;
            try {
                in = new URL(urlString[0]).openConnection().getInputStream();
                // decodeStream gives null when the bytes are not an image, and that null reaches
                // setImageUrl's caller.
                immagine = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("WebImageView", "Download di " + urlString[0] + ": " + e.getMessage());
            } finally {
                // The stream is closed on every path; a failure while closing is ignored.
                try {
                    if (in != null)
                        in.close();
                } catch (Exception e) {
                }
            }
            // Null after any exception in opening or decoding.
            return immagine;
        }
    }
}
