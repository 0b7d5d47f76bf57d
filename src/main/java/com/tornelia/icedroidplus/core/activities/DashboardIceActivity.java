/*
 * Runs the dashboard screen. getViews builds the screen from global feature flags, setListeners
 * wires the click handlers, and session callbacks keep the greeting, room number and
 * unread-message badge current. The main menu, dining, messages and language buttons are enabled
 * only while a guest user id is present. updateMainButtonsState re-applies that rule after session
 * updates, overlay closes, package installs or removals, a failed launch and every resume. The
 * messages, settings and language panels load as fragments inside overlays that fade in and out,
 * and their close controls stay disabled until the fade-in finishes. Paired lifecycle steps
 * register and unregister the package receiver in onStart and onStop, and start and stop battery
 * monitoring in onResume and onPause.
 */
package com.tornelia.icedroidplus.core.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tornelia.android.widget.IceDialog;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GuestSidInfo;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.HomeInfo;
import com.tornelia.icedroidplus.core.domain.HotelInformation;
import com.tornelia.icedroidplus.core.fragments.AlarmTimeDisplayFragment;
import com.tornelia.icedroidplus.core.fragments.LanguagesFragment;
import com.tornelia.icedroidplus.core.fragments.MessagesFragment;
import com.tornelia.icedroidplus.core.fragments.RadioFragment;
import com.tornelia.icedroidplus.core.fragments.SettingsFragment;
import com.tornelia.icedroidplus.core.fragments.WeatherFragment;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.TransitionUtils;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.BatteryStatusMonitor;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceRadioManager;
import com.tornelia.icedroidplus.core.utility.IceTimeoutManager;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionUpdatedListener;
import com.tornelia.icedroidplus.core.utility.listeners.SimpleAnimatorListener;
import com.tornelia.icedroidplus.core.widget.DashboardQuickButtonsLayout;

/**
 * Relies on the inherited context, mTheme, language and killRadio members. killRadio is cleared
 * when the instance is retained across a configuration change and set again in finish.
 */
public class DashboardIceActivity extends BaseIceActivity {
    public static final String TAG = "DashboardIceActivity";
    // Views
    private RelativeLayout settingsOverlay, languageOverlay, messagesOverlay;
    private ImageButton settingsClose, languageClose, messagesClose;
    private LinearLayout languageButton, dimOverlay;
    private Button messagesButton, settingsButton, voipButton;
    private ImageView mainMenuButton, diningButton, roomControls;
    private TextView roomNumber, guestName, languageName, roomLabel, messageCountIndicator,
            diningLabel, mainMenuLabel, roomControlsLabel;
    private ImageView languageFlag, batteryLevelIndicator, batteryChargeIndicator;

    // Fragments
    private AlarmTimeDisplayFragment timeFragment;
    private WeatherFragment weatherFragment;
    // Other
    private String welcomeMessage = "";

    /**
     * Maps the battery level to one of four drawables: 1 is 25%, 2 is 50%, 3 is 75% and 4 is 100%.
     * Any other level matches no case, so the previous image stays, but the charging icon is still
     * updated on every call.
     */
    private final BatteryStatusMonitor.BatteryStatusListener batteryListener  = new BatteryStatusMonitor.BatteryStatusListener() {
        @Override
        public void onBatteryStatusChanged(int level, boolean charging) {
            switch (level) {
                case 1:
                    IceImageManager.getInstance().picasso(context).load(R.drawable.battery_25_light).into(batteryLevelIndicator);
                    break;
                case 2:
                    IceImageManager.getInstance().picasso(context).load(R.drawable.battery_50_light).into(batteryLevelIndicator);
                    break;
                case 3:
                    IceImageManager.getInstance().picasso(context).load(R.drawable.battery_75_light).into(batteryLevelIndicator);
                    break;
                case 4:
                    IceImageManager.getInstance().picasso(context).load(R.drawable.battery_100_light).into(batteryLevelIndicator);
                    break;
            }
            // INVISIBLE rather than GONE keeps the charging icon's space, so the status row does
            // not shift when charging starts or stops.
            batteryChargeIndicator.setVisibility(charging ? View.VISIBLE : View.INVISIBLE);
        }
    };

    /**
     * Every handler here that touches views posts that work with runOnUiThread, so the view
     * changes run on the UI thread whichever thread fires the callback.
     */
    private final OnSessionUpdatedListener dashboardSessionListener = new OnSessionUpdatedListener() {

        @Override
        public void onSessionUpdated(boolean success) {
        }

        @Override
        public void onMessagesUpdated(boolean success, int newUnreadMessages) {
            // The badge changes only on a successful update while the dashboard is enabled. For
            // zero unread messages the text is still set, but the badge is hidden.
            if (success && GlobalSettings.getInstance().dashboardEnabled) {
                runOnUiThread(() -> {
                    messageCountIndicator.setText(IceNumberManager.formatNumber(newUnreadMessages));
                    messageCountIndicator.setVisibility(
                        (newUnreadMessages > 0 ? View.VISIBLE : View.INVISIBLE));
                });
            }
        }

        @Override
        public void onMenusUpdated(boolean success) {
        }

        @Override
        public void onUserUpdated(boolean success) {
            // A failed user update changes nothing on screen and leaves the buttons in their
            // previous state.
            if (success) {
                runOnUiThread(() -> {
                    if (GlobalSettings.getInstance().dashboardEnabled) {
                        welcomeMessage = IceDescriptions.get("dashboard",
                            "dashboardGreeting");
                        // getGuestDisplayName never returns null, so the greeting format always
                        // receives a string, and an empty name hides the greeting line.
                        String guestDisplayName = getGuestDisplayName();
                        guestName.setVisibility(Utility.isStringNullOrEmpty(guestDisplayName)
                            ? View.INVISIBLE : View.VISIBLE);
                        guestName.setText(getString(R.string.welcome_message, welcomeMessage,
                            guestDisplayName));
                        guestName.setVisibility(View.VISIBLE);
                    }

                    // With no room number in the guest user info, the number is hidden but the
                    // room label keeps its current visibility.
                    if (!Utility.isStringNullOrEmpty(GuestUserInfo.getInstance().roomNo)) {
                        roomNumber.setText(GuestUserInfo.getInstance().roomNo);
                        roomNumber.setVisibility(View.VISIBLE);
                        roomLabel.setVisibility(View.VISIBLE);
                    } else {
                        roomNumber.setVisibility(View.GONE);
                    }
                    // The guest user id may have changed with this update, so button enablement is
                    // re-evaluated here.
                    updateMainButtonsState();
                });
            }
        }

        @Override
        public void onGuestUserUnavailable() {
            // When no guest user is available, the room number falls back to the value in
            // GuestSidInfo and is shown even if that value is empty.
            runOnUiThread(() -> {
                if (GlobalSettings.getInstance().dashboardEnabled) {
                    guestName.setVisibility(View.INVISIBLE);
                }
                roomNumber.setText(GuestSidInfo.getInstance().roomNo);
                roomNumber.setVisibility(View.VISIBLE);
                updateMainButtonsState();
            });
        }
    };

    /**
     * Each view is null-checked, so calling this before getViews has assigned them does nothing
     * harmful. The main menu and dining buttons are also dimmed to half alpha when disabled. The
     * messages and language buttons only change their enabled state.
     */
    private void updateMainButtonsState() {
        if (Utility.isStringNullOrEmpty(GuestUserInfo.getInstance().guestUserId)) {
            if (mainMenuButton != null) {
                mainMenuButton.setEnabled(false);
                mainMenuButton.setAlpha(0.5f);
            }
            if (diningButton != null) {
                diningButton.setEnabled(false);
                diningButton.setAlpha(0.5f);
            }
            if (messagesButton != null) {
                messagesButton.setEnabled(false);
            }
            if (languageButton != null) {
                languageButton.setEnabled(false);
            }
        } else {
            if (mainMenuButton != null) {
                mainMenuButton.setEnabled(true);
                mainMenuButton.setAlpha(1f);
            }
            if (diningButton != null) {
                diningButton.setEnabled(true);
                diningButton.setAlpha(1f);
            }
            if (messagesButton != null) {
                messagesButton.setEnabled(true);
            }
            if (languageButton != null) {
                languageButton.setEnabled(true);
            }
        }

        // The VoIP button shows only when a package is configured and the package manager returns
        // a launch intent for it, so an app that is not installed or cannot be launched keeps the
        // button GONE.
        if (voipButton != null) {
            if (!TextUtils.isEmpty(GlobalSettings.getInstance().voipQuickAccessPackage)
                && getPackageManager().getLaunchIntentForPackage(GlobalSettings.getInstance().voipQuickAccessPackage) != null) {
                voipButton.setVisibility(View.VISIBLE);
            } else {
                voipButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registered from onStart to onStop. It re-runs the button check so the VoIP button appears or
     * disappears when apps are installed or removed while the dashboard is started.
     */
    private final BroadcastReceiver packageInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ||
                    Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                updateMainButtonsState();
            }
        }
    };

    // Lifecycle Overrides
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the dashboard layout through the base activity's layout-taking onCreate.
        super.onCreate(savedInstanceState, R.layout.dashboard);

        // The default temperature scale is applied only when no preference is cached, so a choice
        // the user already made is not overwritten.
        if (IceCache.get(context, "users_preferred_weather_unit", null) == null) {
            Utility.setDefaultTempScale(context);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Cleared before the instance is retained across a configuration change. finish is the
        // place that sets it back to true.
        killRadio = false;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Any touch fades the dim overlay fully out, undoing the dark state that a timeout intent
        // with flag 2 can apply.
        dimOverlay.animate().alpha(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // On in-room devices a new intent resets the screen: fragments are cleared and any open
        // alarm or radio station dialog is dismissed. dismissAllowingStateLoss is used so the
        // dismissal does not throw if the activity state has already been saved.
        if (GlobalSettings.getInstance().isInRoomDevice) {
            clearFragments();
            DialogFragment alarmSettingDialog = (DialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("AlarmSettingDialogFragment");

            if (alarmSettingDialog != null) {
                alarmSettingDialog.dismissAllowingStateLoss();
            }

            DialogFragment radioStationDialog = (DialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("RadioStationDialogFragment");

            if (radioStationDialog != null) {
                radioStationDialog.dismissAllowingStateLoss();
            }
        }

        // A missing timeoutFlag defaults to 1, which restarts the window timer. Flag 2 sets dim
        // level 0 and, if darkOnTimeout is on, fades the overlay to 0.9 alpha. Any other value,
        // for example 3, sets dim level 2.
        switch (intent.getIntExtra("timeoutFlag", 1)) {
            case 1:
                IceTimeoutManager.getInstance().startWindowTimer(this, getWindow());
                break;
            case 2:
                IceTimeoutManager.getInstance().setDimLevel(this, getWindow(), 0);

                if (GlobalSettings.getInstance().darkOnTimeout) {
                    dimOverlay.animate().alpha(0.9f);
                } else {
                    dimOverlay.animate().alpha(0);
                }
                break;
            default:
                IceTimeoutManager.getInstance().setDimLevel(this, getWindow(), 2);
                break;
        }
    }

    @Override
    protected void getViews() {
        // Get base views
        RelativeLayout bgLayout = findViewById(R.id.dashboard_dashboardgradient);
        bgLayout.setBackground(mTheme.dashboardGradientBg(context));

        LinearLayout mainLayout = findViewById(R.id.dashboard_content);
        // This layout and the dashboard content are mutually exclusive: the branch below shows
        // exactly one of them, depending on dashboardEnabled.
        RelativeLayout zimmercastBgLayout = findViewById(R.id.dashboard_lockscreengradient);
        zimmercastBgLayout.setBackground(mTheme.lockscreenGradientBg(context));

        ViewGroup bottomLayout = findViewById(R.id.dashboard_floatingbottombar);
        messagesOverlay = findViewById(R.id.dashboard_messagesoverlay);
        messagesClose = findViewById(R.id.dashboard_messagesclose);
        settingsOverlay = findViewById(R.id.dashboard_settingsoverlay);
        settingsClose = findViewById(R.id.dashboard_settingsclose);
        languageOverlay = findViewById(R.id.dashboard_languageoverlay);
        languageClose = findViewById(R.id.dashboard_languageclose);
        languageButton = findViewById(R.id.dashboardlayout_language);
        roomLabel = findViewById(R.id.dashboard_roomlabel);
        roomNumber = findViewById(R.id.dashboard_roomnumber);
        messagesButton = findViewById(R.id.dashboardlayout_messagesbutton);
        settingsButton = findViewById(R.id.dashboardlayout_settingsbutton);
        voipButton = findViewById(R.id.dashboardlayout_voipbutton);
        guestName = findViewById(R.id.dashboardlayout_guestname);
        languageName = findViewById(R.id.dashboardlayout_languagename);
        languageFlag = findViewById(R.id.dashboardlayout_languageflag);
        messageCountIndicator = findViewById(R.id.messagescount);

        // The time and weather fragments are created only in this branch. With the dashboard
        // disabled they stay null, which is why updateWeather, updateTime and onResume guard their
        // use.
        if (GlobalSettings.getInstance().dashboardEnabled) {
            mainLayout.setVisibility(View.VISIBLE);
            bgLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            zimmercastBgLayout.setVisibility(View.GONE);

            // Set up fragments
            timeFragment = new AlarmTimeDisplayFragment();
            weatherFragment = new WeatherFragment();
            RadioFragment radioFragment = new RadioFragment();
            LinearLayout weatherandRadioLayout = findViewById(R.id.dashboard_weatherandradiolayout);

            // The time, weather and optional radio fragments are added in one transaction,
            // committed once below.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.dashboard_timefragment, timeFragment);
            transaction.replace(R.id.dashboard_weatherfragment, weatherFragment);

            // Without radio, the weather row gets fresh layout params: zero height with weight
            // 0.60, so it takes a weighted share of the parent's spare height. Its margins are 20
            // on top and 150 on each side, in pixels. These params replace the row's previous
            // params entirely.
            if (GlobalSettings.getInstance().radioEnabled) {
                transaction.replace(R.id.dashboard_radiofragment, radioFragment);
            } else {
                if (weatherandRadioLayout != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    lp.weight = 0.60f;
                    lp.topMargin = 20;
                    lp.leftMargin = 150;
                    lp.rightMargin = 150;

                    weatherandRadioLayout.setLayoutParams(lp);
                }
                LinearLayout radioBorderFragmentLayout = findViewById(R.id.dashboard_radiofragmentlayout);
                FrameLayout radioFragmentLayout = findViewById(R.id.dashboard_radiofragment);

                if (radioBorderFragmentLayout != null) {
                    radioBorderFragmentLayout.setVisibility(View.GONE);
                }
                // The radio container is hidden, so the empty slot takes no space.
                radioFragmentLayout.setVisibility(View.GONE);
            }
            transaction.commit();

            messagesButton.setBackground(mTheme.messageIconDashboard(context));
            settingsButton.setBackground(mTheme.settingsIconDashboard(context));
            voipButton.setBackground(mTheme.voipIconDashboard(context));
            messageCountIndicator.setBackground(mTheme.messageIndicatorSelector(context));

            languageName.setText(language.mDisplayName);
            IceImageManager.getInstance().loadImage(this, language.mFlag, languageFlag);
            // The language picker shows only when the property has more than one language. With a
            // count of 1 it is GONE.
            languageButton.setVisibility(PropertyLanguage.getInstance().getCount() > 1
                    ? View.VISIBLE : View.GONE);
        } else {
            // With the dashboard disabled, the lockscreen-style background is shown instead, and
            // the messages, settings and VoIP buttons are removed. The quick buttons below are
            // still set up.
            mainLayout.setVisibility(View.GONE);
            bgLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            zimmercastBgLayout.setVisibility(View.VISIBLE);
            messagesButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
            voipButton.setVisibility(View.GONE);
        }

        DashboardQuickButtonsLayout quickButtonsLayout = findViewById(R.id.dashboardlayout_quickbuttons);
        // The starting padding is one gap width on each side. In landscape it is recomputed after
        // each layout of the bottom bar.
        quickButtonsLayout.setPadding(quickButtonsLayout.getGapWidth(), 0, quickButtonsLayout.getGapWidth(), 0);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                final View availableSpaceView = bottomLayout.findViewById(R.id.dashboard_floatingbottombar_space);
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    // spaceLeft is the spacer's left edge plus the bar's left margin. spaceRight
                    // is the bar width minus the spacer's right edge plus the right margin. For
                    // example, with a width of 1000, a spacer from 200 to 700 and margins of 10,
                    // spaceLeft is 210 and spaceRight is 310.
                    int spaceLeft = availableSpaceView.getLeft() + layoutParams.leftMargin;
                    int spaceRight = (right - left) - availableSpaceView.getRight() + layoutParams.rightMargin;

                    // Both sides get the same padding: the larger of the two spaces, never less
                    // than the gap width. With a gap of 40 in the example, the padding is 310 on
                    // both sides.
                    int padding = Math.max(quickButtonsLayout.getGapWidth(), Math.max(spaceLeft, spaceRight));
                    quickButtonsLayout.setPadding(padding, 0, padding, 0);
                }
            });
        }

        // Each quick button is looked up inside its own wrapper. The wrapper's visibility follows
        // its feature flag, while the button inside is still styled and later given a click
        // handler.
        ViewGroup mainMenuLayout = quickButtonsLayout.findViewById(R.id.dashboardlayout_mainmenulayout);
        mainMenuButton = mainMenuLayout.findViewById(R.id.dashboardlayout_mainmenubutton);
        mainMenuButton.setBackground(mTheme.mainMenuButtonBg(context));
        mainMenuLabel = mainMenuLayout.findViewById(R.id.dashboardlayout_mainmenulabel);
        mainMenuLayout.setVisibility(GlobalSettings.getInstance().guestServicesEnabled
                ? View.VISIBLE : View.GONE);

        ViewGroup diningLayout = quickButtonsLayout.findViewById(R.id.dashboardlayout_dininglayout);
        diningButton = diningLayout.findViewById(R.id.dashboardlayout_diningbutton);
        diningButton.setBackground(mTheme.diningQuickAccessButtonBg(context));
        diningLabel = diningLayout.findViewById(R.id.dashboardlayout_dininglabel);
        diningLayout.setVisibility(GlobalSettings.getInstance().diningQuickAccessEnabled
                ? View.VISIBLE : View.GONE);

        ViewGroup roomControlsLayout = quickButtonsLayout.findViewById(R.id.dashboardlayout_roomcontrolslayout);
        roomControlsLabel = roomControlsLayout.findViewById(R.id.dashboardlayout_roomcontrolslabel);
        roomControls = roomControlsLayout.findViewById(R.id.dashboardlayout_roomcontrolsbutton);
        roomControls.setBackground(mTheme.roomControlsMainButtonBg(context));
        roomControlsLayout.setVisibility(GlobalSettings.getInstance().roomControlsEnabled
                ? View.VISIBLE : View.GONE);

        ImageView bgImageView = findViewById(R.id.dashboardlayout_backgroundimage);
        // The background image is the first home image.
        IceImageManager.getInstance().loadImage(this, HomeInfo.getInstance().getImage(0), bgImageView);

        batteryLevelIndicator = findViewById(R.id.dashboard_batterylevelindicator);
        batteryChargeIndicator = findViewById(R.id.dashboard_batterychargeindicator);

        dimOverlay = findViewById(R.id.dashboard_dimoverlay);

        ImageView logoImageView = findViewById(R.id.dashboard_logo);
        IceImageManager.getInstance().loadImage(this, HotelInformation.getInstance().logo,
            logoImageView, context.getResources().getColor(R.color.trans));

        // Assign listeners
        Session.addOnSessionUpdatedListener(dashboardSessionListener);
    }

    @Override
    protected void setListeners() {
        // Tapping the dimmed area around the panel acts like the close button.
        messagesOverlay.setOnClickListener(v -> messagesClose.performClick());
        messagesClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the panel disabled the messages button, so closing re-runs the
                // guest-dependent check to re-enable it only if a guest user is present.
                updateMainButtonsState();
                // The close button and overlay are disabled at once, so further taps during the
                // fade-out do nothing. The opening animation's end handler is what enables them
                // again.
                messagesClose.setEnabled(false);
                messagesOverlay.setEnabled(false);

                messagesOverlay.animate()
                        .alpha(0)
                        .setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // GONE is set only after the fade reaches zero, so the panel
                                // visibly fades before it stops taking touches and layout space.
                                messagesOverlay.setVisibility(View.GONE);
                                // Removes the listener from the finished animation, so this end
                                // handler runs only once.
                                animation.removeAllListeners();
                            }
                        });
            }
        });
        messagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the panel is open, so a second tap cannot add the fragment again.
                messagesButton.setEnabled(false);
                TransitionUtils.replaceFragment(getSupportFragmentManager(), new MessagesFragment(),
                        R.id.dashboard_messagesfragment, "MessagesFragment", false, false);
                // The overlay must be VISIBLE before the fade-in starts, otherwise the alpha
                // animation would not be seen.
                messagesOverlay.setVisibility(View.VISIBLE);
                messagesOverlay.animate()
                        .alpha(1)
                        .setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                messagesOverlay.setEnabled(true);
                                messagesClose.setEnabled(true);
                                animation.removeAllListeners();
                            }
                        });
            }
        });

        settingsOverlay.setOnClickListener(v -> settingsClose.performClick());
        settingsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the messages and language panels, the settings button does not depend on
                // a guest user, so it is re-enabled directly here.
                settingsButton.setEnabled(true);
                settingsClose.setEnabled(false);
                settingsOverlay.setEnabled(false);

                settingsOverlay.animate()
                        .alpha(0)
                        .setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                settingsOverlay.setVisibility(View.GONE);
                                animation.removeAllListeners();
                            }
                        });
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsButton.setEnabled(false);
                SettingsFragment fragment = new SettingsFragment();
                TransitionUtils.replaceFragment(getSupportFragmentManager(), fragment,
                        R.id.dashboard_settingsfragment, "SettingsFragment", false, false);
                settingsOverlay.setVisibility(View.VISIBLE);
                settingsOverlay.animate()
                        .alpha(1)
                        .setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                settingsOverlay.setEnabled(true);
                                settingsClose.setEnabled(true);
                                animation.removeAllListeners();
                            }
                        });
            }
        });

        // Launch VoIP apps quick access button
        voipButton.setOnClickListener(v -> {
            // The launch intent is looked up again on each tap rather than reusing the earlier
            // visibility check. Without a launch intent the tap does nothing.
            if (!TextUtils.isEmpty(GlobalSettings.getInstance().voipQuickAccessPackage)) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(
                        GlobalSettings.getInstance().voipQuickAccessPackage);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        languageOverlay.setOnClickListener(v -> {
            if (languageClose != null) {
                languageClose.callOnClick();
            }
        });
        languageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMainButtonsState();
                languageClose.setEnabled(false);
                languageOverlay.setEnabled(false);

                languageOverlay.animate()
                        .alpha(0)
                        .setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                languageOverlay.setVisibility(View.GONE);
                                animation.removeAllListeners();
                            }
                        });
            }
        });

        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageButton.setEnabled(false);
                final LanguagesFragment fragment = new LanguagesFragment();
                // The active language id is captured before the selection is cached and the locale
                // is changed. When the ids match, the label and flag update but nothing restarts.
                fragment.mOnLanguageSelectedListener = selectedLang -> {
                    languageName.setText(selectedLang.mDisplayName);
                    IceImageManager.getInstance().loadImage(DashboardIceActivity.this, selectedLang.mFlag, languageFlag);
                    String activeLangId = PropertyLanguage.getInstance().getLanguageId(context);
                    IceCache.put(context, "language", selectedLang.mId);
                    GlobalSettings.getInstance().setLocale(selectedLang.mCode);
                    // The radio's playing state is cached before any restart of the activity.
                    IceCache.put(context, "radio_status",
                        IceRadioManager.getInstance().isPlaying());
                    if (!selectedLang.mId.equals(activeLangId)) {
                        PropertyLanguage.notifyLanguageChanged();

                        // A real change restarts through IceApplication with this activity's
                        // intent extras, fades across, then finishes this instance; finish also
                        // sets killRadio.
                        Intent i = new Intent(DashboardIceActivity.this, IceApplication.class);
                        i.putExtras(getIntent());
                        startActivity(i);
                        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                        DashboardIceActivity.this.finish();
                    }
                };
                TransitionUtils.replaceFragment(DashboardIceActivity.this
                    .getSupportFragmentManager(), fragment, R.id.dashboard_languagefragment,
                    "LanguagesFragment", false, false);
                languageOverlay.setVisibility(View.VISIBLE);
                languageOverlay.animate()
                        .alpha(1)
                        .setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                languageOverlay.setEnabled(true);
                                languageClose.setEnabled(true);
                                animation.removeAllListeners();
                            }
                        });
            }
        });

        // A missing room or URL shows a message instead of opening either screen. The cached
        // override decides the screen. 0, the default, picks by URL: one containing '?' opens the
        // web screen, otherwise the native one. 2 forces web, and any other value, for example 1,
        // forces native.
        roomControls.setOnClickListener(v -> {
            if (Utility.isStringNullOrEmpty(GlobalSettings.getInstance().roomControlsRoom)
                    || Utility.isStringNullOrEmpty(GlobalSettings.getInstance().roomControlsUrl)) {
                showMessageDialog(IceDescriptions.get("dashboard",
                        "roomControlsNoRoomText"));
            } else {
                IceLogger.d(TAG, "RC Type: " + IceCache.get(context, "roomControlsTypeOverride", 0));
                IceLogger.d(TAG, "RC URL: " +  GlobalSettings.getInstance().roomControlsUrl);

                if (IceCache.get(context, "roomControlsTypeOverride", 0) == 0) {
                    if (GlobalSettings.getInstance().roomControlsUrl.contains("?")) {
                        launchWebRoomControls();
                    } else {
                        launchNativeRoomControls();
                    }
                } else if (IceCache.get(context, "roomControlsTypeOverride", 0) == 2) {
                    launchWebRoomControls();
                } else {
                    launchNativeRoomControls();
                }
            }
        });

        // Main menu, messages and dining are disabled together to block double launches. The
        // dining button differs only by passing "Dining" as the menu to open.
        mainMenuButton.setOnClickListener(v -> {
            mainMenuButton.setEnabled(false);
            messagesButton.setEnabled(false);
            diningButton.setEnabled(false);
            loginAndLaunchMainMenu(false, null);
        });
        diningButton.setOnClickListener(v -> {
            mainMenuButton.setEnabled(false);
            messagesButton.setEnabled(false);
            diningButton.setEnabled(false);
            loginAndLaunchMainMenu(false, "Dining");
        });
    }

    private void loginAndLaunchMainMenu(boolean goToMessages, String navigateTo) {
        // The guest user id is checked again at launch time. Without it a dialog explains the
        // problem and button states are recomputed; otherwise the buttons stay disabled until
        // onResume re-evaluates them.
        if (!Utility.isStringNullOrEmpty(GuestUserInfo.getInstance().guestUserId)) {
            clearFragments();

            // CLEAR_TOP removes any activities above an existing MainIceActivity in the task. The
            // extras request back navigation, optionally the messages view, and the menu to open,
            // which is null for the plain main menu.
            Intent i = new Intent(DashboardIceActivity.this, MainIceActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("enableActivityBackNavigation", true);
            i.putExtra("navigateToMessages", goToMessages);
            i.putExtra("navigateToMenu", navigateTo);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(i);
        } else {
            IceDialog unavailableDialog = new IceDialog(context);
            unavailableDialog.setMessage(
                    IceDescriptions.get("dashboard",
                            "userUnavailableText"));
            unavailableDialog.setGrayButton(
                    IceDescriptions.get("dashboard",
                            "confirmLabel"));
            unavailableDialog.setGrayButtonClickListener(v -> unavailableDialog.dismiss());
            unavailableDialog.show();
            updateMainButtonsState();
        }
    }

    @Override
    public void finish() {
        // Marks the radio to be stopped when the dashboard truly finishes, as opposed to a
        // configuration-change retain.
        killRadio = true;
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The flag is true only between onStart and onStop, which is when the dashboard is
        // visible.
        GlobalSettings.getInstance().appAtDashboard = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data URI, so the filter needs this scheme to match
        // them at all.
        filter.addDataScheme("package");
        registerReceiver(packageInstallReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the button itself is made visible. Its wrapper can still be GONE when guest
        // services are off.
        mainMenuButton.setVisibility(View.VISIBLE);

        // Re-evaluated on every resume, which also re-enables buttons that a launch left disabled.
        updateMainButtonsState();

        // Enable battery monitoring
        BatteryStatusMonitor.getInstance(context).enableBatteryMonitor(TAG, batteryListener);

        // Weather and time are refreshed only when the dashboard is enabled, because only then do
        // the fragments exist.
        if (GlobalSettings.getInstance().dashboardEnabled) {
            weatherFragment.loadWeatherData();
            timeFragment.updateTimeDisplay(GlobalSettings.getInstance().is24Hour());

            // If the stored language id differs from the current language, the current language,
            // flag and name are updated from it.
            String defaultLanguageId = PropertyLanguage.getInstance().getLanguageId(context);
            if (defaultLanguageId != null && (language == null
                || !defaultLanguageId.equals(language.mId))) {
                language = PropertyLanguage.getInstance().findById(defaultLanguageId);

                IceImageManager.getInstance().loadImage(this, language.mFlag, languageFlag);
                languageName.setText(language.mDisplayName);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Monitoring started in onResume is stopped here. The call is guarded against a null
        // monitor instance.
        if (BatteryStatusMonitor.getInstance() != null) {
            BatteryStatusMonitor.getInstance().disableMonitor();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GlobalSettings.getInstance().appAtDashboard = false;
        // Pairs with the registration in onStart. Unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(packageInstallReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel the current timer if applicable
        IceTimeoutManager.getInstance().cancelTimer(this);
        // Without this removal, the session would keep the listener and, through it, this
        // destroyed activity and its views.
        Session.removeOnSessionUpdatedListener(dashboardSessionListener);
    }

    @Override
    public void onBackPressed() {
        // On in-room devices, back never leaves the dashboard; it only pops the fragment back
        // stack. On Android O and later the pop is skipped once the state is saved, since popping
        // then would throw.
        if (GlobalSettings.getInstance().isInRoomDevice) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    || !fragmentManager.isStateSaved()) {
                fragmentManager.popBackStack();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void setIceDescriptions() {
        // The labels are refreshed from the localized descriptions. The greeting below is rebuilt
        // the same way as in onUserUpdated.
        diningLabel.setText(IceDescriptions.get("dashboard", "diningServiceQuickAccess"));
        mainMenuLabel.setText(IceDescriptions.get("dashboard", "mainMenu"));
        roomControlsLabel.setText(IceDescriptions.get("dashboard", "roomControlsLabel"));
        roomLabel.setText(IceDescriptions.get("dashboard", "roomLabel"));

        if (GlobalSettings.getInstance().dashboardEnabled) {
            welcomeMessage = IceDescriptions.get("dashboard",
                "dashboardGreeting");
            String guestDisplayName = getGuestDisplayName();
            guestName.setVisibility(Utility.isStringNullOrEmpty(guestDisplayName)
                ? View.INVISIBLE : View.VISIBLE);
            guestName.setText(getString(R.string.welcome_message, welcomeMessage,
                guestDisplayName));

            // Same language resync as in onResume, so the picker reflects the stored language
            // after descriptions reload.
            String defaultLanguageId = PropertyLanguage.getInstance().getLanguageId(context);
            if (defaultLanguageId != null && (language == null
                || !defaultLanguageId.equals(language.mId))) {
                language = PropertyLanguage.getInstance().findById(defaultLanguageId);

                IceImageManager.getInstance().loadImage(this, language.mFlag, languageFlag);
                languageName.setText(language.mDisplayName);
            }
        }
    }

    /**
     * This does nothing when the dashboard is disabled, because the weather fragment was never
     * created.
     */
    public void updateWeather(boolean useMetric) {
        if (weatherFragment != null) {
            weatherFragment.switchWeatherUnits(useMetric);
        }
    }

    /**
     * This does nothing when the dashboard is disabled, because the time fragment was never
     * created.
     */
    public void updateTime(boolean use24Hour) {
        if (timeFragment != null) {
            timeFragment.updateTimeDisplay(use24Hour);
        }
    }

    /**
     * Opens the web room controls screen and casts the inherited context to Activity for the fade
     * transition.
     */
    private void launchWebRoomControls() {
        Intent i = new Intent(this, RoomControlsWebActivity.class);
        // Launch activity
        startActivity(i);
        // Animation Override
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Same as launchWebRoomControls except for the target screen.
     */
    private void launchNativeRoomControls() {
        Intent i = new Intent(this, RoomControlsIceActivity.class);
        // Launch activity
        startActivity(i);
        // Animation Override
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Prefers displayName and falls back to guestName when displayName is null or empty. For
     * example, displayName "" with guestName null returns "", which callers treat as no name.
     */
    private static String getGuestDisplayName() {
        String guestDisplayName = GuestUserInfo.getInstance().displayName;
        if (TextUtils.isEmpty(guestDisplayName)) {
            guestDisplayName = GuestUserInfo.getInstance().guestName;
        }
        return guestDisplayName == null ? "" : guestDisplayName;
    }
}
