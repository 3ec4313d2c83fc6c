package com.elvetec.burgerconnect;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

/**
 * Loads images from their URLs off the UI thread and shows them in ImageViews.
 * <p>
 * What it has loaded is kept in memory, keyed by URL, so an image that was loaded before is set at
 * once. An ImageView is tagged with the URL it wants; since ListView rows are recycled, a loaded
 * image is set only on a view that still wants that URL.
 */
public class ImageLoader
{
    //PRIVATE CONSTANTS
    private static final String TAG = "ImageLoader";

    /**
     * At most three downloads run at once; further requests wait in the executor's queue.
     */
    private static final int THREADS_COUNT = 3;

    /**
     * Both timeouts are in milliseconds. A stalled server frees a thread after at most 15 s to
     * connect and 30 s per blocked read.
     */
    private static final int CONNECT_TIMEOUT = 15000;

    private static final int READ_TIMEOUT = 30000;

    //PRIVATE FIELDS
    /** The loaded images, by URL. */
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

    /** Daemon threads, so that loads still running never keep the process alive. */
    private final ExecutorService executor = Executors.newFixedThreadPool(THREADS_COUNT, new ThreadFactory()
    {
        @Override public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Bound to the main looper, because an ImageView may only be changed on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    //CONSTRUCTORS
    /**
     * @param context the context of the screen that shows the images (the images come from the
     *        network, so nothing is read from it)
     */
    public ImageLoader(Context context)
    {
    }

    //PUBLIC METHODS
    /**
     * Shows the image at url in imageView: at once when it was loaded before, otherwise once it
     * has been loaded in the background (the view is cleared meanwhile).
     *
     * @param url the image's URL
     * @param imageView the view that shows it
     */
    public void DisplayImage(final String url, final ImageView imageView)
    {
        // Tagged before the cache lookup, so a load still pending for this view's previous URL
        // sees the change and leaves the view alone.
        imageView.setTag(url);

        Bitmap bitmap;
        // The map is a plain HashMap shared with the worker threads, so every access holds its
        // lock.
        synchronized (cache)
        {
            bitmap = cache.get(url);
        }

        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
            return;
        }

        // A recycled row must not show the image of the item it showed before.
        imageView.setImageDrawable(null);

        executor.execute(new Runnable()
        {
            @Override public void run()
            {
                // The view may have been given another URL while this waited its turn.
                if (!url.equals(imageView.getTag()))
                {
                    return;
                }

                final Bitmap loaded = loadBitmap(url);

                // A failed load is not cached, so the next request for this URL tries the network
                // again.
                if (loaded == null)
                {
                    return;
                }

                synchronized (cache)
                {
                    // Cached even if the view has moved on, so the next request for this URL is
                    // served at once.
                    cache.put(url, loaded);
                }

                uiHandler.post(new Runnable()
                {
                    @Override public void run()
                    {
                        // Checked again on the UI thread, because the row may have been recycled
                        // during the download.
                        if (url.equals(imageView.getTag()))
                        {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    //PRIVATE METHODS
    /** Downloads and decodes the image at url; null when that fails. */
    private Bitmap loadBitmap(String url)
    {
        HttpURLConnection connection = null;
        InputStream in = null;

        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // HttpURLConnection does not follow a redirect between http and https. Such an answer
            // arrives as a non-200 code and is rejected below.
            connection.setInstanceFollowRedirects(true);

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                Log.w(TAG, "Image " + url + " answered " + responseCode);
                return null;
            }

            in = connection.getInputStream();
            // decodeStream answers null for data it cannot decode rather than throwing.
            Bitmap bitmap = BitmapFactory.decodeStream(in);

            if (bitmap == null)
            {
                Log.w(TAG, "Image " + url + " could not be decoded");
            }

            return bitmap;
        }
        catch (IOException ex)
        {
            Log.w(TAG, "Image " + url + " could not be loaded", ex);
            return null;
        }
        catch (ClassCastException ex)
        {
            // A URL such as file: or ftp: opens a connection that is not an HttpURLConnection, so
            // the cast above fails.
            Log.w(TAG, "Image " + url + " is not an http(s) URL", ex);
            return null;
        }
        finally
        {
            // A failure to close is ignored, since the result has already been decided.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException ignored)
                {
                }
            }

            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
}
