/*
 * Wraps one shared Picasso instance, built lazily over an OkHttp client with its own disk cache,
 * timeouts and a retry-once interceptor, and uses it to load remote images into ImageViews,
 * ImageSwitchers, bare bitmaps or the cache. The image loaders call init before using mPicasso, so
 * the first of them to run needs a non-null context; later calls reuse the instance. Video files
 * are downloaded separately by ImageCacheRequest tasks into the app cache directory, and
 * mPendingRequests keeps one such download per URL in flight. Picasso holds targets only weakly,
 * so anonymous targets are parked in mStrongTargets from onPrepareLoad until they load or fail.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.VideoView;

import com.tornelia.android.widget.PicassoImageSwitcher;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;

public class IceImageManager {

    /*
     * CONSTANTS
     */
    private static final String TAG = "IceImageManager";
    /**
     * Lower bound for the HTTP disk cache, 5 MiB, used also when the file system cannot be
     * queried.
     */
    private static final int MIN_DISK_CACHE_SIZE = 1024 * 1024 * 5;
    /**
     * Upper bound of 100 MiB, applied only when the device is not an in-room device.
     */
    private static final int MAX_DISK_CACHE_SIZE = 1024 * 1024 * 100;

    /*
     * MEMBERS
     */
    private static IceImageManager mInstance;
    /**
     * Stays null until init runs with a context; after that it holds Picasso's global singleton.
     */
    private Picasso mPicasso;
    private IceThemeUtils mTheme = new IceThemeUtils();
    /**
     * Keyed by media URL and shared with every ImageCacheRequest, which removes its own entry once
     * the task ends.
     */
    private final Map<String, ImageCacheRequest> mPendingRequests = Collections.synchronizedMap(new HashMap<String, ImageCacheRequest>());
    /**
     * Keeps anonymous Picasso targets reachable until their load finishes.
     */
    private final Set<Target> mStrongTargets = Collections.synchronizedSet(new HashSet<Target>());

    /*
     * INSTANCE
     */
    public static synchronized IceImageManager getInstance() {
        // The method is synchronized, so two threads racing on the first call still end up with
        // one instance.
        if (mInstance == null) {
            mInstance = new IceImageManager();
        }
        return mInstance;
    }

    /**
     * Initializes the singleton instance of Picasso with specified settings
     *
     * @param context The context to use when initializing this class
     */
    private synchronized void init(Context context) {

        // Only the first call does any work; once mPicasso is set, init returns at once, even when
        // context is null.
        if (mPicasso == null) {

            try {
                File cacheDir = createDefaultCacheDir(context);
                // Reads and writes may take 60 seconds, while opening the connection is given 10
                // seconds.
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .cache(new Cache(
                                cacheDir,
                                calculateDiskCacheSize(cacheDir)
                        ))
                        .readTimeout(60000, TimeUnit.MILLISECONDS)
                        .writeTimeout(60000, TimeUnit.MILLISECONDS)
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .addInterceptor(chain -> {
                            // On API 26 and above the current thread's socket traffic is tagged
                            // with a value taken from its id. The long id is cast to int, which
                            // keeps only its low 32 bits, and a negative result is flipped to
                            // positive.
                            if (Build.VERSION.SDK_INT >= 26) {
                                int threadId = (int) Thread.currentThread().getId();
                                if (threadId < 0) {
                                    threadId = threadId * -1;
                                }
                                TrafficStats.setThreadStatsTag(threadId);
                            }

                            Request request = chain.request();
                            Response response = chain.proceed(request);
                            // A failed response is closed to free its connection and the request
                            // is sent once more. The second response is returned whether it
                            // succeeds or not.
                            if (!response.isSuccessful()) {
                                response.close();
                                request = chain.request();
                                response = chain.proceed(request);
                            }
                            return response;
                        });

                OkHttpClient okHttpClient = builder.build();
                Picasso picasso = new Picasso.Builder(context.getApplicationContext())
                        .downloader(new OkHttp3Downloader(okHttpClient))
                        .build();
                // Picasso throws IllegalStateException if a singleton was already set. That is
                // caught below, and Picasso.get() then returns whichever instance is global.
                Picasso.setSingletonInstance(picasso);
            } catch (IllegalStateException e) {
                    /* The Picasso singleton instance already exists, so it is reused below */
            }
            this.mPicasso = Picasso.get();
        }
    }

    private static File createDefaultCacheDir(Context context) {
        // Images get their own subfolder of the app cache directory, which the OkHttp Cache owns.
        File cache = new File(context.getApplicationContext().getCacheDir(), "IceImageManager");
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * Halves the total size of the volume and clamps the result. For example, a 32 GiB volume
     * gives 16 GiB, which is cut to 100 MiB, while a 6 MiB volume gives 3 MiB, which is raised to
     * 5 MiB. In-room devices keep only the lower bound, so they can use the full half.
     */
    private static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;

        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // This is total capacity, block count times block size, not free space.
            long available = ((long) statFs.getBlockCountLong() * statFs.getBlockSizeLong());
            // Target 50% of the total disk space.
            size = available / 2;
        } catch (IllegalArgumentException ignored) {
        }

        if (GlobalSettings.getInstance().isInRoomDevice) {
            return Math.max(size, MIN_DISK_CACHE_SIZE);
        } else {
            return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
        }
    }

    public Picasso picasso(Context context) {
        init(context);
        return this.mPicasso;
    }

    /**
     * Picasso's get() blocks until the bitmap arrives, and Picasso rejects it on the main thread,
     * so callers must use a background thread. A failed download returns null instead of throwing.
     */
    public Bitmap getRemoteImage(Context context, String url) {
        final Bitmap image;

        // A null context is accepted only when Picasso already exists, because init then returns
        // without touching the context.
        if ((context == null && this.mPicasso == null) || Utility.isStringNullOrEmpty(url)) {
            return null;
        }

        //Try to initialize instance
        init(context);

        try {
            image = this.mPicasso.load(url).get();
        } catch (IOException e) {
            IceLogger.d(TAG, "unable to connect to: " + url);
            return null;
        }

        return image;
    }

    public void cacheImage(Context context, String url, Callback callback) {

        if ((context == null && this.mPicasso == null) || Utility.isStringNullOrEmpty(url)) {
            if (callback != null) {
                // The error callback receives null here, not an exception.
                callback.onError(null);
            }
            return;
        }

        //Try to initialize instance
        init(context);

        // fetch() only warms Picasso's caches, and nothing is displayed.
        this.mPicasso.load(url).priority(Picasso.Priority.NORMAL).fetch(callback);
    }

    public void loadImage(Context context, String url, ImageView v) {
        loadImage(context, url, v, false);
    }

    /**
     * With a null context or an empty URL the switcher is left unchanged and nothing is reported.
     */
    public void loadImage(Context context, String url, final ImageSwitcher destinationView) {
        if (context == null) {
            return;
        }

        init(context);

        if (!Utility.isStringNullOrEmpty(url)) {
            Target target;
            // A PicassoImageSwitcher is itself a Target; for any other switcher an anonymous
            // Target is created and kept in mStrongTargets until it loads, since Picasso holds
            // targets only weakly.
            if (destinationView instanceof PicassoImageSwitcher) {
                target = (PicassoImageSwitcher)destinationView;
            } else {
                target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The target is removed in both outcomes, so the set does not grow from
                        // finished loads.
                        mStrongTargets.remove(this);
                        destinationView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        mStrongTargets.remove(this);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        mStrongTargets.add(this);
                    }
                };
            }

            // Fading and placeholders are turned off, so the switcher's own in and out animations
            // do the transition.
            mPicasso.load(url).noFade().noPlaceholder().into(target);
        }
    }

    public void loadImage(Context context, String url, ImageView imgDestView, int backgroundColor) {
        loadImage(context, url, imgDestView, false, backgroundColor);
    }

    public void loadImage(Context context, String url, ImageView imgDestView, boolean fadeInAnim) {
        if (context == null) {
            return;
        }
        // The placeholder color comes from the theme attribute image_bg, resolved against this
        // context.
        loadImage(context, url, imgDestView, fadeInAnim, mTheme.getStyleColor(context, R.attr.image_bg));
    }

    public void loadImage(Context context, String url, ImageView imgDestView, boolean fadeInAnim, int backgroundColor) {
        loadImage(context, url, imgDestView, fadeInAnim, new ColorDrawable(backgroundColor), null);
    }

    public void loadImage(Context context, String url, ImageView imgDestView, boolean fadeInAnim, Drawable placeholderImage) {
        loadImage(context, url, imgDestView, fadeInAnim, placeholderImage, null);
    }

    /**
     * The main overload, which all the ImageView variants reach. A null context or an empty URL
     * goes to the callback as an IllegalArgumentException; with an empty URL the placeholder is
     * shown first.
     */
    public void loadImage(Context context, String url, ImageView imgDestView, boolean fadeInAnim, Drawable placeholderImage, Callback callback) {

        if (context == null) {
            if (callback != null) {
                callback.onError(new IllegalArgumentException("Context is null"));
            }
            return;
        }

        init(context);

        if (!Utility.isStringNullOrEmpty(url)) {

            RequestCreator requestCreator = mPicasso.load(url).placeholder(placeholderImage);

            if (!fadeInAnim) {
                requestCreator = requestCreator.noFade();
            }

            // Only these three scale types get fit(), which waits until the view is measured and
            // resizes to its bounds. Other scale types load the image at full size.
            if (imgDestView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                requestCreator = requestCreator.centerCrop().fit();
            } else if (imgDestView.getScaleType() == ImageView.ScaleType.CENTER_INSIDE) {
                requestCreator = requestCreator.centerInside().fit();
            } else if (imgDestView.getScaleType() == ImageView.ScaleType.FIT_XY) {
                requestCreator = requestCreator.fit();
            }

            requestCreator.into(imgDestView, callback);
        } else {

            imgDestView.setImageDrawable(placeholderImage);

            if (callback != null) {
                callback.onError(new IllegalArgumentException("URL is null"));
            }
        }
    }

    public void loadVideo(Context context, String videoUrl, VideoView videoView) {
        // The first call for an uncached URL starts a background download and returns null, so
        // that call streams from the URI. Later calls, once the file exists, play it from disk.
        File video = getOrCacheMedia(context, videoUrl);
        if (video != null) {
            videoView.setVideoPath(video.getAbsolutePath());
        } else {
            videoView.setVideoURI(Uri.parse(videoUrl));
        }
    }

    public Bitmap convertPictureToBitmap(Picture picture) {
        // ARGB_8888 uses 4 bytes per pixel, so a 100 by 50 picture needs 20,000 bytes.
        Bitmap b = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawPicture(picture);
        return b;
    }

    /*
     * HELPER METHODS FOR MEDIA
     */
    /**
     * A media file is named by the URL's hash and its last path segment, so different URLs ending
     * in the same name get their own files.
     */
    private static String mediaFileName(String mediaUrl) {
        // Two URLs such as .../a/clip.mp4 and .../b/clip.mp4 share the segment clip.mp4 but differ
        // in the hex hash prefix, so they get separate files whenever their hashes differ.
        return Integer.toHexString(mediaUrl.hashCode()) + "_" + Uri.parse(mediaUrl).getLastPathSegment();
    }

    /**
     * Returns the file only if it is already on disk. Otherwise it starts a download, unless one
     * for the same URL is pending, and returns null; an empty URL also returns null.
     */
    private File getOrCacheMedia(Context context, String mediaUrl) {

        if (!Utility.isStringNullOrEmpty(mediaUrl)) {

            File cacheFile = new File(context.getCacheDir(), mediaFileName(mediaUrl));

            if (!cacheFile.exists()) {

                ImageCacheRequest existingRequest = mPendingRequests.get(mediaUrl);

                if (existingRequest == null) {
                    ImageCacheRequest imageCacheRequest = new ImageCacheRequest(mediaUrl, cacheFile, mPendingRequests);
                    mPendingRequests.put(mediaUrl, imageCacheRequest);
                    imageCacheRequest.executeRequest();
                }
            } else {
                return cacheFile;
            }
        }
        return null;
    }

    public void writeMediaToExternalGlobalStorage(Context context, String mediaUrl, final OnImageCachedListener imageListener) {

        if (!Utility.isStringNullOrEmpty(mediaUrl)) {

            // The file goes in the app's external Pictures folder, under the same hash-based name
            // used for cached media.
            final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), mediaFileName(mediaUrl));

            if (!file.exists()) {
                //make sure we aren't already writing the media in another thread
                picasso(context).cancelTag(mediaUrl);

                //load media async
                picasso(context).load(mediaUrl)
                        .tag(mediaUrl)
                        .noFade()
                        .noPlaceholder()
                        .into(new Target() {

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                mStrongTargets.remove(this);
                                // Picasso delivers the bitmap on the main thread, so compressing
                                // and writing are moved to the AsyncTask pool.
                                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {

                                    try (FileOutputStream out = new FileOutputStream(file)) {

                                        // The format follows the file extension: PNG is lossless
                                        // and ignores the quality value of 90, and any other name
                                        // is saved as JPEG.
                                        if (file.getName().toLowerCase(Locale.US).endsWith(".png")) {
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                                        } else {
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                        }
                                        out.close();

                                        if (imageListener != null) {
                                            // The listener runs on the pool thread, not the main
                                            // thread.
                                            imageListener.imageCached(file);
                                        }
                                    } catch (Throwable fnfe) {
                                        IceLogger.e(TAG, "Unable to cache an image", fnfe);

                                        //there was an error so make sure we don't have a file in an incomplete state
                                        if (file.exists()) {
                                            //noinspection ResultOfMethodCallIgnored
                                            file.delete();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                mStrongTargets.remove(this);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                mStrongTargets.add(this);
                            }
                        });
            } else {
                // An existing file is reported at once on the caller's thread, and nothing is
                // downloaded.
                if (imageListener != null) {
                    imageListener.imageCached(file);
                }
            }
        }
    }

    /**
     * Model used for async image caching
     */
    private static class ImageCacheRequest {
        public String requestUrl;
        public File cacheFile;
        public DateTime cacheStart;
        public DateTime cacheEnd;
        public Map<String, ImageCacheRequest> pendingRequests;

        public ImageCacheRequest(String requestUrl, File cacheFile, Map<String, ImageCacheRequest> pendingRequests) {
            this.requestUrl = requestUrl;
            this.cacheFile = cacheFile;
            this.pendingRequests = pendingRequests;
        }

        public void executeRequest() {
            executeRequest(null);
        }

        /**
         * Reads the whole response into memory and then writes it to cacheFile in the pool thread.
         * Failures are only logged, so onPostExecute still runs and the listener gets cacheFile
         * even if it was never written.
         */
        public void executeRequest(final OnImageCachedListener imageListener) {

            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {

                    IceLogger.d(TAG, "caching media: " + requestUrl);
                    cacheStart = DateTime.now();

                    try {
                        URL url = new URL(requestUrl);
                        try (InputStream inputStream = url.openConnection().getInputStream()) {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];

                            int bytesRead;
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                byteArrayOutputStream.write(buffer, 0, bytesRead);
                            }

                            // The cache file is opened only after the body has been fully read, so
                            // a failed read creates no file.
                            FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
                            fileOutputStream.write(byteArrayOutputStream.toByteArray());
                            fileOutputStream.close();
                        }
                    } catch (MalformedURLException me) {
                        IceLogger.e(TAG, "invalid url: " + requestUrl);
                    } catch (IOException ie) {
                        IceLogger.e(TAG, "failed caching: " + requestUrl);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    cacheEnd = DateTime.now();
                    // Elapsed milliseconds are divided by 1000, so 1500 ms is logged as "1.5s".
                    IceLogger.d(TAG, Double.toString(((double) cacheEnd.getMillis() - cacheStart.getMillis()) / 1000) + "s to cache media: " + requestUrl);

                    //Remove ourselves from the pool
                    pendingRequests.remove(requestUrl);

                    if (imageListener != null) {
                        imageListener.imageCached(cacheFile);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public interface OnImageCachedListener {
        void imageCached(File cacheFile);
    }
}
