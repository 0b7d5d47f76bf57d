/*
 * Both drawing and measuring go through apply, so the text is measured with the same typeface and
 * faked styles it is drawn with.
 */
package com.tornelia.android.widget;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Span that draws its text in a given typeface, with the given style added to it.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;
    private final int style;

    public CustomTypefaceSpan(String family, Typeface typeface, int style) {
        super(family);
        this.typeface = typeface;
        this.style = style;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        Typeface styled = Typeface.create(typeface, style);
        // Style bits the created typeface lacks are faked on the paint; e.g. style 3 (bold italic)
        // on a family with only bold gives a styled style of 1, so missing = 3 & ~1 = 2 and only
        // italic is faked.
        int missing = style & ~styled.getStyle();
        if ((missing & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((missing & Typeface.ITALIC) != 0) {
            // A negative skew leans the glyphs to the right, like a slant.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(styled);
    }
}
