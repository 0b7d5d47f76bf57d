/*
 * Builds Android Drawables and ColorStateLists for themed widgets from colors read out of the
 * current theme. loadStyle resolves thirty-seven theme color attributes through
 * getStyleAttributes, substitutes the DEFAULT_ constants for any the theme lacks, and caches the
 * results in the STYLE_ instance fields. Many public builders call loadStyle first and then read
 * those fields. Shapes come from GradientDrawable and are layered or inset, then wrapped by the
 * private pressed, activated, checked and multi-state helpers into StateListDrawables, where the
 * first matching entry wins. Builders and getters that read the fields without calling loadStyle
 * see zero until the Context constructor or another loading call has run.
 */
package com.tornelia.icedroidplus.core.utility;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.Utility;

/**
 * Each instance holds one snapshot of theme colors, which every loadStyle call overwrites. The
 * snapshot therefore reflects the theme of the Context passed most recently, not the Context used
 * at construction.
 */
public class IceThemeUtils {
    public static String TAG = "IceThemeUtils";

    public static int propertyTheme = R.style.AppTheme;

    /**
     * Fallback colors in ARGB int form, handed to TypedArray.getColor when the theme does not
     * define the matching attribute. The high byte is alpha, so entries written as 0x00RRGGBB,
     * like this one, carry zero alpha.
     */
    public static final int DEFAULT_ANNOUNCEMENT_BG_TOP = 0x00222222;
    public static final int DEFAULT_ANNOUNCEMENT_BG_BOTTOM = 0x00222222;
    /**
     * The _TRANS fallbacks use the same RGB as their plain counterparts but alpha 0x80, about half
     * opacity.
     */
    public static final int DEFAULT_ANNOUNCEMENT_BG_TOP_TRANS = 0x80222222;
    public static final int DEFAULT_ANNOUNCEMENT_BG_BOTTOM_TRANS = 0x80222222;
    public static final int DEFAULT_ANNOUNCEMENT_BG_FONT = 0x00FFFFFF;

    public static final int DEFAULT_HEADER_BAR_BG_TOP = 0x00446688;
    public static final int DEFAULT_HEADER_BAR_BG_BOTTOM = 0x00113355;
    public static final int DEFAULT_HEADER_BAR_BG_FONT = 0x00FFFFFF;

    public static final int DEFAULT_SERVICES_BG_TOP = 0x00EAEEF2;
    public static final int DEFAULT_SERVICES_BG_BOTTOM = 0x00EAEEF2;
    public static final int DEFAULT_SERVICES_BG_FONT = 0x00333333;
    /**
     * The FONT_LIGHT fallbacks reuse the RGB of the matching font color with alpha 0x40, about a
     * quarter opacity.
     */
    public static final int DEFAULT_SERVICES_BG_FONT_LIGHT = 0x40333333;

    public static final int DEFAULT_CARD_BG_TOP = 0x00FFFFFF;
    public static final int DEFAULT_CARD_BG_BOTTOM = 0x00FFFFFF;
    public static final int DEFAULT_CARD_BG_FONT = 0x00333333;

    public static final int DEFAULT_BASE_BG_FONT = 0x00FFFFFF;
    public static final int DEFAULT_BASE_BG_FONT_LIGHT =  0x40FFFFFF;

    public static final int DEFAULT_PAGE_TITLE_FONT = 0x00FFFFFF;

    public static final int DEFAULT_ACTIVE_BG_TOP = 0x0044BBFF;
    public static final int DEFAULT_ACTIVE_BG_BOTTOM = 0x0044BBFF;
    /**
     * The light-active fallbacks keep the active RGB with alpha 0x4D, about 30 percent opacity.
     * getPressedActiveBgColor and the light-active form and progress gradients read these values.
     */
    public static final int DEFAULT_LIGHT_ACTIVE_BG_TOP = 0x4D44BBFF;
    public static final int DEFAULT_LIGHT_ACTIVE_BG_BOTTOM = 0x4D44BBFF;
    public static final int DEFAULT_ACTIVE_BG_FONT = 0x00FFFFFF;
    public static final int DEFAULT_ACTIVE_TEXT = 0x0044BBFF;

    public static final int DEFAULT_SECTION_BG = 0x00EAEEF2;
    public static final int DEFAULT_SECTION_BG_FONT = 0x00333333;
    public static final int DEFAULT_SECTION_BG_FONT_LIGHT = 0x40333333;

    public static final int DEFAULT_IMAGE_BG = 0x00333333;

    public static final int DEFAULT_CONTENT_BG = 0x00FFFFFF;
    public static final int DEFAULT_CONTENT_BG_FONT = 0x00333333;
    public static final int DEFAULT_CONTENT_BG_FONT_LIGHT = 0x40333333;

    public static final int DEFAULT_BASE_BG = 0x00333333;

    /**
     * Dashboard gradient fallbacks share one RGB and differ only in alpha, rising 0x80, 0xCD, 0xFF
     * from top to bottom, so dashboardGradientBg grows more opaque toward the bottom.
     */
    public static final int DEFAULT_DASHBOARD_GRADIENT_TOP = 0x80000000;
    public static final int DEFAULT_DASHBOARD_GRADIENT_MIDDLE = 0xCD000000;
    public static final int DEFAULT_DASHBOARD_GRADIENT_BOTTOM = 0xFF000000;
    public static final int DEFAULT_DASHBOARD_BG_FONT = 0xFFFFFF00;
    public static final int DEFAULT_DASHBOARD_BG_FONT_LIGHT = 0x80FFFFFF;

    /**
     * Cache filled by loadStyle, one field per theme attribute. As int fields they start at 0, a
     * fully transparent color, until loadStyle runs.
     */
    private int STYLE_ANNOUNCEMENT_BG_TOP;
    private int STYLE_ANNOUNCEMENT_BG_BOTTOM;
    private int STYLE_ANNOUNCEMENT_BG_TOP_TRANS;
    private int STYLE_ANNOUNCEMENT_BG_BOTTOM_TRANS;
    private int STYLE_ANNOUNCEMENT_BG_FONT;

    private int STYLE_HEADER_BAR_BG_TOP;
    private int STYLE_HEADER_BAR_BG_BOTTOM;
    private int STYLE_HEADER_BAR_BG_FONT;

    private int STYLE_SERVICES_BG_TOP;
    private int STYLE_SERVICES_BG_BOTTOM;
    private int STYLE_SERVICES_BG_FONT;
    private int STYLE_SERVICES_BG_FONT_LIGHT;

    private int STYLE_CARD_BG_TOP;
    private int STYLE_CARD_BG_BOTTOM;
    private int STYLE_CARD_BG_FONT;

    private int STYLE_BASE_BG_FONT;
    private int STYLE_BASE_BG_FONT_LIGHT;

    private int STYLE_PAGE_TITLE_FONT;

    private int STYLE_ACTIVE_BG_TOP;
    private int STYLE_ACTIVE_BG_BOTTOM;
    private int STYLE_LIGHT_ACTIVE_BG_TOP;
    private int STYLE_LIGHT_ACTIVE_BG_BOTTOM;
    private int STYLE_ACTIVE_BG_FONT;
    private int STYLE_ACTIVE_TEXT;

    private int STYLE_SECTION_BG;
    private int STYLE_SECTION_BG_FONT;
    private int STYLE_SECTION_BG_FONT_LIGHT;

    private int STYLE_IMAGE_BG;

    private int STYLE_CONTENT_BG;
    private int STYLE_CONTENT_BG_FONT;
    private int STYLE_CONTENT_BG_FONT_LIGHT;

    private int STYLE_BASE_BG;

    private int STYLE_DASHBOARD_GRADIENT_TOP;
    private int STYLE_DASHBOARD_GRADIENT_MIDDLE;
    private int STYLE_DASHBOARD_GRADIENT_BOTTOM;


    private int STYLE_DASHBOARD_BG_FONT;
    private int STYLE_DASHBOARD_BG_FONT_LIGHT;

    /**
     * Loads the theme colors at once, so getters and builders that skip loadStyle return the
     * theme's values straight away.
     */
    public IceThemeUtils(Context context) {
        loadStyle(context);
    }

    /**
     * Leaves every STYLE_ field at 0. Until some method calls loadStyle, shortcut getters such as
     * getActiveBgFontColor return 0, and so do the tints in checkedSelector and
     * premiumCrownSelector.
     */
    public IceThemeUtils() {

    }

    /**
     * Lays the checkmark icon, inset 3 dp on every side, over a rounded active-colored rectangle.
     * The LayerDrawable draws the array in order, so the first element sits underneath.
     */
    public Drawable activeCheckmark(Context context) {
        Drawable circleActiveButton = rectRoundCornerActiveColor(context);
        InsetDrawable insetCheckmark = new InsetDrawable((context.getResources().getDrawable(R.drawable.checkmark_option_sets)), dpToPx(context, 3));
        return new LayerDrawable(new Drawable[]{circleActiveButton, insetCheckmark});
    }

    /**
     * Builds two stacks, each an icon inset 2 dp on all sides over a circle: the plain-button
     * circle for the off state and the active-colored circle for the on state.
     */
    public Drawable alarmIconSelector(Context context) {
        Drawable alarmOff = circleGradientButton(context);
        InsetDrawable insetAlarmOff = new InsetDrawable((context.getResources().getDrawable(R.drawable.alarm_off_icon)), dpToPx(context, 2), dpToPx(context, 2), dpToPx(context, 2), dpToPx(context, 2));
        Drawable alarmOffLayer = new LayerDrawable(new Drawable[]{alarmOff, insetAlarmOff});
        Drawable alarmOn = circleActiveButton(context);
        InsetDrawable insetAlarmOn = new InsetDrawable((context.getResources().getDrawable(R.drawable.alarm_on_icon)), dpToPx(context, 2), dpToPx(context, 2), dpToPx(context, 2), dpToPx(context, 2));
        Drawable alarmOnLayer = new LayerDrawable(new Drawable[]{alarmOn, insetAlarmOn});

        // The on stack is shown when the view is activated or pressed, and the off stack
        // otherwise. The same on drawable instance serves both states.
        return multiStateSelector(new int[]{android.R.attr.state_activated, android.R.attr.state_pressed}, alarmOffLayer, alarmOnLayer);
    }

    /**
     * Reads base_bg straight from the theme through getStyleColor instead of the cached field. If
     * the theme lacks the attribute, the default of 0 leaves the fill transparent. The 3 dp corner
     * radius rounds the dialog edges.
     */
    public Drawable alertDialogBg(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getStyleColor(context, R.attr.base_bg));
        drawable.setCornerRadius(dpToPx(context, 3));

        return drawable;
    }

    /**
     * Vertical two-stop gradient from the trans color resource at the top to the black resource at
     * the bottom.
     */
    public Drawable blackTransGradient(Context context) {
        int[] colors = {getColor(context, R.color.trans), getColor(context, R.color.black)};

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * A secure URL gets the rounded field gradient with a 100 dp radius, which on a normal bar
     * height turns both ends into semicircles. Any other URL gets a flat fill in the section
     * background color.
     */
    public Drawable browserAddressBarBg(Context context, boolean isUrlSecure) {
        // Reloads the theme because the insecure branch reads STYLE_SECTION_BG directly.
        loadStyle(context);
        if (isUrlSecure)
            return rectRoundCornerGradientForm(context, 100, CornerRadiusOrientation.ALL_CORNERS);
        else
            return new ColorDrawable(STYLE_SECTION_BG);
    }

    /**
     * Reloads the theme, then returns the header bar font color, for use as a toolbar color.
     */
    public int mobileKeyToolBarColor(Context context) {
        loadStyle(context);

        return STYLE_HEADER_BAR_BG_FONT;
    }

    /**
     * Reloads the theme, then returns the image background color.
     */
    public int menuImageBg(Context context) {
        loadStyle(context);

        return STYLE_IMAGE_BG;
    }

    /**
     * Each browser icon selector pairs two drawable resources: the first is the default and the
     * second is shown while pressed.
     */
    public Drawable browserBackSelector(Context context) {
        return pressedSelector(context, R.drawable.browser_back, R.drawable.browser_back_press);
    }

    public Drawable browserForwardSelector(Context context) {
        return pressedSelector(context, R.drawable.browser_forward, R.drawable.browser_forward_press);
    }

    public Drawable browserPrintSelector(Context context) {
        return pressedSelector(context, R.drawable.printer_light, R.drawable.printer_dark);
    }

    public Drawable browserRefreshSelector(Context context) {
        return pressedSelector(context, R.drawable.browser_refresh, R.drawable.browser_refresh_pressed);
    }

    /**
     * Swaps the two refresh resources of browserRefreshSelector, so the pressed artwork becomes
     * the resting one and the other way round.
     */
    public Drawable browserRefreshSelectorInverse(Context context) {
        return pressedSelector(context, R.drawable.browser_refresh_pressed, R.drawable.browser_refresh);
    }

    public Drawable browserShareSelector(Context context) {
        return pressedSelector(context, R.drawable.export_light, R.drawable.export_dark);
    }

    /**
     * Text is drawn in the active bottom color while pressed and in the announcement font color
     * otherwise.
     */
    public ColorStateList buttonAnnouncementTextPressedSelectorToActive(Context context) {
        loadStyle(context);
        // The empty state set matches every state, so it must stay last; if it came first, the
        // pressed color would never be chosen.
        int[][] states = {{android.R.attr.state_pressed}, {}};
        int[] colors = {STYLE_ACTIVE_BG_BOTTOM, STYLE_ANNOUNCEMENT_BG_FONT};

        return new ColorStateList(states, colors);
    }

    /**
     * Rounded plain button that switches to the rounded active gradient while activated; both use
     * a 3 dp radius on all corners.
     */
    public Drawable buttonBgActivatedSelector(Context context) {
        return activatedSelector(rectRoundCornerGradientButton(context, 3, CornerRadiusOrientation.ALL_CORNERS), rectRoundCornerActiveColor(context, 3, CornerRadiusOrientation.ALL_CORNERS));
    }

    /**
     * Left segment of a segmented form control, with only the left corners rounded 3 dp. The
     * checked state swaps the field-style gradient for the active gradient.
     */
    public Drawable buttonBgLeftCheckedFormSelector(Context context) {
        return checkedSelector(rectRoundCornerGradientFormButton(context, 3, CornerRadiusOrientation.LEFT_CORNERS), rectRoundCornerActiveColor(context, 3, CornerRadiusOrientation.LEFT_CORNERS));
    }

    /**
     * Same left-rounded checked selector as the form variant, but the unchecked look uses the
     * default button colors instead of the field colors.
     */
    public Drawable buttonBgLeftCheckedSelector(Context context) {
        return checkedSelector(rectRoundCornerGradientButton(context, 3, CornerRadiusOrientation.LEFT_CORNERS), rectRoundCornerActiveColor(context, 3, CornerRadiusOrientation.LEFT_CORNERS));
    }

    /**
     * Left-rounded field-style button that shows the active gradient while pressed rather than
     * while checked.
     */
    public Drawable buttonBgLeftPressedFormSelector(Context context) {
        return pressedSelector(rectRoundCornerGradientFormButton(context, 3, CornerRadiusOrientation.LEFT_CORNERS), rectRoundCornerActiveColor(context, 3, CornerRadiusOrientation.LEFT_CORNERS));
    }

    /**
     * Flat black resource color at rest, with the active vertical gradient while pressed.
     */
    public Drawable buttonBgPressedBlackActiveSelector(Context context) {
        return pressedSelector(new ColorDrawable(getColor(context, R.color.black)), colorActiveBgGradient(context));
    }

    /**
     * Field-style button rounded 3 dp on all corners that turns into the active gradient while
     * pressed.
     */
    public Drawable buttonBgPressedFormSelector(Context context) {
        return pressedSelector(rectRoundCornerGradientFormButton(context, 3, CornerRadiusOrientation.ALL_CORNERS), rectRoundCornerActiveColor(context, 3, CornerRadiusOrientation.ALL_CORNERS));
    }

    /**
     * Default-color button rounded 3 dp on all corners that turns into the active gradient while
     * pressed.
     */
    public Drawable buttonBgPressedSelector(Context context) {
        return pressedSelector(rectRoundCornerGradientButton(context, 3, CornerRadiusOrientation.ALL_CORNERS), rectRoundCornerActiveColor(context, 3, CornerRadiusOrientation.ALL_CORNERS));
    }

    /**
     * Right-segment counterpart of buttonBgLeftCheckedFormSelector, rounding only the right
     * corners.
     */
    public Drawable buttonBgRightCheckedFormSelector(Context context) {
        return checkedSelector(rectRoundCornerGradientFormButton(context, 3, CornerRadiusOrientation.RIGHT_CORNERS), rectRoundCornerActiveColor(context, 3, CornerRadiusOrientation.RIGHT_CORNERS));
    }

    /**
     * Right-segment counterpart of buttonBgLeftCheckedSelector, using the default button colors
     * when unchecked.
     */
    public Drawable buttonBgRightCheckedSelector(Context context) {
        return checkedSelector(rectRoundCornerGradientButton(context, 3, CornerRadiusOrientation.RIGHT_CORNERS), rectRoundCornerActiveColor(context, 3, CornerRadiusOrientation.RIGHT_CORNERS));
    }

    /**
     * Right-rounded field-style button that shows the active gradient while pressed.
     */
    public Drawable buttonBgRightPressedFormSelector(Context context) {
        return pressedSelector(rectRoundCornerGradientFormButton(context, 3, CornerRadiusOrientation.RIGHT_CORNERS), rectRoundCornerActiveColor(context, 3, CornerRadiusOrientation.RIGHT_CORNERS));
    }

    /**
     * Square-cornered default button that shows the active gradient when checked, with no corner
     * radius on either state.
     */
    public Drawable buttonBgStraightCheckedSelector(Context context) {
        return checkedSelector(rectGradientButton(context), colorActiveBgGradient(context));
    }

    /**
     * Builds the same pair of drawables as buttonBgLeftCheckedFormSelector: a field-style left
     * segment and an active left segment.
     */
    public Drawable buttonLightBgLeftCheckedSelector(Context context) {
        return checkedSelector(rectRoundCornerGradientFormButton(context, 3, CornerRadiusOrientation.LEFT_CORNERS), rectRoundCornerActiveColor(context, 3, CornerRadiusOrientation.LEFT_CORNERS));
    }

    /**
     * Middle segment for the light form controls: square corners on both states, so it joins the
     * left and right segments flush.
     */
    public Drawable buttonLightBgCenterCheckedSelector(Context context) {
        return checkedSelector(rectGradientFormButton(context), rectActiveColor(context));
    }

    public Drawable buttonLightBgRightCheckedSelector(Context context) {
        return checkedSelector(rectRoundCornerGradientFormButton(context, 3, CornerRadiusOrientation.RIGHT_CORNERS), rectRoundCornerActiveColor(context, 3, CornerRadiusOrientation.RIGHT_CORNERS));
    }

    /**
     * Red button with a 3 dp radius that swaps to the pressed red gradient while the view is
     * pressed.
     */
    public Drawable buttonRedBgPressedSelector(Context context) {
        return pressedSelector(rectRoundCornerRed(context, 3), rectRoundCornerRedPressed(context, 3));
    }

    /**
     * Snooze button: default button gradient with a 10 dp radius, and a flat active color with the
     * same radius while pressed.
     */
    public Drawable buttonSnoozeBgPressedSelector(Context context) {
        return pressedSelector(rectRoundCornerSnooze(context), rectRoundCornerSnoozePressed(context));
    }

    /**
     * Same red pair as buttonRedBgPressedSelector with a larger 10 dp radius.
     */
    public Drawable buttonStopBgPressedSelector(Context context) {
        return pressedSelector(rectRoundCornerRed(context, 10), rectRoundCornerRedPressed(context, 10));
    }

    /**
     * Checked text uses the active font color; otherwise it uses the default button font color
     * resource, which does not depend on the theme.
     */
    public ColorStateList buttonTextCheckedSelector(Context context) {
        loadStyle(context);
        int[][] states = {{android.R.attr.state_checked}, {}};
        int[] colors = {STYLE_ACTIVE_BG_FONT, getColor(context, R.color.default_button_bg_font)};

        return new ColorStateList(states, colors);
    }

    /**
     * Checked text uses the active text color and unchecked text the base font color, both taken
     * from the theme.
     */
    public ColorStateList buttonTextCheckedSelectorToActive(Context context) {
        loadStyle(context);
        int[][] states = {{android.R.attr.state_checked}, {}};
        int[] colors = {STYLE_ACTIVE_TEXT, STYLE_BASE_BG_FONT};

        return new ColorStateList(states, colors);
    }

    /**
     * Same colors as buttonTextCheckedSelector but keyed on the pressed state instead of the
     * checked state.
     */
    public ColorStateList buttonTextPressedSelector(Context context) {
        loadStyle(context);
        int[][] states = {{android.R.attr.state_pressed}, {}};
        int[] colors = {STYLE_ACTIVE_BG_FONT, getColor(context, R.color.default_button_bg_font)};

        return new ColorStateList(states, colors);
    }

    /**
     * Unchecked shows the rounded field background; checked shows activeCheckmark, the checkmark
     * over the active color.
     */
    public Drawable checkboxBgCheckedSelector(Context context) {
        return checkedSelector(rectRoundCornerGradientForm(context, 3, CornerRadiusOrientation.ALL_CORNERS), activeCheckmark(context));
    }

    /**
     * Transparent while not activated; the dark checkmark resource while activated.
     */
    public Drawable checkmarkSelector(Context context) {
        return activatedSelector(new ColorDrawable(getColor(context, R.color.trans)), context.getResources().getDrawable(R.drawable.checkmark_dark));
    }

    /**
     * Oval filled with the active top-to-bottom gradient. It is the pressed or on face of the
     * round buttons in this class.
     */
    public Drawable circleActiveButton(Context context) {
        loadStyle(context);
        int[] colors = {STYLE_ACTIVE_BG_TOP, STYLE_ACTIVE_BG_BOTTOM};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.OVAL);

        return drawable;
    }

    /**
     * Oval filled with the default button gradient from color resources. It is the resting face of
     * the round buttons and needs no loadStyle.
     */
    public Drawable circleGradientButton(Context context) {
        int[] colors = {getColor(context, R.color.default_button_bg_top), getColor(context, R.color.default_button_bg_bottom)};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.OVAL);

        return drawable;
    }

    /**
     * Light close icon at rest and dark close icon while pressed.
     */
    public Drawable closeSelector(Context context) {
        return pressedSelector(context, R.drawable.close_light, R.drawable.close_dark);
    }

    /**
     * Recolors the dark close icon to the header bar font color with SRC_ATOP. SRC_ATOP keeps the
     * icon's alpha and replaces its color, so the shape stays intact.
     */
    public Drawable closePressedSelector(Context context) {
        loadStyle(context);
        Drawable drawable = context.getResources().getDrawable(R.drawable.close_dark);
        // mutate gives this drawable its own state; without it the color filter could change other
        // drawables loaded from the same resource.
        drawable.mutate();
        drawable.setColorFilter(STYLE_HEADER_BAR_BG_FONT, PorterDuff.Mode.SRC_ATOP);

        return drawable;
    }

    /**
     * Plain vertical active gradient with no corners. Many selectors in this class use it as their
     * pressed, checked or activated face.
     */
    public Drawable colorActiveBgGradient(Context context) {
        loadStyle(context);
        int[] colors = {STYLE_ACTIVE_BG_TOP, STYLE_ACTIVE_BG_BOTTOM};

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * Like the other colorXBgGradient builders, this reloads the theme and returns a top-to-bottom
     * gradient between one area's top and bottom colors.
     */
    public Drawable colorAnnouncementBgGradient(Context context) {
        loadStyle(context);
        int[] colors = {STYLE_ANNOUNCEMENT_BG_TOP, STYLE_ANNOUNCEMENT_BG_BOTTOM};

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * Uses the half-transparent announcement variants, so content behind the announcement shows
     * through.
     */
    public Drawable colorAnnouncementBgGradientTrans(Context context) {
        loadStyle(context);
        int[] colors = {STYLE_ANNOUNCEMENT_BG_TOP_TRANS, STYLE_ANNOUNCEMENT_BG_BOTTOM_TRANS};

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    public Drawable colorCardBgGradient(Context context) {
        loadStyle(context);
        int[] colors = {STYLE_CARD_BG_TOP, STYLE_CARD_BG_BOTTOM};

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    public Drawable colorHeaderBgGradient(Context context) {
        loadStyle(context);
        int[] colors = {STYLE_HEADER_BAR_BG_TOP, STYLE_HEADER_BAR_BG_BOTTOM};

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    public Drawable colorServicesBgGradient(Context context) {
        loadStyle(context);
        int[] colors = {STYLE_SERVICES_BG_TOP, STYLE_SERVICES_BG_BOTTOM};

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * Three-stop vertical gradient from the cached dashboard colors. It does not call loadStyle,
     * so it shows zeros unless the theme was loaded before.
     */
    public Drawable dashboardGradientBg(Context context) {
        int[] colors = {STYLE_DASHBOARD_GRADIENT_TOP, STYLE_DASHBOARD_GRADIENT_MIDDLE, STYLE_DASHBOARD_GRADIENT_BOTTOM};

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    public Drawable dashboardSelector(Context context) {
        return pressedSelector(context, R.drawable.dashboard, R.drawable.dashboard_press);
    }

    /**
     * Checked or activated text uses the active text color, and other text uses the gray resource.
     * The fields are read without reloading, so the instance must already be loaded.
     */
    public ColorStateList dashboardSettingsTextColorSelector(Context context) {
        int[][] states = {{android.R.attr.state_checked}, {android.R.attr.state_activated}, {}};
        int[] colors = {STYLE_ACTIVE_TEXT, STYLE_ACTIVE_TEXT, getColor(context, R.color.gray)};

        return new ColorStateList(states, colors);
    }

    /**
     * Content-colored cell that shows the active gradient when activated or pressed.
     */
    public Drawable dateItemBgSelector(Context context) {
        loadStyle(context);
        return multiStateSelector(new int[]{android.R.attr.state_activated, android.R.attr.state_pressed}, new ColorDrawable(STYLE_CONTENT_BG), colorActiveBgGradient(context));
    }

    /**
     * Bordered field gradient with square corners at rest, and the active gradient while pressed.
     */
    public Drawable dateItemPressedBgSelector(Context context) {
        return pressedSelector(rectGradientForm(context), colorActiveBgGradient(context));
    }

    /**
     * Activated and pressed both give the active font color and any other state gives the content
     * font color. Activated is listed first, but both map to the same color.
     */
    public ColorStateList dateItemTextSelector(Context context) {
        loadStyle(context);
        int[][] states = {{android.R.attr.state_activated}, {android.R.attr.state_pressed}, {}};
        int[] colors = {STYLE_ACTIVE_BG_FONT, STYLE_ACTIVE_BG_FONT,STYLE_CONTENT_BG_FONT};

        return new ColorStateList(states, colors);
    }

    /**
     * Three-stop vertical shadow whose first stop is 0, fully transparent, deepening through two
     * more black stops toward the bottom.
     */
    public Drawable dropShadowHori(Context context) {
        int[] colors = {0x0000000, 0x44000000, 0xCC000000};

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * Horizontal shadow from a 70 percent black resource at the left fading to transparent at the
     * right.
     */
    public Drawable dropShadowVert(Context context) {
        int[] colors = {getColor(context, R.color.black_70_percent), getColor(context, R.color.trans)};

        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
    }

    /**
     * Lighter version of dropShadowVert that starts from the 25 percent black resource.
     */
    public Drawable dropShadowVertLight(Context context) {
        int[] colors = {getColor(context, R.color.black_25_percent), getColor(context, R.color.trans)};

        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
    }

    /**
     * White under a rounded, active-stroked gradient. A ColorDrawable fills its whole bounds, so
     * the area outside the rounded corners shows white.
     */
    public Drawable editBoxActive(Context context) {
        Drawable white = new ColorDrawable(getColor(context, R.color.white));
        Drawable bgActiveStroke = rectRoundCornerActiveColorForm(context);

        return new LayerDrawable(new Drawable[]{white, bgActiveStroke});
    }

    /**
     * Error counterpart of editBoxActive, with a red stroke and a light red to white gradient over
     * white.
     */
    public Drawable editBoxError(Context context) {
        Drawable white = new ColorDrawable(getColor(context, R.color.white));
        Drawable bgRedStroke = rectRoundCornerErrorForm(context);

        return new LayerDrawable(new Drawable[]{white, bgRedStroke});
    }

    /**
     * Plain rounded field background, 3 dp radius on all corners, with no state handling.
     */
    public Drawable fieldBgSelector(Context context) {
        return rectRoundCornerGradientForm(context);
    }

    /**
     * The flight and directions icon selectors pass two resources to the tinting checkedSelector,
     * so the same artwork is drawn in the active font color when checked and at lower alpha
     * otherwise.
     */
    public Drawable flightStatsArrivalSelector(Context context) {
        return checkedSelector(context, R.drawable.arrivals, R.drawable.arrivals_on);
    }

    public Drawable flightStatsDepartureSelector(Context context) {
        return checkedSelector(context, R.drawable.departures, R.drawable.departures_on);
    }

    public Drawable directionsDrivingSelector(Context context) {
        return checkedSelector(context, R.drawable.car, R.drawable.car_active);
    }

    public Drawable directionsBusSelector(Context context) {
        return checkedSelector(context, R.drawable.bus, R.drawable.bus_active);
    }

    public Drawable directionsWalkingSelector(Context context) {
        return checkedSelector(context, R.drawable.walk, R.drawable.walk_active);
    }

    /**
     * Order sets priority: an activated field shows the error box even when it is focused; a
     * focused field shows the active box; any other field shows the plain rounded field.
     */
    public Drawable globalSettingsFieldBgSelector(Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_activated}, editBoxError(context));
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, editBoxActive(context));
        stateListDrawable.addState(StateSet.WILD_CARD, rectRoundCornerGradientForm(context));

        return stateListDrawable;
    }

    /**
     * Differs from globalSettingsFieldBgSelector by keying the active box on enabled instead of
     * focused. Every enabled, non-activated wrapper therefore shows the active box, and the plain
     * field appears only when disabled.
     */
    public Drawable globalSettingsFieldWrapperBgSelector(Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_activated}, editBoxError(context));
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, editBoxActive(context));
        stateListDrawable.addState(StateSet.WILD_CARD, rectRoundCornerGradientForm(context));

        return stateListDrawable;
    }

    /**
     * Builds three tinted copies of a folio icon: resting, pressed and activated. Each copy is
     * decoded from resources, drawn onto a new bitmap through a color filter, and wrapped in a
     * BitmapDrawable. The three copies then go into a state list.
     */
    public Drawable iconFolioSelector(Context context) {
        loadStyle(context);
        Drawable drawable;
        Bitmap bitmap;
        Bitmap result;
        Canvas canvas;
        Paint paint;

        int icPreChoice;
        // Tablets start from the plain icon and phones from the active icon. The resting tint is
        // applied afterwards in either case.
        if (Utility.isTabletDevice(context))
            icPreChoice = R.drawable.ic_folio;
        else
            icPreChoice = R.drawable.ic_folio_active;

        // Normal state
        bitmap = BitmapFactory.decodeResource(context.getResources(), icPreChoice);
        // An ARGB_8888 bitmap of the same size keeps the icon's transparency. decodeResource
        // returns null for a resource it cannot decode as a bitmap, and getWidth would then throw.
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        // SRC_ATOP paints the filter color only where the icon already has pixels, so the shape
        // keeps its edges while taking the base font color.
        paint.setColorFilter(new PorterDuffColorFilter(STYLE_BASE_BG_FONT, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Wraps the tinted bitmap. Each state has its own bitmap, so changing one state's drawable
        // leaves the others untouched.
        Drawable stateDefault = new BitmapDrawable(result);

        // State pressed
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_folio_active);
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        // The pressed copy is tinted with the active bottom color.
        paint.setColorFilter(new PorterDuffColorFilter(STYLE_ACTIVE_BG_BOTTOM, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Drawable statePressed = new BitmapDrawable(result);

        // State activated
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_folio_active);
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        // The activated copy is tinted with the active font color.
        paint.setColorFilter(new PorterDuffColorFilter(STYLE_ACTIVE_BG_FONT, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Drawable stateActive = new BitmapDrawable(result);

        // The array order must match the states array below: index 0 pairs with activated, index 1
        // with pressed.
        Drawable[] drawables = {stateActive, statePressed};

        // The helper returns null if the two arrays differ in length; here both hold two entries.
        // Activated is added first, so it wins when the view is both activated and pressed.
        drawable = multiStateSelector(new int[]{android.R.attr.state_activated, android.R.attr.state_pressed}, drawables, stateDefault);

        return drawable;
    }

    /**
     * Same three-bitmap tinting as iconFolioSelector, applied to the language icons.
     */
    public Drawable iconLanguageSelector (Context context) {
        loadStyle(context);
        Drawable drawable;
        Bitmap bitmap;
        Bitmap result;
        Canvas canvas;
        Paint paint;

        int icPreChoice;
        if (Utility.isTabletDevice(context))
            icPreChoice = R.drawable.ic_language;
        else
            icPreChoice = R.drawable.ic_language_active;

        // Normal state
        bitmap = BitmapFactory.decodeResource(context.getResources(), icPreChoice);
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(STYLE_BASE_BG_FONT, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Drawable stateDefault = new BitmapDrawable(result);

        // State pressed
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_language_active);
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(STYLE_ACTIVE_BG_BOTTOM, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Drawable statePressed = new BitmapDrawable(result);

        // State activated
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_language_active);
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(STYLE_ACTIVE_BG_FONT, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Drawable stateActive = new BitmapDrawable(result);

        Drawable[] drawables = {stateActive, statePressed};

        drawable = multiStateSelector(new int[]{android.R.attr.state_activated, android.R.attr.state_pressed}, drawables, stateDefault);

        return drawable;
    }

    /**
     * Same three-bitmap tinting as iconFolioSelector for the message icons. The BitmapDrawables
     * here take the Resources, so their density comes from the display metrics.
     */
    public Drawable iconMessagesSelector(Context context) {
        loadStyle(context);
        Drawable drawable;
        Bitmap bitmap;
        Bitmap result;
        Canvas canvas;
        Paint paint;

        int icPreChoice;
        if (Utility.isTabletDevice(context))
            icPreChoice = R.drawable.ic_messages;
        else
            icPreChoice = R.drawable.ic_messages_active;

        // Normal state
        bitmap = BitmapFactory.decodeResource(context.getResources(), icPreChoice);
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(STYLE_BASE_BG_FONT, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Drawable stateDefault = new BitmapDrawable(context.getResources(), result);

        // State pressed
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_messages_active);
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(STYLE_ACTIVE_BG_BOTTOM, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Drawable statePressed = new BitmapDrawable(context.getResources(), result);

        // State activated
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_messages_active);
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(STYLE_ACTIVE_BG_FONT, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Drawable stateActive = new BitmapDrawable(context.getResources(), result);

        Drawable[] drawables = {stateActive, statePressed};

        drawable = multiStateSelector(new int[]{android.R.attr.state_activated, android.R.attr.state_pressed}, drawables, stateDefault);

        return drawable;
    }

    /**
     * Same three-bitmap tinting for the request icons, with Resources passed to each
     * BitmapDrawable.
     */
    public Drawable iconRequestselector(Context context) {
        loadStyle(context);
        Drawable drawable;
        Bitmap bitmap;
        Bitmap result;
        Canvas canvas;
        Paint paint;

        int icPreChoice;
        if (Utility.isTabletDevice(context))
            icPreChoice = R.drawable.ic_requests;
        else
            icPreChoice = R.drawable.ic_requests_active;

        // Normal state
        bitmap = BitmapFactory.decodeResource(context.getResources(), icPreChoice);
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(STYLE_BASE_BG_FONT, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Drawable stateDefault = new BitmapDrawable(context.getResources(), result);

        // State pressed
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_requests_active);
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(STYLE_ACTIVE_BG_BOTTOM, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Drawable statePressed = new BitmapDrawable(context.getResources(), result);

        // State activated
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_requests_active);
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(STYLE_ACTIVE_BG_FONT, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Drawable stateActive = new BitmapDrawable(context.getResources(), result);

        Drawable[] drawables = {stateActive, statePressed};

        drawable = multiStateSelector(new int[]{android.R.attr.state_activated, android.R.attr.state_pressed}, drawables, stateDefault);

        return drawable;
    }

    /**
     * Same three-bitmap tinting for the settings icons, with Resources passed to each
     * BitmapDrawable.
     */
    public Drawable iconSettingsSelector(Context context) {
        loadStyle(context);
        Drawable drawable;
        Bitmap bitmap;
        Bitmap result;
        Canvas canvas;
        Paint paint;

        int icPreChoice;
        if (Utility.isTabletDevice(context))
            icPreChoice = R.drawable.ic_settings;
        else
            icPreChoice = R.drawable.ic_settings_active;

        // Normal state
        bitmap = BitmapFactory.decodeResource(context.getResources(), icPreChoice);
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(STYLE_BASE_BG_FONT, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Drawable stateDefault = new BitmapDrawable(context.getResources(), result);

        // State pressed
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_settings_active);
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(STYLE_ACTIVE_BG_BOTTOM, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Drawable statePressed = new BitmapDrawable(context.getResources(), result);

        // State activated
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_settings_active);
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(STYLE_ACTIVE_BG_FONT, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Drawable stateActive = new BitmapDrawable(context.getResources(), result);

        Drawable[] drawables = {stateActive, statePressed};

        drawable = multiStateSelector(new int[]{android.R.attr.state_activated, android.R.attr.state_pressed}, drawables, stateDefault);

        return drawable;
    }

    /**
     * Play icon recolored with SRC_ATOP to the base font color after a reload. mutate keeps the
     * tint off other users of the resource.
     */
    public Drawable iconVideoPlay(Context context) {
        loadStyle(context);
        Drawable drawable = context.getResources().getDrawable(R.drawable.radio_play);
        drawable.mutate();
        drawable.setColorFilter(STYLE_BASE_BG_FONT, PorterDuff.Mode.SRC_ATOP);

        return drawable;
    }

    /**
     * Refresh icon recolored to the white resource. It reads no theme fields, so it needs no
     * loadStyle.
     */
    public Drawable iconVideoReplay(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.browser_refresh);
        drawable.mutate();
        drawable.setColorFilter(getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);

        return drawable;
    }

    /**
     * Stop icon recolored to the base font color, the same way as iconVideoPlay.
     */
    public Drawable iconVideoStop(Context context){
        loadStyle(context);
        Drawable drawable = context.getResources().getDrawable(R.drawable.radio_stop);
        drawable.mutate();
        drawable.setColorFilter(STYLE_BASE_BG_FONT, PorterDuff.Mode.SRC_ATOP);

        return drawable;
    }

    /**
     * Small view-all icon recolored to the light services font color.
     */
    public Drawable iconViewAll(Context context) {
        loadStyle(context);
        Drawable drawable = context.getResources().getDrawable(R.drawable.viewall_small);
        drawable.mutate();
        drawable.setColorFilter(STYLE_SERVICES_BG_FONT_LIGHT, PorterDuff.Mode.SRC_ATOP);

        return drawable;
    }

    /**
     * Close icon recolored to the services font color.
     */
    public Drawable iconStoreOrderRemove(Context context) {
        loadStyle(context);
        Drawable drawable = context.getResources().getDrawable(R.drawable.modal_close);
        drawable.mutate();
        drawable.setColorFilter(STYLE_SERVICES_BG_FONT, PorterDuff.Mode.SRC_ATOP);
        // setAlpha takes 0 to 255, so 100 draws the tinted icon at about 39 percent opacity.
        drawable.setAlpha(100);
        return drawable;
    }

    /**
     *
     * @param context -activity
     * @param resource - attach as drawable resource
     */
    public Drawable iconInfoScreen(Context context, int resource) {
        // Reloads the theme and tints any caller-supplied drawable resource with the content font
        // color. The null theme argument resolves the resource without theme attributes.
        loadStyle(context);
        Drawable drawable = context.getResources().getDrawable(resource, null);
        drawable.mutate();
        drawable.setColorFilter(STYLE_CONTENT_BG_FONT, PorterDuff.Mode.SRC_ATOP);

        return drawable;
    }

    /**
     * Same as iconInfoScreen but tinted with the lighter content font color.
     */
    public Drawable iconHotelLocationReservationListItem(Context context, int resource) {
        loadStyle(context);
        Drawable drawable = context.getResources().getDrawable(resource, null);
        drawable.mutate();
        drawable.setColorFilter(STYLE_CONTENT_BG_FONT_LIGHT, PorterDuff.Mode.SRC_ATOP);

        return drawable;
    }

    /**
     * Flat section color at rest, and the active gradient when the row is activated.
     */
    public Drawable infoListBgSelector(Context context) {
        loadStyle(context);
        return activatedSelector(new ColorDrawable(STYLE_SECTION_BG), colorActiveBgGradient(context));
    }

    /**
     * Content-colored row that switches to the active gradient when pressed or selected.
     */
    public Drawable listItemActiveBgSelector(Context context) {
        loadStyle(context);
        return multiStateSelector(new int[]{android.R.attr.state_pressed, android.R.attr.state_selected}, new ColorDrawable(STYLE_CONTENT_BG), colorActiveBgGradient(context));
    }

    /**
     * Pressed or selected rows get the active font color and other rows the content font color.
     * The order matches listItemActiveBgSelector so text and background change together.
     */
    public ColorStateList listItemActiveTextSelector(Context context) {
        loadStyle(context);
        int[][] states = {{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}};
        int[] colors = {STYLE_ACTIVE_BG_FONT, STYLE_ACTIVE_BG_FONT, STYLE_CONTENT_BG_FONT};

        return new ColorStateList(states, colors);
    }

    /**
     * A leading minus on a state attribute means the state must be absent, so the second entry
     * matches disabled views. Pressed and disabled both give the active top color, and everything
     * else gives the content color.
     */
    public ColorStateList listItemActiveCardViewBgSelector(Context context) {
        loadStyle(context);
        int[][] states = {{android.R.attr.state_pressed}, {-android.R.attr.state_enabled}, {}};
        int[] colors = {STYLE_ACTIVE_BG_TOP, STYLE_ACTIVE_BG_TOP, STYLE_CONTENT_BG};

        return new ColorStateList(states, colors);
    }

    /**
     * Same states as listItemActiveTextSelector, but resting text uses the active text color
     * instead of the content font color.
     */
    public ColorStateList listItemActiveTextSelectorInverted(Context context) {
        loadStyle(context);
        int[][] states = {{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}};
        int[] colors = {STYLE_ACTIVE_BG_FONT, STYLE_ACTIVE_BG_FONT, STYLE_ACTIVE_TEXT};

        return new ColorStateList(states, colors);
    }

    /**
     * Transparent when not activated, and the active gradient when activated, marking a toggled
     * status row.
     */
    public Drawable listItemStatusSelector(Context context) {
        Drawable statusToggleOut = new ColorDrawable(getColor(context, R.color.trans));
        Drawable statusToggleIn = colorActiveBgGradient(context);

       return  activatedSelector(statusToggleOut, statusToggleIn);
    }

    /**
     * Three-stop vertical gradient from black resources that darkens toward the bottom.
     */
    public Drawable lockscreenGradientBg(Context context) {
        int[] colors = {getColor(context, R.color.black_15_percent), getColor(context, R.color.black_35_percent), getColor(context, R.color.black)};

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * Back arrow recolored to the active font color, for drawing over an active-colored bar.
     */
    public Drawable mapDirectionsBack(Context context) {
        loadStyle(context);
        Drawable drawable = context.getResources().getDrawable(R.drawable.browser_back);
        drawable.mutate();
        drawable.setColorFilter(STYLE_ACTIVE_BG_FONT, PorterDuff.Mode.SRC_ATOP);

        return drawable;
    }

    /**
     * Pill in the base background color. The 20 dp radius rounds the ends of any badge up to 40 dp
     * tall into semicircles.
     */
    public Drawable messageIndicatorDark(Context context) {
        loadStyle(context);
        GradientDrawable messageIndicatorDark = new GradientDrawable();
        messageIndicatorDark.setColor(STYLE_BASE_BG);
        messageIndicatorDark.setCornerRadius(dpToPx(context, 20));

        return messageIndicatorDark;
    }

    /**
     * Pill with the active gradient and the same 20 dp radius as messageIndicatorDark.
     */
    public Drawable messageIndicatorLight(Context context) {
        loadStyle(context);
        int[] colors = {STYLE_ACTIVE_BG_TOP, STYLE_ACTIVE_BG_BOTTOM};
        GradientDrawable messageIndicatorLight = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        messageIndicatorLight.setCornerRadius(dpToPx(context, 20));

        return messageIndicatorLight;
    }

    /**
     * The activated state shows the dark base-colored pill, and any other state shows the light
     * active pill.
     */
    public Drawable messageIndicatorSelector(Context context) {
        return activatedSelector(messageIndicatorLight(context), messageIndicatorDark(context));
    }

    /**
     * Pairs with messageIndicatorSelector: activated text uses the base font color over the dark
     * pill, and other text uses the active font color over the active pill.
     */
    public ColorStateList messageIndicatorTextSelector(Context context) {
        loadStyle(context);
        int[][] messageTab = {{android.R.attr.state_activated}, {}};
        int[] messageTabColors = {STYLE_BASE_BG_FONT, STYLE_ACTIVE_BG_FONT};

        return new ColorStateList(messageTab, messageTabColors);
    }

    /**
     * Active gradient while pressed and nothing visible otherwise.
     */
    public Drawable calenderButtonOnclickBackground(Context context) {
        loadStyle(context);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, colorActiveBgGradient(context));
        // An empty state set matches any state, like StateSet.WILD_CARD, and ColorDrawable(0)
        // draws fully transparent.
        stateListDrawable.addState(new int[]{}, new ColorDrawable(0));

        return stateListDrawable;
    }

    /**
     * Shows nav_back_off at rest and nav_back while pressed.
     */
    public Drawable navBackButtonSelector(Context context) {
        return pressedSelector(context, R.drawable.nav_back_off, R.drawable.nav_back);
    }

    /**
     * 10 dp dot in the services font color. setSize gives the drawable an intrinsic size, so it
     * needs no size from the layout.
     */
    public Drawable pageIndicatorSelected(Context context) {
        loadStyle(context);
        GradientDrawable pageIndicatorSelected = new GradientDrawable();
        pageIndicatorSelected.setColor(STYLE_SERVICES_BG_FONT);
        pageIndicatorSelected.setShape(GradientDrawable.OVAL);
        pageIndicatorSelected.setSize(dpToPx(context, 10), dpToPx(context, 10));

        return pageIndicatorSelected;
    }

    /**
     * The activated page shows the solid dot and every other page the light dot.
     */
    public Drawable pageIndicatorSelector(Context context) {
        return activatedSelector(pageIndicatorUnselected(context), pageIndicatorSelected(context));
    }

    /**
     * 10 dp dot in the light services font color, for pages that are not current.
     */
    public Drawable pageIndicatorUnselected(Context context) {
        loadStyle(context);
        GradientDrawable pageIndicatorUnselected = new GradientDrawable();
        pageIndicatorUnselected.setColor(STYLE_SERVICES_BG_FONT_LIGHT);
        pageIndicatorUnselected.setShape(GradientDrawable.OVAL);
        pageIndicatorUnselected.setSize(dpToPx(context, 10), dpToPx(context, 10));

        return pageIndicatorUnselected;
    }

    /**
     * Content-colored item that shows the active gradient when checked.
     */
    public Drawable pickerItemCheckedBgSelector(Context context) {
        loadStyle(context);

        return checkedSelector(new ColorDrawable(STYLE_CONTENT_BG), colorActiveBgGradient(context));
    }

    /**
     * Delegates to pickerItemTextSelector, so checked and selected items share the same text
     * colors.
     */
    public ColorStateList pickerItemCheckedTextSelector(Context context) {
        return pickerItemTextSelector(context);
    }

    /**
     * Selected or checked items use the active font color, and other items the content font color.
     */
    public ColorStateList pickerItemTextSelector(Context context) {
        loadStyle(context);
        int[][] states = {{android.R.attr.state_selected}, {android.R.attr.state_checked}, {}};
        int[] colors = {STYLE_ACTIVE_BG_FONT, STYLE_ACTIVE_BG_FONT, STYLE_CONTENT_BG_FONT};

        return new ColorStateList(states, colors);
    }


    /**
     * All three entries hold the active font color, so the text color is the same in every state.
     */
    public ColorStateList timePickerItemTextSelector(Context context) {
        loadStyle(context);
        int[][] states = {{android.R.attr.state_selected}, {android.R.attr.state_checked}, {}};
        int[] colors = {STYLE_ACTIVE_BG_FONT, STYLE_ACTIVE_BG_FONT, STYLE_ACTIVE_BG_FONT};

        return new ColorStateList(states, colors);
    }

    /**
     * Fades from the content color at the bottom to the section color at the top. BOTTOM_TOP puts
     * the first array color at the bottom.
     */
    public Drawable pickerListGradientDown(Context context) {
        loadStyle(context);
        int[] colors = {STYLE_CONTENT_BG, STYLE_SECTION_BG};

        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
    }

    /**
     * Mirror of pickerListGradientDown: the content color sits at the top and fades to the section
     * color at the bottom.
     */
    public Drawable pickerListGradientUp(Context context) {
        loadStyle(context);
        int[] colors = {STYLE_CONTENT_BG, STYLE_SECTION_BG};

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * Section-colored fill with an 8 dp corner radius.
     */
    public Drawable popupWindowBg(Context context) {
        loadStyle(context);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(STYLE_SECTION_BG);
        drawable.setCornerRadius(dpToPx(context, 8));

        return drawable;
    }

    /**
     * Vertical gradient from the trans resource at the top to the 50 percent black resource at the
     * bottom.
     */
    public Drawable postcardScrollviewGradient(Context context) {
        int[] colors = {getColor(context, R.color.trans), getColor(context, R.color.black_50_percent)};

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * Crown tinted with the cached active font color and shown only when activated, transparent
     * otherwise. It reads the cache without loadStyle, so an unloaded instance tints with 0.
     */
    public Drawable premiumCrownSelector(Context context) {
        Drawable crown = ContextCompat.getDrawable(context, R.drawable.premium_crown).mutate();
        DrawableCompat.setTint(crown, getActiveBgFontColor());
        return activatedSelector(new ColorDrawable(getColor(context, R.color.trans)), crown);
    }

    /**
     * Transparent fill with a stroke of borderWidth dp in the active bottom color. For example,
     * borderWidth 2 on a 320 xdpi screen draws a 4 px border.
     */
    public Drawable premiumMenuBorder(Context context, int borderWidth) {
        loadStyle(context);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColor(context, R.color.trans));
        drawable.setStroke(dpToPx(context, borderWidth), STYLE_ACTIVE_BG_BOTTOM);

        return drawable;
    }

    /**
     * Shows the border only while activated, and stays transparent otherwise.
     */
    public Drawable premiumMenuBorderSelector(Context context, int borderWidth) {
        return activatedSelector(new ColorDrawable(getColor(context, R.color.trans)), premiumMenuBorder(context, borderWidth));
    }

    /**
     * Solid active-color block with a 3 dp radius.
     */
    public Drawable premiumMenuIndicator(Context context) {
        loadStyle(context);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(STYLE_ACTIVE_BG_BOTTOM);
        drawable.setCornerRadius(dpToPx(context, 3));

        return drawable;
    }

    /**
     * Shows the indicator block only when activated.
     */
    public Drawable premiumMenuIndicatorSelector(Context context) {
        return activatedSelector(new ColorDrawable(getColor(context, R.color.trans)), premiumMenuIndicator(context));
    }

    /**
     * Transparent until activated, then the active gradient.
     */
    public Drawable profileItemSelector(Context context) {
        return activatedSelector(new ColorDrawable(getColor(context, R.color.trans)), colorActiveBgGradient(context));
    }

    /**
     * Transparent until pressed, then the active gradient.
     */
    public Drawable profileListItemSelector(Context context) {
        return pressedSelector(new ColorDrawable(getColor(context, R.color.trans)), colorActiveBgGradient(context));
    }

    /**
     * Tablets get a pressed selector of untinted resources. Phones get one drawable recolored to
     * the header bar font color, with no pressed state.
     */
    public Drawable profileSelector(Context context) {
        loadStyle(context);
        if (Utility.isTabletDevice(context)) {

            // getValue returns an empty string when the attribute has no string value, so this
            // comparison cannot hit null. Any value other than gear, in any letter case, falls
            // through to the profile icons.
            if (getValue(context, R.attr.account_icon_setting).equalsIgnoreCase("gear")) {

                return pressedSelector(context, R.drawable.settings_light, R.drawable.settings_dark);
            } else {
                return pressedSelector(context, R.drawable.profile, R.drawable.profile_press);
            }
        } else {

            // Starts from the profile icon and swaps in the dark settings icon when the theme asks
            // for gear.
            Drawable preChoice = ContextCompat.getDrawable(context, R.drawable.ic_main_carousel_profile);
            if (getValue(context, R.attr.account_icon_setting).equalsIgnoreCase("gear")) {
                preChoice = ContextCompat.getDrawable(context, R.drawable.settings_dark);
            }
            Drawable drawable = preChoice.mutate();
            // SRC_IN keeps only the drawable's own alpha and fills it with the filter color, so
            // the whole icon takes the header font color.
            drawable.setColorFilter(STYLE_HEADER_BAR_BG_FONT, PorterDuff.Mode.SRC_IN);

            return drawable;
        }
    }

    /**
     * Activated gives the active font color and pressed gives the active text color. At rest,
     * tablets get the light base font color and phones the full base font color.
     */
    public ColorStateList profileTextSelector(Context context) {
        loadStyle(context);
        int[][] states = {{android.R.attr.state_activated}, {android.R.attr.state_pressed}, {}};

        int[] colors;

        if (Utility.isTabletDevice(context)) {
            colors = new int[]{STYLE_ACTIVE_BG_FONT, STYLE_ACTIVE_TEXT, STYLE_BASE_BG_FONT_LIGHT};
        } else {
            colors = new int[]{STYLE_ACTIVE_BG_FONT, STYLE_ACTIVE_TEXT, STYLE_BASE_BG_FONT};
        }

        return new ColorStateList(states, colors);
    }

    /**
     * Checked radio text uses the active text color, and unchecked text uses the white resource.
     */
    public ColorStateList radioItemTextSelector(Context context) {
        loadStyle(context);
        int[][] states = {{android.R.attr.state_checked}, {}};
        int[] colors = {STYLE_ACTIVE_TEXT, getColor(context, R.color.white)};

        return new ColorStateList(states, colors);
    }

    /**
     * Play icon over the resting circle. The left inset exceeds the right by several dp, which
     * moves the triangle right of center.
     */
    public Drawable radioPlayButton(Context context) {
        Drawable alarmOff = circleGradientButton(context);
        InsetDrawable insetAlarmOff;

        // Utility.isNexus7 selects smaller insets; in that branch the top and bottom insets differ
        // from the left inset.
        if (Utility.isNexus7())
            insetAlarmOff = new InsetDrawable((context.getResources().getDrawable(R.drawable.radio_play)), dpToPx(context, 12), dpToPx(context, 11), dpToPx(context, 5), dpToPx(context, 11));
        else
            insetAlarmOff = new InsetDrawable((context.getResources().getDrawable(R.drawable.radio_play)), dpToPx(context, 14), dpToPx(context, 14), dpToPx(context, 5), dpToPx(context, 14));
        return new LayerDrawable(new Drawable[]{alarmOff, insetAlarmOff});
    }

    /**
     * Pressed counterpart of radioPlayButton: the same insets over the active circle.
     */
    public Drawable radioPlayButtonPressed(Context context) {
        Drawable alarmOn = circleActiveButton(context);
        InsetDrawable insetAlarmOn;

        if (Utility.isNexus7())
            insetAlarmOn = new InsetDrawable((context.getResources().getDrawable(R.drawable.radio_play)), dpToPx(context, 12), dpToPx(context, 11), dpToPx(context, 5), dpToPx(context, 11));
        else
            insetAlarmOn = new InsetDrawable((context.getResources().getDrawable(R.drawable.radio_play)), dpToPx(context, 14), dpToPx(context, 14), dpToPx(context, 5), dpToPx(context, 14));
        return new LayerDrawable(new Drawable[]{alarmOn, insetAlarmOn});
    }

    /**
     * Resting circle with the play icon, swapped for the active circle while pressed.
     */
    public Drawable radioPlayButtonSelector(Context context) {
        return pressedSelector(radioPlayButton(context), radioPlayButtonPressed(context));
    }

    /**
     * Stop icon over the resting circle, inset equally on all four sides by one value.
     */
    public Drawable radioStopButton(Context context) {
        Drawable alarmOff = circleGradientButton(context);
        InsetDrawable insetAlarmOff;

        // The one-value InsetDrawable constructor applies the inset to every side: 12 dp in the
        // isNexus7 branch and 14 dp otherwise.
        if (Utility.isNexus7())
            insetAlarmOff = new InsetDrawable((context.getResources().getDrawable(R.drawable.radio_stop)), dpToPx(context, 12));
        else
            insetAlarmOff = new InsetDrawable((context.getResources().getDrawable(R.drawable.radio_stop)), dpToPx(context, 14));
        return new LayerDrawable(new Drawable[]{alarmOff, insetAlarmOff});
    }

    /**
     * Pressed counterpart of radioStopButton with the active circle under the stop icon.
     */
    public Drawable radioStopButtonPressed(Context context) {
        Drawable alarmOn = circleActiveButton(context);
        InsetDrawable insetAlarmOn;

        if (Utility.isNexus7())
            insetAlarmOn = new InsetDrawable((context.getResources().getDrawable(R.drawable.radio_stop)), dpToPx(context, 12));
        else
            insetAlarmOn = new InsetDrawable((context.getResources().getDrawable(R.drawable.radio_stop)), dpToPx(context, 14));
        return new LayerDrawable(new Drawable[]{alarmOn, insetAlarmOn});
    }

    /**
     * Resting and active stop buttons combined by the pressed state.
     */
    public Drawable radioStopButtonSelector(Context context) {
        return pressedSelector(radioStopButton(context), radioStopButtonPressed(context));
    }

    /**
     * Square-cornered default button gradient taken from color resources, independent of the
     * theme.
     */
    public Drawable rectGradientButton(Context context) {
        int[] colors = {getColor(context, R.color.default_button_bg_top), getColor(context, R.color.default_button_bg_bottom)};

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * Square-cornered field gradient with a 1 dp stroke, from color resources.
     */
    public Drawable rectGradientForm(Context context) {
        int[] colors = {getColor(context, R.color.field_bg_top), getColor(context, R.color.field_bg_bottom)};

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setStroke(dpToPx(context, 1), getColor(context, R.color.field_bg_stroke));

        return drawable;
    }

    /**
     * Shorthand for the active rounded rectangle with a 3 dp radius on all corners.
     */
    public Drawable rectRoundCornerActiveColor(Context context) {
        return rectRoundCornerActiveColor(context, 3, CornerRadiusOrientation.ALL_CORNERS);
    }

    /**
     * Active vertical gradient with corners chosen by orientation. dpRadius 0 gives square
     * corners, as roomControlsStraightButtonBgSelector uses.
     */
    public Drawable rectRoundCornerActiveColor(Context context, int dpRadius, CornerRadiusOrientation orientation) {
        loadStyle(context);
        int[] colors = {STYLE_ACTIVE_BG_TOP, STYLE_ACTIVE_BG_BOTTOM};

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        // A null orientation throws NullPointerException at this switch, because Java switch on an
        // enum dereferences it.
        switch (orientation) {
            case ALL_CORNERS:
                drawable.setCornerRadius(dpToPx(context, dpRadius));
                break;
            case LEFT_CORNERS:
                drawable.setCornerRadii(leftRadii(context, dpRadius));
                break;
            case RIGHT_CORNERS:
                drawable.setCornerRadii(rightRadii(context, dpRadius));
                break;
        }

        return drawable;
    }

    /**
     * Active vertical gradient with square corners. It is the checked face of the center segment
     * in buttonLightBgCenterCheckedSelector.
     */
    public Drawable rectActiveColor(Context context) {
        loadStyle(context);
        int[] colors = {STYLE_ACTIVE_BG_TOP, STYLE_ACTIVE_BG_BOTTOM};
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

    }

    /**
     * Form focus look: a gradient from the light active color to white, outlined by a 1 dp active
     * stroke and rounded 3 dp.
     */
    public Drawable rectRoundCornerActiveColorForm(Context context) {
        loadStyle(context);
        int[] colors = {STYLE_LIGHT_ACTIVE_BG_BOTTOM, getColor(context, R.color.white)};

        GradientDrawable active = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        active.setStroke(dpToPx(context, 1), STYLE_ACTIVE_BG_BOTTOM);
        active.setCornerRadius(dpToPx(context, 3));

        return active;
    }

    /**
     * Rounded 3 dp box in the 50 percent black resource color.
     */
    public Drawable rectRoundCornerBlackTransBg(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColor(context, R.color.black_50_percent));
        drawable.setCornerRadius(dpToPx(context, 3));

        return drawable;
    }

    /**
     * Error look for fields: light red to white, with a 1 dp red stroke and 3 dp corners.
     */
    public Drawable rectRoundCornerErrorForm(Context context) {
        int[] colors = {getColor(context, R.color.light_red), getColor(context, R.color.white)};

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setStroke(dpToPx(context, 1), getColor(context, R.color.red));
        drawable.setCornerRadius(dpToPx(context, 3));

        return drawable;
    }

    /**
     * Shorthand for the default rounded button with a 3 dp radius on all corners.
     */
    public Drawable rectRoundCornerGradientButton(Context context) {
        return rectRoundCornerGradientButton(context, 3, CornerRadiusOrientation.ALL_CORNERS);
    }

    /**
     * Default button gradient from color resources; it needs no loadStyle.
     */
    public Drawable rectRoundCornerGradientButton(Context context, int dpRadius, CornerRadiusOrientation orientation) {
        int[] colors = {getColor(context, R.color.default_button_bg_top), getColor(context, R.color.default_button_bg_bottom)};

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setCornerRadius(dpToPx(context, 3));

        // The orientation switch sets the final corners, replacing the 3 dp set just above. For
        // left and right it installs per-corner radii.
        switch (orientation) {
            case ALL_CORNERS:
                drawable.setCornerRadius(dpToPx(context, dpRadius));
                break;
            case LEFT_CORNERS:
                drawable.setCornerRadii(leftRadii(context, dpRadius));
                break;
            case RIGHT_CORNERS:
                drawable.setCornerRadii(rightRadii(context, dpRadius));
                break;
        }

        return drawable;
    }

    /**
     * Shorthand for the rounded field with a 3 dp radius on all corners.
     */
    public Drawable rectRoundCornerGradientForm(Context context) {
        return rectRoundCornerGradientForm(context, 3, CornerRadiusOrientation.ALL_CORNERS);
    }

    /**
     * Field gradient with a 1 dp stroke, top color first, rounded according to orientation.
     */
    public Drawable rectRoundCornerGradientForm(Context context, int dpRadius, CornerRadiusOrientation orientation) {
        int[] colors = {getColor(context, R.color.field_bg_top), getColor(context, R.color.field_bg_bottom)};

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setStroke(dpToPx(context, 1), getColor(context, R.color.field_bg_stroke));
        switch (orientation) {
            case ALL_CORNERS:
                drawable.setCornerRadius(dpToPx(context, dpRadius));
                break;
            case LEFT_CORNERS:
                drawable.setCornerRadii(leftRadii(context, dpRadius));
                break;
            case RIGHT_CORNERS:
                drawable.setCornerRadii(rightRadii(context, dpRadius));
                break;
        }

        return drawable;
    }

    public Drawable rectRoundCornerGradientFormButton(Context context) {
        return rectRoundCornerGradientFormButton(context, 3, CornerRadiusOrientation.ALL_CORNERS);
    }

    /**
     * Field colors like rectRoundCornerGradientForm, but BOTTOM_TOP puts field_bg_top at the
     * bottom, so the button looks shaded the opposite way.
     */
    public Drawable rectRoundCornerGradientFormButton(Context context, int dpRadius, CornerRadiusOrientation orientation) {
        int[] colors = {getColor(context, R.color.field_bg_top), getColor(context, R.color.field_bg_bottom)};

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        drawable.setStroke(dpToPx(context, 1), getColor(context, R.color.field_bg_stroke));
        switch (orientation) {
            case ALL_CORNERS:
                drawable.setCornerRadius(dpToPx(context, dpRadius));
                break;
            case LEFT_CORNERS:
                drawable.setCornerRadii(leftRadii(context, dpRadius));
                break;
            case RIGHT_CORNERS:
                drawable.setCornerRadii(rightRadii(context, dpRadius));
                break;
        }

        return drawable;
    }

    /**
     * Square-cornered, bottom-to-top field gradient with the 1 dp stroke, for the center segment
     * of a segmented control.
     */
    public Drawable rectGradientFormButton(Context context) {
        int[] colors = {getColor(context, R.color.field_bg_top), getColor(context, R.color.field_bg_bottom)};

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        drawable.setStroke(dpToPx(context, 1), getColor(context, R.color.field_bg_stroke));

        return drawable;
    }

    /**
     * Red gradient drawn from the bottom up, rounded by the caller's dp radius.
     */
    public Drawable rectRoundCornerRed(Context context, int dpRadius) {
        int[] colors = {getColor(context, R.color.red_gradient_start), getColor(context, R.color.red_gradient_end)};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        drawable.setCornerRadius(dpToPx(context, dpRadius));

        return drawable;
    }

    /**
     * Pressed red gradient with the same bottom-up orientation and radius rules as
     * rectRoundCornerRed.
     */
    public Drawable rectRoundCornerRedPressed(Context context, int dpRadius) {
        int[] colors = {getColor(context, R.color.red_pressed_gradient_start), getColor(context, R.color.red_pressed_gradient_end)};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        drawable.setCornerRadius(dpToPx(context, dpRadius));

        return drawable;
    }

    /**
     * Default button gradient with a fixed 10 dp radius.
     */
    public Drawable rectRoundCornerSnooze(Context context) {
        int[] colors = {getColor(context, R.color.default_button_bg_top), getColor(context, R.color.default_button_bg_bottom)};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setCornerRadius(dpToPx(context, 10));

        return drawable;
    }

    /**
     * Flat active bottom color with a 10 dp radius, matching the shape of rectRoundCornerSnooze.
     */
    public Drawable rectRoundCornerSnoozePressed(Context context) {
        loadStyle(context);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(STYLE_ACTIVE_BG_BOTTOM);
        drawable.setCornerRadius(dpToPx(context, 10));

        return drawable;
    }

    /**
     * Transparent fill with a 1 dp field-colored stroke and 3 dp corners, an outline-only box.
     */
    public Drawable rectRoundCornerTrans(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColor(context, R.color.trans));
        drawable.setStroke(dpToPx(context, 1), getColor(context, R.color.field_bg_stroke));
        drawable.setCornerRadius(dpToPx(context, 3));

        return drawable;
    }

    /**
     * Opaque black at the top fading to zero-alpha black at the bottom, written as literal ARGB
     * values.
     */
    public Drawable reverseBlackTransGradient(Context context) {
        int[] colors = {0xFF000000, 0x00000000};

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * Flat room-controls fill with a 3 dp stroke and corners chosen by orientation. The corners
     * follow the same switch pattern as the other rounded builders.
     */
    public Drawable roomControlsbuttonBg (Context context, int dpRadius, CornerRadiusOrientation orientation) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColor(context, R.color.room_controls_button_bg));
        // A stroke is drawn centered on the shape's edge, so the 3 dp outline reaches half its
        // width inside the bounds.
        drawable.setStroke(dpToPx(context, 3), getColor(context, R.color.white_05_percent));
        switch (orientation) {
            case ALL_CORNERS:
                drawable.setCornerRadius(dpToPx(context, dpRadius));
                break;
            case LEFT_CORNERS:
                drawable.setCornerRadii(leftRadii(context, dpRadius));
                break;
            case RIGHT_CORNERS:
                drawable.setCornerRadii(rightRadii(context, dpRadius));
                break;
        }

        return drawable;
    }

    /**
     * Room-control button with rounded corners that turns into the active rounded rectangle while
     * pressed or checked.
     */
    public Drawable roomControlsButtonBgSelector(Context context) {
        return multiStateSelector(new int[]{android.R.attr.state_pressed, android.R.attr.state_checked}, roomControlsbuttonBg(context, 3, CornerRadiusOrientation.ALL_CORNERS), rectRoundCornerActiveColor(context, 3, CornerRadiusOrientation.ALL_CORNERS));
    }

    /**
     * Round room-control button that turns into the active circle while pressed or checked.
     */
    public Drawable roomControlsCircleButtonBgSelector(Context context) {
        return multiStateSelector(new int[]{android.R.attr.state_pressed, android.R.attr.state_checked}, roomControlsCircleButtonBg(context), circleActiveButton(context));
    }

    /**
     * Oval room-controls fill with the same 3 dp stroke as roomControlsbuttonBg.
     */
    public Drawable roomControlsCircleButtonBg(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColor(context, R.color.room_controls_button_bg));
        drawable.setStroke(dpToPx(context, 3), getColor(context, R.color.white_05_percent));
        drawable.setShape(GradientDrawable.OVAL);

        return drawable;
    }

    /**
     * Left-segment room-control button, with only the left corners rounded 3 dp in both states.
     */
    public Drawable roomControlsLeftButtonBgSelector(Context context) {
        return multiStateSelector(new int[]{android.R.attr.state_pressed, android.R.attr.state_checked}, roomControlsbuttonBg(context, 3, CornerRadiusOrientation.LEFT_CORNERS), rectRoundCornerActiveColor(context, 3, CornerRadiusOrientation.LEFT_CORNERS));
    }

    /**
     * Right-segment room-control button, with only the right corners rounded 3 dp in both states.
     */
    public Drawable roomControlsRightButtonBgSelector(Context context) {
        return multiStateSelector(new int[]{android.R.attr.state_pressed, android.R.attr.state_checked}, roomControlsbuttonBg(context, 3, CornerRadiusOrientation.RIGHT_CORNERS), rectRoundCornerActiveColor(context, 3, CornerRadiusOrientation.RIGHT_CORNERS));
    }

    public Drawable roomControlsStraightButtonBgSelector(Context context) {
        // A radius of 0 makes both faces square, so the button joins its neighbours flush.
        return multiStateSelector(new int[]{android.R.attr.state_pressed, android.R.attr.state_checked}, roomControlsbuttonBg(context, 0, CornerRadiusOrientation.ALL_CORNERS), rectRoundCornerActiveColor(context, 0, CornerRadiusOrientation.ALL_CORNERS));
    }

    /**
     * Room-controls icon inset 12 dp inside the resting circle, swapped for the active circle
     * while pressed. The icon is loaded twice, so each layer has its own drawable instance.
     */
    public Drawable roomControlsMainButtonBg(Context context) {
        Drawable preMainBtn = circleGradientButton(context);
        InsetDrawable midMainBtn = new InsetDrawable((context.getResources().getDrawable(R.drawable.rc_icon_dark)), dpToPx(context, 12), dpToPx(context, 12), dpToPx(context, 12), dpToPx(context, 12));
        LayerDrawable preMainBtnLayer = new LayerDrawable(new Drawable[] {preMainBtn, midMainBtn});

        Drawable postBtn = circleActiveButton(context);
        InsetDrawable midPostBtn = new InsetDrawable((context.getResources().getDrawable(R.drawable.rc_icon_dark)), dpToPx(context, 12), dpToPx(context, 12), dpToPx(context, 12), dpToPx(context, 12));
        LayerDrawable postBtnLayer = new LayerDrawable(new Drawable[] {postBtn, midPostBtn});

        return pressedSelector(preMainBtnLayer, postBtnLayer);
    }

    /**
     * Same construction as roomControlsMainButtonBg, using the services icon.
     */
    public Drawable mainMenuButtonBg(Context context) {

        Drawable preMainBtn = circleGradientButton(context);
        InsetDrawable midMainBtn = new InsetDrawable((context.getResources().getDrawable(R.drawable.services_dark)), dpToPx(context, 12), dpToPx(context, 12), dpToPx(context, 12), dpToPx(context, 12));
        LayerDrawable preMainBtnLayer = new LayerDrawable(new Drawable[] {preMainBtn, midMainBtn});

        Drawable postBtn = circleActiveButton(context);
        InsetDrawable midPostBtn = new InsetDrawable((context.getResources().getDrawable(R.drawable.services_dark)), dpToPx(context, 12), dpToPx(context, 12), dpToPx(context, 12), dpToPx(context, 12));
        LayerDrawable postBtnLayer = new LayerDrawable(new Drawable[] {postBtn, midPostBtn});

        return pressedSelector(preMainBtnLayer, postBtnLayer);
    }

    /**
     * Same construction as roomControlsMainButtonBg, using the dining quick-access icon.
     */
    public Drawable diningQuickAccessButtonBg(Context context){

        Drawable preMainBtn = circleGradientButton(context);
        InsetDrawable midMainBtn = new InsetDrawable((context.getResources().getDrawable(R.drawable.dining_quick_access)), dpToPx(context, 12), dpToPx(context, 12), dpToPx(context, 12), dpToPx(context, 12));
        LayerDrawable preMainBtnLayer = new LayerDrawable(new Drawable[] {preMainBtn, midMainBtn});

        Drawable postBtn = circleActiveButton(context);
        InsetDrawable midPostBtn = new InsetDrawable((context.getResources().getDrawable(R.drawable.dining_quick_access)), dpToPx(context, 12), dpToPx(context, 12), dpToPx(context, 12), dpToPx(context, 12));
        LayerDrawable postBtnLayer = new LayerDrawable(new Drawable[] {postBtn, midPostBtn});

        return pressedSelector(preMainBtnLayer, postBtnLayer);
    }

    /**
     * Activated section items use the active font color, and others use the section font color.
     */
    public ColorStateList sectionItemTextSelector(Context context) {
        loadStyle(context);
        int[][] states = {{android.R.attr.state_activated}, {}};
        int[] colors = {STYLE_ACTIVE_BG_FONT, STYLE_SECTION_BG_FONT};

        return new ColorStateList(states, colors);
    }

    /**
     * Seek bar layers: a rounded light-content track under a clipped active-colored fill.
     */
    public Drawable seekBarTransBgStyle(Context context) {
        loadStyle(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dpToPx(context, 8));
        bg.setColor(STYLE_CONTENT_BG_FONT_LIGHT);

        GradientDrawable progress = new GradientDrawable();
        progress.setCornerRadius(dpToPx(context, 8));
        progress.setColor(STYLE_ACTIVE_BG_BOTTOM);

        // A horizontal ClipDrawable with left gravity shows a share of the fill from the left edge
        // in proportion to its level, from 0 to 10000. For example, at level 5000 the left half
        // shows.
        ClipDrawable progressClip = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        LayerDrawable drawable = new LayerDrawable(new Drawable[]{bg, progressClip});
        // These ids let ProgressBar and SeekBar find the track and the fill layer whose level they
        // set from the progress.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);

        return drawable;
    }

    /**
     * Same structure as seekBarTransBgStyle with a solid dark gray track taken from resources.
     */
    public Drawable seekBarSolidBgStyle(Context context) {
        loadStyle(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dpToPx(context, 8));
        bg.setColor(getColor(context, R.color.dark_gray));

        GradientDrawable progress = new GradientDrawable();
        progress.setCornerRadius(dpToPx(context, 8));
        progress.setColor(STYLE_ACTIVE_BG_BOTTOM);

        ClipDrawable progressClip = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        LayerDrawable drawable = new LayerDrawable(new Drawable[]{bg, progressClip});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);

        return drawable;
    }

    /**
     * Dashboard variant of seekBarSolidBgStyle whose fill uses the dashboard font color.
     */
    public Drawable seekBarSolidBgStyleDashboard(Context context) {
        loadStyle(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dpToPx(context, 8));
        bg.setColor(getColor(context, R.color.dark_gray));

        GradientDrawable progress = new GradientDrawable();
        progress.setCornerRadius(dpToPx(context, 8));
        progress.setColor(STYLE_DASHBOARD_BG_FONT);

        ClipDrawable progressClip = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        LayerDrawable drawable = new LayerDrawable(new Drawable[]{bg, progressClip});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);

        return drawable;
    }

    /**
     * Off star at rest and on star when activated, both from resources.
     */
    public Drawable starSelector(Context context) {
        return activatedSelector(context, R.drawable.star_off, R.drawable.star_on);
    }

    /**
     * Each status method passes one color resource to statusIndicator, producing a filled oval of
     * that color.
     */
    public Drawable statusBlue(Context context) {
        return statusIndicator(getColor(context, R.color.blue_light));
    }

    public Drawable statusGray(Context context) {
        return statusIndicator(getColor(context, R.color.gray_light));
    }

    public Drawable statusGreen(Context context) {
        return statusIndicator(getColor(context, R.color.green_light));
    }

    public Drawable statusOrange(Context context) {
        return statusIndicator(getColor(context, R.color.orange_light));
    }

    public Drawable statusRed(Context context) {
        return statusIndicator(getColor(context, R.color.red_light));
    }

    public Drawable statusYellow(Context context) {
        return statusIndicator(getColor(context, R.color.yellow_light));
    }

    /**
     * Default button gradient while unchecked and transparent while checked.
     */
    public Drawable tempPickerBgSelector(Context context) {
        return checkedSelector(rectRoundCornerGradientButton(context, 3, CornerRadiusOrientation.ALL_CORNERS), new ColorDrawable(getColor(context, R.color.trans)));
    }

    /**
     * Text shows in the red resource only while activated and in the trans resource otherwise, so
     * an error message appears only in the activated state.
     */
    public ColorStateList textColorErrorSelector(Context context) {
        int[][] states = {{android.R.attr.state_activated}, {}};
        int[] colors = {getColor(context, R.color.red), getColor(context, R.color.trans)};

        return new ColorStateList(states, colors);
    }

    /**
     * The hint takes the trans color when the field is activated or focused and the light field
     * font color otherwise.
     */
    public ColorStateList textHintSelector(Context context) {
        int[][] states = {{android.R.attr.state_activated}, {android.R.attr.state_focused}, {}};
        int[] colors = {getColor(context, R.color.trans), getColor(context, R.color.trans), getColor(context, R.color.field_bg_font_light)};

        return new ColorStateList(states, colors);
    }

    /**
     * Web progress bar: transparent track and a clipped, fully rounded fill.
     */
    public Drawable webProgressBarStyle(Context context) {
        loadStyle(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getColor(context, R.color.trans));

        int[] progressGradiant = {
                STYLE_ACTIVE_BG_BOTTOM,
                STYLE_LIGHT_ACTIVE_BG_BOTTOM
        };

        // RIGHT_LEFT places the active bottom color at the right end, fading toward the light
        // active color at the left. The 100 dp radius rounds both ends of a thin bar.
        GradientDrawable progress = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, progressGradiant);
        progress.setCornerRadius(dpToPx(context, 100));

        ClipDrawable progressClip = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // Unlike the seek bar builders, this one sets no layer ids on the LayerDrawable.
        return new LayerDrawable(new Drawable[]{bg, progressClip});
    }

    /**
     * Volume-up icon recolored to the dashboard font color; mutate keeps the tint private to this
     * instance.
     */
    public Drawable radioVolumeUpIconDashboard(Context context) {
        loadStyle(context);
        Drawable volumeUp = context.getResources().getDrawable(R.drawable.volume_high);
        volumeUp.mutate();
        volumeUp.setColorFilter(STYLE_DASHBOARD_BG_FONT, PorterDuff.Mode.SRC_ATOP);

        return volumeUp;
    }

    /**
     * Volume-down counterpart of radioVolumeUpIconDashboard with the same tint.
     */
    public Drawable radioVolumeDownIconDashboard(Context context) {
        loadStyle(context);
        Drawable volumeDown = context.getResources().getDrawable(R.drawable.volume_low);
        volumeDown.mutate();
        volumeDown.setColorFilter(STYLE_DASHBOARD_BG_FONT, PorterDuff.Mode.SRC_ATOP);

        return volumeDown;
    }

    /**
     * Message icon recolored to the dashboard font color.
     */
    public Drawable messageIconDashboard(Context context) {
        loadStyle(context);
        Drawable message = context.getResources().getDrawable(R.drawable.messages_white);
        message.mutate();
        message.setColorFilter(STYLE_DASHBOARD_BG_FONT, PorterDuff.Mode.SRC_ATOP);

        return message;
    }

    /**
     * Settings icon recolored to the dashboard font color. mutate returns the drawable it was
     * called on, so preChoice and drawable are the same object.
     */
    public Drawable settingsIconDashboard(Context context) {
        loadStyle(context);
        Drawable preChoice = context.getResources().getDrawable(R.drawable.settings_white);
        Drawable drawable = preChoice.mutate();
        drawable.setColorFilter(STYLE_DASHBOARD_BG_FONT, PorterDuff.Mode.SRC_ATOP);

        return drawable;
    }

    /**
     * Call icon tinted with the dashboard font color, then wrapped in a one-layer LayerDrawable.
     */
    public Drawable voipIconDashboard(Context context) {
        loadStyle(context);

        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_call);
        drawable.mutate();
        drawable.setColorFilter(STYLE_DASHBOARD_BG_FONT, PorterDuff.Mode.SRC_ATOP);

        LayerDrawable drawablePressed = new LayerDrawable(new Drawable[]{drawable});
        // Insets the single layer by 8 dp on every side, so the icon draws smaller than the view
        // bounds.
        drawablePressed.setLayerInset(0, dpToPx(context, 8), dpToPx(context, 8), dpToPx(context, 8), dpToPx(context, 8));
        return drawablePressed;
    }

    // Helper functions

    // Drawable
    private Drawable statusIndicator(int color) {
        // Filled oval with no stroke in the given ARGB color. Its size comes from the view it is
        // set on.
        GradientDrawable statusIndicator = new GradientDrawable();
        statusIndicator.setColor(color);
        statusIndicator.setShape(GradientDrawable.OVAL);

        return statusIndicator;
    }

    // Selector
    private Drawable pressedSelector(Context context, int idDefault, int idPressed) {
        // Loads both resources and maps the pressed one to state_pressed.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(idPressed));
        // WILD_CARD matches any state. A StateListDrawable picks the first matching entry, so the
        // default must be added last or it would hide the pressed entry.
        stateListDrawable.addState(StateSet.WILD_CARD, context.getResources().getDrawable(idDefault));

        return stateListDrawable;
    }

    /**
     * Drawable form of pressedSelector. The caller's instances go into the list as they are, so
     * they should not be shared with other views.
     */
    private Drawable pressedSelector(Drawable idDefault, Drawable idPressed) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, idPressed);
        stateListDrawable.addState(StateSet.WILD_CARD, idDefault);

        return stateListDrawable;
    }

    /**
     * Resource form of the activated selector; the activated drawable is added before the
     * WILD_CARD default.
     */
    private Drawable activatedSelector(Context context, int idDefault, int idActivated) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_activated}, context.getResources().getDrawable(idActivated));
        stateListDrawable.addState(StateSet.WILD_CARD, context.getResources().getDrawable(idDefault));

        return stateListDrawable;
    }

    /**
     * Drawable form of the activated selector, with the same first-match ordering.
     */
    private Drawable activatedSelector(Drawable idDefault, Drawable idActivated) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_activated}, idActivated);
        stateListDrawable.addState(StateSet.WILD_CARD, idDefault);

        return stateListDrawable;
    }

    private Drawable checkedSelector(Context context, int idDefault, int idActivated) {
        // Tints the checked artwork with the cached active font color. mutate stops the tint from
        // changing other drawables loaded from the same resource.
        Drawable white = ContextCompat.getDrawable(context, idActivated).mutate();
        DrawableCompat.setTint(white, getActiveBgFontColor());
        Drawable grey = ContextCompat.getDrawable(context, idDefault).mutate();
        // Keeps the RGB of the active font color and forces alpha to 0xCC. For example, a font
        // color of 0xFFFFFFFF becomes 0xCCFFFFFF, so unchecked icons look slightly faded.
        DrawableCompat.setTint(grey, 0xCC000000 | (0x00FFFFFF & getActiveBgFontColor()));

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, white);
        stateListDrawable.addState(StateSet.WILD_CARD, grey);

        return stateListDrawable;
    }

    /**
     * Drawable form of the checked selector; state_checked is listed first so the WILD_CARD
     * default does not hide it.
     */
    private Drawable checkedSelector(Drawable idDefault, Drawable idActivated) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, idActivated);
        stateListDrawable.addState(StateSet.WILD_CARD, idDefault);

        return stateListDrawable;
    }

    /**
     * Maps every listed state to the activated resource, loading it again for each state so each
     * entry gets its own drawable object.
     */
    private Drawable multiStateSelector(Context context, int[] idStates, int idDefault, int idActivated) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        for (int i = 0; i < idStates.length; i++) {
            stateListDrawable.addState(new int[]{idStates[i]}, context.getResources().getDrawable(idActivated));
        }
        stateListDrawable.addState(StateSet.WILD_CARD, context.getResources().getDrawable(idDefault));

        return stateListDrawable;
    }

    /**
     * Adds one entry per state, all pointing to the same activated drawable instance, then the
     * default. When several states hold at once, the state listed earliest decides.
     */
    private Drawable multiStateSelector(int[] idStates, Drawable idDefault, Drawable idActivated) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        for (int i = 0; i < idStates.length; i++) {
            stateListDrawable.addState(new int[]{idStates[i]}, idActivated);
        }
        stateListDrawable.addState(StateSet.WILD_CARD, idDefault);

        return stateListDrawable;
    }

    /**
     * Pairs idStates[i] with idActiveds[i] in array order, so the caller must keep the two arrays
     * aligned.
     */
    private Drawable multiStateSelector(int[] idStates, Drawable[] idActiveds, Drawable idDefault) {
        // When the lengths differ it returns null instead of a drawable, and the caller gets null.
        if (idStates.length != idActiveds.length)
            return null;

        StateListDrawable stateListDrawable = new StateListDrawable();
        for (int i = 0; i < idStates.length; i++) {
            stateListDrawable.addState(new int[]{idStates[i]}, idActiveds[i]);
        }
        stateListDrawable.addState(StateSet.WILD_CARD, idDefault);

        return stateListDrawable;
    }

    /**
     * Selects which corners the rounded builders round: all four, only the left pair, or only the
     * right pair.
     */
    public enum CornerRadiusOrientation {
        ALL_CORNERS,
        LEFT_CORNERS,
        RIGHT_CORNERS
    }

    /**
     * Builds the eight-float array GradientDrawable.setCornerRadii expects: x and y radius pairs
     * for the top-left, top-right, bottom-right and bottom-left corners.
     */
    private static float[] leftRadii(Context context, int dpRadius) {
        int pixelRadius = dpToPx(context, dpRadius);

        // Only the first and last pairs are non-zero, so top-left and bottom-left are rounded.
        // With dpRadius 3 at 320 xdpi, each of those four values is 6 px.
        float[] radii = new float[]{
                pixelRadius,
                pixelRadius,

                0,
                0,

                0,
                0,

                pixelRadius,
                pixelRadius
        };

        return radii;
    }

    /**
     * Mirror of leftRadii: the top-right and bottom-right pairs carry the radius and the left
     * pairs stay 0.
     */
    private static float[] rightRadii(Context context, int dpRadius) {
        int pixelRadius = dpToPx(context, dpRadius);

        float[] radii = new float[]{
                0,
                0,

                pixelRadius,
                pixelRadius,

                pixelRadius,
                pixelRadius,

                0,
                0
        };

        return radii;
    }

    // Style utilities

    public static int dpToPx(Context context, int dp) {
        // Converts dp to pixels with the screen's measured horizontal dpi, not the display's
        // density bucket.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // DENSITY_DEFAULT is 160. With xdpi 320, dp 3 gives 3 × 2.0 = 6 px; with xdpi 240, dp 3
        // gives 4.5, which rounds to 5.
        return Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int pxToDp(Context context, int px) {
        // Inverse of dpToPx, using the same horizontal dpi scale.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For example, 6 px at xdpi 320 gives 6 ÷ 2.0 = 3 dp. Because both conversions round, a
        // round trip can change the value by one.
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));

        return dp;
    }

    /**
     * Re-reads every cached color from the Context's theme. Each call costs one TypedArray and
     * overwrites all thirty-seven fields.
     */
    public void loadStyle(Context context) {
        // The order here defines the colors array indices used below and must match the defaults
        // array entry for entry. Page title sits at index 8 and active text comes before the
        // active font.
        int[] ids = {
                R.attr.announcement_bg_top, R.attr.announcement_bg_bottom, R.attr.announcement_bg_top_trans, R.attr.announcement_bg_bottom_trans, R.attr.announcement_bg_font,
                R.attr.header_bar_bg_top, R.attr.header_bar_bg_bottom, R.attr.header_bar_bg_font,
                R.attr.page_title_font,
                R.attr.services_bg_top, R.attr.services_bg_bottom, R.attr.services_bg_font, R.attr.services_bg_font_light,
                R.attr.card_bg_top, R.attr.card_bg_bottom, R.attr.card_bg_font,
                R.attr.active_bg_top, R.attr.active_bg_bottom, R.attr.light_active_bg_top, R.attr.light_active_bg_bottom, R.attr.active_text, R.attr.active_bg_font,
                R.attr.section_bg, R.attr.section_bg_font, R.attr.section_bg_font_light,
                R.attr.content_bg, R.attr.content_bg_font, R.attr.content_bg_font_light,
                R.attr.image_bg,
                R.attr.base_bg, R.attr.base_bg_font, R.attr.base_bg_font_light,
                R.attr.dashboard_gradient_top, R.attr.dashboard_gradient_middle, R.attr.dashboard_gradient_bottom, R.attr.dashboard_bg_font, R.attr.dashboard_bg_font_light,

        };

        // Same order as ids, giving 37 entries. A length mismatch makes getStyleAttributes return
        // all zeros instead of reading the theme.
        int[] defaults = {
                DEFAULT_ANNOUNCEMENT_BG_TOP, DEFAULT_ANNOUNCEMENT_BG_BOTTOM, DEFAULT_ANNOUNCEMENT_BG_TOP_TRANS, DEFAULT_ANNOUNCEMENT_BG_BOTTOM_TRANS, DEFAULT_ANNOUNCEMENT_BG_FONT,
                DEFAULT_HEADER_BAR_BG_TOP, DEFAULT_HEADER_BAR_BG_BOTTOM, DEFAULT_HEADER_BAR_BG_FONT,
                DEFAULT_PAGE_TITLE_FONT,
                DEFAULT_SERVICES_BG_TOP, DEFAULT_SERVICES_BG_BOTTOM, DEFAULT_SERVICES_BG_FONT, DEFAULT_SERVICES_BG_FONT_LIGHT,
                DEFAULT_CARD_BG_TOP, DEFAULT_CARD_BG_BOTTOM, DEFAULT_CARD_BG_FONT,
                DEFAULT_ACTIVE_BG_TOP, DEFAULT_ACTIVE_BG_BOTTOM, DEFAULT_LIGHT_ACTIVE_BG_TOP, DEFAULT_LIGHT_ACTIVE_BG_BOTTOM, DEFAULT_ACTIVE_TEXT, DEFAULT_ACTIVE_BG_FONT,
                DEFAULT_SECTION_BG, DEFAULT_SECTION_BG_FONT, DEFAULT_SECTION_BG_FONT_LIGHT,
                DEFAULT_CONTENT_BG, DEFAULT_CONTENT_BG_FONT, DEFAULT_CONTENT_BG_FONT_LIGHT,
                DEFAULT_IMAGE_BG,
                DEFAULT_BASE_BG, DEFAULT_BASE_BG_FONT, DEFAULT_BASE_BG_FONT_LIGHT,
                DEFAULT_DASHBOARD_GRADIENT_TOP, DEFAULT_DASHBOARD_GRADIENT_MIDDLE, DEFAULT_DASHBOARD_GRADIENT_BOTTOM, DEFAULT_DASHBOARD_BG_FONT, DEFAULT_DASHBOARD_BG_FONT_LIGHT,
        };

        // colors[i] holds the theme value of ids[i], or defaults[i] when the theme does not define
        // it.
        int[] colors = getStyleAttributes(context, ids, defaults);

        // Indices 0 to 4 are the five announcement colors, in the order they appear in ids.
        STYLE_ANNOUNCEMENT_BG_TOP = colors[0];
        STYLE_ANNOUNCEMENT_BG_BOTTOM = colors[1];
        STYLE_ANNOUNCEMENT_BG_TOP_TRANS = colors[2];
        STYLE_ANNOUNCEMENT_BG_BOTTOM_TRANS = colors[3];
        STYLE_ANNOUNCEMENT_BG_FONT = colors[4];

        STYLE_HEADER_BAR_BG_TOP = colors[5];
        STYLE_HEADER_BAR_BG_BOTTOM = colors[6];
        STYLE_HEADER_BAR_BG_FONT = colors[7];

        // Index 8 is the page title color, placed between the header and services groups to match
        // ids.
        STYLE_PAGE_TITLE_FONT = colors[8];

        STYLE_SERVICES_BG_TOP = colors[9];
        STYLE_SERVICES_BG_BOTTOM = colors[10];
        STYLE_SERVICES_BG_FONT = colors[11];
        STYLE_SERVICES_BG_FONT_LIGHT = colors[12];

        STYLE_CARD_BG_TOP = colors[13];
        STYLE_CARD_BG_BOTTOM = colors[14];
        STYLE_CARD_BG_FONT = colors[15];

        // Indices 16 to 21 are the active group. Index 20 is active_text and 21 is active_bg_font,
        // the same order as in ids.
        STYLE_ACTIVE_BG_TOP = colors[16];
        STYLE_ACTIVE_BG_BOTTOM = colors[17];
        STYLE_LIGHT_ACTIVE_BG_TOP = colors[18];
        STYLE_LIGHT_ACTIVE_BG_BOTTOM = colors[19];
        STYLE_ACTIVE_TEXT = colors[20];
        STYLE_ACTIVE_BG_FONT = colors[21];

        STYLE_SECTION_BG = colors[22];
        STYLE_SECTION_BG_FONT = colors[23];
        STYLE_SECTION_BG_FONT_LIGHT = colors[24];

        STYLE_CONTENT_BG = colors[25];
        STYLE_CONTENT_BG_FONT = colors[26];
        STYLE_CONTENT_BG_FONT_LIGHT = colors[27];

        STYLE_IMAGE_BG = colors[28];

        STYLE_BASE_BG = colors[29];
        STYLE_BASE_BG_FONT = colors[30];
        STYLE_BASE_BG_FONT_LIGHT = colors[31];

        STYLE_DASHBOARD_GRADIENT_TOP = colors[32];
        STYLE_DASHBOARD_GRADIENT_MIDDLE = colors[33];
        STYLE_DASHBOARD_GRADIENT_BOTTOM = colors[34];
        STYLE_DASHBOARD_BG_FONT = colors[35];
        STYLE_DASHBOARD_BG_FONT_LIGHT = colors[36];
    }

    /**
     * Returns one color per requested attribute, falling back per entry to the matching default.
     */
    private int[] getStyleAttributes(Context context, int[] ids, int[] defaults) {
        int[] results = new int[ids.length];

        // On mismatched array lengths it returns zeros sized to ids without reading the theme, so
        // every color comes back as transparent 0.
        if (ids.length != defaults.length)
            return results;

        // Resolves the attributes against the Context's current theme.
        TypedArray styledAttributes = context.obtainStyledAttributes(ids);

        for (int i = 0; i < ids.length; i++) {
            // getColor returns the default when the attribute is undefined in the theme.
            results[i] = styledAttributes.getColor(i, defaults[i]);
        }

        // recycle returns the TypedArray to the framework's pool. It must come after the last
        // read, because the array must not be used once recycled.
        styledAttributes.recycle();

        return results;
    }

    /**
     * Reads a color resource directly. Theme attributes play no part, so the result is the same
     * under any theme.
     */
    private int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }

    /**
     * Reads one theme color without touching the cache; an attribute the theme lacks yields 0.
     */
    public int getStyleColor(Context context, int id) {
        return getStyleAttributes(context, new int[]{id}, new int[]{0})[0];
    }

    /**
     * resolveAttribute with resolveRefs true follows references to the final value and fills
     * outValue.string only for string data. Otherwise the method returns an empty string.
     */
    public String getStyleFont(Context context, int id) {

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(id, outValue, true);
        if (outValue.string != null) {
            return new StringBuilder(outValue.string).toString();
        }

        return "";
    }

    /**
     * Same lookup as getStyleFont: the attribute's string value, or an empty string when it has
     * none, so callers get no null.
     */
    public String getValue(Context context, int id) {

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(id, outValue, true);
        if (outValue.string != null) {
            return new StringBuilder(outValue.string).toString();
        }

        return "";
    }

    /**
     * Weighs red, green and blue by 299, 587 and 114, divides by 1000 with integer division, and
     * calls the color light at 125 or more. Alpha is ignored. For example, white scores 255 and
     * counts as light; 0x333333 scores 51 and counts as dark.
     */
    public static boolean isColorLight(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 >= 125.0;
    }

    // Shortcut utilities

    // Content background
    public int getContentBgFontColor() {
        // The shortcut getters read the cache without reloading, so they return whatever the last
        // loadStyle call stored, or 0 if it never ran.
        return STYLE_CONTENT_BG_FONT;
    }

    public int getMediumContentBgFontColor() {
        // Halves the alpha of the content font color. For example, an alpha of 0xFF becomes
        // Math.round(127.5) = 128, which is 0x80.
        return addTransparency(STYLE_CONTENT_BG_FONT, .5f);
    }

    public int getSeparatorBgColor() {
        // Keeps the content font RGB and sets alpha to 0x30, about 19 percent opacity. For
        // example, 0xFF333333 becomes 0x30333333.
        return (0x30000000 | (0x00FFFFFF & STYLE_CONTENT_BG_FONT));
    }

    public int getLightContentBgFontColor() {
        return STYLE_CONTENT_BG_FONT_LIGHT;
    }

    // Active background

    public int getActiveBgColor() {
        // Returns the active top color as the single active background color.
        return STYLE_ACTIVE_BG_TOP;
    }

    public int getActiveBgFontColor() {
        return STYLE_ACTIVE_BG_FONT;
    }

    public int getActiveTextColor() {
        return STYLE_ACTIVE_TEXT;
    }

    /**
     * The pressed active color is the light active top color, with the lower alpha of the
     * light-active group.
     */
    public int getPressedActiveBgColor() {
        return STYLE_LIGHT_ACTIVE_BG_TOP;
    }

    public int getVeryLightActiveBgColor() {
        // Scales the active top alpha to a tenth. For example, 255 × 0.1 = 25.5, which rounds to
        // 26.
        return addTransparency(STYLE_ACTIVE_BG_TOP, 0.1f);
    }

    public int getMobileKeyTutorialBgColor() {
        // Scales the active top alpha to nine tenths. For example, 255 × 0.9 = 229.5, which rounds
        // to 230.
        return addTransparency(STYLE_ACTIVE_BG_TOP, 0.9f);
    }

    /**
     * Scales each RGB channel to 80 percent and keeps alpha. For example, a red channel of 200
     * becomes 160.
     */
    private int darkenColor(int color) {
        return manipulateColor(color, 0.8f);
    }

    /**
     * Multiplies red, green and blue by factor and rounds. Alpha is not scaled.
     */
    private int manipulateColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        // The min calls cap each channel at 255, which matters only when factor is above 1.
        return Color.argb(a,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255));
    }

    /**
     * Multiplies only the alpha channel by factor, rounds, and caps the result at 255, leaving RGB
     * unchanged.
     */
    private int addTransparency(int color, float factor) {
        return Color.argb(Math.min(Math.round(Color.alpha(color) * factor), 255), Color.red(color), Color.green(color), Color.blue(color));
    }

}
