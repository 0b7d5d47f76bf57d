/*
 * Lists the property's languages with the current one checked and lets the user pick one. If
 * mOnLanguageSelectedListener is set, the pick is only handed to it. Otherwise a confirmation
 * dialog appears. On confirm, the fragment updates the checkmarks, caches the language id, sets
 * the locale and sends a language-changed notice. It then reloads descriptions on one pool thread
 * and home info plus the session on another, and restarts MainIceActivity. On tablets a close
 * button is wired, hidden inside DashboardIceActivity; on phones a back button removes this
 * fragment.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.DashboardIceActivity;
import com.tornelia.icedroidplus.core.activities.MainIceActivity;
import com.tornelia.icedroidplus.core.adapters.LanguagesAdapter;
import com.tornelia.icedroidplus.core.domain.HomeInfo;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.OnLanguageSelectedListener;

/**
 * Lists the property languages and lets the user switch between them.
 */
public class LanguagesFragment extends BaseIceFragment {

    /**
     * The Constant TAG.
     */
    public static final String TAG = "LanguagesFragment";

    /**
     * The title.
     */
    private TextView title;

    /**
     * The on language selected listener.
     */
    public OnLanguageSelectedListener mOnLanguageSelectedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, R.layout.languages_fragment_layout);

        return view;
    }

    @Override
    public void loadFragment() {

        title = (TextView) view.findViewById(R.id.languagesfragmentlayout_title);
        ListView listView = (ListView) view.findViewById(R.id.languagesfragmentlayout_languageslist);
        listView.setSelector(mTheme.profileListItemSelector(context));
        // The adapter is given the language list and the current language id, so it can mark the
        // active row.
        listView.setAdapter(new LanguagesAdapter(getActivity(), language.mLanguages, language.getLanguageId(context)));
        listView.setOnItemClickListener((parent, child, position, id) -> {

            final PropertyLanguage item = (PropertyLanguage) parent.getItemAtPosition(position);

            // A public listener set by the host replaces the whole confirm-and-restart flow below.
            if (mOnLanguageSelectedListener != null) {
                mOnLanguageSelectedListener.onLanguageSelected(item);
            } else {

                final LanguageConfirmationDialogFragment languageConfirmationDialogFragment = new LanguageConfirmationDialogFragment();
                languageConfirmationDialogFragment.setOnSubmitLanguageChangeListener(newLanguageIsSelected -> {

                    // A false answer comes from the dialog's close button, which dismisses itself,
                    // so nothing is needed here.
                    if (newLanguageIsSelected) {

                        // Goes over the rows the list currently holds as children: it activates
                        // the check at index position and clears every other one.
                        for (int i = 0; i < parent.getChildCount(); i++) {

                            if (i != position) {
                                parent.getChildAt(i).findViewById(R.id.check).setActivated(false);
                            } else {
                                parent.getChildAt(i).findViewById(R.id.check).setActivated(true);
                            }
                        }

                        // The id is cached and the locale set before listeners are notified, so
                        // anything that reacts already sees the new language.
                        IceCache.put(context, "language", item.mId);
                        GlobalSettings.getInstance().setLocale(item.mCode);
                        PropertyLanguage.notifyLanguageChanged();

                        // Reload descriptions, home info and session in the background, then restart the main activity
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> IceDescriptions.loadICEDescriptions(context, item.mId));
                        // The description reload above runs as its own task and this task does not
                        // wait for it. The restart in onPostExecute therefore does not depend on
                        // that reload having finished.
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object... pArgs) {

                                // Home info is loaded before the login, and both use the new
                                // language id on the background thread.
                                HomeInfo.getInstance().loadHomeInfo(context, item.mId);
                                Session.getInstance().performLogin(context, item.mId);

                                // The session update is skipped only on a tablet that is also an
                                // in-room device; an in-room phone or an ordinary tablet still
                                // updates.
                                if (!GlobalSettings.getInstance().isInRoomDevice || !Utility.isTabletDevice(context)) {
                                    Session.getInstance().update(context, true, TAG);
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // The fragment may have been detached while the work ran;
                                // getActivity is then null and no restart happens.
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.finish();
                                    // The current activity is finished and MainIceActivity is
                                    // started with CLEAR_TOP, carrying over the current intent's
                                    // extras.
                                    activity.startActivity(new Intent(activity, MainIceActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtras(getActivity().getIntent()));
                                }
                            }

                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                });

                // The dialog is attached to the parent fragment manager under its own TAG.
                languageConfirmationDialogFragment.show(getParentFragmentManager(), LanguageConfirmationDialogFragment.TAG);
            }

        });

        if (Utility.isTabletDevice(getActivity())) {

            ImageButton closeButton = (ImageButton) view.findViewById(R.id.languagesfragmentlayout_close);
            closeButton.setImageDrawable(mTheme.closeSelector(context));
            // Inside DashboardIceActivity the close button is hidden.
            if (getActivity() instanceof DashboardIceActivity) {
                closeButton.setVisibility(View.GONE);
            } else {
                closeButton.setVisibility(View.VISIBLE);
            }
            closeButton.setOnClickListener(this::onCloseClick);

        } else {

            ImageButton backButton = (ImageButton) view.findViewById(R.id.languagesfragmentlayout_back);
            backButton.setImageDrawable(mTheme.browserBackSelector(context));
            backButton.setOnClickListener(v -> {

                // Back removes only this fragment from the parent manager; commit schedules the
                // removal rather than running it at once.
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.remove(this);
                transaction.commit();

            });
        }

    }

    @Override
    protected void setIceDescriptions() {

        title.setText(IceDescriptions.get("profile", "languagesLabel"));
    }

}
