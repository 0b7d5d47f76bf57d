// Stand-in for com.androidadvance:topsnackbar (no registry serves it): a message bar with an
// optional action, laid over the top of the given view's container.
package com.androidadvance.topsnackbar;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TSnackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final TextView text;
    private final Button action;
    private final int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TSnackbar(ViewGroup parent, CharSequence message, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new LinearLayout(parent.getContext());
        view.setBackgroundColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER_VERTICAL);
        text = new TextView(parent.getContext());
        text.setText(message);
        text.setTextColor(Color.WHITE);
        view.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // the library's action button, hidden until an action is set
        action = new Button(parent.getContext());
        action.setId(com.tornelia.icedroidplus.core.R.id.snackbar_action);
        action.setVisibility(View.GONE);
        view.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The bar is laid over the view itself when it is a container, else over its parent.
     */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        // The library instead walks up the hierarchy to a CoordinatorLayout or the window's
        // content frame.
        ViewGroup parent = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
        return new TSnackbar(parent, text, duration);
    }

    public View getView() {
        return view;
    }

    public TSnackbar setMaxWidth(int maxWidth) {
        text.setMaxWidth(maxWidth);
        return this;
    }

    public TSnackbar setTextColor(int color) {
        text.setTextColor(color);
        return this;
    }

    public TSnackbar setAction(CharSequence label, View.OnClickListener listener) {
        action.setText(label);
        action.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        // Always shown here, while the library hides the action for an empty label or a null
        // listener.
        action.setVisibility(View.VISIBLE);
        return this;
    }

    public void show() {
        if (view.getParent() == null) {
            ViewGroup.LayoutParams params = parent instanceof FrameLayout
                    ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP)
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parent.addView(view, params);
        }
        if (duration == LENGTH_SHORT || duration == LENGTH_LONG) {
            handler.postDelayed(this::dismiss, duration == LENGTH_SHORT ? 1500 : 2750);
        }
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        // Removed at once, where the library slides the bar out first.
        parent.removeView(view);
    }

    public boolean isShown() {
        return view.getParent() != null;
    }
}
