/*
 * Makes every mobile-key screen react to the sign-in-needed signal from the glue object by closing
 * itself and restarting the flow.
 */
package com.tornelia.icedroidplus.core.mobilekey

import androidx.appcompat.app.AppCompatActivity
import com.tornelia.icedroidplus.core.application.IceApp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Base of the screens that need the guest signed in to the mobile-key cloud. When the cloud signs
 * the guest out (its refresh token is refused), the mobile-key flow starts over, at sign-in.
 */
abstract class AuthenticatedUserActivity : AppCompatActivity() {

    interface LogoutListener {
        fun onSuccess()
        fun onFailure(t: Throwable)
    }

    private var authNeededSubscription: Disposable? = null

    /**
     * A new subscription is made on every resume and disposed in onPause, so a screen listens only
     * while it is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        authNeededSubscription = IceApp.get(this).iceAllatroGlue.authNeededSignal
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onAuthNeeded() }
    }

    override fun onPause() {
        authNeededSubscription?.dispose()
        super.onPause()
    }

    /**
     * Finishing first takes this screen off the back stack, so Back from sign-in does not return
     * to it.
     */
    protected open fun onAuthNeeded() {
        finish()
        MobileKeyFlowActivity.startMobileKeyFlowActivity(this)
    }
}
