/*
 * Shows a web page in an in-app browser with an optional address bar, back, forward, refresh,
 * close, share and print controls, and a load progress bar. onCreate reads the target URL and the
 * address-bar flag from the launching intent. getViews themes the views and wires an
 * IceWebViewClient and a WebChromeClient that share the pageLoading flag to drive the progress
 * bar. It clears web data when the signed-in user differs from the last browsing user, then either
 * hands PDF URLs to PdfIceActivity or loads the page. setListeners turns typed text into a URL or
 * search query, and back presses walk the WebView history before returning to MainIceActivity.
 */
package com.tornelia.icedroidplus.core.activities;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.tornelia.android.widget.EditTextPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.fragments.PrintDialogFragment;
import com.tornelia.icedroidplus.core.fragments.ShareDialogFragment;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceWebViewClient;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.listeners.SimpleAnimatorListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

public class BrowserIceActivity extends BaseIceActivity
{
    public final static String TAG = "BrowserIceActivity";

    /**
     * Suffixes that mark typed address-bar text as a host name rather than a search query. They
     * are matched with endsWith, so "example.org" is treated as an address, while "example" or
     * "example.org/path" becomes a search.
     */
    private static final String[] TOP_LEVEL_DOMAINS =
    {
        ".aero",    // airposts, airports, aviation organisations
        ".asia",    // Asia pacific region, regional top level domain
        ".biz",     // commercial businesses
        ".cat",     // Catalan linguistic and cultural community
        ".com",     // commercial business
        ".coop",    // cooperatives
        ".info",    // informational sites
        ".int",     // international treaty based organisations recognised by international law
        ".jobs",    // employment websites
        ".mobi",    // mobile content sites
        ".museum",  // museums
        ".name",    // families and individuals
        ".net",     // general top level domain
        ".org",     // organizations not clearly falling under other TLDs
        ".post",    // Designated by the Universal Postal Union
        ".pro",     // credentialized professionals and entitles
        ".tel",     // contact data for individuals and organizations
        ".travel",  // travel and tourism industry entities
        ".xxx",     // triple-X adult industry
        ".edu",     // educational institutions
        ".gov",     // United States government entities
        ".mil",     // United States military
    };

    /**
     * Address to load, derived in onCreate and placed in the address field by getViews.
     */
    private String url;
    /**
     * True from a URL change reported by the web view client until that load completes; the chrome
     * client applies progress updates only while this is set.
     */
    private boolean pageLoading = false;
    /**
     * Taken from the "showAddressBar" intent extra, defaulting to false; it decides whether the
     * address field and progress bar are shown.
     */
    private boolean isAddressBarVisible = false;

    private WebView webView;
    private EditTextPlus address;
    private ImageButton close, refresh, share, print;
    private Button back, forward;
    private SeekBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        url = URLUtil.guessUrl(getIntent().getDataString() != null ? getIntent().getDataString() : getIntent().getStringExtra("url"));
        isAddressBarVisible = getIntent().getBooleanExtra("showAddressBar", false);
        super.onCreate(savedInstanceState, R.layout.browser_activity_layout);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void getViews()
    {
        // Puts focus on the root layout so the address field does not start focused.
        findViewById(R.id.browseractivity).requestFocus();
        findViewById(R.id.mainlayout_nav).setBackground(mTheme.colorHeaderBgGradient(context));

        close = findViewById(R.id.browseractivity_close);
        close.setImageDrawable(mTheme.closePressedSelector(context));
        refresh = findViewById(R.id.browseractivity_refresh);
        refresh.setImageDrawable(mTheme.browserRefreshSelector(context));
        share = findViewById(R.id.browseractivity_share);
        share.setImageDrawable(mTheme.browserShareSelector(context));
        print = findViewById(R.id.browseractivity_print);
        print.setImageDrawable(mTheme.browserPrintSelector(context));

        back = findViewById(R.id.browseractivity_back);
        back.setBackground(mTheme.browserBackSelector(context));

        forward = findViewById(R.id.browseractivity_forward);
        forward.setBackground(mTheme.browserForwardSelector(context));
        progress = findViewById(R.id.browseractivity_progress);
        progress.setProgressDrawable(mTheme.webProgressBarStyle(context));
        // INVISIBLE rather than GONE keeps the bar's space in the layout when the address bar is
        // hidden.
        progress.setVisibility(isAddressBarVisible ? View.VISIBLE : View.INVISIBLE);

        LinearLayout addressContainer = findViewById(R.id.browseractivity_addresscontainer);

        LinearLayout addressBg = findViewById(R.id.browseractivity_addressbg);
        addressBg.setBackground(mTheme.browserAddressBarBg(context, isAddressBarVisible));

        address = findViewById(R.id.browseractivity_address);
        address.setHintTextColor(mTheme.textHintSelector(context));
        address.setVisibility(isAddressBarVisible ? View.VISIBLE : View.INVISIBLE);
        address.setText(url);

        if (GlobalSettings.getInstance().printerOnEnabled)
            print.setVisibility(View.VISIBLE);

        if (GlobalSettings.getInstance().rsShareEnabled)
            share.setVisibility(View.VISIBLE);
        else
            share.setVisibility(View.GONE);

        // Cached location setting, read as true when it was never stored.
        boolean locationsEnabled = IceCache.get(context, "locationEnabled", true);

        // Print shows only on tablets with printing enabled and locations on. This assignment sets
        // its final visibility in every case.
        if (Utility.isTabletDevice(context) && GlobalSettings.getInstance().printerOnEnabled && locationsEnabled)
            print.setVisibility(View.VISIBLE);
        else
            print.setVisibility(View.GONE);

        webView = findViewById(R.id.browseractivity_webview);

        IceWebViewClient webViewClient = new IceWebViewClient();
        // Each URL change marks a load in progress and copies the new URL into the address field,
        // so redirects and followed links update the bar.
        webViewClient.setOnUrlChangedListener(url ->
        {
            pageLoading = true;
            address.setText(url);
        });
        webViewClient.setOnUrlCompletedListener(new IceWebViewClient.OnUrlCompletedListener()
        {
            @Override
            public void urlCompleted()
            {
                pageLoading = false;
                // Fills the bar and fades it out. When the fade ends the bar is hidden and reset
                // to 0, so the next load starts from empty.
                progress.setProgress(100);
                progress.animate().setListener(new SimpleAnimatorListener()
                {
                    @Override
                    public void onAnimationEnd(Animator animator)
                    {
                        super.onAnimationEnd(animator);
                        progress.setVisibility(View.GONE);
                        progress.setProgress(0);
                    }
                }).alpha(0f);
            }
        });
        // Replaces the page with an inline message only when the URL with the SSL error is the one
        // the WebView is showing; errors reported for any other URL are ignored.
        webViewClient.setOnReceivedSslErrorListener(url ->
                                                    {
                                                        if (Objects.equals(webView.getUrl(), url))
                                                        {
                                                            String prefSslError = IceDescriptions.get("global", "sslErrorLabel");
                                                            // The description label wins when it is non-empty;
                                                            // otherwise the string resource is used.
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
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                // Progress events that arrive outside a load reported by the client are ignored.
                if (pageLoading)
                {
                    if (isAddressBarVisible)
                    {
                        progress.setVisibility(View.VISIBLE);
                        // Restores opacity, since the completion fade leaves alpha at 0.
                        progress.setAlpha(1f);
                    }
                    else
                        progress.setVisibility(View.INVISIBLE);

                    // Progress only moves forward, so a lower value reported mid-load, such as 40
                    // after 70, does not pull the bar back.
                    if (newProgress > progress.getProgress())
                        progress.setProgress(newProgress);
                }
            }
        });
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);

        // Compares the current user, or the guest id when none is stored, with the user who last
        // browsed. On first use the stored browsing user is null, so this counts as a change and
        // web data is cleared.
        boolean isUserChanged = !Objects.equals(IceCache.get(context, "currentUser", user.guestUserId), IceCache.get(context, "currentInternetUser", null));

        if (isUserChanged)
        {
            IceLogger.d(TAG, "user changed. clearing web data.");
            CookieManager.getInstance().removeAllCookie();
            WebViewDatabase.getInstance(this).clearFormData();
            webView.clearCache(true);
            webView.clearHistory();
            // Records the current user so later visits by the same user keep cookies, cache and
            // history.
            IceCache.put(context, "currentInternetUser", IceCache.get(context, "currentUser", user.guestUserId));
        }

        IceLogger.d(TAG, "loading url: " + url);

        // PDF URLs go to PdfIceActivity and this activity finishes. The check is case-sensitive on
        // the whole URL, so ".PDF" or "file.pdf?x=1" loads in the WebView.
        if (url.endsWith(".pdf"))
        {
            addressContainer.setVisibility(View.GONE);
            startActivity(new Intent(this, PdfIceActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse(url)));
            finish();
        }
        else
            webView.loadUrl(url);
    }

    @Override
    protected void setListeners()
    {
        // Acts only on the Go action and returns false for any other action, so default editor
        // handling still applies.
        address.setOnEditorActionListener((v, actionId, event) ->
        {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_GO)
            {
                String addr = address.getText().toString();

                if (!addr.startsWith("http://") && !addr.startsWith("https://"))
                {
                    boolean isSearch = true;

                    for (String topLevelDomain : TOP_LEVEL_DOMAINS)
                    {
                        if (addr.endsWith(topLevelDomain))
                        {
                            addr = "http://" + addr;
                            isSearch = false;
                            break;
                        }
                    }

                    if (isSearch)
                        try
                        {
                            // URLEncoder turns spaces into "+", so "ice skating" becomes
                            // "...search?q=ice+skating&safe=active". If encoding throws, the raw
                            // text is kept and loaded as is.
                            addr = "http://www.google.com/search?q=" + URLEncoder.encode(addr, "UTF-8") + "&safe=active";
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            IceLogger.e(TAG, "Failure", e);
                        }
                }

                // Shows the final URL, loads it, then drops focus and hides the soft keyboard.
                address.setText(addr);
                webView.loadUrl(addr);
                address.clearFocus();
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(address.getWindowToken(), 0);

                handled = true;
            }
            return handled;
        });
        close.setOnClickListener(v -> finish());
        back.setOnClickListener(v -> webView.goBack());
        forward.setOnClickListener(v -> webView.goForward());
        refresh.setOnClickListener(v -> webView.reload());
        share.setOnClickListener(v ->
        {
            Bundle args = new Bundle();
            // Shares the address field text, which tracks the current page URL as loads report
            // changes.
            args.putString("content", address.getText().toString());

            ShareDialogFragment dialog = new ShareDialogFragment();
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "ShareDialogFragment");
        });

        print.setOnClickListener(v ->
        {
            // The dialog gets a picture of the WebView taken at the moment of the tap.
            PrintDialogFragment dialog = new PrintDialogFragment(webView.capturePicture());
            dialog.show(getSupportFragmentManager(), "PrintDialogFragment");
        });
    }

    @Override
    protected void setIceDescriptions()
    {

    }

    /**
     * Steps back through the page history first. At the start of the history it finishes and
     * brings MainIceActivity forward, clearing activities above it.
     */
    @Override
    public void onBackPressed()
    {
        if (webView.canGoBack())
            webView.goBack();
        else
        {
            finish();
            startActivity(new Intent(this, MainIceActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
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
