/*
 * Places a key button in a RapidFloatingActionLayout and keeps it in step with the reservations
 * that have keys. create must run first: it stores the activity and container, builds and adds the
 * button, then calls refreshReservations. Each refresh rebuilds the menu and shows the button, or
 * hides it when no reservation has keys. A menu tap runs openKey. destroy cancels pending reads
 * and drops the activity, and later refreshes then return at once.
 */
package com.tornelia.icedroidplus.core.mobilekey.util

import android.app.Activity
import android.view.View
import android.view.LayoutInflater
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.tornelia.icedroidplus.core.mobilekey.createMobileKeyOnboardingViewForMainScreenIfRequired
import com.tornelia.icedroidplus.core.mobilekey.createMobileKeyOnboardingViewForOfflineModeIfRequired
import com.tornelia.icedroidplus.core.mobilekey.getReservationsWithKeys
import com.tornelia.icedroidplus.core.mobilekey.getTintedKeyIcon
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.setupMobileKeySelectionMenu
import com.tornelia.icedroidplus.core.mobilekey.startLockScanning
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener
import io.reactivex.disposables.CompositeDisposable

/**
 * The floating key button: shown while some reservation has keys, it opens a menu of those rooms,
 * and a tapped room starts the lock scanning for its key.
 */
class MobileKeyButtonHelper {

    /**
     * Null before create and after destroy; refreshReservations checks it and returns early in
     * either case.
     */
    private var activity: Activity? = null
    private var container: RapidFloatingActionLayout? = null
    private var button: RapidFloatingActionButton? = null
    private var menuHelper: RapidFloatingActionHelper? = null
    private var isOfflineMode = false
    /**
     * destroy uses clear rather than dispose, so the same helper can still take new subscriptions
     * after another create.
     */
    private val disposables = CompositeDisposable()

    private val menuListener = object : OnRapidFloatingActionContentLabelListListener<Reservation> {
        // A tap on the label and a tap on the icon both open the key.
        override fun onRFACItemLabelClick(position: Int, item: RFACLabelItem<Reservation>) = openKey(item)

        override fun onRFACItemIconClick(position: Int, item: RFACLabelItem<Reservation>) = openKey(item)
    }

    fun create(activity: Activity, isOfflineMode: Boolean, container: RapidFloatingActionLayout) {
        this.activity = activity
        this.container = container
        this.isOfflineMode = isOfflineMode
        val theme = IceThemeUtils(activity)
        // The button is inflated without attaching it and added once below, so each call to create
        // adds a new button to the container.
        button = (LayoutInflater.from(activity).inflate(R.layout.mobile_key_button, container, false) as RapidFloatingActionButton).apply {
            setButtonDrawable(getTintedKeyIcon(activity, theme))
            setNormalColor(theme.activeBgColor)
            setPressedColor(theme.pressedActiveBgColor)
            build()
        }
        container.addView(button)
        refreshReservations()
    }

    /**
     * Runs onShown once the button is shown for at least one reservation with keys.
     */
    @JvmOverloads
    fun refreshReservations(onShown: (() -> Unit)? = null) {
        val activity = activity ?: return
        disposables.add(getReservationsWithKeys(activity).subscribe({ reservations ->
            if (reservations.isEmpty()) {
                // With no reservations, an open menu closes and the button hides; onShown is not
                // called.
                collapseAndHide()
            } else {
                // The menu is rebuilt on every refresh from a mutable copy of the list. container
                // and button are non-null because create sets them before it first refreshes.
                menuHelper = setupMobileKeySelectionMenu(activity, menuListener, reservations.toMutableList(), container!!, button!!)
                button!!.visibility = View.VISIBLE
                // The onboarding prompt differs in offline mode. A null from either builder means
                // no prompt is shown.
                val prompt = if (isOfflineMode) createMobileKeyOnboardingViewForOfflineModeIfRequired(activity, button!!.id)
                else createMobileKeyOnboardingViewForMainScreenIfRequired(activity, button!!.id)
                prompt?.show()
                onShown?.invoke()
            }
        }, { IceLogger.e(TAG, "Reservations with keys could not be read", it) }))
    }

    private fun openKey(item: RFACLabelItem<Reservation>) {
        // The menu closes before the key flow starts. activity!! throws if a tap arrives after
        // destroy.
        menuHelper?.collapseContent()
        MobileKeyEventHandler.getInstance().onFloatingKeyTapped()
        // item.wrapper carries the Reservation chosen from the menu.
        startLockScanning(activity!!, item.wrapper)
    }

    fun collapseWithoutAnimation() {
        container?.run {
            if (isExpanded) {
                // Turning the default content animation off around collapseContent makes this
                // collapse instant. Turning it back on keeps later expands and collapses animated.
                setDisableContentDefaultAnimation(true)
                collapseContent()
                setDisableContentDefaultAnimation(false)
            }
        }
    }

    fun collapseAndHide() {
        collapseWithoutAnimation()
        // The button stays in the container, only GONE; a refresh that finds keys shows it again.
        button?.visibility = View.GONE
    }

    /**
     * Closes an open menu; returns whether back was used up by that.
     */
    fun onBackPressed(): Boolean {
        if (container?.isExpanded == true) {
            // This collapse goes through the menu helper, with its normal animation.
            menuHelper?.collapseContent()
            return true
        }
        return false
    }

    fun destroy() {
        // Cancels reads still in flight so their callbacks do not touch a finished screen; the
        // container and button references are kept.
        disposables.clear()
        activity = null
    }

    companion object {
        private const val TAG = "MobileKeyButtonHelper"
    }
}
