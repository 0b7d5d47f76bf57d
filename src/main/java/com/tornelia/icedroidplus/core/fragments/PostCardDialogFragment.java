/*
 * Shows a dialog where the user picks a postcard image, fills in sender and recipient names, both
 * email addresses and a message, then sends it through a web service. loadFragment binds, themes
 * and wires the views, then starts a background request for the postcard list matching the current
 * language and postCardId. The result becomes thumbnail ImageViews, each tagged with its PostCard
 * and sharing one click listener that tracks selectedImage and shows the large image in the
 * switcher. Submit runs valid() first, then a second background request posts the form plus the
 * selected card's large image URL; both requests end by swapping the progress bar for the content
 * or a response message.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.tornelia.android.widget.ButtonPlus;
import com.tornelia.android.widget.EditTextPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.PostCard;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceValidator;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps all form state in view fields; listeners, setIceDescriptions and both tasks assume
 * loadFragment has already assigned them.
 */
public class PostCardDialogFragment extends BaseIceDialogFragment {
    public static final String TAG = "PostCardDialogFragment";

    /**
     * Shared by every thumbnail. Clicking the current selection returns early, so the large image
     * is not reloaded. Otherwise the old selection gets the section background back, and the
     * clicked view gets the active background. The clicked view's PostCard largeImageUrl is then
     * loaded into imageSwitcher. The tag cast holds for views from buildPostCardImageViews, which
     * tag each view with its PostCard.
     */
    private View.OnClickListener postCardSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedImage != null && selectedImage.equals(v)) {
                return;
            }
            if (selectedImage != null && !selectedImage.equals(v)) {
                selectedImage.setBackgroundColor(mTheme.getStyleColor(context, R.attr.section_bg));
            }
            PostCard tagObj = (PostCard) v.getTag();
            selectedImage = (ImageView) v;
            selectedImage.setBackgroundColor(mTheme.getStyleColor(context, R.attr.active_bg_bottom));
            imageManager.loadImage(requireActivity(), tagObj.largeImageUrl, imageSwitcher);
        }
    };

    /**
     * postCard ID
     */
    private String postCardId;

    /**
     * Filled from the translated descriptions in setIceDescriptions and sent as the subject field
     * when the postcard is submitted.
     */
    private String messageSubject;

    /**
     * The image view used to display the postCard image
     */
    private ImageSwitcher imageSwitcher;

    /**
     * Used to fetch the PostCard images
     */
    private IceImageManager imageManager;

    /**
     * The list of PostCard objects
     */
    private List<PostCard> postCardList;

    /**
     * The screen title
     */
    private TextView title;

    // form fields
    private EditTextPlus fromField;
    private TextView fromLabel;
    private TextView toLabel;
    private EditTextPlus toField;
    private EditTextPlus userEmail;
    private EditTextPlus recipientEmail;
    private EditTextPlus messageField;

    // form errors
    private TextView recipientEmailError;
    private TextView recipientEmailTitle;
    private TextView userEmailError;
    private TextView userEmailTitle;
    private TextView toFieldError;
    private TextView fromFieldError;
    private TextView messageFieldError;

    // buttons
    private ButtonPlus submit;

    /**
     * Request Progress indicator
     */
    private ProgressBar progress;

    private LinearLayout content;
    private LinearLayout responseMessageLayout;
    private TextView responseMessage;

    /**
     * The layout containing the image thumbnails
     */
    private LinearLayout imagePickerLayout;

    /**
     * Currently highlighted thumbnail, null until one is clicked. submitPostCard reads its tag, so
     * it must be set before a submission.
     */
    private ImageView selectedImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments postCardId stays null when the list request is built.
        if (getArguments() != null) {
            // postcard Id was passed
            postCardId = getArguments().getString("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Stored before calling the base class with the layout id; the view field returned at the
        // end is used after that call.
        this.inflater = inflater;
        super.onCreateView(inflater, R.layout.post_card_dialog_fragment_layout);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Tablets get a fixed size from integer resources taken as dp and converted to pixels. For
        // example, 600 at a density of 2.0 gives 1200 px. Phones take the whole display.
        if (Utility.isTabletDevice(getActivity())) {
            float width = getActivity().getResources().getInteger(R.integer.post_card_dialog_width);
            float height = getActivity().getResources().getInteger(R.integer.post_card_dialog_height);
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
                    getActivity().getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                    getActivity().getResources().getDisplayMetrics());
            params.dimAmount=.8f;
        } else {
            // get mobile screen size
            int screenWidth = (int) getActivity().getResources().getDisplayMetrics().widthPixels;
            int screenHeight = (int) getActivity().getResources().getDisplayMetrics().heightPixels;
            // Converting with COMPLEX_UNIT_PX returns the value unchanged, so the window simply
            // matches widthPixels by heightPixels.
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, screenWidth,
                    getActivity().getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, screenHeight,
                    getActivity().getResources().getDisplayMetrics());
            params.dimAmount=.8f;
        }
        // The edited attributes only apply once set back on the window. The 0.8 dim amount needs
        // FLAG_DIM_BEHIND. ADJUST_PAN shifts the window so the focused field stays above the
        // keyboard. Touches outside the dialog do not cancel it.
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getDialog().setCanceledOnTouchOutside(false);
        // The root view receives the same width and height as the window.
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Binds and themes each view, installs the listeners and then starts loading postcards. The
     * fetch goes last because its onPostExecute writes to imagePickerLayout, progress, content,
     * submit and responseMessage, which are bound here. setIceDescriptions writes to submit, the
     * labels and the error views, so it needs these assignments done first.
     */
    @Override
    protected void loadFragment() {

        // re-color background
        view.findViewById(R.id.postcarddialog_header).setBackground(
                mTheme.colorHeaderBgGradient(context));
        view.findViewById(R.id.postcarddialog_imagepickerscroll).setBackground(
                mTheme.postcardScrollviewGradient(context));

        submit = view.findViewById(R.id.postcarddialog_submit);
        submit.setBackground(mTheme.rectRoundCornerActiveColor(context));

        progress = view.findViewById(R.id.postcarddialog_progress);

        content = view.findViewById(R.id.postcarddialog_content);

        userEmailError = view.findViewById(R.id.postcarddialog_useremailerror);
        userEmail = view.findViewById(R.id.postcarddialog_useremail);
        userEmail.setBackground(mTheme.fieldBgSelector(context));
        userEmail.setHintTextColor(mTheme.textHintSelector(context));
        userEmailTitle = view.findViewById(R.id.postcarddialog_useremailtitle);

        recipientEmailError = view.findViewById(R.id.postcarddialog_recipientemailerror);
        recipientEmail = view.findViewById(R.id.postcarddialog_recipientemail);
        recipientEmail.setBackground(mTheme.fieldBgSelector(context));
        recipientEmail.setHintTextColor(mTheme.textHintSelector(context));
        recipientEmailTitle = view.findViewById(R.id.postcarddialog_recipientemailtitle);

        title = view.findViewById(R.id.postcarddialog_title);
        fromField = view.findViewById(R.id.postcarddialog_fromfield);
        fromLabel = view.findViewById(R.id.postcarddialog_fromlabel);
        toField = view.findViewById(R.id.postcarddialog_tofield);
        toLabel = view.findViewById(R.id.postcarddialog_tolabel);
        imagePickerLayout = view.findViewById(R.id.postcarddialog_imagepickerlayout);

        messageField = view.findViewById(R.id.postcarddialog_messagebodyfield);
        messageField.setHintTextColor(mTheme.textHintSelector(context));
        responseMessageLayout = (LinearLayout) view.findViewById(R.id.postcarddialog_responsemessagelayout);
        responseMessage = (TextView) view.findViewById(R.id.postcarddialog_responsemessage);

        toFieldError = (TextView) view.findViewById(R.id.postcarddialog_tofielderror);
        fromFieldError = (TextView) view.findViewById(R.id.postcarddialog_fromfielderror);
        messageFieldError = (TextView) view.findViewById(R.id.postcarddialog_messagefielderror);

        // initialize image switcher; i.e. the selected PostCard image object
        imageSwitcher = (ImageSwitcher) view.findViewById(R.id.postcarddialog_imageswitcher);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_out));
        // The factory builds the views the ImageSwitcher alternates between, stretched with
        // FIT_XY. On tablets they fill the switcher. On phones each is a square whose side is the
        // viewport width rounded, so 359.6 becomes 360.
        imageSwitcher.setFactory(() -> {
            // create a new ImageView set it's properties
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(Utility.isTabletDevice(context) ?
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) :
                    new FrameLayout.LayoutParams(Math.round(Utility.getViewportWidth(context)), Math.round(Utility.getViewportWidth(context))));
            return imageView;
        });

        // tablet: close image button in corner
        if (Utility.isTabletDevice(getActivity())) {
            //Creating the Dialogs Close Button
            //This button is for only Tablet Devices
            ImageButton close = view.findViewById(R.id.postcarddialog_close);
            close.setImageDrawable(mTheme.closePressedSelector(context));
            close.setOnClickListener(v -> PostCardDialogFragment.this.dismissAllowingStateLoss());
        } else {
            view.findViewById(R.id.postcarddialog_submitcontainer).setBackground(
                    mTheme.colorHeaderBgGradient(context));
        }

        // hide error when the field gains focus
        userEmail.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                userEmailError.setVisibility(View.INVISIBLE);
            }
        });

        // hide error when the field gains focus
        recipientEmail.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                recipientEmailError.setVisibility(View.INVISIBLE);
            }
        });

        // hide error when the field gains focus
        toField.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                toFieldError.setVisibility(View.GONE);
            }
        });
        // Tapping the error text moves focus to its field, whose focus listener then hides the
        // error.
        toFieldError.setOnClickListener(v -> toField.requestFocus());

        // hide error when the field gains focus
        messageField.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                messageFieldError.setVisibility(View.GONE);
                messageField.setVisibility(View.VISIBLE);
            }
        });
        messageFieldError.setOnClickListener(v -> {
            messageFieldError.setVisibility(View.GONE);
            messageField.setVisibility(View.VISIBLE);
            messageField.requestFocus();
        });

        // hide error when the field gains focus
        fromField.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                fromFieldError.setVisibility(View.GONE);
            }
        });
        fromFieldError.setOnClickListener(v -> fromField.requestFocus());

        // add action listener to submit button
        submit.setOnClickListener(v -> {
            if (valid()) {
                submitPostCard();
            }
        });

        // get image cache object
        imageManager = IceImageManager.getInstance();

        // load the content of this dialog fragment
        loadPostCardDialogContent();
    }

    /**
     * Set all static, translated text
     */
    @Override
    protected void setIceDescriptions() {
        // The To and From labels get " :" appended to the translated text.
        submit.setText(IceDescriptions.get("postcard", "submitLabel"));
        toLabel.setText(IceDescriptions.get("postcard", "toLabel") + " :");
        fromLabel.setText(IceDescriptions.get("postcard", "fromLabel") + " :");
        recipientEmailTitle.setText(IceDescriptions.get("postcard", "recipientEmailLabel"));
        userEmailTitle.setText(IceDescriptions.get("postcard", "userEmailLabel"));

        // This subject string is read later by the background submit task.
        messageSubject = IceDescriptions.get("postcard", "subject");
        messageField.setHint(IceDescriptions.get("postcard", "messageHint"));
        toFieldError.setText(IceDescriptions.get("global", "requiredLabel"));
        fromFieldError.setText(IceDescriptions.get("global", "requiredLabel"));
        messageFieldError.setText(IceDescriptions.get("global", "requiredLabel"));
        // Tablets and phones use different translation keys for the title.
        if (Utility.isTabletDevice(getActivity())) {
            title.setText(IceDescriptions.get("postcard", "title"));
        } else {
            title.setText(IceDescriptions.get("postcard", "mobileTitle"));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog as an AppCompatDialog using this fragment's theme.
        return new AppCompatDialog(requireContext(), getTheme());
    }

    /**
     * Load the content of this dialog.
     */
    private void loadPostCardDialogContent() {

        // doInBackground posts languageId and postCardId as JSON to the GetPostCard path under the
        // configured base URL. On success it parses the response into postCardList. onPostExecute
        // runs on the main thread and builds the picker from that list.
        AsyncTask<Object, Object, Boolean> loadPostcardsTask = new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                JSONBuilder builder = new JSONBuilder();
                builder.addField("languageId",PropertyLanguage.getInstance().getLanguageId(context));
                builder.addField("postCardId",postCardId);
                ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSGuestService.asmx/GetPostCard",builder.toString());
                if (!response.success()) {
                    // fail
                    return false;
                } else {
                    // success
                    // convert response into list of postcards
                    postCardList = PostCard.parseJsonList(response.mResponse);
                    return true;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {

                    // build and describe image views using list of post cards
                    List<ImageView> imageViews = buildPostCardImageViews();

                    // A null list from a detached fragment falls through to the retrieval error
                    // below, as do an empty list and a failed request.
                    if (imageViews != null && imageViews.size() > 0) {

                        // add image views to the picker layout
                        for (ImageView imageView : imageViews) {
                            imagePickerLayout.addView(imageView);
                        }

                        // performClick on the first thumbnail runs the shared listener, so the
                        // first card is highlighted and shown large without any user tap. Sound
                        // effects are switched off around the call so this automatic click makes
                        // no sound.
                        if (imagePickerLayout.getChildCount() > 0) {
                            // choose and select the first image of the list
                            ImageView image = (ImageView) imagePickerLayout.getChildAt(0);
                            image.setSoundEffectsEnabled(false);
                            image.performClick();
                            image.setSoundEffectsEnabled(true);
                            selectedImage = image;
                        }

                        progress.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        return;
                    }
                }

                // PostCard list was not retrieved successfully or is empty
                // simply show response message error
                responseMessage.setText(IceDescriptions.get("postcard", "retrievalError"));
                progress.setVisibility(View.GONE);
                submit.setVisibility(View.INVISIBLE);
                responseMessageLayout.setVisibility(View.VISIBLE);
            }
        };

        // launch loading image list
        loadPostcardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Submit the post card and email the post card form information to the recipient.
     */
    private void submitPostCard() {
        // disable the submit button
        submit.setEnabled(false);
        submit.setAlpha(.5f);

        // hide the dialog content and show the loading bar
        content.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        AsyncTask<Object, Object, Boolean> submitPostcardTask = new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                // Field values are read from the views inside doInBackground. imageUrl comes from
                // the PostCard tagged on selectedImage, so a thumbnail must already be selected.
                JSONBuilder builder = new JSONBuilder();
                builder.addField("subject",messageSubject);
                builder.addField("toEmail",recipientEmail.getText().toString());
                builder.addField("toName",toField.getText().toString());
                builder.addField("fromEmail",userEmail.getText().toString());
                builder.addField("fromName",fromField.getText().toString());
                builder.addField("message",messageField.getText().toString());
                builder.addField("imageUrl",((PostCard)selectedImage.getTag()).largeImageUrl);
                // post to send email
                ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSGuestService.asmx/SendPostcard",builder.toString());
                // Logs the response object's string form, not just a status code.
                IceLogger.d(TAG, "Post Card submission response code: " + response);
                return response.success();

            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Success and failure differ only in the message shown; either way the form stays
                // hidden and the button invisible.
                if (success) {
                    // PostCard submitted successfully
                    responseMessage.setText(IceDescriptions.get("postcard", "confirmation"));
                } else {
                    // PostCard submission failed
                    responseMessage.setText(IceDescriptions.get("postcard", "submissionError"));
                }

                progress.setVisibility(View.GONE);
                submit.setVisibility(View.INVISIBLE);
                responseMessageLayout.setVisibility(View.VISIBLE);


            }

        };

        // launch after email has been validated
        submitPostcardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Create and configure the ImageViews of the PostCard images.
     *
     * @return The list of PostCard image views.
     */
    private List<ImageView> buildPostCardImageViews() {

        // Returns null when the fragment has no activity; onPostExecute treats that like an empty
        // list.
        if (getActivity() == null) {
            return null;
        }

        List<ImageView> imageViews = new ArrayList<>();

        // Iterates postCardList as set by the load task, in the order the parsed response gave it.
        for (PostCard postCard : postCardList) {

            // create a new image view to hold the postcard thumbnail
            ImageView imageView = new ImageView(getActivity());

            // The 3 px padding lets the background colour show as a frame around the image. That
            // frame is the section colour normally and the active colour when the listener selects
            // the view.
            imageView.setPadding(3, 3, 3, 3);

            imageView.setBackgroundColor(mTheme.getStyleColor(context, R.attr.section_bg));

            // stretch the image to fill the view
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // store the postcard object
            imageView.setTag(postCard);
            imageView.setOnClickListener(postCardSelectedListener);

            // Thumbnails load the small image URL; only the switcher shows largeImageUrl.
            imageManager.loadImage(getActivity(),postCard.smallImageUrl, imageView, true);

            // set the image thumbnail layout
            LinearLayout.LayoutParams layoutParams;

            // These sizes are raw pixels, not dp: 75 by 75 on tablets and 150 by 150 on phones.
            // Each has 10 px margins, so a phone thumbnail takes 170 px of row width.
            if(Utility.isTabletDevice(context)) {
                layoutParams = new LinearLayout.LayoutParams(75, 75);
            }
            else {
                layoutParams = new LinearLayout.LayoutParams(150, 150);
            }
            layoutParams.setMargins(10, 10, 10, 10);
            imageView.setLayoutParams(layoutParams);

            // add the image view to an array
            imageViews.add(imageView);
        }

        return imageViews;
    }

    /**
     * Validate form input.
     *
     * @return <code>true</code> if entered data is valid,
     * <code>false</code> otherwise.
     */
    private boolean valid() {
        // Every check runs without stopping at the first failure, so all errors appear together.
        // For each email, an empty field shows the required label, and only a non-empty field can
        // show the invalid label.
        boolean isValid = true;

        if (IceValidator.isFieldEmpty(recipientEmail)) {
            recipientEmailError.setText(IceDescriptions.get("global", "requiredLabel"));
            recipientEmailError.setVisibility(View.VISIBLE);
            isValid = false;
        } else if (!IceValidator.isEmailValid(recipientEmail)) {
            recipientEmailError.setText(IceDescriptions.get("global", "invalidLabel"));
            recipientEmailError.setVisibility(View.VISIBLE);
            isValid = false;
        }

        if (IceValidator.isFieldEmpty(userEmail)) {
            userEmailError.setText(IceDescriptions.get("global", "requiredLabel"));
            userEmailError.setVisibility(View.VISIBLE);
            isValid = false;
        } else if (!IceValidator.isEmailValid(userEmail)) {
            userEmailError.setText(IceDescriptions.get("global", "invalidLabel"));
            userEmailError.setVisibility(View.VISIBLE);
            isValid = false;
        }

        if (IceValidator.isFieldEmpty(toField)) {
            toFieldError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        // An empty message field is hidden and its error shown in its place; the focus and click
        // listeners above reverse this.
        if (IceValidator.isFieldEmpty(messageField)) {
            messageField.setVisibility(View.GONE);
            messageFieldError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (IceValidator.isFieldEmpty(fromField)) {
            fromFieldError.setVisibility(View.VISIBLE);
            isValid = false;
        }

        return isValid;
    }

}
