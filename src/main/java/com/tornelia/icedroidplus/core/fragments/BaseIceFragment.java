/*
 * Base fragment that, when a subclass calls the layout-taking onCreateView, inflates that layout,
 * caches shared singletons and preferences, themes the profile button and unread-message badge,
 * and registers description, language and session listeners before calling the subclass hooks
 * loadFragment and setIceDescriptions in that order. onDestroyView unregisters the same three
 * listeners. Callbacks that may arrive off the main thread are posted through safeRunOnUiThread.
 * Close clicks are forwarded to whichever parent fragment or host context implements
 * OnCloseClickListener.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tornelia.android.widget.IceDialog;
import com.tornelia.android.widget.IceScrollView;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.domain.Language;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.OnCloseClickListener;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionUpdatedListener;

public abstract class BaseIceFragment extends Fragment implements OnCloseClickListener {

	/**
	 * Resolved in onAttach; stays null when neither the parent fragment nor the context implements
	 * the interface.
	 */
	private OnCloseClickListener closeClickListener;

	public interface ChangeFragmentListener {
		void changeFragment(BaseIceFragment fragment, String title, String icon, float elevation);
	}
	public interface OnDataLoadedListener {
		void onDataLoaded();
	}

	public interface PhoneFragmentStackListener {
		void pushFragment(BaseIceFragment iceFragment, String fragmentType);
	}

	public static final String TAG = "BaseIceFragment";

	protected View view;

	protected IceThemeUtils mTheme = new IceThemeUtils();

	protected Context context;

	protected Resources resources;

	protected IceScrollView iceScrollView;

	protected View baseImage;

	protected GuestUserInfo user;

	protected PropertyLanguage language;

	public String baseImageUrl;

	protected SharedPreferences messagesReadCache;

	protected SharedPreferences settings;

	protected ChangeFragmentListener changeFragmentListener;

	protected OnDataLoadedListener dataLoadedListener;

	protected PhoneFragmentStackListener phoneFragmentStackListener;

	/**
	 * Kept in final fields so the exact instance passed to each add call is the one passed to the
	 * matching remove call in onDestroyView.
	 */
	private final IceDescriptions.OnIceDescriptionsLoadedListener mOnIceDescriptionsLoadedListener = () -> safeRunOnUiThread(this::setIceDescriptions);

	private final Language.OnLanguageChangedListener mOnLanguageChangedListener = () -> safeRunOnUiThread(BaseIceFragment.this::handleLanguageChange);

	private final OnSessionUpdatedListener mOnSessionUpdatedListener = new OnSessionUpdatedListener() {
		@Override
		public void onUserUpdated(boolean success) {

		}

		@Override
		public void onMenusUpdated(boolean success) {

		}

		@Override
		public void onMessagesUpdated(boolean messageRead, int messagesCount) {
			safeRunOnUiThread(() -> {
				TextView messagesCountView = view.findViewById(R.id.messagescount);

				if (messagesCountView != null) {
					// A count of zero or below hides the badge rather than showing "0".
					if (messagesCount > 0) {
						messagesCountView.setVisibility(View.VISIBLE);
						messagesCountView.setText(IceNumberManager.formatNumber(messagesCount));
					} else
						messagesCountView.setVisibility(View.GONE);
				}
			});
		}

		@Override
		public void onSessionUpdated(boolean success) {

		}

		@Override
		public void onGuestUserUnavailable() {

		}
	};

	protected final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Fragment parent = getParentFragment();
		// The parent fragment is checked first, so a nested fragment reports to its parent even
		// when the activity also implements the interface.
		if (parent instanceof OnCloseClickListener) {
			closeClickListener = (OnCloseClickListener) parent;
		} else if (context instanceof OnCloseClickListener) {
			closeClickListener = (OnCloseClickListener) context;
		}
	}

	@Override
	public void onCloseClick(View v) {
		// Silently does nothing when no listener was found in onAttach.
		if (closeClickListener != null)
			closeClickListener.onCloseClick(v);
	}

	/**
	 * Takes a layout id instead of a Bundle, so this is not the framework callback; a caller must
	 * use the returned view and handle null.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, int layoutResource) {
		// Without a configured icsUrl the fragment removes itself and returns null, skipping all
		// setup below, so no fields are initialised and no listeners are registered.
		if (GlobalSettings.getInstance().icsUrl == null) {
			IceLogger.e(TAG, "REMOVING FRAGMENT: " + this.toString());
			getParentFragmentManager().beginTransaction().remove(this).commit();
			return null;
		}
		view = inflater.inflate(layoutResource, container, false);
		// These fields must be set before loadFragment and setIceDescriptions, which subclasses
		// implement using them.
		context = getActivity();
		user = GuestUserInfo.getInstance();
		language = PropertyLanguage.getInstance();
		resources = context.getResources();
		// Mode 0 is Context.MODE_PRIVATE.
		settings = getActivity().getSharedPreferences(getString(R.string.general_preferences), 0);
		messagesReadCache = getActivity().getSharedPreferences(getString(R.string.messages_read_cache), 0);

		ImageButton profileImageView = view.findViewById(R.id.profile);
		if (profileImageView != null) {
			profileImageView.setImageDrawable(mTheme.profileSelector(context));
		}

		TextView messagesCount = view.findViewById(R.id.messagescount);
		if (messagesCount != null) {
			Drawable messageIndicator = mTheme.messageIndicatorSelector(context);
			messagesCount.setBackground(messageIndicator);

			int unreadMessagesCount = Session.getInstance().mUnreadMessageCount;
			if (unreadMessagesCount > 0) {
				messagesCount.setVisibility(View.VISIBLE);
				// Here the count is formatted from its string form, while the session callback
				// passes the int directly.
				messagesCount.setText(IceNumberManager.formatNumber(Integer.toString(Session.getInstance().mUnreadMessageCount)));
			} else
				messagesCount.setVisibility(View.GONE);
		}

		IceDescriptions.addOnIceDescriptionLoadedListener(mOnIceDescriptionsLoadedListener);

		Language.addOnLanguageChangedListener(mOnLanguageChangedListener);

		Session.addOnSessionUpdatedListener(mOnSessionUpdatedListener);

		// Returning true consumes every touch on the root view; each touch hides the soft
		// keyboard.
		view.setOnTouchListener((v, event) -> {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            return true;
        });

		// Runs before the parallax check so a subclass can assign iceScrollView and baseImage
		// inside loadFragment.
		loadFragment();

		if (!Utility.isTabletDevice(context)) {
			if (iceScrollView != null && baseImage != null) {
				// The image moves at half the scroll speed: a scroll offset t of 200 places it at
				// y = 100. Applied only on non-tablet devices.
				iceScrollView.setScrollViewListener((scrollView, l, t, oldl, oldt) -> baseImage.setY(t / 2f));
			}
		}

		// Called after loadFragment so the views it fills already exist; later calls come from the
		// descriptions-loaded listener.
		setIceDescriptions();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		IceDescriptions.removeOnIceDescriptionLoadedListener(mOnIceDescriptionsLoadedListener);

		Language.removeOnLanguageChangedListener(mOnLanguageChangedListener);

		Session.removeOnSessionUpdatedListener(mOnSessionUpdatedListener);
	}

	/**
	 * The activity is checked when posting and again when the runnable runs, because the fragment
	 * can detach in between; if it has, the runnable is dropped.
	 */
	protected void safeRunOnUiThread(Runnable runnable) {
		Activity activity = getActivity();

		if (activity != null) {
			activity.runOnUiThread(() -> {
				if (getActivity() != null) {
					runnable.run();
				}
			});
		}
	}

	protected abstract void loadFragment();
	/**
	 * Subclasses may override; the default matches TAG.
	 */
	public String getIdentifierTag() {
		return "BaseIceFragment";
	}
	protected abstract void setIceDescriptions();
	/**
	 * Default is a no-op hook invoked on the UI thread when the language changes.
	 */
	protected void handleLanguageChange() {

	}

	public void setChangeFragmentListener(ChangeFragmentListener listener) {
		this.changeFragmentListener = listener;
	}

	public void setPhoneFragmentStackListener(PhoneFragmentStackListener listener) {
		this.phoneFragmentStackListener = listener;
	}

	public void setOnDataLoadedListener(OnDataLoadedListener listener) {
		this.dataLoadedListener = listener;
	}

	/**
	 * Relies on context set in onCreateView; the single gray button, labelled from the "global"
	 * descriptions, only dismisses the dialog.
	 */
	protected void showErrorDialog(String error) {
		IceDialog dialog = new IceDialog(context);
		dialog.setMessage(error);
		dialog.setGrayButton(IceDescriptions.get("global", "okLabel"));
		dialog.setGrayButtonClickListener(v -> {
			dialog.dismiss();
		});
		dialog.show();
	}

}
