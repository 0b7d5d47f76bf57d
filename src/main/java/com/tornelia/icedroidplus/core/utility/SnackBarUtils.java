/*
 * Builds and shows a long-duration top snackbar announcing that a store item was added to an
 * order. Title and message text come from IceDescriptions under the stores section, and the
 * background, fonts and colors are read from theme attributes through IceThemeUtils. The two
 * strings are styled separately and joined with a newline into one spannable. The snackbar's
 * action button is reused as a small close control that dismisses it.
 */
package com.tornelia.icedroidplus.core.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.androidadvance.topsnackbar.TSnackbar;
import com.tornelia.android.widget.CustomTypefaceSpan;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.FontCacheKt;

public class SnackBarUtils {

    /**
     * The view is handed to TSnackbar.make as the place to attach; the context supplies theme
     * attributes, asset fonts and dp conversion.
     */
    public static void showStoreItemAddedSnackbar(View view, Context context) {
        String title = IceDescriptions.get("stores", "itemAddedToOrderNotifcationTitleLabel");
        String message = IceDescriptions.get("stores", "itemAddedToOrderNotifcationMessageLabel");
        IceThemeUtils utils = new IceThemeUtils(context);
        int backgroundColor = utils.getStyleColor(context, R.attr.section_bg);
        String titleFont = utils.getStyleFont(context, R.attr.font_1_bold);
        int titleColor = utils.getStyleColor(context, R.attr.active_bg_font);
        String messageFont = utils.getStyleFont(context, R.attr.font_1);
        int messageColor = utils.getStyleColor(context, R.attr.content_bg_font);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString spannableTitle = new SpannableString(title);
        Typeface titleFontTypeface = FontCacheKt.getFontFromAssets(titleFont, context);
        // Both spans run from index 0 to the title's length so every character gets the bold
        // typeface and color; the typeface span is exclusive at both ends, so the appended newline
        // and message do not pick it up.
        spannableTitle.setSpan (new CustomTypefaceSpan (title, titleFontTypeface, Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableTitle.setSpan(new ForegroundColorSpan(titleColor), 0, title.length(), 0);

        SpannableString spannableMessage = new SpannableString(message);
        Typeface messageFontTypeface = FontCacheKt.getFontFromAssets(messageFont, context);
        spannableMessage.setSpan (new CustomTypefaceSpan (message, messageFontTypeface, Typeface.NORMAL), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableMessage.setSpan(new ForegroundColorSpan(messageColor), 0, message.length(), 0);

        builder.append(spannableTitle);
        builder.append("\n");
        builder.append(spannableMessage);

        final TSnackbar snackbar = TSnackbar.make(view, builder, TSnackbar.LENGTH_LONG);
        snackbar.setMaxWidth(-1);

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(backgroundColor);

        // The action button is looked up by its id and made visible so it can serve as the close
        // control, although no action text is set.
        Button button = (Button) snackbarView.findViewById(R.id.snackbar_action);
        button.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        // A 15 dp square with 25 dp above and below and 15 dp on the right, which keeps the
        // control inset from the snackbar's right edge.
        params.width = IceThemeUtils.dpToPx(context, 15);
        params.height = IceThemeUtils.dpToPx(context, 15);
        params.setMargins(
                0,
                IceThemeUtils.dpToPx(context, 25),
                IceThemeUtils.dpToPx(context, 15),
                IceThemeUtils.dpToPx(context, 25)
        );
        button.setLayoutParams(params);

        // The close selector drawable stands in for button text, and a click dismisses the same
        // snackbar instance captured as final above.
        button.setBackground(utils.closeSelector(context));
        button.setOnClickListener((View v) -> snackbar.dismiss());

        snackbar.show();
    }

}
