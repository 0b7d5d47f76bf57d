/*
 * Base for dialog fragments whose content comes from a layout resource plus text descriptions.
 * onCreate applies the property theme and fixes the rotation. The subclass-called onCreateView
 * fills the shared view, context and inflater fields and then hands off to the two abstract hooks.
 * onDestroy puts back the orientation recorded at creation. Dismissal fans out to a list of plain
 * callbacks, and showMessageDialog offers a one-button message box on the same context.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.tornelia.android.widget.IceDialog;
import com.tornelia.android.widget.IceScrollView;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's dialogs, the dialog twin of BaseIceFragment. Subclasses call the two-argument
 * onCreateView, which inflates the layout into view and then calls loadFragment followed by
 * setIceDescriptions. The screen orientation is held while the dialog is up and given back when it
 * is destroyed. The dismiss listeners run when the dialog is dismissed.
 */
public abstract class BaseIceDialogFragment extends AppCompatDialogFragment {

	public interface OnIceDialogDismissListener {
		void onDismiss();
	}

	public static final String TAG = "BaseIceDialogFragment";

	protected View view;

	protected IceThemeUtils mTheme = new IceThemeUtils();

	protected Context context;

	protected LayoutInflater inflater;

	/**
	 * Together with baseImage, subclasses set this in loadFragment; the header parallax in
	 * onCreateView is wired only when both are non-null by then.
	 */
	protected IceScrollView iceScrollView;

	protected View baseImage;

	protected final List<OnIceDialogDismissListener> iceDialogDismissListeners = new ArrayList<>();

	/**
	 * Stays UNSPECIFIED when no activity was attached in onCreate, and onDestroy then restores
	 * that value.
	 */
	private int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle has to run before the dialog is created, which doing it in onCreate guarantees.
		setStyle(STYLE_NO_TITLE, IceThemeUtils.propertyTheme);
		Activity activity = getActivity();
		if (activity != null) {
			// Read before lockOrientation changes it, so onDestroy can give back what the activity
			// had asked for.
			originalOrientation = activity.getRequestedOrientation();
			lockOrientation();
		}
	}

	/**
	 * Not a framework override: subclasses call it from their own onCreateView, and the view,
	 * context and inflater fields are only set from here on.
	 */
	public View onCreateView(LayoutInflater inflater, int layoutResource) {
		this.inflater = inflater;
		context = getActivity();
		// Inflated without a parent, since the dialog window supplies the container.
		view = inflater.inflate(layoutResource, null, false);
		if (getDialog() != null && getDialog().getWindow() != null) {
			// The window's own background is cleared so only the layout's background shows.
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		// Must come before the parallax check because it is what assigns iceScrollView and
		// baseImage; setIceDescriptions runs after it so the views exist.
		loadFragment();

		if (!Utility.isTabletDevice(context) && iceScrollView != null && baseImage != null) {
			// On phones the header image moves at half the scroll speed.
			iceScrollView.setScrollViewListener((scrollView, l, t, oldl, oldt) -> baseImage.setY(t / 2f));
		}

		// For example, a scroll offset t of 300 puts the header image at y 150.
		setIceDescriptions();

		return view;
	}

	/**
	 * Holds the current orientation while the dialog is up. Dialogs that may rotate override this.
	 */
	protected void lockOrientation() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Activity activity = getActivity();
		if (activity != null) {
			activity.setRequestedOrientation(originalOrientation);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Iterates a copy, so a listener that adds or removes listeners while being called does
		// not break the loop.
		for (OnIceDialogDismissListener listener : new ArrayList<>(iceDialogDismissListeners)) {
			listener.onDismiss();
		}
	}

	/**
	 * Replaces the listeners added so far with this one.
	 */
	public void setOnIceDialogDismissListener(OnIceDialogDismissListener listener) {
		iceDialogDismissListeners.clear();
		iceDialogDismissListeners.add(listener);
	}

	public void addOnIceDialogDismissListener(OnIceDialogDismissListener listener) {
		iceDialogDismissListeners.add(listener);
	}

	/**
	 * Uses the context field, so this only works after onCreateView has run.
	 */
	protected void showMessageDialog(String message) {
		IceDialog dialog = new IceDialog(context);
		dialog.setMessage(message);
		dialog.setGrayButton(IceDescriptions.get("global", "okLabel"));
		dialog.setGrayButtonClickListener(v -> dialog.dismiss());
		dialog.show();
	}

	protected abstract void loadFragment();

	protected abstract void setIceDescriptions();
}
