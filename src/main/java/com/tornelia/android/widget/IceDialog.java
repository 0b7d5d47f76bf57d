/*
 * Builds its whole layout in code in onCreate, from the message, labels and listeners stored by
 * the setters. The setters therefore only take effect when called before the dialog is first
 * shown. The buttons sit at the end of a row below the message, gray first and then red.
 */
package com.tornelia.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog with up to two buttons: a gray one and a red one. A button shows only when it
 * has a label; its click listener is attached when the dialog is shown.
 */
public class IceDialog extends Dialog {

    private String message;
    private String grayLabel;
    private View.OnClickListener grayClick;
    private String redLabel;
    private View.OnClickListener redClick;

    public IceDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before content is added, and setContentView is called
        // last here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels; e.g. a density of 2.0 gives 32 px of padding on every side.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        TextView messageView = new TextView(getContext());
        messageView.setTextColor(Color.BLACK);
        messageView.setText(message);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(getContext());
        // Gravity.END puts the buttons at the end of the row, which is the right side in
        // left-to-right languages.
        buttons.setGravity(Gravity.END);
        root.addView(buttons);
        addButton(buttons, grayLabel, grayClick, Color.LTGRAY, Color.BLACK);
        addButton(buttons, redLabel, redClick, Color.rgb(0xC6, 0x28, 0x28), Color.WHITE);

        setContentView(root);
    }

    private void addButton(LinearLayout buttons, String label, View.OnClickListener listener, int background, int textColor) {
        // A null or empty label leaves the button out, so a dialog with no labels shows just the
        // message.
        if (label == null || label.isEmpty()) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(label);
        button.setBackgroundColor(background);
        button.setTextColor(textColor);
        // The button does not dismiss the dialog by itself; a listener that should close it must
        // call dismiss, as BaseIceActivity.showMessageDialog does.
        button.setOnClickListener(listener);
        buttons.addView(button);
    }

    public void setMessage(String message) {
        this.message = message;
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
}
