/*
 * Shows help for capturing a delivery location: a strip of thumbnails, one per entry of
 * StoreIceActivity.STORE_DELIVERY_INFO.locationCaptureHelp.items, plus a text area and an
 * ImageSwitcher that cross-fades the full-size image. buildCaptureHelpImageViews creates the
 * thumbnails and tags each with its list position. helpSelectedListener reads that tag back to
 * pick the item's text and original image, and moves the highlight away from the previously
 * selected thumbnail. loadFragment then clicks the first thumbnail, so the dialog opens with item
 * 0 shown.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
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
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.domain.StoreRemoteDeliveryHelpItem;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class StoreRemoteDeliveryLocationHelpDialogFragment extends BaseIceDialogFragment {

    public static final String TAG = "StoreRemoteDeliveryLocationHelpDialogFragment";

    /**
     * Thumbnail currently highlighted. It is null until the first click, and the listener compares
     * against it to ignore repeat taps.
     */
    private ImageSwitcher imageSwitcher;
    private ImageView selectedImage;
    private IceImageManager imageManager;

    private TextView helpText;

    @Override
    protected void setIceDescriptions() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        super.onCreateView(inflater, R.layout.store_remote_delivery_location_capture_help_dialog_fragment_layout);

        // Same sizing rule as the location dialog but with the post card dimensions: integers read
        // as dp on tablets, and the full display in pixels on phones.
        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();

        if (Utility.isTabletDevice(getActivity())) {
            int width = getActivity().getResources().getInteger(
                    R.integer.post_card_dialog_width);

            int height = getActivity().getResources().getInteger(
                    R.integer.post_card_dialog_height);

            params.width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, width, getActivity()
                            .getResources().getDisplayMetrics());

            params.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, height, getActivity()
                            .getResources().getDisplayMetrics());

            params.dimAmount = .8f;
        } else {
            int width = getActivity().getResources().getDisplayMetrics().widthPixels;

            int height = getActivity().getResources().getDisplayMetrics().heightPixels;

            params.width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX, width, getActivity()
                            .getResources().getDisplayMetrics());

            params.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX, height, getActivity()
                            .getResources().getDisplayMetrics());

            params.dimAmount = .8f;
        }

        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        getDialog().setCanceledOnTouchOutside(false);

        view.setLayoutParams(params);
        return view;
    }

    @Override
    protected void loadFragment() {
        view.findViewById(R.id.store_remote_delivery_location_capture_help_header)
                .setBackground(mTheme.colorHeaderBgGradient(context));

        view.findViewById(R.id.store_remote_delivery_location_capture_help_imagepickerscroll)
                .setBackground(mTheme.postcardScrollviewGradient(context));

        // Only tablets get a close handler; this fragment sets none on phones, and touches outside
        // are ignored.
        if (Utility.isTabletDevice(context)) {
            ImageButton close = (ImageButton) view.findViewById(R.id.store_remote_delivery_location_capture_help_close);
            close.setImageDrawable(mTheme.closePressedSelector(context));
            close.setOnClickListener(v -> dismissAllowingStateLoss());
        }

        TextView titleText = (TextView) this.view
                .findViewById(R.id.store_remote_delivery_location_capture_help_dialog_title);

        helpText = (TextView) this.view
                .findViewById(R.id.store_remote_delivery_location_capture_help_subtitle);

        LinearLayout imagePickerLayout = (LinearLayout) this.view
                .findViewById(R.id.store_remote_delivery_location_capture_help_imagepickerlayout);

        imageSwitcher = (ImageSwitcher) this.view
                .findViewById(R.id.store_remote_delivery_location_capture_help_imageswitcher);

        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_out));
        // Each view the switcher creates fills the frame on tablets. On phones it is a square
        // whose side is the viewport width, rounded to whole pixels.
        imageSwitcher.setFactory(() -> {
            ImageView imageView = new ImageView(getActivity());

            FrameLayout.LayoutParams params;

            if (Utility.isTabletDevice(context)) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
            } else {
                params = new FrameLayout.LayoutParams(Math.round(Utility.getViewportWidth(context)),
                        Math.round(Utility.getViewportWidth(context)));
            }

            imageView.setLayoutParams(params);

            return imageView;
        });

        // Must be assigned before buildCaptureHelpImageViews runs, because that method loads each
        // thumbnail through it.
        imageManager = IceImageManager.getInstance();

        titleText.setText(StoreIceActivity.STORE_DELIVERY_INFO.locationCaptureHelp.title);

        List<ImageView> imagePickerImageViews = buildCaptureHelpImageViews();

        // The null check covers a detached fragment, for which the builder returns null. An empty
        // items list adds nothing, and then no item gets selected.
        if (imagePickerImageViews != null && imagePickerImageViews.size() > 0) {
            for (ImageView imagePickerImageView : imagePickerImageViews) {
                imagePickerLayout.addView(imagePickerImageView);
            }

            if (imagePickerLayout.getChildCount() > 0) {
                ImageView firstChild = (ImageView) imagePickerLayout.getChildAt(0);
                // The first item is shown through the same click path as a real tap, with the
                // sound muted for this synthetic click. The listener has already set selectedImage
                // to this view, so the assignment below leaves it unchanged.
                firstChild.setSoundEffectsEnabled(false);
                firstChild.performClick();
                firstChild.setSoundEffectsEnabled(true);
                selectedImage = firstChild;
            }
        }
    }

    /**
     * Returns null when the fragment has no activity. Thumbnail sizes are raw pixels, 75 on
     * tablets and 150 on phones, each with a 10 px margin. The tag i equals the item's index, so
     * the third item gets tag 2.
     */
    private List<ImageView> buildCaptureHelpImageViews() {
        Activity context = getActivity();

        if (context == null)
            return null;

        ImageView imageView;
        LinearLayout.LayoutParams params;
        List<ImageView> imageViews = new ArrayList<>();
        int i = 0;

        for (StoreRemoteDeliveryHelpItem item : StoreIceActivity.STORE_DELIVERY_INFO.locationCaptureHelp.items) {
            imageView = new ImageView(context);
            imageView.setPadding(3, 3, 3, 3);
            imageView.setBackgroundColor(mTheme.getStyleColor(this.context, R.attr.section_bg));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setTag(Integer.valueOf(i));
            imageView.setOnClickListener(helpSelectedListener);

            imageManager.loadImage(context, item.imageSmall, imageView, true);

            if (Utility.isTabletDevice(this.context)) {
                params = new LinearLayout.LayoutParams(75, 75);
            } else {
                params = new LinearLayout.LayoutParams(150, 150);
            }

            params.setMargins(10, 10, 10, 10);
            imageView.setLayoutParams(params);

            imageViews.add(imageView);

            i++;
        }

        return imageViews;
    }

    private View.OnClickListener helpSelectedListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A tap on the already selected thumbnail returns early, so its image is not loaded
            // again.
            if (selectedImage != null && selectedImage.equals(v))
                return;

            if (selectedImage != null && !selectedImage.equals(v))
                selectedImage.setBackgroundColor(mTheme.getStyleColor(context, R.attr.section_bg));

            // The tag set in buildCaptureHelpImageViews is an index into this same items list, so
            // both must keep the same order.
            int index = (int) (Integer) v.getTag();
            IceLogger.d(TAG, "clicked: " + index);
            selectedImage = (ImageView) v;
            selectedImage.setBackgroundColor(mTheme.getStyleColor(context, R.attr.active_bg_bottom));

            helpText.setText(StoreIceActivity.STORE_DELIVERY_INFO.locationCaptureHelp.items.get(index).text);
            imageManager.loadImage(requireActivity(), StoreIceActivity.STORE_DELIVERY_INFO.locationCaptureHelp.items.get(index).imageOriginal, imageSwitcher);
        }
    };
}
