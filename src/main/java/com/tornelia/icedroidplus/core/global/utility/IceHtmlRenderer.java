package com.tornelia.icedroidplus.core.global.utility;

import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;

public class IceHtmlRenderer {

    /**
     * Renders HTML text. Newlines are turned into line breaks since "\n" is
     * ignored by Html.fromHtml.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        // Null or empty input gives an empty span instead of reaching Html.fromHtml.
        if (Utility.isStringNullOrEmpty(html)) {
            result = new SpannedString("");
        } else {
            if (html.contains("\n")) {
                // Each newline becomes a br tag; without this, lines would run together.
                html = html.replace("\n", "<br>");
            }
            result = Html.fromHtml(html);
        }
        return result;
    }
}
