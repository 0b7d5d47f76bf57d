/*
 * Helpers for the mobile-key feature: loading stored reservations that have keys, formatting stay
 * dates and night counts, starting the key scanning screen, and building the floating
 * key-selection menu and one-time onboarding prompts. Reservations are read from the persister
 * held by the app's glue, run through the key-status transformer, and filtered to those with keys.
 * Each onboarding builder checks its own persisted flag first and sets it only when the prompt
 * reaches an ending state, so a prompt keeps appearing until it has ended once. All user-facing
 * text comes from getIceDescription.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.R.dimen
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.application.IceAllatroGlue
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.utility.IceDescriptions
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Formatter
import java.util.Locale
import kotlin.math.max
import org.joda.time.Days
import org.threeten.bp.Instant
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/**
 * The work runs on the IO scheduler, but results are delivered on the Android main thread, so
 * subscribers can update views directly. The key-status transformer runs before the hasKeys
 * filter, so the filter sees the updated reservations.
 */
fun getReservationsWithKeys(context: Context): Single<List<Reservation>> =
        IceApp.get(context).iceAllatroGlue.mobileKeyStatePersister
                .getAllReservations()
                .compose(fetchKeyStatusForReservations(IceApp.get(context.applicationContext).iceAllatroGlue))
                .map { reservations -> reservations.filter { it.hasKeys() } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

/**
 * The cast is nullable, so a missing input method service makes this a no-op. Flag 0 adds no extra
 * conditions to hiding.
 */
fun hideKeyboard(view: View) {
    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Formats the span from this instant to other in the default locale, with abbreviated month names
 * and the year.
 */
internal fun Instant.printPeriodStringTo(other: Instant, context: Context): String {
    // Checks whether the end falls exactly on local midnight in the system default zone.
    val isExclusiveDate = ZonedDateTime.ofInstant(other, ZoneId.systemDefault()).toLocalTime() == LocalTime.MIDNIGHT
    return DateUtils.formatDateRange(context,
            Formatter(StringBuilder(50), Locale.getDefault()),
            this.toEpochMilli(),
            other
                    .run {
                        // The formatter treats the end as exclusive, so a midnight end would show
                        // the previous day. One extra millisecond keeps the end day itself: 00:00
                        // on the 5th becomes 00:00:00.001 on the 5th.
                        if (isExclusiveDate) this.toEpochMilli() + 1 else this.toEpochMilli()
                    },
            DateUtils.FORMAT_ABBREV_MONTH or
                    DateUtils.FORMAT_SHOW_YEAR,
            null).toString()
}

/**
 * Converts both instants to Joda through epoch millis and counts whole 24-hour days between them.
 * The result is at least 1. Start 14:00 day 1 to end 11:00 day 3 is 45 hours, which is 1 day,
 * giving 1. A same-day or reversed range also gives 1.
 */
internal fun Instant.countNightsUntil(stayEndInstant: Instant): Int {
    val stayStartJoda = org.joda.time.Instant.ofEpochMilli(this.toEpochMilli())
    val stayEndJoda = org.joda.time.Instant.ofEpochMilli(stayEndInstant.toEpochMilli())

    return max(Days.daysBetween(stayStartJoda, stayEndJoda).days, 1)
}

/**
 * Exposes fetchKeyStatusForReservationsFunction under this name as a glue-to-transformer function,
 * which getReservationsWithKeys applies with compose.
 */
val fetchKeyStatusForReservations: (IceAllatroGlue) -> SingleTransformer<List<Reservation>, List<Reservation>> =
        fetchKeyStatusForReservationsFunction

internal fun startLockScanning(activityContext: Context, reservation: Reservation) {
    // Only the reservation id, lock type flag and room number are passed to the key screen.
    activityContext.startActivity(DigitalKeyActivity.startActivityIntent(activityContext,
            reservation.id,
            reservation.isAssaAbloyLock,
            reservation.roomNumber))
}

/**
 * mutate() gives this drawable its own state, so the tint does not affect other drawables loaded
 * from the same resource. requireNotNull throws if the resource cannot be loaded.
 */
internal fun getTintedKeyIcon(context: Context, themeUtils: IceThemeUtils): Drawable =
        requireNotNull(ContextCompat.getDrawable(context, R.drawable.allatro_key))
                .mutate()
                .also {
                    DrawableCompat.setTint(it, themeUtils.activeBgFontColor)
                }

/**
 * Creates one label item per reservation, in list order. Each item wraps its Reservation, so the
 * listener gets it back on click. An empty list yields a menu with no items.
 */
internal fun setupMobileKeySelectionMenu(context: Context, listener: OnRapidFloatingActionContentLabelListListener<Reservation>, reservationsWithKeys: MutableList<Reservation>, container: RapidFloatingActionLayout, button: RapidFloatingActionButton): RapidFloatingActionHelper {
    val contentLabelList: RapidFloatingActionContentLabelList

    contentLabelList = RapidFloatingActionContentLabelList(context).apply {
        setOnRapidFloatingActionContentLabelListListener(listener)
    }

    val items = mutableListOf<RFACLabelItem<Reservation>>()

    val iceThemeUtils = IceThemeUtils(context)
    // All items share these normal and pressed icon colours from the current theme.
    val lockIconColor = iceThemeUtils.activeBgColor
    val lockIconClickedColor = iceThemeUtils.pressedActiveBgColor

    for (reservation in reservationsWithKeys) {
        // The label is the room label text, a space, and the room number. For example, "Room 204"
        // if the description reads "Room".
        items.add(
                RFACLabelItem<Reservation>()
                        .setLabel("${getIceDescription(context, "roomLabel")} ${reservation.roomNumber}")
                        .setDrawable(getTintedKeyIcon(context, iceThemeUtils))
                        .setWrapper(reservation)
                        .setIconNormalColor(lockIconColor)
                        .setIconPressedColor(lockIconClickedColor))
    }

    // Items are assigned in one step after the loop, not added one by one.
    contentLabelList.items = items

    // build() connects the container, the button and the content list into one working menu.
    return RapidFloatingActionHelper(
            context,
            container,
            button,
            contentLabelList
    ).build()
}

/**
 * Returns null once the main-screen flag is set. Otherwise it returns a prompt that is only
 * created here; the caller must show it.
 */
internal fun createMobileKeyOnboardingViewForMainScreenIfRequired(activity: Activity, fabResId: Int): MaterialTapTargetPrompt? {
    val iceAllatroGlue = IceApp.get(activity.applicationContext).iceAllatroGlue
    val mobileKeyStatePersister = iceAllatroGlue.mobileKeyStatePersister

    return if (!mobileKeyStatePersister.onboardingIsShownForMainScreen)
        createMobileKeyOnboardingView(activity,
                fabResId,
                getIceDescription(activity, "floatingActionButtonCasePrimary"),
                getIceDescription(activity, "floatingActionButtonCaseSecondary")
        ) {
            // The flag is saved only when the prompt ends, not when it is created.
            mobileKeyStatePersister.saveOnboardingIsShownForMainScreen(true)
        } else null
}

/**
 * Same flow as the main-screen version, but it uses its own offline flag and texts, so the two
 * onboardings are tracked separately.
 */
internal fun createMobileKeyOnboardingViewForOfflineModeIfRequired(activity: Activity, fabResId: Int): MaterialTapTargetPrompt? {
    val iceAllatroGlue = IceApp.get(activity.applicationContext).iceAllatroGlue
    val mobileKeyStatePersister = iceAllatroGlue.mobileKeyStatePersister

    return if (!mobileKeyStatePersister.onboardingIsShownForOfflineMode)
        createMobileKeyOnboardingView(activity,
                fabResId,
                getIceDescription(activity, "floatingActionButtonOfflineCasePrimary"),
                getIceDescription(activity, "floatingActionButtonOfflineCaseSecondary")
        ) {
            mobileKeyStatePersister.saveOnboardingIsShownForOfflineMode(true)
        } else null
}

fun getIceDescription(context: Context? = null, node: String): String {
    // Looks the node up in the "mobileKey" section and turns each literal backslash-n pair into a
    // real line break, so stored texts can span lines.
    return IceDescriptions.get(context, "mobileKey", node).replace("\\n", "\n")
}

private fun createMobileKeyOnboardingView(activity: Activity,
                                          fabResId: Int,
                                          primaryText: String,
                                          secondaryText: String,
                                          onDismissAction: () -> Unit): MaterialTapTargetPrompt? {
    // Background and text colours come from the current theme. The sizes and paddings below are
    // passed as dimension resource ids.
    val iceThemeUtils = IceThemeUtils(activity)
    return MaterialTapTargetPrompt.Builder(activity)
            .setTarget(fabResId)
            .setPrimaryText(primaryText)
            .setSecondaryText(secondaryText)
            .setBackgroundColour(iceThemeUtils.mobileKeyTutorialBgColor)
            .setTextGravity(Gravity.END)
            .setPrimaryTextSize(dimen.text_xxlarge)
            .setPrimaryTextColour(iceThemeUtils.activeBgFontColor)
            .setSecondaryTextSize(dimen.text_small)
            .setSecondaryTextColour(iceThemeUtils.activeBgFontColor)
            .setTextSeparation(dimen.mobile_key_onboarding_primary_secondary_text_gap)
            .setFocalPadding(dimen.mobile_key_button_onboarding_focal_padding)
            .setTextPadding(dimen.mobile_key_button_onboarding_text_padding)
            .setPromptStateChangeListener { _, state: Int ->
                // prompt states that end the onboarding
                if (state == 3 || state == 8)
                    // Any other state change is ignored, so the dismiss action runs only for these
                    // two states.
                    onDismissAction()
            }.create()
}
