/*
 * Builds the profile menu screen: six rows (messages, requests, languages, folio, settings, auth)
 * get themed icons, label colors and click handlers. Most rows replace the child fragment in a
 * content frame. loadFragment finds the views, hides rows based on global settings and the
 * available languages, then calls initializeContent. On tablets the rows show an activated
 * highlight and messages opens by default. On phones only the labels are styled and the language
 * flag is shown. The auth row switches between logging in and logging out through mLogIn, which
 * updateLogInOutText sets from the persisted Mobile Key flow state; the Rx subscriptions that
 * update the UI are kept in disposables and cleared when the view is destroyed.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.application.IceAllatroGlue;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowActivity;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The view, context and mTheme fields used throughout are inherited from BaseIceFragment, since
 * none is declared here.
 */
public class ProfileFragment extends BaseIceFragment {

    public static final String TAG = "ProfileFragment";

    private LinearLayout messagesItem;
    private LinearLayout requestsItem;
    private LinearLayout languagesItem;
    private LinearLayout folioItem;
    private LinearLayout settingsItem;
    private LinearLayout authItem;

    private TextView messagesItemLabel;
    private TextView messageIndicator;
    private TextView requestsItemLabel;
    private TextView languagesItemLabel;
    private TextView folioItemLabel;
    private TextView settingsItemLabel;
    private TextView authItemLabel;
    private FrameLayout fragmentContent;

    /**
     * Holds all six rows once loadFragment has run; only toggleActivated reads it, to leave
     * exactly one row activated on tablets.
     */
    List<LinearLayout> items = new ArrayList<>();
    /**
     * CompositeDisposable.clear, unlike dispose, keeps the container usable, so subscriptions
     * added after a recreated view are still tracked.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True means a tap on the auth row starts the log in flow; false means it asks to log out. It
     * stays true until the persisted state has been read.
     */
    private boolean mLogIn = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.profile_fragment_layout);
        return view;
    }
    @Override
    public void loadFragment() {
        // The frame that holds child fragments; setUserVisibleHint finds the current child by this
        // frame's id.
        fragmentContent = view.findViewById(R.id.profilefragmentlayout_contentfragment);

        // Messages
        ImageView messagesIcon = view.findViewById(R.id.profilefragmentlayout_messagesicon);
        messagesIcon.setImageDrawable(mTheme.iconMessagesSelector(context));

        messagesItemLabel = view.findViewById(R.id.profilefragmentlayout_messagesitemlabel);
        messagesItemLabel.setTextColor(mTheme.profileTextSelector(context));

        messagesItem = view.findViewById(R.id.profilefragmentlayout_messagesitem);
        // Each tap highlights the row (tablets only) and puts a new MessagesFragment in the frame,
        // replacing whatever child was there.
        messagesItem.setOnClickListener(v -> {
            toggleActivated(messagesItem);
            navigateFragment(new MessagesFragment(), "MessagesFragment");
        });

        // Requests
        ImageView requestsIcon = view.findViewById(R.id.profilefragmentlayout_requestsicon);
        requestsIcon.setImageDrawable(mTheme.iconRequestselector(context));

        requestsItemLabel = view.findViewById(R.id.profilefragmentlayout_requestsitemlabel);
        requestsItemLabel.setTextColor(mTheme.profileTextSelector(context));

        requestsItem = view.findViewById(R.id.profilefragmentlayout_requestsitem);
        requestsItem.setOnClickListener(v -> {
            toggleActivated(requestsItem);
          navigateFragment(new RequestFragment(), "RequestFragment");
        });

        // Languages
        ImageView languagesIcon = view.findViewById(R.id.profilefragmentlayout_languageicon);
        languagesIcon.setImageDrawable(mTheme.iconLanguageSelector(context));

        languagesItemLabel = view.findViewById(R.id.profilefragmentlayout_languageitemlabel);
        languagesItemLabel.setTextColor(mTheme.profileTextSelector(context));

        languagesItem = view.findViewById(R.id.profilefragmentlayout_languageitem);
        languagesItem.setOnClickListener(v -> {
            toggleActivated(languagesItem);
            navigateFragment(new LanguagesFragment(), "LanguagesFragment");
        });

        // Folio
        ImageView folioIcon = view.findViewById(R.id.profilefragmentlayout_folioicon);
        folioIcon.setImageDrawable(mTheme.iconFolioSelector(context));

        folioItemLabel = view.findViewById(R.id.profilefragmentlayout_folioitemlabel);
        folioItemLabel.setTextColor(mTheme.profileTextSelector(context));

        folioItem = view.findViewById(R.id.profilefragmentlayout_folioitem);
        folioItem.setOnClickListener(v -> {
            toggleActivated(folioItem);
            navigateFragment(new FolioFragment(), "FolioFragment");
        });

        // Settings
        ImageView settingsIcon = view.findViewById(R.id.profilefragmentlayout_settingsicon);
        settingsIcon.setImageDrawable(mTheme.iconSettingsSelector(context));

        settingsItemLabel = view.findViewById(R.id.profilefragmentlayout_settingsitemlabel);
        settingsItemLabel.setTextColor(mTheme.profileTextSelector(context));

        settingsItem = view.findViewById(R.id.profilefragmentlayout_settingsitem);
        settingsItem.setOnClickListener(v -> {
            toggleActivated(settingsItem);
            navigateFragment(new SettingsFragment(), "SettingsFragment");
        });

        // Auth
        authItem = view.findViewById(R.id.profilefragmentlayout_authitem);
        // Looked up inside the auth row and captured by the log out listener below, which spins it
        // while the log out runs.
        ImageView authIcon = authItem.findViewById(R.id.profilefragmentlayout_authicon);
        authIcon.setImageDrawable(mTheme.profileSelector(context));

        authItem.setOnClickListener(v -> {
            // disable the button until the operation completes
            authItem.setEnabled(false);

            // The log in branch does not re-enable the row itself; onResume calls
            // updateLogInOutText after the flow activity returns, and that call enables it again.
            if (mLogIn) {
                ActivityAccess.getInstance().onLogInFromProfile();
                MobileKeyFlowActivity.startMobileKeyFlowActivity(context);
            } else {
                // LOG OUT
                String logOutTitle = IceDescriptions.get(requireContext(), "mobileKey", "logOutTitle");
                String logOutPrompt = IceDescriptions.get(requireContext(), "mobileKey", "logOutPrompt");
                String logOutCancel = IceDescriptions.get(requireContext(), "mobileKey", "logOutCancel");

                IceModalDialog dialog = new IceModalDialog();

                dialog.setMessage(logOutPrompt);
                dialog.setGrayButton(logOutCancel);
                // The gray button backs out, so the row must be enabled again here, because no log
                // out and no state reload will follow.
                dialog.setGrayButtonClickListener( okListener -> {
                    authItem.setEnabled(true);
                    dialog.dismiss();
                });
                dialog.setRedButton(logOutTitle);
                // The red button confirms. The row stays disabled from here until
                // updateLogInOutText runs after the SDK teardown.
                dialog.setRedButtonClickListener(cancelListener -> {
                    dialog.dismiss();

                    // Spins the auth icon until updateLogInOutText cancels the animation and
                    // resets the rotation once the state reload finishes, or until the view is
                    // destroyed. The end action restarts itself.
                    authIcon
                            .animate()
                            .rotationBy(360)
                            .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                            .setInterpolator(new LinearInterpolator())
                            .withEndAction(new Runnable() { // create infinite loop
                                @Override
                                public void run() {
                                    // Resetting to 0 before each lap keeps the rotation between 0
                                    // and 360 instead of growing by 360 on every lap.
                                    authIcon.setRotation(0);
                                    authIcon.animate()
                                            .rotationBy(360)
                                            .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                                            .setInterpolator(new LinearInterpolator())
                                            .withEndAction(this);
                                }
                            });

                    performLogOut();
                });

                // Dismissing with back or an outside tap re-enables the row in the same way as the
                // gray button.
                dialog.setOnCancelListener(dialogInterface -> authItem.setEnabled(true));

                // Showing the dialog through the child fragment manager ties it to this fragment
                // rather than to the activity.
                dialog.show(getChildFragmentManager(), "IceModalDialog");
            }
        });

        authItemLabel = view.findViewById(R.id.profilefragmentlayout_authitemlabel);
        authItemLabel.setTextColor(mTheme.profileTextSelector(context));

        // On tablets the whole rows get the selector background, so their activated state shows
        // the current section, and the unread indicator is looked up. On phones only the labels
        // are styled, and messageIndicator stays null.
        if (Utility.isTabletDevice(getActivity())) {

            messageIndicator = view.findViewById(R.id.messagescount);
            messagesItem.setBackground(mTheme.profileItemSelector(context));
            requestsItem.setBackground(mTheme.profileItemSelector(context));
            languagesItem.setBackground(mTheme.profileItemSelector(context));
            folioItem.setBackground(mTheme.profileItemSelector(context));
            settingsItem.setBackground(mTheme.profileItemSelector(context));
            authItem.setBackground(mTheme.profileItemSelector(context));

        } else {
            messagesItemLabel.setBackground(mTheme.profileItemSelector(context));
            requestsItemLabel.setBackground(mTheme.profileItemSelector(context));
            languagesItemLabel.setBackground(mTheme.profileItemSelector(context));
            folioItemLabel.setBackground(mTheme.profileItemSelector(context));
            settingsItemLabel.setBackground(mTheme.profileItemSelector(context));
            authItemLabel.setBackground(mTheme.profileItemSelector(context));


            // The flag view is shown only when a language id is stored. If findById finds no
            // match, the view stays visible but no image is loaded.
            String languageId = PropertyLanguage.getInstance().getLanguageId(context);

            if (languageId != null) {
                ImageView languageFlagImageView = view.findViewById(R.id.profilefragmentlayout_languageflag);
                languageFlagImageView.setVisibility(View.VISIBLE);

                PropertyLanguage language = PropertyLanguage.getInstance().findById(languageId);

                if (language != null) {
                    IceImageManager.getInstance().loadImage(getActivity(), language.mFlag, languageFlagImageView);
                }
            }

            // The progress view is hidden whether or not a flag was loaded.
            view.findViewById(R.id.profilefragmentlayout_languageflagprogress).setVisibility(View.GONE);
        }

        items.add(messagesItem);
        items.add(requestsItem);
        items.add(languagesItem);
        items.add(folioItem);
        items.add(settingsItem);
        items.add(authItem);

        // hide user dependent options for a global user
        if (GlobalSettings.getInstance().isGlobalUser) {
            requestsItem.setVisibility(View.GONE);
            folioItem.setVisibility(View.GONE);
        }

        // With zero or one language there is nothing to choose, so the languages row is hidden.
        if (PropertyLanguage.getInstance().getCount() < 2) {
            languagesItem.setVisibility(View.GONE);
        }

        // auth item availability check
        if (GlobalSettings.getInstance().isInRoomDevice) {
            //completely hide auth item on room device
            authItem.setVisibility(View.GONE);
        } else {
            IceAllatroGlue allaTroCredentialsProvider = IceApp.get(requireContext()).getIceAllatroGlue();

            boolean authCredentialsAvailable = allaTroCredentialsProvider.getCredentialsProvider() != null;
            if (!authCredentialsAvailable) {
                //hide log in -log out option if auth service credentials not provided
                authItem.setVisibility(View.GONE);
            } else {
                authItem.setVisibility(View.VISIBLE);
            }
        }

        // This must run after the views above are assigned, because it uses messagesItem and
        // messageIndicator.
        initializeContent();
    }

    @Override
    protected void setIceDescriptions() {
        // Texts come from the "profile" descriptions. The auth label is not set here;
        // updateLogInOutText sets it from the flow state.
        messagesItemLabel.setText(IceDescriptions.get("profile", "messagesLabel"));
        requestsItemLabel.setText(IceDescriptions.get("profile", "requestsLabel"));
        languagesItemLabel.setText(IceDescriptions.get("profile", "languagesLabel"));
        folioItemLabel.setText(IceDescriptions.get("profile", "folioLabel"));
        settingsItemLabel.setText(IceDescriptions.get("profile", "settingsLabel"));

        if (!GlobalSettings.getInstance().isInRoomDevice) {
            updateLogInOutText();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Called as the page's visibility changes. On a tablet, becoming visible either opens
        // messages or recreates the current child. On a phone, becoming hidden removes the child
        // so the menu shows again.
        super.setUserVisibleHint(isVisibleToUser);

        Fragment childFragment = getChildFragmentManager().findFragmentById(fragmentContent.getId());

        if (isVisibleToUser) {
            if (Utility.isTabletDevice(getContext())) {
                if (childFragment == null) {
                    // With no child yet, a simulated tap on messages both highlights the row and
                    // loads MessagesFragment.
                    messagesItem.callOnClick();
                }
                else {
                    try {
                        // The current child is replaced by a fresh instance of its own class, made
                        // with the no-argument constructor, under the same tag. Any failure, such
                        // as a class without an accessible no-argument constructor, is only
                        // logged.
                        getChildFragmentManager()
                                .beginTransaction()
                                .replace(
                                        fragmentContent.getId(),
                                        childFragment.getClass().newInstance(),
                                        childFragment.getTag())
                                .commitAllowingStateLoss();
                    }
                    catch (Throwable ignored) {
                        IceLogger.e(TAG, "Failed to recreate fragment", ignored);
                    }
                }
            }

        } else {
            // Phones only: commitAllowingStateLoss lets the removal go through even after the
            // state has been saved.
            if (childFragment != null && !Utility.isTabletDevice(getContext())) {
                try {
                    getChildFragmentManager()
                            .beginTransaction()
                            .remove(childFragment)
                            .commitAllowingStateLoss();
                }
                catch (Throwable ignored) {
                    IceLogger.e(TAG, "Failed to remove fragment", ignored);
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, for example after coming back from MobileKeyFlowActivity, so the
        // auth label and the enabled row match the stored state.
        updateLogInOutText();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes the UI-bound subscriptions so their callbacks don't touch views or
        // requireContext after the view is gone. The log out spin, which only they stop, is
        // cancelled with them.
        disposables.clear();
        // Stops the log out spin, because the subscription that would have ended it was just
        // cleared.
        view.findViewById(R.id.profilefragmentlayout_authicon).animate().cancel();
    }

    /**
     * Performs Mobile Key structures clean up on log out.
     *
     */
    private void performLogOut() {
        // The UI switches to logged out at once, before the SDK teardown finishes;
        // updateLogInOutText later confirms this from the persisted state.
        authItemLabel.setText(IceDescriptions.get("profile", "logIn"));
        mLogIn = true;

        ActivityAccess.getInstance().onLogOutFromProfile();

        //clean up resources used by the SDK
        IceAllatroGlue allatroGlue = IceApp.get(context).getIceAllatroGlue();
        // cache() makes the two subscriptions below share a single destroySdk run instead of
        // starting the teardown twice.
        Completable destroySdk = allatroGlue
                .destroySdk()
                .subscribeOn(Schedulers.io())
                .cache();

        // This subscription is not added to disposables, so the teardown runs to the end even if
        // the view is destroyed. Errors are swallowed here because the chain below logs them.
        destroySdk.onErrorComplete().subscribe();

        // The UI chain logs an error and then completes, so both success and failure cancel every
        // notification and refresh the auth row on the main thread. onTerminateDetach drops
        // references once the chain ends.
        disposables.add(
                destroySdk
                        .observeOn(AndroidSchedulers.mainThread())
                        .onTerminateDetach()
                        .doOnError( (t) -> IceLogger.e(TAG, "Error during logout", t))
                        .onErrorComplete()
                        .subscribe( () -> {

                            ((NotificationManager) requireContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

                            updateLogInOutText();
                        }));
    }

    /**
     * Updates UI for the moment when flow state is available.
     * It will activate the button again.
     */
    private void updateLogInOutText() {
        // Each call adds a new subscription to disposables. A failed read falls back to LANDING,
        // which shows log in.
        IceAllatroGlue allaTroGlue = IceApp.get(context).getIceAllatroGlue();

        //observe changes in Mobile Key flow state
        disposables.add(
                allaTroGlue.getMobileKeyStatePersister()
                        .getState()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onTerminateDetach()
                        .onErrorReturn( err -> {
                            IceLogger.e(TAG, "Unexpected failure", err);

                            return MobileKeyFlowStatePersister.MobileKeyFlowState.LANDING;
                        })
                        .subscribe( state -> {
                            // Only RESERVATION_SELECT counts as logged in. For example, LANDING or
                            // the fallback after an error sets the "logIn" label and mLogIn =
                            // true.
                            if( state == MobileKeyFlowStatePersister.MobileKeyFlowState.RESERVATION_SELECT){
                                authItemLabel.setText(IceDescriptions.get("profile", "logOut"));
                                mLogIn = false;
                            }else{
                                authItemLabel.setText(IceDescriptions.get("profile", "logIn"));
                                mLogIn = true;
                            }

                            // re-enable the button
                            authItem.setEnabled(true);
                            ImageView imageView = authItem.findViewById(R.id.profilefragmentlayout_authicon);
                            // Cancelling stops the looping spin, because a ViewPropertyAnimator
                            // end action runs only when the animation ends normally. Setting
                            // rotation to 0 brings the icon back upright from whatever angle it
                            // reached.
                            imageView.animate().cancel();
                            imageView.clearAnimation();
                            imageView.setRotation(0.f);
                        }));
    }

    // this will check if isTabletDevice and load MessagesFragment
    public void initializeContent() {
        // Only tablets highlight the messages row and the indicator. Messages loads only if the
        // page is visible now; otherwise setUserVisibleHint opens it later through the click,
        // since no child exists yet.
        if( getActivity() != null && Utility.isTabletDevice(getActivity()) ) {
            messagesItem.setActivated(true);
            messageIndicator.setActivated(true);

            if (getUserVisibleHint()) {
                navigateFragment(new MessagesFragment(), "MessagesFragment");
            }
        }
    }

    /**
     * replace drops whatever child is in the frame. commitAllowingStateLoss allows the commit
     * after the state is saved, at the cost of losing it on restore.
     */
    private void navigateFragment(BaseIceFragment fragment, String tag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.profilefragmentlayout_contentfragment, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only tablets change the activated state; the tapped row ends up activated and every other
     * row is cleared. On phones nothing changes.
     */
    private void toggleActivated(LinearLayout item) {
        if (Utility.isTabletDevice(getActivity())) {
            for (LinearLayout profileItem : items) {
                profileItem.setActivated(profileItem.equals(item));
            }
        }
    }
}
