/*
 * Shows a modal dialog that collects an email address and an optional comment and sends the
 * content passed in its arguments by email through a web service. onCreate reads the content,
 * onCreateView sizes and dims the dialog window, and loadFragment wires the fields and buttons. On
 * send, valid checks the address. The message is then built from the comment and content and
 * posted on a background thread, and the dialog is dismissed without waiting for the reply.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.regex.Pattern;

/**
 * Share dialog used to capture content to share
 */
public class ShareDialogFragment extends BaseIceDialogFragment {

    public static final String TAG = "ShareDialogFragment";
    private EditText emailAddress;
    private TextView emailAddressHeader;
    private TextView emailAddressError;
    private EditText comment;
    private TextView commentHeader;
    private Button send;
    /**
     * HTML body taken from the "content" argument; stays null when no arguments were supplied.
     */
    private String content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            content = getArguments().getString("content");
        }
    }

    protected void setIceDescriptions() {
        emailAddressHeader.setText(IceDescriptions.get("share", "emailAddressLabel"));
        emailAddress.setHint(IceDescriptions.get("share", "emailAddressHintLabel"));
        comment.setHint(IceDescriptions.get("share", "commentHintLabel"));
        commentHeader.setText(IceDescriptions.get("share", "commentLabel"));
        send.setText(IceDescriptions.get("share", "sendLabel"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, R.layout.share_dialog_fragment_layout);
        // Window attributes are changed before the base view is returned so the dialog opens at
        // its final size.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        int width;
        int height;

        // Both branches read the same resources, so phones and tablets currently get the same
        // dialog size.
        if (Utility.isTabletDevice(getActivity())) {
            width = getActivity().getResources().getInteger(R.integer.share_dialog_width);
            height = getActivity().getResources().getInteger(R.integer.share_dialog_height);
        } else {
            width = getActivity().getResources().getInteger(R.integer.share_dialog_width);
            height = getActivity().getResources().getInteger(R.integer.share_dialog_height);
        }

        // The resource integers are treated as dp and converted to pixels, e.g. 400 dp at a
        // density of 2.0 becomes 800 px.
        float pixelWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getActivity().getResources().getDisplayMetrics());
        float pixelHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources().getDisplayMetrics());

        params.width = (int) pixelWidth;
        params.height = (int) pixelHeight;
        // Together with FLAG_DIM_BEHIND this darkens the screen behind the dialog to 80 percent.
        params.dimAmount = 0.8f;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Touches outside the dialog do not close it, so the dialog stays open on an accidental
        // tap beside it.
        getDialog().setCanceledOnTouchOutside(false);

        //refresh the view
        view.setLayoutParams(params);

        return view;
    }

    @Override
    protected void loadFragment() {

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.sharedialog);

        // Remove focus from the other fields
        layout.requestFocus();

        // Header
        view.findViewById(R.id.sharedialog_header).setBackground(mTheme.colorHeaderBgGradient(context));

        emailAddressHeader = (TextView) view.findViewById(R.id.sharedialog_emailaddressheader);
        emailAddressError = (TextView) view.findViewById(R.id.sharedialog_emailaddresserror);
        emailAddress = (EditText) view.findViewById(R.id.sharedialog_emailaddress);
        emailAddress.setBackground(mTheme.fieldBgSelector(context));
        emailAddress.setHintTextColor(mTheme.textHintSelector(context));
        emailAddress.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                // INVISIBLE rather than GONE keeps the error row's space, so the form does not
                // shift when the message hides.
                emailAddressError.setVisibility(View.INVISIBLE);
            }
        });

        comment = (EditText) view.findViewById(R.id.sharedialog_comment);
        comment.setBackground(mTheme.fieldBgSelector(context));
        comment.setHintTextColor(mTheme.textHintSelector(context));
        commentHeader = (TextView) view.findViewById(R.id.sharedialog_commentheader);

        send = (Button) view.findViewById(R.id.sharedialog_send);
        send.setBackground(mTheme.rectRoundCornerActiveColor(context));
        send.setOnClickListener(arg0 -> {
                if (valid()){

                    String requestContent = content;

                    // A non-empty comment is placed before the content with two HTML line breaks,
                    // e.g. "Hi" and "X" give "Hi<br><br>X"; otherwise the body is the content
                    // alone.
                    if(comment.getText() != null && !comment.getText().toString().isEmpty()){
                        requestContent = comment.getText().toString() + "<br><br>";
                        requestContent += content;
                    }

                    final String body = requestContent;
                    final String url = GlobalSettings.getInstance().icsUrl + "WSGuestUser.asmx/sendEmail";
                    final String address = emailAddress.getText().toString();
                    final String subject = getString(R.string.share_email_subject, GuestUserInfo.getInstance().guestName);

                    // The address and subject are read before the thread starts, while the
                    // dialog is still attached.
                    Runnable task = () -> {
                            JSONBuilder json = new JSONBuilder();
                            json.addField("emailaddress", address);
                            json.addField("subject", subject);
                            json.addField("body", body);

                            // The response is ignored, so the user gets no signal whether the
                            // email was sent.
                            Utility.post(url, json.toString());
                        };
                    Thread emailThread = new Thread(task);
                    emailThread.start();

                    // Dismissal does not wait for the post; the captured values keep the thread
                    // independent of the dialog. The state-loss variant still dismisses after the
                    // activity has saved its state.
                    dismissAllowingStateLoss();
                }
        });

        ImageButton close = (ImageButton) view.findViewById(R.id.sharedialog_close);
        close.setImageDrawable(mTheme.closePressedSelector(context));
        close.setOnClickListener(arg0 -> {
                dismissAllowingStateLoss();
        });
    }

    private boolean valid(){

        // An empty field shows the "required" message; non-empty text is then checked against the
        // address pattern and shows the "invalid" message on a mismatch.
        if (emailAddress.getText() == null || emailAddress.getText().toString().isEmpty()){
            emailAddressError.setText(IceDescriptions.get("share", "validationRequiredLabel"));
            emailAddressError.setVisibility(View.VISIBLE);
            return false;
        } else {
            String expression = "[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?";
            // The whole text must match, and letters are matched regardless of case.
            if (!Pattern.compile(expression, Pattern.CASE_INSENSITIVE).matcher(emailAddress.getText()).matches()){
                emailAddressError.setText(IceDescriptions.get("share", "validationInvalidLabel"));
                emailAddressError.setVisibility(View.VISIBLE);
                return false;
            }
        }
        // Reached only when the field is non-empty and the whole text matches the pattern.
        return true;
    }
}
