/*
 * A VideoView that sizes itself from its minimum width and height and the video's aspect ratio.
 * getHolder wraps the platform holder in a proxy whose setFixedSize stores the video dimensions on
 * this view before forwarding the call, so that onMeasure can scale to them. Until a nonzero size
 * has been stored, the view measures to exactly its minimum size. Every other holder call passes
 * straight through to the wrapped holder.
 */
package com.tornelia.icedroidplus.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

public class MinSizeVideoView extends VideoView {
    public MinSizeVideoView(Context context) {
        super(context);
    }

    public MinSizeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinSizeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MinSizeVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each call builds a new proxy, so every caller's setFixedSize writes into this view's
     * videoWidth and videoHeight. The proxies share no state other than this view.
     */
    @Override
    public SurfaceHolder getHolder() {
        return new SurfaceHolderProxy(super.getHolder(), this);
    }

    /**
     * Set only by SurfaceHolderProxy.setFixedSize. While either value is zero, onMeasure ignores
     * the video and uses the minimum size.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = getMinimumWidth();
        int minHeight = getMinimumHeight();

        // The spec parameters are reused to hold only the pixel size once the mode has been read
        // out.
        int w = View.MeasureSpec.getMode(widthMeasureSpec);
        widthMeasureSpec = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getMode(heightMeasureSpec);
        heightMeasureSpec = View.MeasureSpec.getSize(heightMeasureSpec);

        if (videoWidth != 0 && videoHeight != 0) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Orientation comes from the display metrics, not from the measure specs, and a square
            // screen counts as portrait.
            if (displayMetrics.heightPixels >= displayMetrics.widthPixels) {
                // Got a portrait screen - maximize width
                int newHeight = videoHeight * minWidth / videoWidth;
                // For example, a minimum width of 400 and a 1920x1080 video give newHeight 225.
                // With a height limit of 200, the width becomes 400*200/225 = 355 after integer
                // truncation, which keeps the aspect ratio.
                if (h != View.MeasureSpec.UNSPECIFIED && newHeight > heightMeasureSpec) {
                    // If we have a most height, use that
                    setMeasuredDimension(minWidth * heightMeasureSpec / newHeight, heightMeasureSpec);
                } else {
                    // else use our most width
                    setMeasuredDimension(minWidth, newHeight);
                }
            } else {
                // We got a landscape screen - maximize height
                int newWidth = videoWidth * minHeight / videoHeight;
                // This mirrors the portrait case. A minimum height of 300 and a 640x480 video give
                // newWidth 400. With a width limit of 320, the height becomes 300*320/400 = 240.
                if (w != View.MeasureSpec.UNSPECIFIED && newWidth > widthMeasureSpec) {
                    // If we have a most width, use that
                    setMeasuredDimension(widthMeasureSpec, minHeight * widthMeasureSpec / newWidth);
                } else {
                    // else use our most height
                    setMeasuredDimension(newWidth, minHeight);
                }
            }
        } else {
            // If we don't have a video defined, just fill minimum size
            setMeasuredDimension(minWidth, minHeight);
        }
    }

    private static class SurfaceHolderProxy implements SurfaceHolder {
        private final SurfaceHolder core;
        private final MinSizeVideoView videoView;

        SurfaceHolderProxy(SurfaceHolder core, MinSizeVideoView videoView) {
            this.core = core;
            this.videoView = videoView;
        }

        @Override
        public void addCallback(Callback callback) {
            core.addCallback(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            core.removeCallback(callback);
        }

        @Override
        public boolean isCreating() {
            return core.isCreating();
        }

        @Override
        public void setType(int type) {
            core.setType(type);
        }

        @Override
        public void setFixedSize(int width, int height) {
            // The video size is stored on the view before forwarding, so the next measure pass can
            // scale to it.
            videoView.videoWidth = width;
            videoView.videoHeight = height;
            core.setFixedSize(width, height);
        }

        @Override
        public void setSizeFromLayout() {
            core.setSizeFromLayout();
        }

        @Override
        public void setFormat(int format) {
            core.setFormat(format);
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
            core.setKeepScreenOn(screenOn);
        }

        @Override
        public Canvas lockCanvas() {
            return core.lockCanvas();
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return core.lockCanvas(dirty);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            core.unlockCanvasAndPost(canvas);
        }

        @Override
        public Rect getSurfaceFrame() {
            return core.getSurfaceFrame();
        }

        @Override
        public Surface getSurface() {
            return core.getSurface();
        }

        @Override
        public Canvas lockHardwareCanvas() {
            return core.lockHardwareCanvas();
        }
    }
}
