/*
 * Shows one web page on a full screen with a close button and a progress indicator, and no address
 * bar, navigation or zoom controls. onCreate resolves the URL from the intent and adds a scheme
 * when none is given. getViews sets up an IceWebViewClient, configures the WebView to skip the
 * cache, and loads the page. The completion callback hides the progress indicator, and an SSL
 * error on the shown URL replaces the page with a short message.
 */
package com.tornelia.icedroidplus.core.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceWebViewClient;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.Objects;

public class FullScreenWebIceActivity extends BaseIceActivity
{
    public final static String TAG = "FullScreenWebIceActivity";

    private String url;

    private WebView webView;
    private ImageButton close;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The intent's data URI takes precedence over the "url" string extra.
        url = getIntent().getDataString() != null ? getIntent().getDataString() : getIntent().getStringExtra("url");

        // With a null or empty URL the activity finishes, but setup still runs with "about:blank",
        // so later code has a value to log and load.
        if (TextUtils.isEmpty(url))
        {
            url = "about:blank";
            finish();
        }
        else if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        super.onCreate(savedInstanceState, R.layout.full_screen_web_activity_layout);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void getViews()
    {
        findViewById(R.id.fullscreenwebactivity);

        close = findViewById(R.id.fullscreenwebactivity_close);
        close.setImageDrawable(context.getResources().getDrawable(R.drawable.modal_close));

        progress = findViewById(R.id.fullscreenwebactivity_progress);

        webView = findViewById(R.id.fullscreenwebactivity_webview);

        IceWebViewClient webViewClient = new IceWebViewClient();
        // The indicator is hidden when the first load completes and is not shown again for later
        // loads.
        webViewClient.setOnUrlCompletedListener(() -> progress.setVisibility(View.GONE));
        // Replaces the page with an inline message only when the URL with the SSL error is the one
        // the WebView is showing. The description label is used when non-empty; otherwise the
        // string resource is shown.
        webViewClient.setOnReceivedSslErrorListener(url ->
                                                    {
                                                        if (Objects.equals(webView.getUrl(), url))
                                                        {
                                                            String prefSslError = IceDescriptions.get("global", "sslErrorLabel");
                                                            String sslErrorMessage = Utility.isStringNullOrEmpty(prefSslError)
                                                                    ? getString(R.string.ssl_error_message)
                                                                    : prefSslError;

                                                            webView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Error</title><style>body {" +
                                                                                                "color: #333;" +
                                                                                                "font-family: Arial,sans-serif;" +
                                                                                                "font-size: 14px;" +
                                                                                                "}</style></head><body>" +
                                                                                                "<b>" + sslErrorMessage + "</b>" +
                                                                                                "</body></html>", "text/html", "UTF-8", null);
                                                        }
                                                    });
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);
        // LOAD_NO_CACHE makes every load fetch from the network rather than reuse cached
        // responses.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        IceLogger.d(TAG, "loading url: " + url);
        webView.loadUrl(url);
        // A transparent background lets the layout behind show through until the page paints.
        webView.setBackgroundColor(context.getResources().getColor(R.color.trans));
    }

    @Override
    protected void setListeners()
    {
        close.setOnClickListener(v -> finish());
    }

    @Override
    protected void setIceDescriptions()
    {

    }

    /**
     * The WebView is paused and resumed along with the activity.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        webView.onResume();
    }
}
