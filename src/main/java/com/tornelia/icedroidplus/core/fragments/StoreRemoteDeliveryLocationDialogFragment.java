/*
 * Collects a delivery location for the current cart through a dialog that offers up to three
 * inputs: typed text, a QR scan and an NFC scan. Each input is shown only when the store's
 * locationCapture options list its id. loadFragment builds the views from
 * StoreIceActivity.STORE_DELIVERY_INFO. The QR and NFC rows start CaptureActivity or
 * NFCIceActivity for a result, and onActivityResult hands the returned text to setLocation. Both
 * the manual submit and setLocation write StoreIceActivity.CART.deliverLocation and then dismiss
 * the dialog. The back key is intercepted, so leaving without a location goes through a clear-cart
 * confirmation, and cancelInProgress keeps that confirmation from being opened twice.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.acker.simplezxing.activity.CaptureActivity;
import com.tornelia.android.widget.ActiveButtonPlus;
import com.tornelia.android.widget.ActiveImageButton;
import com.tornelia.android.widget.EditTextPlus;
import com.tornelia.android.widget.IceDialog;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.NFCIceActivity;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.domain.StoreRemoteDeliveryOption;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

public class StoreRemoteDeliveryLocationDialogFragment extends BaseIceDialogFragment {

    public static final String TAG = "StoreRemoteDeliveryOptionDialogFragment";

    private EditTextPlus manualEditText;
    private LinearLayout qrLayout;

    /**
     * Instruction texts taken from the qr and nfc options in loadFragment. Each stays null when
     * its option is absent and is passed to the matching scanner activity as its on-screen prompt.
     */
    private String qrScanPrompt;
    private String nfcScanPrompt;

    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult. It
     * differs from 240 and 1112, the activity-result codes used by the two scanners.
     */
    public static final int CHECK_CAMERA_PERMISSION_CODE = 1111;
    /**
     * Set while the clear-cart confirmation is open so that further back events do not open a
     * second one. Only that confirmation's gray button resets it.
     */
    private boolean cancelInProgress = false;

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
        super.onCreateView(inflater, R.layout.store_remote_delivery_location);

        // Tablets get a fixed size from integer resources read as dp, so 600 at a density of 2.0
        // becomes 1200 px. Phones take the full display size, and converting with COMPLEX_UNIT_PX
        // returns the pixel value unchanged.
        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();

        if (Utility.isTabletDevice(getActivity())) {
            int width = getResources().getInteger(R.integer.form_dialog_width);

            int height = getResources().getInteger(R.integer.form_dialog_height);

            params.width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, width,
                    getResources().getDisplayMetrics());

            params.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, height,
                    getResources().getDisplayMetrics());

            params.dimAmount = .8f;
        } else {
            int width = getResources().getDisplayMetrics().widthPixels;

            int height = getResources().getDisplayMetrics().heightPixels;

            params.width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX, width,
                    getResources().getDisplayMetrics());

            params.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX, height,
                    getResources().getDisplayMetrics());

            params.dimAmount = .8f;
        }

        // Edits to the layout params only take effect on the window once they are passed back
        // through setAttributes.
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Touches outside the dialog do not close it, so it can only be left through the close
        // control, a stored location, the option switch or the back-key handling below.
        getDialog().setCanceledOnTouchOutside(false);

        // The listener sees both the down and the up event of a back press. With no location set,
        // the first event opens the confirmation and returns false; while the confirmation is
        // open, later back events return true and are consumed. Once a location is set, every back
        // event is consumed, so the back key never closes this dialog.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                if (Utility.isStringNullOrEmpty(StoreIceActivity.CART.deliverLocation) && !cancelInProgress) {

                    cancelInProgress = true;

                    IceDialog iceDialog = new IceDialog(getActivity());

                    iceDialog.setMessage(IceDescriptions.get("stores", "clearCartConfirmationText"));
                    iceDialog.setGrayButton(IceDescriptions.get("stores", "cancelLabel"));
                    iceDialog.setGrayButtonClickListener(v -> {
                        cancelInProgress = false;
                        iceDialog.dismiss();
                    });
                    iceDialog.setRedButton(IceDescriptions.get("stores", "clearOrderLabel"));
                    // Clearing the order reports the cancellation with the cart before emptying
                    // it, then closes both dialogs and finishes the hosting activity.
                    iceDialog.setRedButtonClickListener(v -> {
                        ActivityAccess.getInstance().onOrderCanceled(StoreIceActivity.CART);

                        StoreIceActivity.CART.clearCart();
                        iceDialog.dismiss();
                        getDialog().dismiss();
                        getActivity().finish();
                    });
                    iceDialog.show();

                    return false;
                } else {
                    return true;
                }
            }
            return false;
        });

        view.setLayoutParams(params);
        return view;
    }

    @Override
    protected void loadFragment() {
        // Input rows, the submit control and the header actions keep their layout defaults unless
        // locationCapture is present and lists them.
        view.findViewById(R.id.store_remote_delivery_location_dialog_header)
                .setBackground(mTheme.colorHeaderBgGradient(context));

        LinearLayout manualLayout = (LinearLayout) view.findViewById(R.id.store_remote_delivery_location_dialog_manual_layout);
        qrLayout = (LinearLayout) view.findViewById(R.id.store_remote_delivery_location_dialog_qr_layout);
        LinearLayout nfcLayout = (LinearLayout) view.findViewById(R.id.store_remote_delivery_location_dialog_nfc_layout);

        LinearLayout submitContainer = view.findViewById(R.id.store_remote_delivery_location_dialog_submit_container);

        qrLayout.setOnClickListener(v -> triggerQRScan());

        nfcLayout.setOnClickListener(v -> triggerNfcScan());

        ImageView imageView = (ImageView) view
                .findViewById(R.id.store_remote_delivery_location_dialog_image);

        TextView titleText = (TextView) this.view
                .findViewById(R.id.store_remote_delivery_location_dialog_title);
        TextView subtitleText = (TextView) this.view
                .findViewById(R.id.store_remote_delivery_location_dialog_subtitle);
        TextView manualText = (TextView) this.view
                .findViewById(R.id.store_remote_delivery_location_dialog_manual_label);
        TextView qrEnableText = (TextView) this.view
                .findViewById(R.id.store_remote_delivery_location_dialog_qr_label);
        TextView nfcEnableText = (TextView) this.view
                .findViewById(R.id.store_remote_delivery_location_dialog_nfc_label);
        TextView helpAction = (TextView) this.view
                .findViewById(R.id.store_remote_delivery_location_dialog_help_label);
        TextView changeDeliveryOption = this.view
                .findViewById(R.id.store_remote_delivery_location_dialog_change_delivery_label);

        // With only one delivery option there is nothing to switch to. INVISIBLE hides the link
        // but keeps its space in the layout.
        if (StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options.size() == 1)
            changeDeliveryOption.setVisibility(View.INVISIBLE);

        manualEditText = (EditTextPlus) this.view
                .findViewById(R.id.store_remote_delivery_location_dialog_manual_edittext);

        manualEditText.setHintTextColor(mTheme.textHintSelector(context));
        manualEditText.setBackground(mTheme.fieldBgSelector(context));

        ActiveButtonPlus submitButton = (ActiveButtonPlus) this.view
                .findViewById(R.id.store_remote_delivery_location_dialog_submit);

        submitButton.setBackground(mTheme.rectRoundCornerActiveColor(context));

        ActiveImageButton close = (ActiveImageButton) view.findViewById(R.id.store_remote_delivery_close);

        // The close control may be missing from the inflated layout, hence the null check. Closing
        // dismisses this dialog first and then hands control back to the cart, a step skipped when
        // CART is null.
        if (close != null) {

            close.setImageDrawable(mTheme.closePressedSelector(context));

            close.setOnClickListener(v -> {
                dismissAllowingStateLoss();

                if (StoreIceActivity.CART != null) {
                    StoreIceActivity.CART.showDeliveryLocationDialogIfRequired();
                }
            });
        }

        if (StoreIceActivity.STORE_DELIVERY_INFO.locationCapture != null) {

            IceImageManager.getInstance().loadImage(getActivity(),
                    StoreIceActivity.STORE_DELIVERY_INFO.locationCapture.imageOriginal, imageView);

            titleText.setText(StoreIceActivity.STORE_DELIVERY_INFO.locationCapture.title);
            subtitleText.setText(StoreIceActivity.STORE_DELIVERY_INFO.locationCapture.detail);

            // Option ids are matched ignoring case, so "QR" and "qr" both select the QR row.
            // Unknown ids are ignored, and an id listed twice is applied twice, with the later
            // values winning.
            for (StoreRemoteDeliveryOption option : StoreIceActivity.STORE_DELIVERY_INFO.locationCapture.options) {
                if (option.id.equalsIgnoreCase("manual")) {
                    manualText.setText(option.label);
                    manualEditText.setHint(option.hint);
                    // The hint is cleared on the first focus and is not restored when focus leaves
                    // the field.
                    manualEditText.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus)
                            manualEditText.setHint("");
                    });
                    manualLayout.setVisibility(View.VISIBLE);

                    // Tablets show only the submit button. Phones show the whole submit container,
                    // which gets a header gradient further down.
                    if (Utility.isTabletDevice(context)) {
                        submitButton.setVisibility(View.VISIBLE);
                    } else {
                        submitContainer.setVisibility(View.VISIBLE);
                    }
                }

                if (option.id.equalsIgnoreCase("qr")) {
                    qrScanPrompt = option.instruction;
                    qrEnableText.setText(option.label);
                    qrLayout.setVisibility(View.VISIBLE);
                }

                if (option.id.equalsIgnoreCase("nfc")) {
                    // The NFC row appears only on devices that report an NFC adapter; elsewhere
                    // nfcScanPrompt stays null.
                    if (NfcAdapter.getDefaultAdapter(getActivity()) != null) {
                        nfcScanPrompt = option.instruction;
                        nfcEnableText.setText(option.label);
                        nfcLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            helpAction.setText(StoreIceActivity.STORE_DELIVERY_INFO.locationCapture.helpAction);
            helpAction.setOnClickListener(v -> {
                StoreRemoteDeliveryLocationHelpDialogFragment helpDialogFragment = new StoreRemoteDeliveryLocationHelpDialogFragment();
                helpDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), helpDialogFragment.getTag());
            });

            changeDeliveryOption.setText(StoreIceActivity.STORE_DELIVERY_INFO.locationCapture.cancelAction);
            // Switching the delivery option opens the option dialog before this one is dismissed.
            changeDeliveryOption.setOnClickListener(v -> {
                StoreRemoteDeliveryOptionDialogFragment deliveryOptionSelection = new StoreRemoteDeliveryOptionDialogFragment();
                deliveryOptionSelection.show(((FragmentActivity) context).getSupportFragmentManager(), deliveryOptionSelection.getTag());
                dismissAllowingStateLoss();
            });

            submitButton.setText(StoreIceActivity.STORE_DELIVERY_INFO.locationCapture.saveAction);
        }

        // This listener is attached even when locationCapture is null. Empty text is ignored and
        // leaves the dialog open.
        submitButton.setOnClickListener(v -> {
            String deliveryLocation = manualEditText.getText().toString();
            if (!Utility.isStringNullOrEmpty(deliveryLocation)) {
                StoreIceActivity.CART.deliverLocation = deliveryLocation;
                dismissAllowingStateLoss();
            }
        });

        view.findViewById(R.id.store_remote_delivery_location_dialog_imagegradient)
                .setBackground(mTheme.blackTransGradient(context));

        if (!Utility.isTabletDevice(getActivity())) {
            view.findViewById(R.id.store_remote_delivery_location_dialog_submit_container)
                    .setBackground(mTheme.colorHeaderBgGradient(context));
        }

        baseImage = imageView;
    }

    /**
     * Without camera permission, the first tap only asks for it, and onRequestPermissionsResult
     * calls back here once it is granted. With permission, the scanner starts with the QR prompt
     * in a settings bundle and request code 240, which onActivityResult matches.
     */
    private void triggerQRScan() {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    CHECK_CAMERA_PERMISSION_CODE
            );
        } else {
            Intent qrIntent = new Intent(getActivity(), CaptureActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("KEY_NEED_SCAN_HINT_TEXT", true);
            bundle.putString("KEY_HINT_TEXT", qrScanPrompt);
            qrIntent.putExtra("SETTING_BUNDLE", bundle);
            startActivityForResult(qrIntent, 240);
        }
    }

    /**
     * NFC reading is delegated to NFCIceActivity, and onActivityResult matches its request code
     * 1112.
     */
    private void triggerNfcScan() {
        Intent nfcIntent = new Intent(getActivity(), NFCIceActivity.class);
        nfcIntent.putExtra("KEY_PROMPT", nfcScanPrompt);
        startActivityForResult(nfcIntent, 1112);
    }

    /**
     * Shared end point for both scanner results. Like the manual submit, it writes the scanned
     * text to the cart and closes the dialog.
     */
    private void setLocation(String deliveryLocation) {
        IceLogger.d(TAG, "Setting location: " + deliveryLocation);

        StoreIceActivity.CART.deliverLocation = deliveryLocation;
        dismissAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A grant retries the scan, and a denial hides the QR row for this dialog. An empty result
        // array, as when the request is interrupted, changes nothing.
        if (requestCode == CHECK_CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                triggerQRScan();
            } else if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                qrLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 @Nullable
                                         Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);

        // The cases mirror the request codes used in triggerQRScan and triggerNfcScan. The QR
        // scanner returns its text in the SCAN_RESULT extra, while the NFC activity returns it as
        // the intent's data URI, turned into text with toString.
        switch (requestCode) {
            // QR scanner
            case 240:

                if (resultCode == Activity.RESULT_OK) {
                    IceLogger.d(TAG, "Results from qr scan: " + data.getStringExtra("SCAN_RESULT"));

                    setLocation(data.getStringExtra("SCAN_RESULT"));
                } else {
                    IceLogger.e(TAG, "Error from qr scanner");
                }

                break;

            // NFC scanner
            case 1112:

                if (resultCode == Activity.RESULT_OK) {
                    IceLogger.d(TAG, "Results from nfc scan: " + data.getData().toString());
                    setLocation(data.getData().toString());
                } else {
                    IceLogger.e(TAG, "Error from nfc scanner");
                }

                break;

            default:
                IceLogger.d(TAG, "Unknown activity returning results, ignore.");
        }
    }
}
