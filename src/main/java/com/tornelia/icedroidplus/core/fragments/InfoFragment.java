/*
 * Loads an information page from the service and lists its sections: the sub-sections of a general
 * page, or the item details of one sub-section when a section id is passed. loadFragment wires
 * either the tablet or the phone widgets and calls getInfoPage, which posts a JSON request in the
 * background, parses the reply into info or subSection and calls setViews on the main thread. On
 * tablets a chosen entry's HTML fills a WebView restyled with theme colors; on phones a click
 * pushes a detail fragment. Both paths can open a request dialog through invokeSpecialRequest.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.text.PrecomputedTextCompat;

import com.tornelia.android.widget.ButtonPlus;
import com.tornelia.android.widget.ExpandedListView;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.MainIceActivity;
import com.tornelia.icedroidplus.core.adapters.BaseIceAdapter;
import com.tornelia.icedroidplus.core.adapters.InfoSectionAdapter;
import com.tornelia.icedroidplus.core.adapters.SubSectionAdapter;
import com.tornelia.icedroidplus.core.domain.GenericInformation;
import com.tornelia.icedroidplus.core.domain.GenericSubSection;
import com.tornelia.icedroidplus.core.domain.RestaurantSubSection;
import com.tornelia.icedroidplus.core.domain.SectionItemDetail;
import com.tornelia.icedroidplus.core.enums.RequestType;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.CustomLinkMovementMethod;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.squareup.picasso.Callback;

import java.util.HashMap;
import java.util.Locale;

/**
 * The Info Page. Displays a selection of information sections. The information is shown as
 * blocks of html/css enabled content that is loaded from a web service and, on tablets, set
 * to a webview component.
 * <p>The content is loaded by invoking an information url that is passed to the fragment.
 * When a section is requested, the section id is passed along and the section of content is
 * loaded accordingly.</p>
 * <p>Can support sections of a general information page or the item details of a single
 * sub-section.</p>
 */

public class InfoFragment extends BaseIceFragment {

    // region Constants
    //------------------------------------------------------------------------------
    public static final String TAG = "InfoFragment";

    /**
     * Only the length (four steps) and the first value are read: the first sets the WebView's
     * default font size, and the length sets how many zoom steps the font icon cycles through.
     */
    private static final float[] FONT_SIZES = {20.0f, 24.0f, 28.0f, 32.0f};

    /**
     * Base URL for the loaded section HTML, so relative references in it resolve against the app's
     * assets folder.
     */
    private static final String ASSETS_BASE_URL = "file:///android_asset/";

    private static final String HTML_MIME_TYPE = "text/html";

    private static final String UTF_8_ENCODING = "utf-8";
    //------------------------------------------------------------------------------
    // endregion

    // region Members
    //------------------------------------------------------------------------------
    private String url;

    /**
     * Page title shown in the phone header.
     */
    private String name;

    /**
     * Card image from the arguments, loaded as the phone background at once and used as the
     * fallback whenever the loaded page has no image or its image fails to cache.
     */
    private String parentCardImage;

    /**
     * Id sent with the request (as restaurantId when forDining is set); its presence alone
     * switches the fragment into sub-section mode.
     */
    private String sectionId;

    private ProgressBar progress;

    /**
     * infoLayout, sectionList, sectionText, sectionTitle and action are set only on tablets;
     * sections and backgroundImage only on phones.
     */
    private LinearLayout infoLayout;

    private ExpandedListView sections;

    private ListView sectionList;

    private WebView sectionText;

    private TextView sectionTitle;

    private TextView noDataLabel;

    private ButtonPlus action;

    private ImageView backgroundImage;

    /**
     * Parsed reply, one of the two depending on isSubSection. Both outlive the view, so a rebuilt
     * view reuses them instead of requesting again.
     */
    private GenericInformation info;
    private GenericSubSection subSection;

    /**
     * Makes the request send restaurantId, parses the reply as a restaurant sub-section and turns
     * special requests into restaurant reservations.
     */
    private boolean forDining;

    private boolean isSubSection;

    /**
     * Only forwarded into the request dialog's arguments.
     */
    private boolean overrideAuthentication;

    // The font size of the section text
    private int fontSize = 0;

    // The current selected section (tab model)
    private int selectedSectionPosition = -1;

    /**
     * Background image of the loaded page: the extra-large variant on tablets, the large one on
     * phones.
     */
    private String imageUrl;
    //------------------------------------------------------------------------------
    // endregion

    // region Lifecycle methods
    //------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            url = getArguments().getString("url");
            name = getArguments().getString("name");
            parentCardImage = getArguments().getString("cardImage");
            sectionId = getArguments().getString("sectionId");
            forDining = getArguments().getBoolean("forDining");
            overrideAuthentication = getArguments().getBoolean("overrideAuthentication");

            // Arguments without sectionId, or no arguments at all, leave isSubSection false, so
            // the general page is loaded.
            isSubSection = sectionId != null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class is handed the layout id; the returned view is the inherited view field,
        // not a value built here.
        super.onCreateView(inflater, container, R.layout.info_fragment_layout);
        return view;
    }

    @Override
    public void loadFragment() {
        // Progress starts hidden; getInfoPage shows it only while a request runs.
        progress = view.findViewById(R.id.infofragment_progress);
        progress.setVisibility(View.GONE);

        noDataLabel = view.findViewById(R.id.infofragment_nodata);

        // Tablet and phone widgets are set up in exclusive branches, so only one group of fields
        // is non-null; setViews repeats the same device check and touches only that group.
        if (Utility.isTabletDevice(getActivity())) {
            // Set Layout Widgets

            // Get theme settings
            final String sectionFontStyle = mTheme.getStyleFont(context,
                    R.attr.font_2);
            // Theme values are read once and kept final so the WebViewClient below can use them
            // when each page finishes.
            final int sectionLinkColor = mTheme.getStyleColor(context,
                    R.attr.active_text);
            final int sectionFontColor = mTheme.getStyleColor(context,
                    R.attr.content_bg_font);
            final int sectionBackgroundColor = mTheme.getStyleColor(context,
                    R.attr.content_bg);

            infoLayout = view.findViewById(R.id.infofragment_layout);
            sectionTitle = view.findViewById(R.id.infofragment_sectiontitle);

            ImageView fontChangeIcon = view.findViewById(R.id.infofragment_fontchangeicon);
            fontChangeIcon.setOnClickListener(view -> {
                // fontSize is an index, not a size: it steps from 0 to 3 and wraps, and the zoom
                // is the index times 10 plus 100, so repeated taps give 110, 120, 130, then back
                // to 100 percent.
                fontSize++;
                if (fontSize == FONT_SIZES.length) {
                    fontSize = 0;
                }
                // Set font size of section text
                sectionText.getSettings().setTextZoom(fontSize * 10 + 100);
            });

            // The font icon's listener reads sectionText at tap time, by which point it has been
            // assigned here.
            sectionText = view.findViewById(R.id.infofragment_sectiontext);
            sectionText.getSettings().setDefaultFontSize((int) FONT_SIZES[0]);
            sectionText.getSettings().setLoadsImagesAutomatically(true);
            // JavaScript is enabled because styling is applied by running a script in
            // onPageFinished.
            sectionText.getSettings().setJavaScriptEnabled(true);
            sectionText.setBackgroundColor(sectionBackgroundColor);
            sectionText.setWebViewClient(new WebViewClient() {
                final CustomLinkMovementMethod movementMethod = new CustomLinkMovementMethod(requireActivity());

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // GET navigations such as link taps go to CustomLinkMovementMethod, and
                    // returning true keeps the WebView from loading them itself; other methods
                    // load in place.
                    if ("GET".equalsIgnoreCase(request.getMethod())) {
                        movementMethod.handleUrl(request.getUrl().toString());
                        return true;
                    }
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The page is hidden while it loads and shown only after the styles are
                    // injected, so the unstyled HTML is not seen.
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Styles are injected and the page shown only when progress reports 100; at
                    // other progress values the page stays hidden.
                    if (view.getProgress() == 100) {
                        view.evaluateJavascript(generateCssStyles(sectionFontStyle, sectionFontColor, sectionLinkColor, sectionBackgroundColor), null);
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });

            sectionList = view.findViewById(R.id.infofragment_sectionlistview);
            // Single choice mode keeps the tapped section marked in the list.
            sectionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            action = view.findViewById(R.id.infofragment_action);
            action.setBackground(mTheme.rectRoundCornerActiveColor(context));
            // Passes the subSection field and the current title text as the course name; the
            // button is shown only when subSection has an action.
            action.setOnClickListener(view -> invokeSpecialRequest(subSection, sectionTitle.getText().toString()));
        } else {
            view.findViewById(R.id.infofragment_main).setBackground(mTheme.colorServicesBgGradient(context));
            view.findViewById(R.id.infofragment_header).setBackground(mTheme.colorHeaderBgGradient(context));

            ImageView imageGradient = view.findViewById(R.id.infofragment_imagegradient);
            imageGradient.setImageDrawable(mTheme.blackTransGradient(context));

            TextView title = view.findViewById(R.id.infofragment_title);
            title.setText(name);

            sections = view.findViewById(R.id.infofragment_sections);

            backgroundImage = view.findViewById(R.id.infofragment_backgroundimage);

            // The inherited base image fields get the header image view and card image URL;
            // baseImageUrl is also what phone detail pushes pass on.
            baseImage = backgroundImage;
            baseImageUrl = parentCardImage;

            IceImageManager.getInstance().loadImage(getActivity(),
                    parentCardImage, backgroundImage);

            iceScrollView = view.findViewById(R.id.infofragment_scrollview);
        }

        getInfoPage();
    }

    @Override
    protected void setIceDescriptions() {
        noDataLabel.setText(IceDescriptions.get("infopage", "noDataText"));
    }

    /**
     * Creates and invokes an {@link android.os.AsyncTask} to load
     * in the data that is required for the information page to display properly.
     * <p>Sets the data that is returned from the web service invocation to a domain object
     * that is used to store that data for later use.</p>
     */
    private void getInfoPage() {
        // Data already parsed, for example when the view is rebuilt, goes straight to setViews
        // without another request.
        if(isSubSection && subSection != null) {
            setViews();
        } else if(!isSubSection && info != null) {
            setViews();
        } else {
            // Runs on the thread pool: doInBackground writes subSection or info and imageUrl,
            // which onPostExecute then reads on the main thread through setViews.
            new AsyncTask<PrecomputedTextCompat.Params, Object, Boolean>() {
                @Override
                protected void onPreExecute() {
                    progress.setVisibility(View.VISIBLE);
                }

                @Override
                protected Boolean doInBackground(PrecomputedTextCompat.Params... arg0) {

                    if(isSubSection) {

                        // The body carries the language and device ids, plus restaurantId in
                        // dining mode or sectionId otherwise, and is posted to the service base
                        // URL with this page's url appended.
                        JSONBuilder request = new JSONBuilder();
                        request.addField("languageId",
                                PropertyLanguage.getInstance().getLanguageId(context));
                        request.addField("device",
                                GlobalSettings.getInstance().deviceId);
                        if(forDining) {
                            request.addField("restaurantId", sectionId);
                        } else {
                            request.addField("sectionId", sectionId);
                        }

                        ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + url, request.toString());
                        if (response.success()) {
                            String mResponse = response.mResponse;
                            // The parser is chosen by forDining; either result is stored in the
                            // GenericSubSection field.
                            subSection = forDining ? RestaurantSubSection
                                    .parseJson(mResponse) : GenericSubSection
                                    .parseJson(mResponse);

                            imageUrl = Utility.isTabletDevice(getActivity()) ? subSection.backgroundImageXLarge : subSection.backgroundImageLarge;

                            return true;
                        }

                    } else { // Default
                        JSONBuilder request = new JSONBuilder();
                        request.addField("languageId",
                                PropertyLanguage.getInstance().getLanguageId(context));
                        request.addField("device",
                                GlobalSettings.getInstance().deviceId);

                        ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + url, request.toString());
                        if (response.success()) {
                            String mResponse = response.mResponse;
                            info = GenericInformation.parseJson(mResponse);

                            imageUrl = Utility.isTabletDevice(getActivity()) ? info.BackgroundImageXLarge : info.BackgroundImageLarge;

                            return true;
                        }
                    }

                    // Reached when the post fails in either mode; onPostExecute then shows the
                    // no-data label instead of calling setViews.
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    progress.setVisibility(View.GONE);
                    if (success) {
                        setViews();
                    } else {
                        noDataLabel.setVisibility(View.VISIBLE);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Sets the views of this specific page once the information has been transmitted back to
     * the user interface.
     */
    protected void setViews() {
        BaseIceAdapter adapter;

        if (Utility.isTabletDevice(getActivity())) {
            // The page image is cached first; on success the host activity shows it, on failure
            // the parent card image is shown instead. Only a MainIceActivity host is told.
            IceImageManager.getInstance().cacheImage(context, imageUrl, new Callback() {
                @Override
                public void onSuccess() {
                    if(getActivity() instanceof MainIceActivity) {
                        ((MainIceActivity)getActivity()).pushImage(imageUrl, false);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if(getActivity() instanceof MainIceActivity) {
                        ((MainIceActivity)getActivity()).pushImage(parentCardImage, false);
                    }
                }
            });

            // Set a special mRequest action if necessary
            if (subSection != null && subSection.ifAction) {
                action.setText(subSection.buttonText);
                action.setVisibility(View.VISIBLE);
            } else {
                action.setVisibility(View.GONE);
            }

            adapter = null;

            // An adapter is built only for a non-empty list; a null or empty list leaves adapter
            // null and shows the no-data label.
            if(isSubSection) {
                if (subSection.itemDetails != null && subSection.itemDetails.size() > 0) {
                    adapter = new SubSectionAdapter(context, subSection.itemDetails);
                }
            } else {
                if (info.SubSections != null && info.SubSections.size() > 0) {
                    adapter = new InfoSectionAdapter(context, info.SubSections);
                }
            }

            // Update the current list view with a new adapter
            if(adapter != null) {

                // Provide a new adapter to the expanded list
                sectionList.setAdapter(adapter);
                sectionList.setOnItemClickListener((adapterView, view1, i, l) -> {
                    // Tapping the entry already shown does nothing; selectedSectionPosition starts
                    // at -1, so the first selection always loads.
                    if (selectedSectionPosition != i) {
                        String name, text;
                        if(isSubSection) {
                            SectionItemDetail item = subSection.itemDetails.get(i);
                            name = item.itemName;
                            text = item.itemDescription;
                            // Each newly shown entry is reported to ActivityAccess with the page
                            // url and the parent's section id or section name.
                            ActivityAccess.getInstance().onViewInfoPage(item, url, subSection.sectionId);
                        } else {
                            GenericSubSection info = InfoFragment.this.info.SubSections.get(i);
                            name = info.sectionName;
                            text = info.sectionDescription;
                            ActivityAccess.getInstance().onViewInfoPage(info, url, InfoFragment.this.info.SectionName);
                        }

                        sectionTitle.setText(name);
                        // Loading the HTML starts the WebViewClient sequence of hiding, styling
                        // and showing the page.
                        sectionText.loadDataWithBaseURL(ASSETS_BASE_URL, text, HTML_MIME_TYPE, UTF_8_ENCODING, null);
                        selectedSectionPosition = i;
                    }
                });

                // Simulates a tap on entry 0 so the first section is shown at once; with -1
                // stored, the listener loads it and stores 0.
                sectionList.performItemClick(null, 0, 0);
                infoLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLabel.setVisibility(View.VISIBLE);
            }

        } else { // Phone

            // Set the image
            if (Utility.isStringNullOrEmpty(imageUrl))
                IceImageManager.getInstance().loadImage(getActivity(), parentCardImage, backgroundImage);
            else
                IceImageManager.getInstance().loadImage(getActivity(), imageUrl, backgroundImage);

            adapter = null;

            if(isSubSection) {
                if (subSection.itemDetails != null && subSection.itemDetails.size() > 0) {
                    adapter = new SubSectionAdapter(context, subSection.itemDetails);
                }
            } else { // We are dealing with info.SectionName
                if (info.SubSections != null && info.SubSections.size() > 0) {
                    adapter = new InfoSectionAdapter(context, info.SubSections);
                }
            }

            if(adapter != null) {
                sections.setAdapter(adapter);
                // Each tap builds arguments for a new PhoneInfoDetailFragment: the page image or
                // the card image as a fallback, the tapped entry, and either the whole sub-section
                // or the parent title.
                sections.setOnItemClickListener((adapterView, view1, pos, l) -> {
                    Bundle args = new Bundle();

                    if (!Utility.isStringNullOrEmpty(imageUrl)) {
                        args.putString("image", imageUrl);
                    } else {
                        args.putString("image", parentCardImage);
                    }

                    if(isSubSection) {
                        args.putParcelable("subSection", subSection);
                        args.putParcelable("detail", subSection.itemDetails.get(pos));
                        args.putBoolean("isSubSection", isSubSection);

                        ActivityAccess.getInstance().onViewInfoPage(subSection.itemDetails.get(pos), url, subSection.sectionId);
                    } else {
                        args.putParcelable("subSection", info.SubSections.get(pos));
                        args.putString("parentTitle", info.SectionTitle);

                        ActivityAccess.getInstance().onViewInfoPage(info.SubSections.get(pos), url, InfoFragment.this.info.SectionName);
                    }

                    PhoneInfoDetailFragment detailFragment = new PhoneInfoDetailFragment();
                    detailFragment.setArguments(args);
                    // Reads subSection and its itemDetails at click time. In general info mode
                    // subSection stays null, so the selected entry of info.SubSections is used.
                    detailFragment.setOnActionListener(() -> {
                        if (isSubSection) {
                            invokeSpecialRequest(subSection, subSection.itemDetails.get(pos).itemName);
                        } else {
                            GenericSubSection selected = info.SubSections.get(pos);
                            invokeSpecialRequest(selected, selected.sectionName);
                        }
                    });

                    // Without a stack listener the detail fragment is built but never shown.
                    if(phoneFragmentStackListener != null) {
                        phoneFragmentStackListener.pushFragment(detailFragment, baseImageUrl);
                    }
                });
            } else { // No Data
                noDataLabel.setVisibility(View.VISIBLE);
            }

        }

        // Covers both the cached path and the path after a request.
        progress.setVisibility(View.GONE);
    }

    private void invokeSpecialRequest(GenericSubSection subSection, String courseName) {
        Bundle request = new Bundle();
        // Dining always requests restaurant reservations; otherwise the sub-section's own button
        // category picks the request type.
        request.putString("type", forDining ? RequestType.RESTAURANT_RESERVATIONS.getFunction() : subSection.buttonCatergory);
        request.putBoolean("special", true);
        request.putString("specialTitle", subSection.sectionTitle);
        request.putString("specialImage", subSection.backgroundImageLarge);
        request.putString("specialLeadTime", subSection.leadTime);
        request.putBoolean("overrideAuthentication", overrideAuthentication);

        HashMap<String, String> specialExtra = new HashMap<>();
        specialExtra.put("sectionId", sectionId);
        // Only golf requests carry the course name, taken from the tapped item or the title;
        // sectionId is always put in, and it is null in general mode.
        if (subSection.buttonCatergory.equals(RequestType.GOLF.getFunction())) {
            specialExtra.put("course", courseName);
        }
        request.putSerializable("specialExtra", specialExtra);

        RequestDialogFragment requestFragment = new RequestDialogFragment();
        requestFragment.setArguments(request);

        requestFragment.show(getParentFragmentManager(), "RequestDialogFragment");
    }
    //------------------------------------------------------------------------------
    // endregion

    private static String colorToRgbaString(int color) {
        // Unpacks the ARGB int with shifts and masks, with Locale.US keeping the digits ASCII.
        // Example: 0xFF336699 gives red 51, green 102, blue 153 and alpha 255, printed as rgba(51,
        // 102, 153, 255).
        return String.format(Locale.US, "rgba(%d, %d, %d, %d)",
                (color >> 16) & 0xFF,  // Red
                (color >> 8) & 0xFF,   // Green
                color & 0xFF,          // Blue
                (color >> 24) & 0xFF   // Alpha
        );
    }

    // Method to generate CSS styles
    private static String generateCssStyles(String sectionFontStyle, int sectionFontColor,
                                            int sectionLinkColor, int sectionBackgroundColor) {
        // Builds a self-invoking script that appends a style element declaring the theme font as
        // CustomFont, the link color, and the body font, text and background colors; the whole CSS
        // sits in one single-quoted JavaScript string literal.
        return "(function() {" +
                "var style = document.createElement('style');" +
                "style.type = 'text/css';" +
                "style.innerHTML = '@font-face {" +
                "font-family: \"CustomFont\";" +
                "src: url(\"" + sectionFontStyle + "\");" +
                "}" +
                "a {" +
                "color:" + colorToRgbaString(sectionLinkColor) + ";" +
                "}" +
                "body {" +
                "font-family: \"CustomFont\", sans-serif;" +
                "color: " + colorToRgbaString(sectionFontColor) + ";" +
                "background-color: " + colorToRgbaString(sectionBackgroundColor) +
                ";}" +
                "';" +
                "document.head.appendChild(style);" +
                "})()";
    }

}
