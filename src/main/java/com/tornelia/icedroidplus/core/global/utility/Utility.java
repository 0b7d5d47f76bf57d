/*
 * Static helpers shared across the app: a front for one IceClient covering GET, POST, XML and
 * multipart calls, device and screen queries, string checks, and AsyncTask wrappers for blurring
 * images and loading weather. Every network method goes through the static sIceClient, so init
 * must run before any of them. The screen helpers combine the usable and the real display sizes to
 * work out the navigation bar and viewport sizes.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageSwitcher;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.WeatherInfo;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.domain.ServiceXmlResponse;
import com.tornelia.icedroidplus.core.global.listeners.OnBlurCompleteListener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

public class Utility {
    public static final String TAG = "Utility";

    /**
     * Shared client behind every network method; it stays null until init runs, so those methods
     * need init to have been called first.
     */
    private static IceClient sIceClient;

    public synchronized static void init(Context context) {
        init(context, new IceClient(context.getApplicationContext()));
    }

    public synchronized static void init(Context context, IceClient iceClient) {
        sIceClient = iceClient;
    }

    public static ServiceResponse post(String url, String jsonPayload) {
        return sIceClient.post(url, jsonPayload);
    }

    public static ServiceResponse post(String url, String jsonPayload, boolean useCache) {
        return sIceClient.post(url, jsonPayload, IceClient.JSON, useCache);
    }

    public static ServiceResponse postXML(String url, String xmlPayload) {
        return sIceClient.postXML(url, xmlPayload);
    }

    /**
     * The media type text is parsed with OkHttp's MediaType.parse, which returns null for text it
     * cannot parse.
     */
    public static ServiceResponse post(String url, String payload, String mediaType, boolean useCache) {
        return sIceClient.post(url, payload, MediaType.parse(mediaType), useCache);
    }

    public static ServiceResponse get(String url) {
        return sIceClient.get(url);
    }

    public static ServiceResponse get(String url, boolean useCache) {
        return sIceClient.get(url, IceClient.JSON, useCache);
    }

    public static ServiceResponse get(String url, String mediaType, boolean useCache) {
        return sIceClient.get(url, MediaType.parse(mediaType), useCache);
    }

    public static ServiceXmlResponse makeCallXML(String url, String SOAPAction) {
        return sIceClient.makeCallXML(url, SOAPAction);
    }

    public static ServiceResponse sendMultiPartPost(String url, MultipartBody body) {
        return sIceClient.sendMultiPartPost(url, body);
    }

    public static IceClient getIceClient() {
        return sIceClient;
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until an Activity turns up, and returns
     * null when the chain ends without one.
     */
    public static Activity findActivityContext(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivityContext(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * Result of the last isTabletDevice call with a context; a null context returns this value,
     * which is false until a non-null call has run.
     */
    private static boolean cachedTabletCheck = false;
    public static boolean isTabletDevice(Context context)
    {
        if (context != null) {
            cachedTabletCheck = context.getResources().getBoolean(R.bool.isTablet);
        }
        return cachedTabletCheck;
    }

    @Deprecated
    public static boolean isNexus7()
    {
        if ("Nexus 7".equals(Build.MODEL))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean isDialerAvailable(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means the device has no phone radio, so such devices return false.
        return (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    @Deprecated
    public static String getNexus7TargetDensity() {
        return "320";
    }

    @Deprecated
    public static String getNexus7OriginalDensity() {
        return "320";
    }

    public static boolean isStringNullOrEmpty(String str){
        // Whitespace-only text and the exact text "null" also count as empty: "  " and "null" give
        // true, while "NULL" gives false.
        if(str == null || str.trim().isEmpty() || str.equals("null")){
            return true;
        }
        return false;
    }

    public static boolean isDebuggable(Context context) {
        // Tests the debuggable bit in the application flags, which the build sets for debuggable
        // packages.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static float getViewportWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Anything Double.parseDouble accepts counts as numeric, including "1e3", " 5 " with its
     * spaces, "NaN" and "Infinity"; a null string throws NullPointerException, which is not caught
     * here.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * The blur runs off the main thread and the listener is called back on the main thread; if
     * Blur.fastblur returns null, the listener is never called.
     */
    public static void blurImage(final Context context, final Bitmap originalBitmap, final OnBlurCompleteListener listener) {
        //ok let's do this on another thread.
        new AsyncTask<Object, Object, Bitmap>(){
            @Override
            protected Bitmap doInBackground(Object... params) {
                final Bitmap bitmap = Blur.fastblur(context, originalBitmap);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap blurredBitmap) {
                if( null != blurredBitmap ){
                    listener.blurComplete(blurredBitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same background blur as blurImage, but the result goes to the ImageSwitcher, which loads it
     * into its next view and switches to that view.
     */
    public static void blurAndSetImage(final Context context, final Bitmap originalBitmap, final ImageSwitcher imageSwitcher){
        new AsyncTask<Object, Object, Bitmap>(){
            @Override
            protected Bitmap doInBackground(Object... params) {
                final Bitmap bitmap = Blur.fastblur(context, originalBitmap);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap blurredBitmap) {
                if( null != blurredBitmap ){
                    imageSwitcher.setImageDrawable(new BitmapDrawable(context.getResources(), blurredBitmap));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void performSilentClick(AbsListView listView, int position) {
        // Sound effects are off only for this one click and then turned back on; the item click
        // listener gets a null view and an id of 0.
        listView.setSoundEffectsEnabled(false);
        listView.performItemClick(null, position, 0);
        listView.setSoundEffectsEnabled(true);
    }

    @Deprecated
    public static void writeToBuildProp(String setting, String value) {

    }

    @Deprecated
    public static String readFromBuildProp(String setting) {
        return "";
    }

    /**
     * Loads the weather and caches whether its scale is not fahrenheit under "weatherUnit".
     */
    public static void setDefaultTempScale(final Context context){
            new AsyncTask<Object, Object, Object>(){
                @Override
                protected Object doInBackground(Object... params) {
                    WeatherInfo.getInstance().loadWeather();
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // onPostExecute runs on the main thread after loadWeather has finished. The
                    // comparison ignores case, so "f" stores false and "C" stores true.
                    boolean isFahrenheit = WeatherInfo.getInstance().Scale.equalsIgnoreCase("F");

                    IceCache.put(context, "weatherUnit", !isFahrenheit);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A usable width smaller than the real width means a side bar; otherwise a smaller height
     * means a bottom bar. For example, real 1080x1920 and usable 1080x1794 give (1080, 126); equal
     * sizes give (0, 0).
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = Utility.getAppUsableScreenSize(context);
        Point realScreenSize = Utility.getRealScreenSize(context);

        // navigation bar on the side
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        // navigation bar is not present
        return new Point();
    }

    /**
     * getSize leaves out system decorations such as the navigation bar, whereas getRealSize below
     * measures the whole display.
     */
    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    /**
     * Returns the usable height minus the status bar height in pixels, so statusBarHeight ends up
     * holding the viewport height; a usable height of 1794 with a 63 px status bar gives 1731.
     * In-room devices use the full real screen height instead.
     */
    public static float getViewportHeight(Context context) {
        int statusBarHeight;

        if (GlobalSettings.getInstance().isInRoomDevice) {
            statusBarHeight = Utility.getRealScreenSize(context).y;

        } else {
            // getIdentifier returns 0 when the platform has no status_bar_height dimen, and in
            // that case the status bar height stays 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = 0;
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }

            statusBarHeight = (Utility.getAppUsableScreenSize(context).y) - statusBarHeight;
        }
        return statusBarHeight;
    }
}
