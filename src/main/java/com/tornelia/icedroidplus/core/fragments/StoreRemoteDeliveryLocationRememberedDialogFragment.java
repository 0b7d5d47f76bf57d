/*
 * Shows a dialog that asks whether to reuse a delivery location cached from an earlier order.
 * onCreateView inflates the layout through the base class, then sizes the window: tablets get a
 * fixed form size and phones fill the screen. loadFragment takes the image, title, detail and
 * button options from StoreIceActivity.STORE_DELIVERY_INFO.locationRemembered, and reads the
 * location text from the IceCache key "deliveryLocation". The "yes" option copies the cached
 * location into the static StoreIceActivity.CART. The "no" option clears both the cache and the
 * cart location, then opens StoreRemoteDeliveryLocationDialogFragment.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.domain.StoreRemoteDeliveryOption;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;

public class StoreRemoteDeliveryLocationRememberedDialogFragment extends BaseIceDialogFragment {

    public static final String TAG = "StoreRemoteDeliveryOptionDialogFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing in this class assigns this.view, so the base call is expected to inflate the
        // layout into it before the window is sized and the view is returned.
        this.inflater = inflater;
        super.onCreateView(inflater, R.layout.store_remote_delivery_location_remembered);
        // Grab our window and fit the width/height based on resources
        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();
        // This dialog sizes differently depending on phone/tablet
        if (Utility.isTabletDevice(getActivity())) {
            // Tablets use the form dialog size with a dim value of 0.8
            int width = getActivity().getResources()
                    .getInteger(R.integer.form_dialog_width);
            int height = getActivity().getResources()
                    .getInteger(R.integer.form_dialog_height);
            // DIP converts density-independent units to pixels, e.g. a width of 600 on a density
            // of 2.0 gives 1200 px; the cast truncates any fraction.
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    width, getActivity().getResources()
                            .getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    height, getActivity().getResources()
                            .getDisplayMetrics());
            params.dimAmount = 0.8f;
        } else {
            // Phones need to fill the screen
            int width = getActivity().getResources()
                    .getDisplayMetrics().widthPixels;
            int height = getActivity().getResources()
                    .getDisplayMetrics().heightPixels;
            // With COMPLEX_UNIT_PX the value comes back unchanged, so the dialog gets exactly the
            // screen's pixel width and height, e.g. 1080 by 1920.
            params.width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX, width,
                    getActivity().getResources()
                            .getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX, height,
                    getActivity().getResources()
                            .getDisplayMetrics());
            // The dim amount only has an effect because FLAG_DIM_BEHIND is added below.
            params.dimAmount = 0.8f;
        }

        // Edits to params reach the window only once they are passed back through setAttributes.
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Outside touches no longer close the dialog, but the back key still can, because
        // setCancelable is left at its default here.
        getDialog().setCanceledOnTouchOutside(false);

        // The root view gets the same width and height as the window.
        this.view.setLayoutParams(params);
        return this.view;
    }

    @Override
    protected void setIceDescriptions() {
        // no op
    }

    @Override
    protected void loadFragment() {
        View header = view.findViewById(R.id.store_remote_delivery_location_remembered_dialog_header);
        header.setBackground(this.mTheme.colorHeaderBgGradient(context));

        ImageView image = view.findViewById(R.id.store_remote_delivery_location_remembered_dialog_image);
        TextView title = view.findViewById(R.id.store_remote_delivery_location_remembered_dialog_title);
        TextView subtitle = view.findViewById(R.id.store_remote_delivery_location_remembered_dialog_subtitle);
        TextView location = view.findViewById(R.id.store_remote_delivery_location_remembered_dialog_location);
        Button changeLocationButton = view.findViewById(R.id.store_remote_delivery_location_remembered_dialog_change_location);
        changeLocationButton.setBackground(this.mTheme.rectRoundCornerActiveColor(context));
        Button keepLocationButton = view.findViewById(R.id.store_remote_delivery_location_remembered_dialog_keep_location);
        keepLocationButton.setBackground(this.mTheme.rectRoundCornerActiveColor(context));

        IceImageManager.getInstance().loadImage(getActivity(), StoreIceActivity.STORE_DELIVERY_INFO.locationRemembered.imageOriginal, image);
        title.setText(StoreIceActivity.STORE_DELIVERY_INFO.locationRemembered.title);
        subtitle.setText(StoreIceActivity.STORE_DELIVERY_INFO.locationRemembered.detail);
        // Falls back to an empty string when nothing is cached under "deliveryLocation".
        location.setText(IceCache.get(context, "deliveryLocation", ""));

        // Options are matched by id without regard to case. Any id other than "yes" or "no" is
        // ignored, and a button with no matching option keeps its layout text and gets no click
        // handler.
        for (StoreRemoteDeliveryOption option : StoreIceActivity.STORE_DELIVERY_INFO.locationRemembered.options) {
            if (option.id.equalsIgnoreCase("yes")) {
                keepLocationButton.setText(option.label);
                keepLocationButton.setOnClickListener(v -> {
                    // The cache is read again at click time rather than copied from the text
                    // shown, so the cart gets whatever is cached when the button is pressed.
                    StoreIceActivity.CART.deliverLocation = IceCache.get(context, "deliveryLocation", "");
                    dismissAllowingStateLoss();
                });
            }

            if (option.id.equalsIgnoreCase("no")) {
                changeLocationButton.setText(option.label);
                changeLocationButton.setOnClickListener(v -> {
                    // Clearing the cache makes the empty-location check in
                    // StoreRemoteDeliveryOptionDialogFragment fail, so this dialog is not offered
                    // again until a new location is cached.
                    IceCache.put(context, "deliveryLocation", "");
                    StoreIceActivity.CART.deliverLocation = "";
                    StoreRemoteDeliveryLocationDialogFragment locationDialog = new StoreRemoteDeliveryLocationDialogFragment();
                    // context must be a FragmentActivity for this cast. The next dialog is shown
                    // before this one is dismissed.
                    locationDialog.show(((FragmentActivity) context).getSupportFragmentManager(), locationDialog.getTag());

                    dismissAllowingStateLoss();
                });
            }
        }

        View imageGradient = view.findViewById(R.id.store_remote_delivery_location_remembered_dialog_imagegradient);
        imageGradient.setBackground(mTheme.blackTransGradient(context));
        // The image view is stored in the inherited baseImage field, as the option dialog also
        // does when it shows an image.
        this.baseImage = image;
    }
}
