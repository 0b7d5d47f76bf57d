/*
 * Drives the home screen, which has a rotating background image, a rotating announcement banner, a
 * main menu fragment and a profile panel that slides in from the right edge. On tablets, opening a
 * menu entry pushes a title, a height weight and an image onto three parallel stacks and animates
 * the content area to the new height; a back press pops all three together and then pops the
 * fragment back stack. Phones instead stack menu fragments in a separate container and hide the
 * main content while any of them is open. Timed work is posted to a main-looper handler, and its
 * runnables reach the activity through a weak reference. All rotation callbacks are removed in
 * onPause, onStop and onDestroy.
 */
package com.tornelia.icedroidplus.core.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tornelia.android.widget.ActiveImageButton;
import com.tornelia.android.widget.ButtonPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.AdvertisingInfo;
import com.tornelia.icedroidplus.core.domain.HomeInfo;
import com.tornelia.icedroidplus.core.domain.HotelInformation;
import com.tornelia.icedroidplus.core.domain.WeatherInfo;
import com.tornelia.icedroidplus.core.fragments.AllMenusFragment;
import com.tornelia.icedroidplus.core.fragments.AnnouncementDetailDialogFragment;
import com.tornelia.icedroidplus.core.fragments.MainMenuFragment;
import com.tornelia.icedroidplus.core.fragments.MainPhoneMenuFragment;
import com.tornelia.icedroidplus.core.fragments.MainTabletMenuFragment;
import com.tornelia.icedroidplus.core.fragments.NavigationDialogFragment;
import com.tornelia.icedroidplus.core.fragments.ProfileFragment;
import com.tornelia.icedroidplus.core.fragments.VideoDialogFragment;
import com.tornelia.icedroidplus.core.fragments.WeatherDialogFragment;
import com.tornelia.icedroidplus.core.fragments.WeatherFragment;
import com.tornelia.icedroidplus.core.global.domain.Message;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyButtonHelper;
import com.tornelia.icedroidplus.core.utility.BatteryStatusMonitor;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.OnCloseClickListener;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionUpdatedListener;
import com.tornelia.icedroidplus.core.utility.listeners.SimpleAnimationListener;
import com.tornelia.icedroidplus.core.utility.listeners.SimpleAnimatorListener;
import com.tornelia.icedroidplus.core.utility.xml.XMLRequestBuilder;
import com.tornelia.icedroidplus.core.widget.NewMessagesPopupWindow;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements OnCloseClickListener so that a close control can collapse the profile panel.
 */
public class MainIceActivity extends BaseIceActivity implements OnCloseClickListener {
    public static final String TAG = "MainIceActivity";

    /**
     * Weight codes for the tablet content area. They are compared with == and turned into
     * fractions of the viewport height by getMenuWeight, so they are labels rather than sizes;
     * CLOSED_WEIGHT maps to 0.
     */
    public static final float CLOSED_WEIGHT = 0.0F;
    public static final float FULL_SCREEN_WEIGHT = 1.0F;
    public static final float MENU_WEIGHT = 2.0F;
    public static final float INFO_WEIGHT = 3.0F;
    /**
     * Fractions of the viewport width that the profile panel takes in portrait and landscape. The
     * content shifts left by the same amount when the panel opens, for example 0.9 × 1000 px = 900
     * px.
     */
    public static final float PROFILE_WEIGHT_PORTRAIT = 0.9F;
    public static final float PROFILE_WEIGHT_LANDSCAPE = 0.6F;

    /**
     * Parallel stacks for tablet navigation: each forward step pushes one image, one title and one
     * size, and each back step pops them, so the head of each stack describes the screen now
     * shown. The root title and the rotating image use the title and image stacks on phones too.
     */
    private final Deque<String> mImageStack = new LinkedList<>();
    private final Deque<String> mTitleStack = new LinkedList<>();
    private final Deque<Float> mSizeStack = new LinkedList<>();
    /**
     * True when the activity was started with enableActivityBackNavigation or is not the task
     * root; the back button then stays visible even on the root menu.
     */
    boolean mEnableActivityBackNavigation;
    ImageButton mBackButton;
    TextSwitcher mTitle;
    LinearLayout mMainLayoutContentWrapper;
    private TextView mGuestName;
    private TextView mRoom;
    private FrameLayout mFadingOverlay;
    private FrameLayout mModalOverlay;
    private Button mHiddenSettings;
    /**
     * Set from the navigateToMessages extra; getViews opens the profile once and then clears it.
     */
    private boolean mNavigateToMessages;
    /**
     * Guards the one-time setup in onStart, so a stop and start cycle neither re-runs the
     * announcement task nor replays the welcome video.
     */
    private boolean mInitialized;

    /**
     * Whether the banner rotation should run. It is cleared by the banner's close button and while
     * a phone sub-fragment is open.
     */
    private boolean mAnnouncementsRunning;
    /**
     * Index of the banner currently shown. The setup task resets it to -1 so that the first
     * rotation step lands on 0.
     */
    private int mAnnouncementIndex = 0;
    /**
     * Index of the next home image to load; it wraps to 0 after the last one.
     */
    private int mImageIndex = 0;

    /**
     * The weight code at the head of mSizeStack; the field is package-visible.
     */
    float mCurrentMenuWeight = CLOSED_WEIGHT;

    /**
     * Width fraction of the open profile panel, or CLOSED_WEIGHT while the panel is closed; other
     * code tests this value to know whether the panel is open.
     */
    private float mCurrentProfileWeight = CLOSED_WEIGHT;

    /**
     * Drag state: the raw X where the touch went down, and the negative offset (the panel width)
     * at which the content is fully pushed aside.
     */
    private float mXOrigin = 0;
    private float mXMax = 0;

    private ViewGroup mMainLayoutContent;
    private ViewGroup mAnnouncement;
    private TextSwitcher mAnnouncementTitle;
    private TextSwitcher mAnnouncementSubtitle;
    private ActiveImageButton mAnnouncementClose;
    private ImageSwitcher mMainImage;
    private String mCurrentHomeBitmap;
    private ImageView mLogo;

    private RelativeLayout mMainLayoutContentParent;
    private RelativeLayout mMainLayoutHeader;
    private RelativeLayout mMainLayoutProfile;

    private View mTopBar;

    private RelativeLayout mImageContainer;

    private ButtonPlus mWeatherQuickLaunchButton;
    private ImageButton mDashboardQuickLaunchButton;

    private MobileKeyButtonHelper mkbHelper;

    private LinearLayout mGuestInfo;

    /**
     * Main-looper handler shared by the rotation runnables and other posted callbacks; removing
     * its callbacks is how a rotation is paused.
     */
    private final Handler mHandler = new MainHandler(this);

    /**
     * Shows the next announcement and reschedules itself every 10 seconds while there is more than
     * one. Index steps with 3 ads starting at -1: 0, 1, 2, then back to 0, because an index of at
     * least size - 1 wraps.
     */
    private final Runnable mAnnouncementRunnable = new MainRunnable(this) {
        @Override
        public void execute(MainIceActivity activity) {
            // The switchers are assigned in getViews; until then there is nothing to show the text
            // in.
            if (activity.mAnnouncementTitle == null || activity.mAnnouncementSubtitle == null) {
                return;
            }

            final List<AdvertisingInfo> advertisings = AdvertisingInfo.getInstance().advertisings;

            // Advances the index with wraparound. An empty list always gives 0, and the size check
            // below then falls through to the else branch.
            activity.mAnnouncementIndex = activity.mAnnouncementIndex >= advertisings.size() - 1 ? 0 : activity.mAnnouncementIndex + 1;

            // An ad is shown when it has unlimited impressions or per-user impressions left.
            // perUser is decremented in either case.
            if (advertisings.size() > activity.mAnnouncementIndex && (advertisings.get(activity.mAnnouncementIndex).allImpressions || advertisings.get(activity.mAnnouncementIndex).perUser > 0)) {
                advertisings.get(activity.mAnnouncementIndex).perUser--;

                activity.mAnnouncement.setVisibility(View.VISIBLE);
                activity.mAnnouncementTitle.setText(advertisings.get(activity.mAnnouncementIndex).title);
                activity.mAnnouncementSubtitle.setText(advertisings.get(activity.mAnnouncementIndex).subtitle);

                // Reports one impression for the shown ad on a pool thread. The index is passed as
                // a parameter, so the report uses its value at post time even if the rotation
                // moves on before the task runs.
                new AsyncTask<Integer, Object, Object>() {
                    @Override
                    protected Object doInBackground(Integer... params) {
                        if (!advertisings.isEmpty() && advertisings.size() > params[0]) {
                            final XMLRequestBuilder builder = new XMLRequestBuilder();

                            // The impression record holds the guest, the language and one
                            // Advertising element with the ad's id, its name and an impression
                            // count of 1. It is sent as XML to the advertising service.
                            builder.writeTag("GuestId", user.guestUserId);
                            builder.writeTag("LanguageId", language.mId);

                            builder.startTag("AdvertisingInfo").startTag("Advertising");

                            builder.writeTag("AdvertisingId", advertisings.get(params[0]).advertisingId);
                            builder.writeTag("AdvertisingName", advertisings.get(params[0]).advertisingName);
                            builder.writeTag("AdImpression", "1");

                            builder.endTag("Advertising").endTag("AdvertisingInfo");

                            Utility.makeCallXML(GlobalSettings.getInstance().icsUrl + "WSAdvertisingService.asmx/SaveAdvertisingView", builder.toString());
                        }

                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.mAnnouncementIndex);

                // Clears any queued copy before rescheduling, so only one delayed run stays
                // pending, for example when onResume posts the runnable while a delayed run is
                // still waiting.
                mHandler.removeCallbacks(mAnnouncementRunnable);

                // A single ad stays on screen with no further rotation.
                if (advertisings.size() > 1) {
                    activity.mHandler.postDelayed(mAnnouncementRunnable, 10000);
                }
            } else {
                // An ad that is not eligible is skipped by posting the next step at once instead
                // of waiting 10 seconds.
                mHandler.removeCallbacks(mAnnouncementRunnable);

                if (advertisings.size() > 1) {
                    activity.mHandler.post(mAnnouncementRunnable);
                }
            }
        }
    };
    /**
     * Loads the next home image and reschedules itself every 30 seconds while there are several
     * images.
     */
    private final Runnable mImageRotationRunnable = new MainRunnable(this) {
        @Override
        public void execute(MainIceActivity activity) {
            try {
                activity.mCurrentHomeBitmap = HomeInfo.getInstance().getImage(activity.mImageIndex);

                // Replaces the image only while the stack holds at most the root entry, so on
                // tablets it does not overwrite a sub-menu's image. It still reschedules itself
                // while skipped, and the index does not advance.
                if (activity.mImageStack == null || activity.mImageStack.size() <= 1) {
                    activity.pushImage(activity.mCurrentHomeBitmap, true);
                    // Wraps after the last image; with 3 images the index runs 0, 1, 2, 0.
                    activity.mImageIndex = activity.mImageIndex == HomeInfo.getInstance().HomeImages.size() - 1 ? 0 : activity.mImageIndex + 1;
                }

                mHandler.removeCallbacks(mImageRotationRunnable);

                // A single home image is loaded once and not rescheduled.
                if (HomeInfo.getInstance().HomeImages.size() > 1) {
                    activity.mHandler.postDelayed(mImageRotationRunnable, 30000);
                }
            } catch (Exception e) {
                IceLogger.e(TAG, "Failure", e);
            }
        }
    };
    /**
     * Opens the profile panel when the user drags left, starting on the main image on tablets or
     * on the gesture overlay on phones. The content follows the finger, and the panel fades and
     * scales in with the drag progress.
     */
    private final View.OnTouchListener mOpenBasementTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // The overlay and the panel are made visible on touch down; the move steps
                    // then set their alpha.
                    mFadingOverlay.setVisibility(View.VISIBLE);

                    // mXMax is the panel width as a negative offset; for example, a 1000 px wide
                    // landscape viewport gives -600.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mXMax = Utility.getViewportWidth(context) * PROFILE_WEIGHT_LANDSCAPE * -1;
                    } else {
                        mXMax = Utility.getViewportWidth(context) * PROFILE_WEIGHT_PORTRAIT * -1;
                    }

                    mXOrigin = event.getRawX();

                    mMainLayoutProfile.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Progress is the drag distance divided by the panel width. With mXMax = -600,
                    // a 300 px drag to the left gives xPrime -300, progress 0.5, overlay alpha 0.4
                    // and panel scale 0.875.
                    float xPrime = event.getRawX() - mXOrigin;

                    float profileNewAlpha;
                    float profileNewScale;
                    float fadingOverlayNewAlpha;

                    float easedProgress = Math.abs(xPrime) / Math.abs(mXMax);

                    fadingOverlayNewAlpha = (Math.abs(xPrime) / Math.abs(mXMax)) * 0.8f;
                    profileNewAlpha = easedProgress;
                    profileNewScale = (Math.abs(xPrime) / Math.abs(mXMax)) * 0.25f + 0.75f;

                    // A drag past the panel width clamps at fully open, and a drag to the right
                    // clamps at closed.
                    if (xPrime < 0) {
                        if (xPrime > mXMax) {
                            mMainLayoutContentParent.setX(xPrime);

                            mMainLayoutProfile.setAlpha(profileNewAlpha);
                            mMainLayoutProfile.setScaleX(profileNewScale);
                            mMainLayoutProfile.setScaleY(profileNewScale);

                            mFadingOverlay.setAlpha(fadingOverlayNewAlpha);
                        } else {
                            mMainLayoutContentParent.setX(mXMax);

                            mMainLayoutProfile.setAlpha(1.0f);
                            mMainLayoutProfile.setScaleX(1);
                            mMainLayoutProfile.setScaleY(1);

                            mFadingOverlay.setAlpha(0.8f);
                        }
                    } else {
                        mMainLayoutContentParent.setX(0);

                        mMainLayoutProfile.setAlpha(0);
                        mMainLayoutProfile.setScaleX(0.75f);
                        mMainLayoutProfile.setScaleY(0.75f);

                        mFadingOverlay.setAlpha(0);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // Opens only when released more than halfway. With mXMax -600 the release
                    // point must be further left than -300 from the start; exactly halfway closes.
                    if (event.getRawX() - mXOrigin < mXMax / 2) {
                        openProfile();
                    } else {
                        closeProfile();
                    }
                    break;
            }
            return true;
        }
    };
    /**
     * Handles drags on the modal overlay while the panel is open. Positions start from the fully
     * open offset mXMax, so a drag to the right moves the content back toward 0.
     */
    private final View.OnTouchListener mCloseBasementTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mXMax = Utility.getViewportWidth(context) * PROFILE_WEIGHT_LANDSCAPE * -1;
                    } else {
                        mXMax = Utility.getViewportWidth(context) * PROFILE_WEIGHT_PORTRAIT * -1;
                    }

                    mXOrigin = event.getRawX();

                    mMainLayoutProfile.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // xPrime is the open offset plus the drag distance. With mXMax -600 and a 200
                    // px drag to the right it is -400, so progress is about 0.667 and the overlay
                    // alpha about 0.53.
                    float xPrime = (float) (mXMax + (event.getRawX() - mXOrigin));

                    float profileNewAlpha;
                    float profileNewScale;
                    float fadingOverlayNewAlpha;

                    float easedProgress = Math.abs(xPrime) / Math.abs(mXMax);

                    fadingOverlayNewAlpha = (Math.abs(xPrime) / Math.abs(mXMax)) * 0.8f;
                    profileNewAlpha = easedProgress;
                    profileNewScale = (Math.abs(xPrime) / Math.abs(mXMax)) * 0.25f + 0.75f;

                    if (xPrime < 0) {
                        if (xPrime > mXMax) {
                            mMainLayoutContentParent.setX(xPrime);

                            mMainLayoutProfile.setAlpha(profileNewAlpha);
                            mMainLayoutProfile.setScaleX(profileNewScale);
                            mMainLayoutProfile.setScaleY(profileNewScale);

                            mFadingOverlay.setAlpha(fadingOverlayNewAlpha);
                        } else {
                            mMainLayoutContentParent.setX(mXMax);

                            mMainLayoutProfile.setAlpha(1.0f);
                            mMainLayoutProfile.setScaleX(1);
                            mMainLayoutProfile.setScaleY(1);

                            mFadingOverlay.setAlpha(0.8f);
                        }
                    } else {
                        mMainLayoutContentParent.setX(0);

                        mMainLayoutProfile.setAlpha(0);
                        mMainLayoutProfile.setScaleX(0.75f);
                        mMainLayoutProfile.setScaleY(0.75f);

                        mFadingOverlay.setAlpha(0);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // Any release to the left of the start point keeps the panel open. A tap with
                    // no movement, or any release to the right, closes it, so tapping the overlay
                    // dismisses the panel.
                    if (mXMax + (event.getRawX() - mXOrigin) < mXMax) {
                        openProfile();
                    } else if (event.getRawX() == mXOrigin) {
                        closeProfile();
                    } else {
                        closeProfile();
                    }
                    break;
            }
            return true;
        }
    };
    /**
     * Assigned only in initTablet, and the battery listener is only registered on tablets.
     */
    private ImageView mBatteryLevelIndicator;
    private ImageView mBatteryChargeIndicator;

    /**
     * Maps the monitor's level steps 1 to 4 onto the 25, 50, 75 and 100 percent icons; any other
     * value leaves the current icon in place. INVISIBLE keeps the charge icon's space in the
     * layout.
     */
    private final BatteryStatusMonitor.BatteryStatusListener mBatteryStatusListener = new BatteryStatusMonitor.BatteryStatusListener() {
        @Override
        public void onBatteryStatusChanged(int percent, boolean isCharging) {
            switch (percent) {
                case 4:
                    IceImageManager.getInstance()
                            .picasso(MainIceActivity.this.context)
                            .load(R.drawable.battery_100_light)
                            .into(mBatteryLevelIndicator);
                    break;
                case 3:
                    IceImageManager.getInstance()
                            .picasso(MainIceActivity.this.context)
                            .load(R.drawable.battery_75_light)
                            .into(mBatteryLevelIndicator);
                    break;
                case 2:
                    IceImageManager.getInstance()
                            .picasso(MainIceActivity.this.context)
                            .load(R.drawable.battery_50_light)
                            .into(mBatteryLevelIndicator);
                    break;
                case 1:
                    IceImageManager.getInstance()
                            .picasso(MainIceActivity.this.context)
                            .load(R.drawable.battery_25_light)
                            .into(mBatteryLevelIndicator);
                    break;
            }

            mBatteryChargeIndicator.setVisibility(isCharging ? View.VISIBLE : View.INVISIBLE);
        }
    };

    /**
     * Fetches the guest's announcements. An AsyncTask instance runs only once and a second execute
     * throws IllegalStateException; the mInitialized guard in onStart allows only one call per
     * activity instance.
     */
    private final AsyncTask mSetupAnnouncementTask = new AsyncTask() {
        @Override
        protected Object doInBackground(Object... params) {
            JSONBuilder params1 = new JSONBuilder();

            // The request body holds the guest id, the language id, an ifInternet flag of 0 and
            // the device id, posted as JSON.
            params1.addField("guestId", user.guestUserId);
            params1.addField("languageId", PropertyLanguage.getInstance().getLanguageId(MainIceActivity.this.context));
            params1.addField("ifInternet", "0");
            params1.addField("device", GlobalSettings.getInstance().deviceId);

            final ServiceResponse result = Utility.post(GlobalSettings.getInstance().icsUrl + "WSAdvertisingService.asmx/getUserAdvertisings", params1.toString());

            // On failure the list keeps the empty list set in onStart, so no banner rotation
            // starts.
            if (result.success()) {
                AdvertisingInfo.getInstance().parseJson(result.mResponse);
            }

            // Reset so that the first rotation step advances to index 0.
            mAnnouncementIndex = -1;

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread. It starts the rotation only when at least one ad came back,
            // and marks it as running so that onResume restarts it.
            List<AdvertisingInfo> advertisings = AdvertisingInfo.getInstance().advertisings;
            if (advertisings != null && advertisings.size() > 0) {
                mHandler.post(mAnnouncementRunnable);
                mAnnouncementsRunning = true;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        mEnableActivityBackNavigation = intent.getBooleanExtra("enableActivityBackNavigation", false)
                || !isTaskRoot();
        mNavigateToMessages = intent.getBooleanExtra("navigateToMessages", false);

        // check if HomeImages is null or not
        if (HomeInfo.getInstance() == null || HomeInfo.getInstance().HomeImages == null) {
            // Missing home data triggers reloadApp; execution still continues below.
            IceLogger.d(TAG, "Home images is null");
            reloadApp();
        }

        super.onCreate(savedInstanceState, R.layout.main);

        // set default temperature scale if doesn't exist
        if (IceCache.get(context, "users_preferred_weather_unit", null) == null) {
            Utility.setDefaultTempScale(context);
        }

        // The floating mobile-key button is created unless the caller passes noMobileKeyButton.
        // Every later use of mkbHelper checks it for null.
        if (!getIntent().getBooleanExtra("noMobileKeyButton", false)) {
            mkbHelper = new MobileKeyButtonHelper();

            mkbHelper.create(this, false, (RapidFloatingActionLayout) findViewById(R.id.MainLayout_FAB_Root));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Passes an already attached main menu to openTargetMenuFromIntent, which reads
        // navigateToMenu from getIntent(). A menu that is not attached yet is handled by its
        // data-loaded callback instead.
        final MainMenuFragment mainMenu = (MainMenuFragment) getSupportFragmentManager().findFragmentByTag("MainMenuFragment");

        if (mainMenu != null) {
            openTargetMenuFromIntent(mainMenu);
        }
    }

    @Override
    protected void onStart() {
        // The welcome video is skipped when the intent deep-links to a menu and no menu level has
        // been entered yet, so the target menu opens without a video over it.
        boolean showWelcomeVideo = true;
        boolean targetNavEnabled = !TextUtils.isEmpty(getIntent().getStringExtra("navigateToMenu"));

        if (targetNavEnabled && mTitleStack.size() <= 1 && mImageStack.size() <= 1) {
            showWelcomeVideo = false;
        }

        super.onStart();

        // One-time setup for this activity instance.
        if (!mInitialized) {
            if (HomeInfo.getInstance().HomeImages.size() > 0) {
                mHandler.post(mImageRotationRunnable);
            }

            // Clears any list left from an earlier session, so no stale ads are rotated or clicked
            // while the fetch runs.
            AdvertisingInfo.getInstance().advertisings = Collections.emptyList();
            mSetupAnnouncementTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Playback needs a video URL and the global switch. alwaysPlayWelcomeVideo skips the
            // check below against the cached video id and user.
            if (showWelcomeVideo && !TextUtils.isEmpty(user.homeVideo) && GlobalSettings.getInstance().playWelcomeVideo) {
                // Always show the welcome video if it has not been disabled.
                if (GlobalSettings.getInstance().alwaysPlayWelcomeVideo) {
                    Bundle params = new Bundle();

                    params.putBoolean("isWelcomeVideo", true);
                    params.putString("url", user.homeVideo);

                    VideoDialogFragment fragment = new VideoDialogFragment();
                    fragment.setArguments(params);
                    fragment.show(getSupportFragmentManager(), "VideoDialogFragment");
                } else {
                    // Only show it when the cached video id or user differs from the current ones.
                    String lastHomeVideoID = IceCache.get(context, "welcomeVideoID", "");
                    String lastWelcomeVideoUserID = IceCache.get(context, "welcomeVideoUser", "");

                    // Plays the video when either its id or the guest differs from the values
                    // cached under welcomeVideoID and welcomeVideoUser.
                    if (!user.homeVideoId.equals(lastHomeVideoID) || !user.guestUserId.equals(lastWelcomeVideoUserID)) {
                        Bundle params = new Bundle();

                        params.putBoolean("isWelcomeVideo", true);
                        params.putString("url", user.homeVideo);

                        VideoDialogFragment fragment = new VideoDialogFragment();
                        fragment.setArguments(params);
                        fragment.show(getSupportFragmentManager(), "VideoDialogFragment");
                    }
                }
            }

            mInitialized = true;
        }

        // Runs on every start, not only the first, as do the listener registration and the message
        // check below.
        refreshMkbVisibility();

        Session.addOnSessionUpdatedListener(sessionUpdateListener);

        // Posted to run after the rest of the start work. Passing true makes the listener compare
        // unread messages; it does not read the -1 count.
        mHandler.post(() -> sessionUpdateListener.onMessagesUpdated(true, -1));
    }

    /**
     * At the root menu level the helper refreshes reservations, and its callback closes the
     * profile panel if it is open. Any other screen collapses and hides the button. The root level
     * means an empty back stack, or a current fragment that is the main menu or the all-menus
     * list.
     */
    private void refreshMkbVisibility() {
        if (mkbHelper == null) return;

        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            mkbHelper.refreshReservations(() -> {
                if (mCurrentProfileWeight != CLOSED_WEIGHT) {
                    closeProfile();
                }

                return null;
            });
        } else {
            // Phones stack fragments in MainLayout_FragmentStack and tablets in
            // MainLayout_ContentFragment, so the first container that holds a fragment decides.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.MainLayout_FragmentStack);
            if (currentFragment == null) currentFragment = getSupportFragmentManager().findFragmentById(R.id.MainLayout_ContentFragment);

            if (currentFragment instanceof MainMenuFragment || currentFragment instanceof AllMenusFragment) {
                mkbHelper.refreshReservations(() -> {
                    if (mCurrentProfileWeight != CLOSED_WEIGHT) {
                        closeProfile();
                    }

                    return null;
                });
            } else {
                mkbHelper.collapseAndHide();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the rotations that onPause removed; each runnable clears its own duplicates
        // before rescheduling.
        mHandler.post(mImageRotationRunnable);

        List<AdvertisingInfo> advertisings = AdvertisingInfo.getInstance().advertisings;
        // Announcements resume only if the setup task started them and the close button has not
        // stopped them.
        if (mAnnouncementsRunning && advertisings != null && advertisings.size() > 0) {
            mHandler.post(mAnnouncementRunnable);
        }

        updateWeather();

        // The battery indicator views are only looked up in initTablet, so the monitor is only
        // enabled on tablets.
        if (Utility.isTabletDevice(context)) {
            BatteryStatusMonitor.getInstance(context).enableBatteryMonitor(TAG, mBatteryStatusListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mHandler.removeCallbacks(mAnnouncementRunnable);
        mHandler.removeCallbacks(mImageRotationRunnable);

        if (Utility.isTabletDevice(context) && BatteryStatusMonitor.getInstance() != null) {
            BatteryStatusMonitor.getInstance().disableMonitor();
        }

        if (mkbHelper != null) {
            mkbHelper.collapseWithoutAnimation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        mHandler.removeCallbacks(mAnnouncementRunnable);
        mHandler.removeCallbacks(mImageRotationRunnable);

        // Paired with the registration in onStart.
        Session.removeOnSessionUpdatedListener(sessionUpdateListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mHandler.removeCallbacks(mAnnouncementRunnable);
        mHandler.removeCallbacks(mImageRotationRunnable);

        if (mkbHelper != null) {
            mkbHelper.destroy();
        }
    }

    /**
     * Re-lays out the tablet screen for a new orientation. It resizes the content wrapper to the
     * current weight, moves the content and the image, and carries an open profile panel over to
     * the other orientation's width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!Utility.isTabletDevice(this)) return;

        float vpHeight = Utility.getViewportHeight(MainIceActivity.this);
        float neededWeightToInflate = MainIceActivity.this.getMenuWeight(mCurrentMenuWeight);
        float profileNeededWeightToInflate = 0;
        float oldProfileWeight = mCurrentProfileWeight;

        MainIceActivity.this.mMainLayoutContentWrapper.getLayoutParams().height = Math.round(vpHeight * neededWeightToInflate);
        MainIceActivity.this.mMainLayoutContentWrapper.requestLayout();

        // Uses the same placement as animateMenu: the content top sits at (1 - weight) of the
        // viewport height minus the guest info bar, and the image container rises by half the
        // content height.
        MainIceActivity.this.mMainLayoutContent.setY(Math.round(vpHeight * (1 - neededWeightToInflate)) - mGuestInfo.getHeight());
        MainIceActivity.this.mImageContainer.setY(Math.round(vpHeight * neededWeightToInflate * -0.5f));

        // An open panel switches between the landscape and portrait fractions; a closed panel
        // keeps weight 0, so the content returns to X 0. Exact float equality holds here because
        // this field is only ever set to these constants.
        if (oldProfileWeight == PROFILE_WEIGHT_LANDSCAPE) {
            profileNeededWeightToInflate = PROFILE_WEIGHT_PORTRAIT;
            mCurrentProfileWeight = profileNeededWeightToInflate;
        } else if (oldProfileWeight == PROFILE_WEIGHT_PORTRAIT) {
            profileNeededWeightToInflate = PROFILE_WEIGHT_LANDSCAPE;
            mCurrentProfileWeight = profileNeededWeightToInflate;
        }

        float viewPortWidth = Utility.getViewportWidth(context);

        MainIceActivity.this.mMainLayoutProfile.getLayoutParams().width = Math.round(viewPortWidth * profileNeededWeightToInflate);
        MainIceActivity.this.mMainLayoutProfile.requestLayout();

        MainIceActivity.this.mMainLayoutContentParent.setX(-Utility.getViewportWidth(context) * profileNeededWeightToInflate);

        // loadProfile replaces the profile fragment and sets the panel width again from the new
        // orientation.
        loadProfile();

        // Reapplies the resource flag, which may differ between orientation resource sets.
        if (mGuestName != null && mRoom != null) {
            if (!getResources().getBoolean(R.bool.display_guest_name_on_main)) {
                mGuestName.setVisibility(View.GONE);
                mRoom.setVisibility(View.GONE);
            } else {
                mGuestName.setVisibility(View.VISIBLE);
                mRoom.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCloseClick(View v) {
        closeProfile();
    }

    /**
     * Phone setup: applies the themed backgrounds, then loads the phone main menu.
     */
    private void initPhone() {
        // Setup standard elements.
        mMainLayoutContentParent.setBackground(mTheme.colorServicesBgGradient(context));
        mMainLayoutHeader.setBackground(mTheme.colorHeaderBgGradient(context));
        mAnnouncement.setBackground(mTheme.colorAnnouncementBgGradient(context));

        loadMainMenuPhone();
    }

    @SuppressWarnings("ConstantConditions")
    private void initTablet() {
        // Setup standard elements.
        mMainLayoutContent = (ViewGroup) findViewById(R.id.MainLayout_Content);
        mImageContainer = (RelativeLayout) findViewById(R.id.MainLayout_ImageContainer);
        mAnnouncement.setBackground(mTheme.colorAnnouncementBgGradientTrans(context));
        findViewById(R.id.MainLayout_FragmentBg).setBackground(mTheme.colorServicesBgGradient(context));

        // Guest info.
        mGuestName = ((TextView) findViewById(R.id.MainLayout_GuestName));
        // The guest name and room are hidden for global users, and also when the display flag is
        // off.
        mGuestName.setVisibility(GlobalSettings.getInstance().isGlobalUser ? View.GONE : View.VISIBLE);
        mGuestName.setText(user.guestName);

        mRoom = ((TextView) findViewById(R.id.MainLayout_Room));
        mRoom.setVisibility(GlobalSettings.getInstance().isGlobalUser ? View.GONE : View.VISIBLE);
        mRoom.setText(user.roomNo);

        if (!getResources().getBoolean(R.bool.display_guest_name_on_main)) {
            mGuestName.setVisibility(View.GONE);
            mRoom.setVisibility(View.GONE);
        }

        mGuestInfo = (LinearLayout) findViewById(R.id.MainLayout_GuestInfo);
        mGuestInfo.setBackground(mTheme.blackTransGradient(context));


        // Dashboard Quick Launch
        mDashboardQuickLaunchButton = (ImageButton) findViewById(R.id.MainLayout_DashboardQuickLaunch);
        mDashboardQuickLaunchButton.setImageDrawable(mTheme.dashboardSelector(context));
        // The dashboard shortcut appears only on in-room devices with the dashboard enabled. The
        // weather button stays hidden until updateWeather gets a reading.
        mDashboardQuickLaunchButton.setVisibility(GlobalSettings.getInstance().isInRoomDevice && GlobalSettings.getInstance().dashboardEnabled ? View.VISIBLE : View.GONE);

        mWeatherQuickLaunchButton = (ButtonPlus) findViewById(R.id.MainLayout_WeatherQuickLaunch);
        mWeatherQuickLaunchButton.setVisibility(View.GONE);

        mBackButton = (ImageButton) findViewById(R.id.MainLayout_Back);
        mBackButton.setImageDrawable(mTheme.navBackButtonSelector(context));

        // Transition elements.
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        fadeIn.setDuration(250);
        fadeOut.setDuration(250);

        // After a title fades in, slides the back button into view when activity back navigation
        // is on and the button is still hidden. The title and the button move right by the button
        // width plus its left margin, for example 48 + 16 = 64 px.
        fadeIn.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);

                if (mEnableActivityBackNavigation && mBackButton.getAlpha() == 0) {
                    mTitle.animate().xBy(mBackButton.getWidth() + ((LinearLayout.LayoutParams) mBackButton.getLayoutParams()).leftMargin);
                    mBackButton.animate().xBy(mBackButton.getWidth() + ((LinearLayout.LayoutParams) mBackButton.getLayoutParams()).leftMargin);
                    mBackButton.animate().alpha(1);
                }
            }
        });

        mTitle.setInAnimation(fadeIn);
        mTitle.setOutAnimation(fadeOut);

        if ("public".equalsIgnoreCase(GlobalSettings.getInstance().rsVenue)) {
            // For the public venue the title consumes all touches, so its click listener never
            // forwards to the back button.
            mTitle.setOnTouchListener((v, event) -> true);
        }

        mTopBar = findViewById(R.id.MainLayout_TopBar);

        // Root entry of the size stack, matching the root title and image.
        pushSize(MainIceActivity.MENU_WEIGHT);

        float viewportHeight = Utility.getViewportHeight(this);
        // Places the content using the guest info's declared layout height, which is available
        // before measurement, unlike getHeight.
        mMainLayoutContent.setY((viewportHeight * (1 - getMenuWeight(mCurrentMenuWeight))) - mGuestInfo.getLayoutParams().height);
        mImageContainer.setY((viewportHeight * (getMenuWeight(mCurrentMenuWeight)) * -.5f));

        mBatteryLevelIndicator = (ImageView) findViewById(R.id.MainLayout_batterylevelindicator);
        mBatteryChargeIndicator = (ImageView) findViewById(R.id.MainLayout_batterychargeindicator);

        loadMainMenuTablet();
    }

    /**
     * Back handling runs in this order: dismiss the new-messages popup, let the mobile-key button
     * consume the press, and close an open profile panel. On tablets with a back stack it then
     * pops one menu level with a crossfade; otherwise it falls back to the default handling.
     */
    @Override
    public void onBackPressed() {
        dismissNewMessagesPopup();

        if (mkbHelper != null && mkbHelper.onBackPressed()) return;

        if (mCurrentProfileWeight != CLOSED_WEIGHT) {
            closeProfile();
        } else if (Utility.isTabletDevice(MainIceActivity.this) && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // we need to animate this manually
            AnimatorSet transitionAnimation = (AnimatorSet) mMainLayoutContentWrapper.getTag(R.id.tag_main_layout_animation);
            if (transitionAnimation != null && transitionAnimation.isStarted()) {
                transitionAnimation.end();

                // If ending the running animation emptied the back stack, fall back to the default handling.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    super.onBackPressed();

                    return;
                }
            }

            // Fades out over the long animation time, then fades back in after a further 250 ms
            // delay.
            int shortAnimationDuration = getResources().getInteger(android.R.integer.config_longAnimTime);

            ObjectAnimator animationIn = ObjectAnimator.ofFloat(mMainLayoutContentWrapper, View.ALPHA, 0f, 1f);
            animationIn.setDuration(shortAnimationDuration);
            animationIn.setStartDelay(250);

            ObjectAnimator animationOut = ObjectAnimator.ofFloat(mMainLayoutContentWrapper, View.ALPHA, 1f, 0f);
            animationOut.setDuration(shortAnimationDuration);
            animationOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Size and image are popped as soon as the fade starts, so the content area
                    // and the image move while it fades; the title waits for the end.
                    popSize();
                    popImage();
                    animateMenu(mCurrentMenuWeight);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Resizes the wrapper to the weight now at the head of the stack before the
                    // fragments are swapped.
                    mMainLayoutContentWrapper.getLayoutParams().height = Math.round(Utility.getViewportHeight(MainIceActivity.this) * getMenuWeight(mCurrentMenuWeight));

                    getSupportFragmentManager().popBackStackImmediate();

                    // On reaching the root, slides the back button out again unless activity back
                    // navigation keeps it visible. The offsets mirror the slide-in.
                    if (!mEnableActivityBackNavigation && getSupportFragmentManager().getBackStackEntryCount() == 0 && mBackButton.getAlpha() > 0) {
                        mTitle.animate().xBy(-1 * (mBackButton.getWidth() + ((LinearLayout.LayoutParams) mBackButton.getLayoutParams()).leftMargin));
                        mBackButton.animate().xBy(-1 * (mBackButton.getWidth() + ((LinearLayout.LayoutParams) mBackButton.getLayoutParams()).leftMargin));
                        mBackButton.animate().alpha(0);
                    }

                    popTitle();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            AnimatorSet set = new AnimatorSet();
            set.playSequentially(animationOut, animationIn);

            // Stored on the view so that a second back press can find this transition and end it.
            mMainLayoutContentWrapper.setTag(R.id.tag_main_layout_animation, set);
            set.start();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Looks up the shared views, themes the announcement and close controls, hides the
     * announcement unless it is running and loads the logo. It then runs the tablet or phone setup
     * and loads the profile; a pending navigateToMessages opens the profile once.
     */
    @Override
    protected void getViews() {
        mMainLayoutContentWrapper = (LinearLayout) findViewById(R.id.MainLayout_ContentWrapper);

        mMainLayoutContentParent = (RelativeLayout) findViewById(R.id.MainLayout_ParentContentLayout);
        mMainLayoutHeader = (RelativeLayout) findViewById(R.id.MainLayout_Header);

        mModalOverlay = (FrameLayout) findViewById(R.id.MainLayout_ModalOverlay);

        mMainLayoutProfile = (RelativeLayout) findViewById(R.id.MainLayout_ProfileWrapper);
        // The panel starts hidden and transparent; the drag listeners and openProfile bring it in.
        mMainLayoutProfile.setAlpha(0);
        mMainLayoutProfile.setVisibility(View.GONE);

        mFadingOverlay = (FrameLayout) findViewById(R.id.MainLayout_FadingOverlay);

        mAnnouncementClose = (ActiveImageButton) findViewById(R.id.MainLayout_AnouncementClose);
        mAnnouncementClose.setImageDrawable(mTheme.closeSelector(context));

        mAnnouncement = (ViewGroup) findViewById(R.id.MainLayout_Announcement);
        mAnnouncementTitle = ((TextSwitcher) findViewById(R.id.MainLayout_AnouncementTitle));
        ((TextView) findViewById(R.id.MainLayout_AnouncementTitle1)).setTextColor(mTheme.buttonAnnouncementTextPressedSelectorToActive(context));
        ((TextView) findViewById(R.id.MainLayout_AnouncementTitle2)).setTextColor(mTheme.buttonAnnouncementTextPressedSelectorToActive(context));

        mAnnouncementSubtitle = ((TextSwitcher) findViewById(R.id.MainLayout_AnouncementSubtitle));
        ((TextView) findViewById(R.id.MainLayout_AnouncementSubtitle1)).setTextColor(mTheme.buttonAnnouncementTextPressedSelectorToActive(context));
        ((TextView) findViewById(R.id.MainLayout_AnouncementSubtitle2)).setTextColor(mTheme.buttonAnnouncementTextPressedSelectorToActive(context));

        updateAnnouncementsVisibility();

        mTitle = (TextSwitcher) findViewById(R.id.MainLayout_TitleText);
        mMainImage = (ImageSwitcher) findViewById(R.id.MainLayout_BackgroundImage);

        mLogo = (ImageView) findViewById(R.id.MainLayout_LogoImage);

        // Without a logo, both the logo and, on tablets, its placeholder are removed from the
        // layout.
        if (!Utility.isStringNullOrEmpty(HotelInformation.getInstance().logo)) {
            IceImageManager.getInstance().loadImage(this, HotelInformation.getInstance().logo, mLogo, getResources().getColor(R.color.trans));
        } else {
            mLogo.setVisibility(View.GONE);

            if (Utility.isTabletDevice(context)) {
                findViewById(R.id.MainLayout_LogoPlaceholder).setVisibility(View.GONE);
            }
        }

        mHiddenSettings = (Button) findViewById(R.id.MainLayout_HiddenSettings);

        if (Utility.isTabletDevice(MainIceActivity.this)) {
            initTablet();
        } else {
            initPhone();
        }

        loadProfile();

        if (mNavigateToMessages) {
            openProfile();

            mNavigateToMessages = false; // reset
        }
    }

    /**
     * Reacts to session message updates. On in-room devices, a newest message whose id differs
     * from the last seen id in shared preferences shows the popup; on other devices any popup is
     * dismissed. Nothing happens when olderMessagesAvailable is false.
     */
    private final OnSessionUpdatedListener sessionUpdateListener = new OnSessionUpdatedListener() {
        @Override
        public void onMenusUpdated(boolean newMenus) {
            // Do nothing.
        }

        @Override
        public void onMessagesUpdated(boolean olderMessagesAvailable, final int totalMessageCount) {
            if (olderMessagesAvailable) {
                if (GlobalSettings.getInstance().isInRoomDevice) {
                    SharedPreferences unreadMessageCache = getSharedPreferences(getString(R.string.messages_read_cache), Context.MODE_PRIVATE);

                    String lastSeenMessageId = unreadMessageCache.getString("last_seen_message", null); // latest "seen" message id

                    List<Message> messages = Session.getInstance().mMessages;
                    // The first list element is taken as the newest message. A null or empty list
                    // gives no id and no popup.
                    String latestMessageId = messages != null && !messages.isEmpty() ? messages.get(0).messageId : null;

                    if (latestMessageId != null && !latestMessageId.equals(lastSeenMessageId)) { // New content is available
                        final String displayMessageOnComplete = latestMessageId; // Mark this message as seen when the popup is displayed

                        // Runs the popup on the main looper, whatever thread delivers the update.
                        mHandler.post(() -> MainIceActivity.this.displayNewMessagesPopup(displayMessageOnComplete));
                    }
                } else {
                    mHandler.post(MainIceActivity.this::dismissNewMessagesPopup);
                }
            }
        }
    };

    /**
     * The popup is kept as the tag of the messagescount view beside the profile view; the tag is
     * null while none is showing.
     */
    private void dismissNewMessagesPopup() {
        View messagesCount = ((ViewGroup) findViewById(R.id.profile).getParent()).findViewById(R.id.messagescount);

        NewMessagesPopupWindow popup = (NewMessagesPopupWindow) messagesCount.getTag();
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Shows the new-messages popup anchored to the profile view once that view is attached and
     * laid out. If the view is not attached yet, it waits for the window attach and then calls
     * itself again.
     */
    private void displayNewMessagesPopup(String lastId) {
        View profile = findViewById(R.id.profile);
        View messagesCount = ((ViewGroup) profile.getParent()).findViewById(R.id.messagescount);

        // Stops before building a popup for an activity that is finishing or destroyed.
        if (isFinishing() || isDestroyed()) return;

        NewMessagesPopupWindow popup = (NewMessagesPopupWindow) messagesCount.getTag();

        if (profile.isAttachedToWindow()) {
            if (popup == null) {
                popup = new NewMessagesPopupWindow(MainIceActivity.this);
            }

            // Stored before the popup is shown so that dismissNewMessagesPopup can reach it; the
            // dismiss listener clears the tag again.
            messagesCount.setTag(popup);

            popup.setOnDismissListener(() -> messagesCount.setTag(null));

            final NewMessagesPopupWindow finalPopup = popup;

            // One-shot layout listener. It shows the popup only at menu or closed weight with the
            // profile panel closed, at the top on tablets and at the bottom on phones. It records
            // the message as seen whenever the weight qualifies, then removes itself.
            profile.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // only show messages in appropriate mode
                    if (mCurrentMenuWeight == MENU_WEIGHT || mCurrentMenuWeight == CLOSED_WEIGHT) {
                        if (mCurrentProfileWeight == CLOSED_WEIGHT) {
                            if (Utility.isTabletDevice(MainIceActivity.this)) {
                                finalPopup.show(profile, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                            } else {
                                finalPopup.show(profile, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                            }
                        }

                        // mark displayed message as "seen"
                        getSharedPreferences(getString(R.string.messages_read_cache), Context.MODE_PRIVATE).edit().putString("last_seen_message", lastId).apply();
                    }

                    profile.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            // Fires the listener now instead of waiting for the next layout pass.
            profile.getViewTreeObserver().dispatchOnGlobalLayout();
        } else {
            // Removed on attach or on detach, so it runs at most once.
            profile.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                    displayNewMessagesPopup(lastId);

                    profile.getViewTreeObserver().removeOnWindowAttachListener(this);
                }

                @Override
                public void onWindowDetached() {
                    profile.getViewTreeObserver().removeOnWindowAttachListener(this);
                }
            });
        }
    }

    /**
     * Keeps the banner in line with mAnnouncementsRunning: posts the rotation when it is true, and
     * otherwise hides the banner and cancels any pending rotation.
     */
    private void updateAnnouncementsVisibility() {
        if (mAnnouncementsRunning) {
            mHandler.post(mAnnouncementRunnable);
        } else {
            mAnnouncement.setVisibility(View.GONE);

            mHandler.removeCallbacks(mAnnouncementRunnable);
        }
    }

    @Override
    protected void setListeners() {
        if (Utility.isTabletDevice(MainIceActivity.this)) {
            // The dashboard shortcut finishes this activity, returning to whatever lies below it
            // in the task.
            mDashboardQuickLaunchButton.setOnClickListener(v -> finish());

            mWeatherQuickLaunchButton.setOnClickListener(v -> new WeatherDialogFragment().show(MainIceActivity.this.getSupportFragmentManager(), "WeatherDialogFragment"));

            // Disables the back button for one second after a click, so rapid taps do not pop
            // several levels while the transition runs.
            mBackButton.setOnClickListener(v -> {
                mBackButton.setEnabled(false);
                mBackButton.post(() -> MainIceActivity.this.onBackPressed());
                mBackButton.postDelayed(() -> mBackButton.setEnabled(true), 1000);
            });

            // On tablets the profile drag starts on the background image; on phones it starts on a
            // gesture overlay.
            mMainImage.setOnTouchListener(mOpenBasementTouchListener);

            // A tap on the title acts as back only while the back button is visible.
            mTitle.setOnClickListener(v -> {
                if (mBackButton.getAlpha() > 0) {
                    mBackButton.performClick();
                }
            });

            mLogo.setOnClickListener(v -> {
                Bundle params = new Bundle();

                params.putBoolean("parentEnabled", mEnableActivityBackNavigation);

                NavigationDialogFragment fragment = new NavigationDialogFragment();
                fragment.setArguments(params);
                fragment.show(getSupportFragmentManager(), "NavigationDialogFragment");
            });
        } else {
            findViewById(R.id.MainLayout_GestureOverlay).setOnTouchListener(mOpenBasementTouchListener);
        }

        // The modal overlay, shown while the panel is open, takes the drags and taps that close
        // it.
        mModalOverlay.setOnTouchListener(mCloseBasementTouchListener);

        // Opens the detail dialog for the ad currently shown, passing its index; nothing opens
        // while the list is empty.
        mAnnouncement.setOnClickListener(v -> {
            List<AdvertisingInfo> advertisings = AdvertisingInfo.getInstance().advertisings;
            if (advertisings == null || advertisings.size() <= 0) return;

            Bundle params = new Bundle();

            params.putInt("announcementIndex", mAnnouncementIndex);

            final AnnouncementDetailDialogFragment juDialog = new AnnouncementDetailDialogFragment();
            juDialog.setArguments(params);
            juDialog.show(getSupportFragmentManager(), "AnnouncementDetailDialogFragment");
        });

        mAnnouncementClose.setOnClickListener(v -> {
            mAnnouncementsRunning = false;

            updateAnnouncementsVisibility();
        });

        // Main Menu quick launches for Tablet and Phone
        mLogo.setOnClickListener(v -> {
            Bundle params = new Bundle();
            params.putBoolean("parentEnabled", mEnableActivityBackNavigation);

            NavigationDialogFragment fragment = new NavigationDialogFragment();
            fragment.setArguments(params);

            fragment.show(getSupportFragmentManager(), "NavigationDialogFragment");
        });
    }

    @Override
    protected void setIceDescriptions() {
        // Replaces the root title rather than pushing a new one, so reloading the descriptions
        // does not grow the title stack.
        pushTitleToTop(IceDescriptions.get("home", "welcomeLabel"));
    }

    /**
     * Loads the tablet main menu into the content container and wires its navigation. Each
     * change-fragment request fades the content out, pushes a title, size and image, and animates
     * the layout to the new weight. When the fade-out ends, it swaps in the new fragment with a
     * back-stack entry.
     */
    private void loadMainMenuTablet() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        final MainTabletMenuFragment fragment = new MainTabletMenuFragment();

        // The fragment requests layout transitions through this listener.
        fragment.setChangeFragmentListener((value, title, imageUrl, nextWeight) -> {
            IceLogger.d(TAG, "changeFragment");

            Animation fadeIn = AnimationUtils.loadAnimation(MainIceActivity.this, android.R.anim.fade_in);
            Animation fadeOut = AnimationUtils.loadAnimation(MainIceActivity.this, android.R.anim.fade_out);

            // The fade-in starts 250 ms late, matching the start delay in animateMenu.
            fadeIn.setStartOffset(250);
            fadeOut.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The wrapper height is set to the pushed weight while the wrapper is
                    // invisible, for example 1000 px × 0.4 = 400 px for a weight fraction of 0.4.
                    mMainLayoutContentWrapper.getLayoutParams().height = Math.round(Utility.getViewportHeight(MainIceActivity.this) * getMenuWeight(mCurrentMenuWeight));

                    IceLogger.d(TAG, "loading fragment: " + value.toString());

                    // Manually change the fragment transaction, so we can pop it properly.
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    // onBackPressed pops this back-stack entry; there is one entry per pushed
                    // title, size and image.
                    fragmentTransaction.replace(R.id.MainLayout_ContentFragment, value).addToBackStack(value.getIdentifierTag());
                    fragmentTransaction.commit();

                    mMainLayoutContentWrapper.startAnimation(fadeIn);

                    // Slides the back button in on the first level below the root, unless activity
                    // back navigation has already shown it.
                    if (!mEnableActivityBackNavigation && mBackButton.getAlpha() == 0) {
                        mTitle.animate().xBy(mBackButton.getWidth() + ((LinearLayout.LayoutParams) mBackButton.getLayoutParams()).leftMargin);
                        mBackButton.animate().xBy(mBackButton.getWidth() + ((LinearLayout.LayoutParams) mBackButton.getLayoutParams()).leftMargin);
                        mBackButton.animate().alpha(1);
                    }
                }
            });

            // The title, size and image are pushed while the fade-out runs, so the header and the
            // image change before the new fragment appears.
            mMainLayoutContentWrapper.startAnimation(fadeOut);

            pushTitle(title);
            pushSize(nextWeight);
            pushImage(imageUrl, false);
            animateMenu(mCurrentMenuWeight);
        });

        // A deep link opens only after the menu data has loaded.
        fragment.setOnDataLoadedListener(() -> openTargetMenuFromIntent(fragment));

        // The wrapper starts transparent and fades in once the fragment is committed.
        mMainLayoutContentWrapper.setAlpha(0.0f);
        mMainLayoutContentWrapper.getLayoutParams().height = Math.round(Utility.getViewportHeight(MainIceActivity.this) * getMenuWeight(mCurrentMenuWeight));

        fragmentTransaction.replace(R.id.MainLayout_ContentFragment, fragment, "MainMenuFragment");
        fragmentTransaction.commit();

        mMainLayoutContentWrapper.animate().alpha(1.0f);

        // Rechecks the mobile-key button on every back-stack change.
        getSupportFragmentManager().addOnBackStackChangedListener(MainIceActivity.this::refreshMkbVisibility);
    }

    /**
     * Loads the phone main menu. Sub-menus stack in their own container over a hidden main
     * content, which also stops the announcements. The back-stack listener restores both once the
     * stack is empty.
     */
    private void loadMainMenuPhone() {
        pushTitleToTop(IceDescriptions.get("home", "welcomeLabel"));

        final MainPhoneMenuFragment mainMenu = new MainPhoneMenuFragment();

        mainMenu.setPhoneFragmentStackListener((fragment, baseImageUrl) -> {
            // Nothing is displayed without a fragment.
            if (fragment != null) {
                mMainLayoutContentWrapper.setVisibility(View.GONE);

                fragment.baseImageUrl = baseImageUrl;

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Each sub-menu gets a back-stack entry, which the default back handling pops.
                ft.replace(R.id.MainLayout_FragmentStack, fragment).addToBackStack(fragment.getIdentifierTag());
                ft.commit();

                mAnnouncementsRunning = false;

                updateAnnouncementsVisibility();
            }
        });

        mainMenu.setOnDataLoadedListener(() -> {
            mMainLayoutContentWrapper.setVisibility(View.VISIBLE);

            openTargetMenuFromIntent(mainMenu);
        });

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.MainLayout_ContentFragment, mainMenu, "MainMenuFragment");
        fragmentTransaction.commit();

        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();

            if (backStackCount == 0) {
                mMainLayoutContentWrapper.setVisibility(View.VISIBLE);

                mAnnouncementsRunning = true;

                updateAnnouncementsVisibility();
            }

            refreshMkbVisibility();
        });
    }

    /**
     * Opens the menu named by the navigateToMenu extra. The extra is removed only when openMenu
     * reports success, so a later data load can try again.
     */
    private void openTargetMenuFromIntent(MainMenuFragment fragment) {
        final Intent intent = getIntent();

        String targetId = intent.getStringExtra("navigateToMenu");

        if (targetId != null && fragment != null) {
            if (fragment.openMenu(targetId)) {
                intent.removeExtra("navigateToMenu");

                setIntent(intent);
            }
        }
    }

    /**
     * Replaces the profile fragment and sizes its panel for the current orientation.
     * commitAllowingStateLoss lets this run even after the state has been saved, at the cost that
     * the transaction may not be restored.
     */
    private void loadProfile() {
        IceLogger.d(TAG, "loading profile fragment");

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        final ProfileFragment profileFragment = new ProfileFragment();

        fragmentTransaction.replace(R.id.MainLayout_ProfileWrapper, profileFragment, "ProfileFragment");
        fragmentTransaction.commitAllowingStateLoss();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mMainLayoutProfile.getLayoutParams().width = Math.round(Utility.getViewportWidth(context) * PROFILE_WEIGHT_LANDSCAPE);
        } else {
            mMainLayoutProfile.getLayoutParams().width = Math.round(Utility.getViewportWidth(context) * PROFILE_WEIGHT_PORTRAIT);
        }

    }

    /**
     * Opens the panel: records the width fraction, shows both overlays, slides the content left by
     * the panel width and scales the panel in over 250 ms. On a 1000 px portrait viewport the
     * content moves to -900.
     */
    private void openProfile() {
        mMainLayoutProfile.setVisibility(View.VISIBLE);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCurrentProfileWeight = PROFILE_WEIGHT_LANDSCAPE;
        } else {
            mCurrentProfileWeight = PROFILE_WEIGHT_PORTRAIT;
        }

        mFadingOverlay.setVisibility(View.VISIBLE);
        mModalOverlay.setVisibility(View.VISIBLE);

        mMainLayoutContentParent.animate().setDuration(250).translationX(Math.round(Utility.getViewportWidth(context) * mCurrentProfileWeight) * -1);

        mMainLayoutProfile.animate().setDuration(250).alpha(1).scaleX(1).scaleY(1)
                .withStartAction(() -> {
                    // Any new-messages popup is dismissed as the panel starts opening, and the
                    // profile fragment is told that it is visible.
                    dismissNewMessagesPopup();

                    ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag("ProfileFragment");
                    if (profileFragment != null) {
                        profileFragment.setUserVisibleHint(true);
                    }
                });

        mFadingOverlay.animate().setDuration(250).alpha(0.8f);
    }

    /**
     * Closes the panel. The mobile-key refresh runs only on a real change from open to closed, but
     * the animations run even when the panel is already closed, so a partial drag snaps back.
     */
    private void closeProfile() {
        if (mCurrentProfileWeight != CLOSED_WEIGHT) {
            mCurrentProfileWeight = CLOSED_WEIGHT;
            refreshMkbVisibility();
        }

        // The panel fades to 0 and shrinks to 75%, the same resting state the drag listeners use
        // when closed; at the end the fragment is told that it is hidden.
        mMainLayoutProfile.animate().setDuration(250).alpha(0).scaleX(0.75f).scaleY(0.75f).withEndAction(() -> {
            ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag("ProfileFragment");
            if (profileFragment != null) {
                profileFragment.setUserVisibleHint(false);
            }
        });

        mFadingOverlay.animate().setDuration(250).alpha(0);

        final ViewPropertyAnimator vpa = mMainLayoutContentParent.animate().setDuration(250);

        vpa.setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mModalOverlay.setVisibility(View.GONE);
                mFadingOverlay.setVisibility(View.GONE);

                mMainLayoutProfile.setVisibility(View.GONE);

                // The listener is cleared because the view's animator is reused by later
                // animations, which would otherwise hide the overlays again.
                vpa.setListener(null);
            }
        });

        vpa.translationX(0);
    }

    /**
     * On tablets without the dashboard, loads the weather on a pool thread and shows the
     * temperature on the quick-launch button in the user's preferred scale.
     */
    public void updateWeather() {
        if (Utility.isTabletDevice(this) && !GlobalSettings.getInstance().dashboardEnabled) {
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    WeatherInfo.getInstance().loadWeather();

                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    try {
                        // Converts between the source scale and the preferred scale, then rounds:
                        // 68 F becomes (68 - 32) × 5 / 9 = 20 C, and 20 C becomes 20 × 9 / 5 + 32
                        // = 68 F. Matching scales are only rounded.
                        double currentTemperature = Double.parseDouble(WeatherInfo.getInstance().CurrentT);
                        boolean currentlyFahrenheit = WeatherInfo.getInstance().Scale.equalsIgnoreCase("F");

                        if (GlobalSettings.getInstance().isCelsius() && currentlyFahrenheit) {
                            mWeatherQuickLaunchButton.setText(IceNumberManager.formatNumber(Math.round((currentTemperature - 32) * 5 / 9)) + WeatherFragment.DEGREE_C);
                        } else if (!GlobalSettings.getInstance().isCelsius() && !currentlyFahrenheit) {
                            mWeatherQuickLaunchButton.setText(IceNumberManager.formatNumber(Math.round(currentTemperature * 9 / 5 + 32)) + WeatherFragment.DEGREE_F);
                        } else if (GlobalSettings.getInstance().isCelsius() && !currentlyFahrenheit) {
                            mWeatherQuickLaunchButton.setText(IceNumberManager.formatNumber(Math.round(currentTemperature)) + WeatherFragment.DEGREE_C);
                        } else if (!GlobalSettings.getInstance().isCelsius() && currentlyFahrenheit) {
                            mWeatherQuickLaunchButton.setText(IceNumberManager.formatNumber(Math.round(currentTemperature)) + WeatherFragment.DEGREE_F);
                        }

                        mWeatherQuickLaunchButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        // A missing or unparsable reading hides the button.
                        IceLogger.e(TAG, "Failure", e);

                        mWeatherQuickLaunchButton.setVisibility(View.GONE);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Toggles the profile panel; clicks from views other than buttons are ignored.
     */
    public void onFragmentProfileClick(View v) {
        if (!(v instanceof Button) && !(v instanceof ImageButton)) return;

        if (mCurrentProfileWeight == CLOSED_WEIGHT) {
            openProfile();

            mMainLayoutProfile.setVisibility(View.VISIBLE);
        } else {
            closeProfile();

            mMainLayoutProfile.setVisibility(View.GONE);
        }
    }

    /**
     * Overwrites the top title instead of pushing one; with an empty stack it falls back to
     * pushTitle. Without the title view the stack is emptied.
     */
    private void pushTitleToTop(String value) {
        if (mTitle == null) {
            mTitleStack.clear();
            return;
        }

        if (value == null) {
            return;
        }

        IceLogger.d(TAG, "pushing value to top: " + value);

        if (mTitleStack.size() > 0) {
            mTitleStack.removeFirst();
            mTitleStack.addFirst(value);

            mTitle.setText(value);
        } else {
            pushTitle(value);
        }
    }

    private void pushTitle(String value) {
        if (mTitle == null) {
            mTitleStack.clear();
            return;
        }

        // A null title repeats the current top, so the stack still grows by one and the matching
        // pop restores the same text.
        if (value == null) {
            value = mTitleStack.peek();
            IceLogger.d(TAG, "value was null, using: " + value);
        }

        IceLogger.d(TAG, "pushing value: " + value);

        mTitle.setText(value);
        mTitleStack.push(value);
    }

    /**
     * Pops one title and shows the new top. When the last entry is popped, the displayed text
     * stays as it was.
     */
    private void popTitle() {
        if (mTitle == null) {
            mTitleStack.clear();
            return;
        }

        if (!mTitleStack.isEmpty()) {
            IceLogger.d(TAG, "popping value: " + mTitleStack.pop());

            if (!mTitleStack.isEmpty()) {
                mTitle.setText(mTitleStack.peek());
            }
        }
    }

    /**
     * Pushes a weight code and makes it current. Weights other than closed and menu hide the
     * new-messages popup, matching the condition under which the popup is shown.
     */
    private void pushSize(float value) {
        IceLogger.d(TAG, "pushing value: " + value);

        mCurrentMenuWeight = value;
        mSizeStack.push(value);

        if (mCurrentMenuWeight != CLOSED_WEIGHT && mCurrentMenuWeight != MENU_WEIGHT) {
            dismissNewMessagesPopup();
        }
    }

    /**
     * Pops one weight; if the stack becomes empty, mCurrentMenuWeight keeps the popped value.
     */
    private void popSize() {
        if (!mSizeStack.isEmpty()) {
            IceLogger.d(TAG, "popping value: " + mSizeStack.pop());

            if (!mSizeStack.isEmpty()) {
                mCurrentMenuWeight = mSizeStack.peek();
            }
        }
    }

    /**
     * Loads the image and records it. replaceTop swaps the head, as the rotation does, while a
     * plain push adds a level. Null or empty URLs are ignored and leave the stack unchanged.
     */
    public void pushImage(final String value, final boolean replaceTop) {
        if (mMainImage == null) {
            mImageStack.clear();
            return;
        }

        if (Utility.isStringNullOrEmpty(value)) return;

        IceImageManager.getInstance().loadImage(context, value, mMainImage);

        if (replaceTop) {
            if (!mImageStack.isEmpty()) {
                mImageStack.removeFirst();
            }

            mImageStack.addFirst(value);
        } else {
            mImageStack.push(value);
        }
    }

    /**
     * Pops one image and reloads the new head; after the last entry is popped, its image stays on
     * screen.
     */
    private void popImage() {
        if (mMainImage == null) {
            mImageStack.clear();
            return;
        }

        if (mImageStack != null && !mImageStack.isEmpty()) {
            IceLogger.d(TAG, "popping value: " + mImageStack.pop());

            if (!mImageStack.isEmpty()) {
                IceImageManager.getInstance().loadImage(context, mImageStack.peek(), mMainImage);
            }
        }
    }

    /**
     * Moves the content and the image for a weight code after a 250 ms delay. Full screen slides
     * the top bar up by 150 dp and hides the hidden settings button; any other weight brings both
     * back once the content stops. With a 1000 px viewport, a weight fraction of 0.4 and an 80 px
     * guest bar, the content translationY is 520 and the image's is -200.
     */
    private void animateMenu(final float currentWeight) {
        if (currentWeight == FULL_SCREEN_WEIGHT) {
            mTopBar.animate()
                    .alpha(0)
                    .y(IceThemeUtils.dpToPx(context, -150))
                    .withStartAction(() -> mHiddenSettings.setVisibility(View.GONE));
        }

        float vpHeight = Utility.getViewportHeight(MainIceActivity.this);
        float neededWeightToInflate = getMenuWeight(currentWeight);

        mMainLayoutContent.animate().setStartDelay(250).translationY(Math.round(vpHeight * (1 - neededWeightToInflate)) - mGuestInfo.getHeight()).setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (currentWeight != FULL_SCREEN_WEIGHT) {
                    mTopBar.animate()
                            .alpha(1)
                            .y(0)
                            .withStartAction(() -> mHiddenSettings.setVisibility(View.VISIBLE));
                }
            }
        });

        mImageContainer.animate().setStartDelay(250).translationY(Math.round(vpHeight * neededWeightToInflate * -0.5f));
    }

    /**
     * Turns a weight code into a fraction of the viewport height. MENU_WEIGHT and INFO_WEIGHT come
     * from dimension resources, and FULL_SCREEN_WEIGHT is everything except the guest info bar (an
     * 80 px bar in a 1000 px viewport gives 0.92). Anything else, including CLOSED_WEIGHT, gives
     * 0.
     */
    final float getMenuWeight(float size) {
        TypedValue menuSizeWeight = new TypedValue();
        TypedValue infoSizeWeight = new TypedValue();

        getResources().getValue(R.dimen.menu_height_weight, menuSizeWeight, true);
        getResources().getValue(R.dimen.info_height_weight, infoSizeWeight, true);

        if (size == FULL_SCREEN_WEIGHT) {
            return 1 - (((float) mGuestInfo.getHeight()) / Utility.getViewportHeight(MainIceActivity.this));
        } else if (size == MENU_WEIGHT) {
            return menuSizeWeight.getFloat();
        } else if (size == INFO_WEIGHT) {
            return infoSizeWeight.getFloat();
        } else {
            return 0;
        }
    }

    /**
     * Base for the timed runnables: run() fetches the activity from a weak reference and calls
     * execute only while the activity exists and is not destroyed.
     */
    private static abstract class MainRunnable implements Runnable {
        private final WeakReference<MainIceActivity> mActivity;

        MainRunnable(MainIceActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            final MainIceActivity activity = mActivity.get();

            if (activity != null && !activity.isDestroyed()) {
                execute(activity);
            }
        }

        public abstract void execute(MainIceActivity activity);
    }

    /**
     * Main-looper handler that holds a weak reference to the activity and drops messages once the
     * activity is gone. dispatchMessage runs posted Runnables without reaching handleMessage, so
     * MainRunnable makes its own check.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<MainIceActivity> mActivity;

        MainHandler(MainIceActivity activity) {
            super(Looper.getMainLooper());

            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message message) {
            final MainIceActivity activity = mActivity.get();

            if (activity != null && !activity.isDestroyed()) {
                super.handleMessage(message);
            }
        }
    }
}
