/*
 * Shows a dialog, closable only from code, where the guest picks how the cart is delivered. The
 * choices come from StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection. A tap stores the
 * option id in StoreIceActivity.CART.deliveryOption and sets the choice flag. The option id then
 * decides the next step: "inroom" and "pickup" re-add the first cart item with different
 * scheduling. "poolside" opens either the remembered-location dialog or the plain location dialog,
 * depending on the cached location and its expiry time. If the dialog is dismissed while the flag
 * is still false, onDismiss applies the in-room handling as the default.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.adapters.StoreRemoteDeliveryOptionAdapter;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.domain.StoreRemoteDeliveryOption;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import org.joda.time.DateTime;

public class StoreRemoteDeliveryOptionDialogFragment extends BaseIceDialogFragment {

    public static final String TAG = "StoreRemoteDeliveryOptionDialogFragment";

    /**
     * Stays false until a list item is tapped; onDismiss reads it to decide whether to apply the
     * in-room default.
     */
    private boolean choice = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        super.onCreateView(inflater, R.layout.store_remote_delivery_option);
        // Grab our window and fit the width/height based on resources
        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();
        // This dialog sizes differently depending on phone/tablet
        if (Utility.isTabletDevice(getActivity())) {
            // Tablets use the form dialog size with a dim value of 0.8
            int width = getResources()
                    .getInteger(R.integer.form_dialog_width);
            int height = getResources()
                    .getInteger(R.integer.form_dialog_height);
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    width, getResources()
                            .getDisplayMetrics());
            // DIP converts to pixels using the screen density, e.g. 500 at density 1.5 gives 750
            // px.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    height, getResources()
                            .getDisplayMetrics());
            params.dimAmount = 0.8f;
        } else {
            // Phones need to fill the screen
            int width = getResources()
                    .getDisplayMetrics().widthPixels;
            int height = getResources()
                    .getDisplayMetrics().heightPixels;
            params.width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX, width,
                    getResources()
                            .getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX, height,
                    getResources()
                            .getDisplayMetrics());
            params.dimAmount = 0.8f;
        }

        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().setCanceledOnTouchOutside(false);
        // Unlike the other store dialogs, this also blocks the back key. Together with the
        // outside-touch setting, the dialog only closes through the dismiss calls in the click
        // handler.
        setCancelable(false);

        this.view.setLayoutParams(params);
        return this.view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // With no selection made, the cart falls back to in-room delivery before the base
        // dismissal runs.
        if (!choice) {
            setInroomOption();
        }
        super.onDismiss(dialog);
    }

    @Override
    protected void setIceDescriptions() {
        // no op
    }

    @Override
    protected void loadFragment() {
        View header = view.findViewById(R.id.store_remote_delivery_option_dialog_header);
        header.setBackground(this.mTheme.colorHeaderBgGradient(context));
        ImageView image = view.findViewById(R.id.store_remote_delivery_option_dialog_image);
        // The header image is optional. When it is null, the wrapper is hidden and baseImage is
        // left unset.
        if (StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.imageOriginal != null) {
            view.findViewById(R.id.store_remote_delivery_option_dialog_image_wrapper).setVisibility(View.VISIBLE);
            IceImageManager.getInstance().loadImage(getActivity(), StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.imageOriginal, image);
            View imageGradient = view.findViewById(R.id.store_remote_delivery_option_dialog_imagegradient);
            imageGradient.setBackground(mTheme.blackTransGradient(context));
            this.baseImage = image;
        } else {
            view.findViewById(R.id.store_remote_delivery_option_dialog_image_wrapper).setVisibility(View.GONE);
        }
        TextView title = view.findViewById(R.id.store_remote_delivery_option_dialog_title);
        TextView subtitle = view.findViewById(R.id.store_remote_delivery_option_dialog_subtitle);
        ListView options = view.findViewById(R.id.store_remote_delivery_option_dialog_list);

        title.setText(StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.title);
        subtitle.setText(StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.detail);
        // The adapter and the click handler below both read the same options list, so a list
        // position maps directly to an option.
        options.setAdapter(new StoreRemoteDeliveryOptionAdapter(context, StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options));
        options.setOnItemClickListener((parent, view, position, id) -> {
            StoreRemoteDeliveryOption selected = StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options.get(position);
            StoreIceActivity.CART.deliveryOption = selected.id;
            // Set before any dismiss so that onDismiss does not apply the in-room default on top
            // of the chosen option.
            choice = true;
            if (selected.id.equalsIgnoreCase("inroom")) {
                setInroomOption();
                dismissAllowingStateLoss();
            } else if (selected.id.equalsIgnoreCase("poolside")) {
                // The location check comes first and short-circuits, so the expiry string is
                // parsed only when a location is cached. Example: location "Cabana 4" with an
                // expiry later than now opens the remembered dialog; an expiry already past opens
                // the plain location dialog.
                if (!Utility.isStringNullOrEmpty(IceCache.get(context, "deliveryLocation", ""))
                        && DateTime.parse(IceCache.get(context, "deliveryExpiration", "")).isAfterNow()) {
                    // remembered location
                    StoreRemoteDeliveryLocationRememberedDialogFragment locationRemembered = new StoreRemoteDeliveryLocationRememberedDialogFragment();
                    locationRemembered.show(((FragmentActivity) context).getSupportFragmentManager(), locationRemembered.getTag());
                } else {
                    // standard location (no unexpired location remembered)
                    StoreRemoteDeliveryLocationDialogFragment location = new StoreRemoteDeliveryLocationDialogFragment();
                    location.show(((FragmentActivity) context).getSupportFragmentManager(), location.getTag());
                }

                // This dialog is dismissed only after the follow-up dialog has been shown; choice
                // is already true, so no default is applied.
                dismissAllowingStateLoss();
            } else if (selected.id.equalsIgnoreCase("pickup")) {
                setPickUpOrderOption();
                dismissAllowingStateLoss();
            } else {
                // For an unknown id the dialog stays open. Because choice is already true, a later
                // dismissal will not apply the in-room default.
                IceLogger.e(TAG, "Invalid delivery option config");
            }
        });
    }

    /**
     * Clears the delivery location, then removes the first cart item and adds it back through
     * addItemStandard. The third argument is GlobalSettings.scheduleOrdersAutomatically, where
     * setPickUpOrderOption passes true. Only the first item is touched.
     */
    private void setInroomOption() {
        StoreIceActivity.CART.deliverLocation = null;
        StoreItem item = StoreIceActivity.CART.getItems().get(0);
        StoreIceActivity.CART.removeItem(item);
        StoreIceActivity.CART.addItemStandard(item, false, GlobalSettings.getInstance().scheduleOrdersAutomatically);
    }

    /**
     * Same steps as setInroomOption, except that addItemStandard always gets true as its third
     * argument.
     */
    private void setPickUpOrderOption() {
        StoreIceActivity.CART.deliverLocation = null;
        StoreItem item = StoreIceActivity.CART.getItems().get(0);
        StoreIceActivity.CART.removeItem(item);
        StoreIceActivity.CART.addItemStandard(item, false, true);
    }
}
