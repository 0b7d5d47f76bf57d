/*
 * Shows a modal dialog that asks the user to confirm a language switch and reports the answer
 * through one listener. onCreateView inflates the layout through the base class, then sizes the
 * window from integer resources read as dp, dims what lies behind it and turns off cancelling by
 * an outside touch. loadFragment wires the header, confirm and close controls. Confirm locks both
 * buttons and swaps the description for a progress bar before reporting true, and it leaves the
 * dialog open. Close reports false and dismisses. The listener is optional and is checked for null
 * before each call.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

/**
 * Dialog asking the user to confirm a language change.
 */
public class LanguageConfirmationDialogFragment extends BaseIceDialogFragment {

    /**
     * The Constant TAG.
     */
    public static final String TAG = "LanguageConfirmationDialogFragment";

    /**
     * The on submit language change listener.
     */
    private OnSubmitLanguageChangeListener onSubmitLanguageChangeListener;

    /**
     * The description.
     */
    private TextView description;

    /**
     * The progress.
     */
    private ProgressBar progress;

    /**
     * The confirm.
     */
    private Button confirm;

    /**
     * The close.
     */
    private ImageButton close;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, R.layout.language_confirmation_dialog_fragment_layout);

        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();

        int width;
        int height;

        if (Utility.isTabletDevice(getActivity())) {
            width = getActivity().getResources().getInteger(R.integer.language_confirmation_dialog_width);
            height = getActivity().getResources().getInteger(R.integer.language_confirmation_dialog_height);
        } else {
            width = getActivity().getResources().getInteger(R.integer.language_confirmation_dialog_width);
            height = getActivity().getResources().getInteger(R.integer.language_confirmation_dialog_height);
        }

        // The integer resources are taken as dp and turned into pixels for this screen, then
        // truncated by the int cast; for example 300 at a density of 2.0 gives 600 px.
        lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getActivity().getResources().getDisplayMetrics());
        lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources().getDisplayMetrics());
        // A dim of 0.8 darkens the content behind to 80 percent, but only once FLAG_DIM_BEHIND is
        // added below.
        lp.dimAmount = 0.8F;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // An outside tap does not dismiss the dialog, so the user has to answer with confirm or
        // close.
        getDialog().setCanceledOnTouchOutside(false);

        // The inflated root view gets the same width and height as the window.
        view.setLayoutParams(lp);

        return view;
    }

    @Override
    protected void loadFragment() {

        view.findViewById(R.id.languageconfirmationdialog_header).setBackground(mTheme.colorHeaderBgGradient(context));

        description = (TextView) view.findViewById(R.id.languageconfirmationdialog_description);
        progress = (ProgressBar) view.findViewById(R.id.languageconfirmationdialog_progress);

        confirm = (Button) view.findViewById(R.id.languageconfirmationdialog_confirm);
        confirm.setBackground(mTheme.rectRoundCornerActiveColor(context));
        confirm.setOnClickListener(v -> {

            // Both buttons are disabled so that a second tap cannot call onSubmit again, or report
            // false after true has been sent; the dialog stays up with the spinner until other
            // code closes it.
            close.setEnabled(false);
            confirm.setEnabled(false);

            description.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);

            if (onSubmitLanguageChangeListener != null) {
                onSubmitLanguageChangeListener.onSubmit(true);
            }

        });

        // close is assigned after confirm's click handler is created, which works because that
        // handler only reads the field when tapped, after loadFragment has returned.
        close = (ImageButton) view.findViewById(R.id.languageconfirmationdialog_close);
        close.setImageDrawable(mTheme.closePressedSelector(context));
        close.setOnClickListener(v -> {

            if (onSubmitLanguageChangeListener != null) {
                onSubmitLanguageChangeListener.onSubmit(false);
            }

            // dismissAllowingStateLoss does not throw if the host's state has already been saved.
            dismissAllowingStateLoss();

        });

    }

    /**
     * Interface OnSubmitLanguageChangeListener.
     */
    public interface OnSubmitLanguageChangeListener {

        /**
         * On submit.
         *
         * @param withConfirmation confirmed ?
         */
        void onSubmit(boolean withConfirmation);

    }

    /**
     * Sets the on submit language change listener.
     *
     * @param onSubmitLanguageChangeListener the listener
     */
    public void setOnSubmitLanguageChangeListener(OnSubmitLanguageChangeListener onSubmitLanguageChangeListener) {

        this.onSubmitLanguageChangeListener = onSubmitLanguageChangeListener;
    }

    @Override
    protected void setIceDescriptions() {

        // Relies on description and confirm having been assigned in loadFragment; both are null
        // before then.
        description.setText(IceDescriptions.get("languageconfirmation", "descriptionText"));
        confirm.setText(IceDescriptions.get("languageconfirmation", "confirmLabel"));
    }

}
