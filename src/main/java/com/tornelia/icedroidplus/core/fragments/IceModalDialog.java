/*
 * Shows a frameless modal dialog whose title, message and up to three buttons (gray, red and
 * action) are configured through setters before it is shown. The setters only store values in
 * fields, and onCreateView reads them once when it builds the view, so a value set after the view
 * exists does not reach the screen. Each text or button is made visible only when its string is
 * non-null and non-empty, and each button gets the listener stored for it. The window is dimmed
 * behind, given a transparent background and kept open on outside touches, and a cancel is
 * forwarded to the optional cancel listener.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

public class IceModalDialog extends AppCompatDialogFragment {

    // region Constants
    //------------------------------------------------------------------------------
    public static final String TAG = "IceModalDialog";
    //------------------------------------------------------------------------------
    // endregion

    // region Members
    //------------------------------------------------------------------------------
    private IceThemeUtils mTheme = new IceThemeUtils();

    /**
     * Attached to the hidden settings view unconditionally, so leaving it unset passes null and
     * that view gets no click handler.
     */
    private View.OnClickListener hiddenSettingsClick;

    private String titleValue;

    private String messageValue;

    /**
     * Label and listener pairs are independent: a listener stored without a non-empty label is
     * never attached, because its button is not made visible.
     */
    private String grayLabel;
    private View.OnClickListener grayClick;

    private String redLabel;
    private View.OnClickListener redClick;

    private String actionLabel;
    private View.OnClickListener actionClick;

    private DialogInterface.OnCancelListener onCancelListener;
    //------------------------------------------------------------------------------
    // endregion

    // region Lifecycle methods
    //------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle runs here, before the dialog is built, so the frameless style and the shared
        // property theme apply to the dialog window.
        super.onCreate(savedInstanceState);
        // Force theme
        setStyle(AppCompatDialogFragment.STYLE_NO_FRAME, IceThemeUtils.propertyTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not applied; the window
        // params are set on the view below instead.
        View view = inflater.inflate(R.layout.ice_modal_dialog_layout, null);
        FragmentActivity activity = getActivity();

        WindowManager.LayoutParams params =
                getDialog().getWindow().getAttributes();
        // Half-strength dimming of the screen behind the dialog, which takes effect together with
        // the FLAG_DIM_BEHIND flag added after it.
        params.dimAmount = 0.5f;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Touches outside the dialog do not cancel it; a back press can still cancel, and that
        // reaches onCancel.
        getDialog().setCanceledOnTouchOutside(false);
        view.setLayoutParams(params);

        // To remove Background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        view.findViewById(R.id.icemodaldialog_hiddensettings).setOnClickListener(hiddenSettingsClick);

        // Title and message are shown only for non-null, non-empty strings; otherwise the view
        // keeps the visibility the layout gives it.
        if(!Utility.isStringNullOrEmpty(titleValue)) {
            TextView titleView = (TextView) view.findViewById(R.id.icemodaldialog_title);
            titleView.setText(titleValue);
            titleView.setVisibility(View.VISIBLE);
        }

        if(!Utility.isStringNullOrEmpty(messageValue)) {
            TextView messageView = (TextView) view.findViewById(R.id.icemodaldialog_message);
            messageView.setText(messageValue);
            messageView.setVisibility(View.VISIBLE);
        }

        // Gray and action buttons share the normal pressed selector with black text, while the red
        // button uses the red selector with white text. A click only runs the stored listener;
        // nothing here dismisses the dialog.
        if(!Utility.isStringNullOrEmpty(grayLabel)) {
            Button modalButton = (Button) view.findViewById(R.id.icemodaldialog_gray);
            modalButton.setBackground(mTheme.buttonBgPressedSelector(activity));
            modalButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            modalButton.setText(grayLabel);
            modalButton.setOnClickListener(grayClick);
            modalButton.setVisibility(View.VISIBLE);
        }

        if(!Utility.isStringNullOrEmpty(redLabel)) {
            Button modalButton = (Button) view.findViewById(R.id.icemodaldialog_red);
            modalButton.setBackground(mTheme.buttonRedBgPressedSelector(activity));
            modalButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            modalButton.setText(redLabel);
            modalButton.setOnClickListener(redClick);
            modalButton.setVisibility(View.VISIBLE);
        }

        if(!Utility.isStringNullOrEmpty(actionLabel)) {
            Button modalButton = (Button) view.findViewById(R.id.icemodaldialog_action);
            modalButton.setBackground(mTheme.buttonBgPressedSelector(activity));
            modalButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            modalButton.setText(actionLabel);
            modalButton.setOnClickListener(actionClick);
            modalButton.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * super.onCancel runs first, then the optional listener receives the same dialog; a null
     * listener is skipped.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }
    //------------------------------------------------------------------------------
    // endregion

    // region Listeners
    //------------------------------------------------------------------------------
    public void setOnHiddenSettingsClickListener(View.OnClickListener listener) {
        hiddenSettingsClick = listener;
    }
    //------------------------------------------------------------------------------
    // endregion

    // region Public Setter Methods
    //------------------------------------------------------------------------------
    public void setTitle(String title) {
        titleValue = title;
    }

    public void setMessage(String message) {
        messageValue = message;
    }

    public void setGrayButton(String label) {
        grayLabel = label;
    }
    public void setGrayButtonClickListener(View.OnClickListener listener) {
        grayClick = listener;
    }

    public void setRedButton(String label) {
        redLabel = label;
    }
    public void setRedButtonClickListener(View.OnClickListener listener) {
        redClick = listener;
    }

    public void setActionButton(String label) {
        actionLabel = label;
    }
    public void setActionListener(View.OnClickListener listener) {
        actionClick = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        onCancelListener = listener;
    }
    //------------------------------------------------------------------------------
    // endregion
}
