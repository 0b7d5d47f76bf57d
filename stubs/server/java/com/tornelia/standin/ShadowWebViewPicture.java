/*
 * Host shim for Robolectric, whose web view has no renderer, so that capturePicture gives null:
 * a stand-in of the renderer's capture, a white page of the view's size with the page's address
 * on it. Tests and the start command install it with @Config(shadows = ...).
 */
package com.tornelia.standin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Captures a white page of the view's size with only the last loaded URL drawn on it, not the page
 * that WebView renders.
 */
@Implements(WebView.class)
public class ShadowWebViewPicture extends ShadowWebView {
    @RealObject private WebView page;

    @Implementation
    protected Picture capturePicture() {
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(Math.max(1, page.getWidth()), Math.max(1, page.getHeight()));
        canvas.drawColor(Color.WHITE);
        canvas.drawText(String.valueOf(getLastLoadedUrl()), 10, 20, new Paint());
        picture.endRecording();
        return picture;
    }
}
