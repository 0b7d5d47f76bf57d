/*
 * Extends WebViewClient to log page loads, time each load from start to finish, and pass URL
 * changes, load completion and SSL failures to optional listeners. onPageStarted records the start
 * time that onPageFinished subtracts from. Every SSL error is cancelled, so a page with a rejected
 * certificate does not load. Each listener is null until its setter is called, and each callback
 * checks for null before use.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.joda.time.DateTime;

public class IceWebViewClient extends WebViewClient {
    public static final String TAG = "IceWebViewClient";

    /**
     * Start time of the most recent onPageStarted; while it is null, onPageFinished skips the
     * timing log.
     */
    private DateTime mUrlLoadStart;

    // Listeners
    private OnUrlChangedListener mOnUrlChangedListener;
    private OnUrlCompletedListener mOnUrlCompletedListener;
    private OnReceivedSslErrorListener mOnReceivedSslErrorListener;

    public IceWebViewClient() {
    }

    public IceWebViewClient(Activity activity) {

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        IceLogger.d(TAG, "onPageStarted(" + url + ")");
        mUrlLoadStart = DateTime.now();
        if (mOnUrlChangedListener != null) {
            mOnUrlChangedListener.urlChanged(url);
        }
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        IceLogger.d(TAG, "onPageFinished(" + url + ")");
        if (mOnUrlCompletedListener != null) {
            mOnUrlCompletedListener.urlCompleted();
        }
        if (mUrlLoadStart != null) {
            DateTime urlLoadFinish = DateTime.now();
            // The millisecond difference divided by 1000 gives seconds; a start at 1000 ms and a
            // finish at 3500 ms logs 2.5.
            double otherTime = (double) ((double) urlLoadFinish.getMillis() - (double) mUrlLoadStart.getMillis()) / (double) 1000.0;
            IceLogger.d(TAG, ">>> loading " + url + " took " + otherTime + " seconds. <<<");
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        IceLogger.w(TAG, "onReceivedError(" + errorCode + ", " + description + ", " + failingUrl + ")");
        // Only handshake failures reach the SSL listener; all other error codes are logged only.
        if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
            if (mOnReceivedSslErrorListener != null) {
                mOnReceivedSslErrorListener.receivedSslError(failingUrl);
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        IceLogger.w(TAG, "onReceivedSslError(" + error + ")");

        if (mOnReceivedSslErrorListener != null) {
            mOnReceivedSslErrorListener.receivedSslError(error.getUrl());
        }
        // Cancelling rejects the certificate so the load stops; the listener is told first, with
        // the URL taken from the error.
        handler.cancel();
    }

    public void setOnUrlChangedListener(OnUrlChangedListener onUrlChangedListener) {
        mOnUrlChangedListener = onUrlChangedListener;
    }

    public void setOnUrlCompletedListener(OnUrlCompletedListener onUrlCompletedListener) {
        mOnUrlCompletedListener = onUrlCompletedListener;
    }

    public void setOnReceivedSslErrorListener(OnReceivedSslErrorListener onReceivedSslErrorListener) {
        mOnReceivedSslErrorListener = onReceivedSslErrorListener;
    }

    // Listener classes
    public interface OnUrlChangedListener {
        void urlChanged(String url);
    }

    public interface OnUrlCompletedListener {
        void urlCompleted();
    }

    public interface OnReceivedSslErrorListener {
        void receivedSslError(String url);
    }
}
