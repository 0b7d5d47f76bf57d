/*
 * Acts as a Picasso Target: a loaded bitmap is wrapped in a BitmapDrawable and passed to
 * setImageDrawable, which swaps it in with the switcher's animations. Failures and placeholders
 * are ignored.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageSwitcher;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * ImageSwitcher that is its own Picasso target, so the load is not lost to a collected target.
 */
public class PicassoImageSwitcher extends ImageSwitcher implements Target {

    public PicassoImageSwitcher(Context context) {
        super(context);
    }

    public PicassoImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Passing getResources gives the drawable the display density, so the bitmap is scaled for
        // the screen.
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
