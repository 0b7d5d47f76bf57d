/*
 * Displays a static road-map image for a MapDirectionInfo in a WebView. It builds an imagery
 * request URL from the info's coordinates and the view's size. setMapData must be called before
 * loadFragment, because loadFragment configures the WebView and schedules loadImageUrl, which
 * reads mapInfo. loadImageUrl runs again after each configuration change so the requested image
 * matches the new size. An SSL error on the page being shown replaces it with a small inline HTML
 * message.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.DirectionItemInfo;
import com.tornelia.icedroidplus.core.domain.MapDirectionInfo;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceWebViewClient;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.Objects;

public class WebMapFragment extends BaseIceFragment {

    public static final String TAG = "WebMapFragment";

    private WebView webView;
    private MapDirectionInfo mapInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.web_map_layout);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        IceLogger.d(TAG, "Called config change");
        // Re-requests the image so its size follows the new view dimensions; the delay lets layout
        // finish first.
        webView.postDelayed(() -> loadImageUrl(), 100);
    }

    @Override
    public void setIceDescriptions() {}

    @Override
    public void loadFragment() {
        webView = (WebView) view.findViewById(R.id.webmap_webview);

        IceWebViewClient webViewClient = new IceWebViewClient();
        webViewClient.setOnUrlChangedListener((url) -> {});
        webViewClient.setOnUrlCompletedListener(() -> {});
        webViewClient.setOnReceivedSslErrorListener((url) -> {
            // Only an error for the URL currently shown in the WebView replaces the page; errors
            // for other URLs are ignored.
            if (Objects.equals(webView.getUrl(), url)) {
                String errorMessage = IceDescriptions.get("global", "sslErrorLabel");
                String sslErrorHtml = "<html>" +
                        "<head>" +
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                        "<title>Error</title>" +
                        "<style>" +
                        "body {" +
                        "color: #333;" +
                        "font-family: Arial,sans-serif;" +
                        "font-size: 14px;" +
                        "}" +
                        "</style>" +
                        "</head>" +
                        "<body>" +
                        "<b>" + (Utility.isStringNullOrEmpty(errorMessage) ? "Unable to load page. Invalid Certificate." : errorMessage ) + "</b>" +
                        "</body>" +
                        "</html>";
                // Falls back to the built-in English message when the localized label is null or
                // empty.
                webView.loadDataWithBaseURL(null, sslErrorHtml, "text/html", "UTF-8", null);
            }
        });
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);

        // Delayed so the WebView has been laid out, because getWidth and getHeight return 0 before
        // layout and the requested map would have no size.
        webView.postDelayed(() -> loadImageUrl(), 100);
    }

    public void setMapData(MapDirectionInfo info) {
        mapInfo = info;
    }

    /**
     * Builds the request from pushpins (style 1 for the main location, style 7 for each direction
     * item that has coordinates), the map size, the zh-CN culture and the configured key, then
     * loads it directly into the WebView.
     */
    private void loadImageUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append("https://dev.virtualearth.net/REST/v1/Imagery/Map/Road?");

        if(!Utility.isStringNullOrEmpty(mapInfo.coordinatesGCJ02)) {
            // Takes the text between the first character and the first ')'; for example
            // "(116.4,39.9)" yields "116.4,39.9". The string must contain ')' at index 1 or later,
            // or substring throws.
            String long_lat = mapInfo.coordinatesGCJ02.substring(1, mapInfo.coordinatesGCJ02.indexOf(')'));
            sb.append("pp=" + long_lat + ";1");
        }

        for(DirectionItemInfo item : mapInfo.directionItems) {
            if(!Utility.isStringNullOrEmpty(item.coordinatesGCJ02)) {
                String long_lat = item.coordinatesGCJ02.substring(1, item.coordinatesGCJ02.indexOf(')'));
                sb.append("&pp=" + long_lat + ";7");
            }
        }

        int dpi = getResources().getDisplayMetrics().densityDpi;
        // Converts physical pixels to density-independent units. For example, at 320 dpi the
        // multiplier is 2.0, so an 800×600 pixel view requests ms=400,300.
        float multiplier = (float)dpi / DisplayMetrics.DENSITY_MEDIUM;
        IceLogger.d(TAG, "density: " + getResources().getDisplayMetrics().densityDpi);
        IceLogger.d(TAG, "multiplier: " + multiplier);

        int mapWidth = (int)(webView.getWidth() / multiplier);
        int mapHeight = (int)(webView.getHeight() / multiplier);
        sb.append("&ms=" + mapWidth + "," + mapHeight);

        sb.append("&c=" + "zh-CN");

        String key = GlobalSettings.getInstance().bingMapsKey;
        sb.append("&key=" + key);

        webView.loadUrl(sb.toString());
    }
}
