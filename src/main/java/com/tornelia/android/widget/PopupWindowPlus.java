/*
 * Wraps the platform popup window so that, on devices flagged as in-room in the global settings,
 * every view it adds to the window manager is shown fullscreen and immersive. Each constructor
 * wraps the caller's context in ImmersiveContextWrapper before the base class sees it. As a
 * result, the window service the popup fetches from that context can be replaced by
 * ImmersiveWindowManager, which changes only addView and forwards every other call. When the
 * caller's context is a lifecycle owner, the popup also observes that lifecycle and dismisses
 * itself on destroy.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PopupWindowPlus extends PopupWindow implements LifecycleObserver {

    public PopupWindowPlus(Context context) {
        // The wrapper goes to the base constructor so that any window service the popup fetches
        // from its context passes through ImmersiveContextWrapper.
        super(new ImmersiveContextWrapper(context));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This uses the caller's context rather than the wrapper, because only the original
        // context can be a LifecycleOwner. If it is not one, the popup is never registered and is
        // not dismissed on destroy unless setLifecycle is called with an owner.
        setLifecycle(context);
    }

    public PopupWindowPlus(Context context, AttributeSet attrs) {
        super(new ImmersiveContextWrapper(context), attrs);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setLifecycle(context);
    }

    public PopupWindowPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(new ImmersiveContextWrapper(context), attrs, defStyleAttr);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setLifecycle(context);
    }

    public PopupWindowPlus(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(new ImmersiveContextWrapper(context), attrs, defStyleAttr, defStyleRes);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setLifecycle(context);
    }

    public PopupWindowPlus(View contentView) {
        // The context comes from the content view, so contentView must not be null.
        super(new ImmersiveContextWrapper(contentView.getContext()));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(contentView);
        setLifecycle(contentView.getContext());
    }

    public PopupWindowPlus(View contentView, int width, int height) {
        super(new ImmersiveContextWrapper(contentView.getContext()));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(width);
        setHeight(height);
        setContentView(contentView);
        setLifecycle(contentView.getContext());
    }

    public PopupWindowPlus(View contentView, int width, int height, boolean focusable) {
        super(new ImmersiveContextWrapper(contentView.getContext()));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(width);
        setHeight(height);
        setFocusable(focusable);
        setContentView(contentView);
        setLifecycle(contentView.getContext());
    }

    /**
     * On Q and later the public setter is used. On older versions the method is reached by
     * reflection, and if it is missing or fails, only a warning is logged and the popup keeps its
     * current clipping.
     */
    public void setClipToScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setIsClippedToScreen(true);
        } else {
            reflectSetClipToScreenEnabled(this, true);
        }
    }

    private void setLifecycle(Context context) {
        if (context instanceof LifecycleOwner) {
            setLifecycle((LifecycleOwner) context);
        }
    }

    /**
     * Registering this popup as an observer of the owner's lifecycle is what makes
     * onActivityDestroy run. Callers can pass any owner, such as a fragment, when the context is
     * not one.
     */
    public void setLifecycle(LifecycleOwner lifecycleOwner) {
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    /**
     * Runs when the observed owner reaches ON_DESTROY, so the popup does not outlive the screen
     * that showed it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy() {
        dismiss();
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        // This runs after the base call, so the view now held by the popup carries the sticky
        // immersive flag. A null contentView throws at this line.
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // Older platforms only expose this setting through a hidden method
    private static void reflectSetClipToScreenEnabled(PopupWindow popupWindow, boolean enabled) {
        try {
            // The method is looked up as a public method taking a primitive boolean; invoke
            // unboxes enabled to match that parameter.
            Method method = PopupWindow.class.getMethod("setClipToScreenEnabled", Boolean.TYPE);
            method.invoke(popupWindow, enabled);
        } catch (NoSuchMethodException | IllegalAccessException |
                InvocationTargetException e) {
            IceLogger.w("PopupWindowPlus", "reflectSetClipToScreenEnabled", e);
        }
    }

    // On in-room devices, hands out a window manager that keeps popups in immersive mode
    private static class ImmersiveContextWrapper extends ContextWrapper {

        ImmersiveContextWrapper(Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(String name) {
            // Only the window service on in-room devices is replaced, and each such call creates a
            // fresh ImmersiveWindowManager around the base one. Every other name, and every name
            // on other devices, goes straight to the base context. The flag is read on each call,
            // and name must be non-null whenever the flag is set.
            if (GlobalSettings.getInstance().isInRoomDevice && name.equals(Context.WINDOW_SERVICE)) {
                return new ImmersiveWindowManager((WindowManager) super.getSystemService(name));
            } else {
                return super.getSystemService(name);
            }
        }
    }

    /**
     * Delegates each call unchanged to the wrapped window manager, except addView.
     */
    private static class ImmersiveWindowManager implements WindowManager {
        private final WindowManager wm;

        ImmersiveWindowManager(WindowManager wm) {
            this.wm = wm;
        }

        @Override
        public Display getDefaultDisplay() {
            return wm.getDefaultDisplay();
        }

        @Override
        public void removeViewImmediate(View view) {
            wm.removeViewImmediate(view);
        }

        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Only window layout params can carry window flags. Plain ViewGroup params are passed
            // on without FLAG_FULLSCREEN, but the view still gets the immersive flags below.
            if (params instanceof LayoutParams) {
                LayoutParams p = (LayoutParams) params;
                p.flags = p.flags | LayoutParams.FLAG_FULLSCREEN;
            }
            // These are set before wm.addView, so the window is added with the status and
            // navigation bars already hidden. This call replaces any visibility flags the view
            // already had rather than adding to them.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            wm.addView(view, params);
        }

        @Override
        public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
            wm.updateViewLayout(view, params);
        }

        @Override
        public void removeView(View view) {
            wm.removeView(view);
        }

        @Override
        public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
            wm.requestAppKeyboardShortcuts(receiver, deviceId);
        }

        /**
         * Abstract in the platform's own WindowManager, which is what the build compiles against.
         */
        public android.graphics.Region getCurrentImeTouchRegion() {
            return wm.getCurrentImeTouchRegion();
        }
    }
}
