/*
 * Shows the detail page for an information section or one of its sub-items: a header image, a
 * title and subtitle, and HTML content in a WebView. onCreate reads the arguments. The
 * isSubSection flag decides whether a detail item or a parent title is read, and loadFragment then
 * uses the same flag and parentTitle to pick the text source. The WebView stays hidden until the
 * page has fully loaded. At that point the theme's font and colours are injected by script and the
 * page is shown. Tapping the font icon cycles through the text zoom levels, and in sub-section
 * mode an optional action button calls the registered listener.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tornelia.android.widget.ButtonPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GenericSubSection;
import com.tornelia.icedroidplus.core.domain.SectionItemDetail;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.utility.CustomLinkMovementMethod;

import java.util.Locale;

public class PhoneInfoDetailFragment extends BaseIceFragment {

    public static final String TAG = "PhoneInfoDetailFragment";

    /**
     * Only the first entry is used as a pixel size, for the WebView's default font. The array's
     * length sets how many zoom steps the font icon cycles through.
     */
    private static final float[] FONT_SIZES = { 15.0f, 18.0f, 21.0f, 24.0f };
    private static final String HTML_MIME_TYPE = "text/html";
    private static final String UTF_8_ENCODING = "utf-8";
    /**
     * Relative references in the loaded HTML resolve against the app's assets folder.
     */
    private static final String ASSETS_BASE_URL = "file:///android_asset/";

    /**
     * Index of the current zoom step, from 0 to FONT_SIZES.length - 1.
     */
    private int fontSize = 0;

    private WebView infoText;
    private GenericSubSection info;
    private SectionItemDetail detail;
    private boolean isSubSection = false;
    private String parentTitle;
    private String imageUrl;

    public interface OnActionListener {
        void onAction();
    }

    private OnActionListener onActionListener;

    public void setOnActionListener(OnActionListener l) {
        this.onActionListener = l;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isSubSection = getArguments().getBoolean("isSubSection");
            info = getArguments().getParcelable("subSection");
            imageUrl = getArguments().getString("image");
            // "detail" is read only for sub-sections and "parentTitle" only otherwise, so each of
            // those fields stays null in the other mode.
            if (isSubSection) {
                this.detail = getArguments().getParcelable("detail");
            }
            else {
                this.parentTitle = getArguments().getString("parentTitle");
            }
        }
    }

    @Override
    protected void setIceDescriptions() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.info_detail_fragment_layout);
        return this.view;
    }

    @Override
    public void loadFragment() {
        this.view.findViewById(R.id.infodetailfragment_header).setBackground(mTheme.colorHeaderBgGradient(context));
        ImageView imageViewJar = this.view.findViewById(R.id.infodetailfragment_imagegradient);
        imageViewJar.setImageDrawable(mTheme.blackTransGradient(context));


        if (isSubSection) {
            ButtonPlus checkableActionButton = this.view.findViewById(R.id.infodetailfragment_action);
            checkableActionButton.setBackground(mTheme.rectRoundCornerActiveColor(context));
            // The button is shown only when the section has an action. A tap does nothing if no
            // listener has been set.
            checkableActionButton.setVisibility(info.ifAction ? View.VISIBLE : View.GONE);
            checkableActionButton.setText(info.buttonText);
            checkableActionButton.setOnClickListener(v -> {
                if (this.onActionListener != null) {
                    this.onActionListener.onAction();
                }
            });
        }

        this.baseImage = this.view.findViewById(R.id.infodetailfragment_backgroundimage);
        this.baseImageUrl = imageUrl;
        IceImageManager.getInstance().loadImage(requireActivity(), imageUrl, (ImageView) baseImage);

        final ImageView fontSize = this.view.findViewById(R.id.infodetailfragment_fontsizeicon);
        fontSize.setOnClickListener(v -> {
            // The step wraps from the last index back to 0, and each step adds 10 percent of zoom.
            // With four sizes, repeated taps give 110, 120, 130, then 100 percent.
            PhoneInfoDetailFragment.this.fontSize++;
            if (PhoneInfoDetailFragment.this.fontSize == PhoneInfoDetailFragment.FONT_SIZES.length)
                PhoneInfoDetailFragment.this.fontSize = 0;

            infoText.getSettings().setTextZoom(100 + PhoneInfoDetailFragment.this.fontSize * 10);
        });

        final TextView title = this.view.findViewById(R.id.infodetailfragment_title);
        final TextView subSectionTitle = this.view.findViewById(R.id.infodetailfragment_subsectiontitle);

        final String fontStyleHtml = mTheme.getStyleFont(context, R.attr.font_2);
        final int linkColor = mTheme.getStyleColor(context, R.attr.active_text);
        final int fontColor = mTheme.getStyleColor(context, R.attr.content_bg_font);
        final int bgColor = mTheme.getStyleColor(context, R.attr.content_bg);

        infoText = view.findViewById(R.id.infodetailfragment_text);
        WebSettings webSettings = infoText.getSettings();
        webSettings.setDefaultFontSize((int)PhoneInfoDetailFragment.FONT_SIZES[0]); // Default font size
        webSettings.setLoadsImagesAutomatically(true);
        // JavaScript has to be enabled for the style injection in onPageFinished to run.
        webSettings.setJavaScriptEnabled(true);
        infoText.setBackgroundColor(bgColor);
        // Hidden until onPageFinished has applied the theme styles, so the page is never shown in
        // its unstyled form.
        infoText.setVisibility(View.INVISIBLE);

        infoText.setWebViewClient(new WebViewClient() {

            final CustomLinkMovementMethod movementMethod;

            {
                movementMethod = new CustomLinkMovementMethod(requireActivity());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // GET navigations, such as link taps, are handed to CustomLinkMovementMethod, and
                // returning true stops the WebView from loading them itself. Any other method is
                // left to the WebView.
                if ("GET".equalsIgnoreCase(request.getMethod())) {
                    movementMethod.handleUrl(request.getUrl().toString());
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                int progress = view.getProgress();

                // Check if fully loaded
                if (progress == 100) {
                    String linkFontHtml = generateCssStyles(fontStyleHtml, fontColor, linkColor, bgColor);
                    view.evaluateJavascript(linkFontHtml, null);
                    view.setVisibility(View.VISIBLE);
                }
            }

            // Splits a packed ARGB int into its channels by shifting and masking. For example,
            // 0xFF336699 gives red 51, green 102, blue 153 and alpha 255.
            private String colorToRgbaString(int color) {
                int red = (color >> 16) & 0xFF;
                int green = (color >> 8) & 0xFF;
                int blue = color & 0xFF;
                int alpha = (color >> 24) & 0xFF;

                return String.format(Locale.US, "rgba(%d, %d, %d, %d)", red, green, blue, alpha);
            }

            // Builds a self-invoking script that appends a style element to the document head. The
            // element declares the theme font as "CustomFont" and sets link colour, body font,
            // text colour and background.
            private String generateCssStyles(String font, int fontColor, int linkColor, int bgColor) {

                return "(function() {" +
                            "var style = document.createElement('style');" +
                            "style.type = 'text/css';" +
                            "style.innerHTML = '" +
                                "@font-face {" +
                                "font-family: \"CustomFont\";" +
                                        "src: url(\"" + font + "\");}a {color:" + colorToRgbaString(linkColor) + ";}" +
                                "body {font-family: \"CustomFont\", sans-serif;color: " + colorToRgbaString(fontColor) + ";background-color: " + colorToRgbaString(bgColor) + ";}" +
                            "';" +
                            "document.head.appendChild(style);" +
                        "})()";
            }
        });

        // Sub-sections show the section name over the item name with the item's HTML. Sections
        // that have a parent title show the parent over the section name. All other sections show
        // only their own name and hide the subtitle.
        if (isSubSection) {
            title.setText(info.sectionName);
            subSectionTitle.setText(detail.itemName);
            subSectionTitle.setVisibility(View.VISIBLE);
            infoText.loadDataWithBaseURL(ASSETS_BASE_URL, detail.itemDescription, HTML_MIME_TYPE, UTF_8_ENCODING, null);
        }
        else if (parentTitle != null) {
            title.setText(parentTitle);
            subSectionTitle.setText(info.sectionName);
            subSectionTitle.setVisibility(View.VISIBLE);
            infoText.loadDataWithBaseURL(ASSETS_BASE_URL, info.sectionDescription, HTML_MIME_TYPE, UTF_8_ENCODING, null);
        }
        else {
            title.setText(info.sectionName);
            subSectionTitle.setVisibility(View.GONE);
            infoText.loadDataWithBaseURL(ASSETS_BASE_URL, info.sectionDescription, HTML_MIME_TYPE, UTF_8_ENCODING, null);
        }
    }
}
