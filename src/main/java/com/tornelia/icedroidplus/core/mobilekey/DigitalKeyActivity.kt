/*
 * Screen for one reservation's room key. The reservation id, room number and lock type come in as
 * extras through startActivityIntent. A tap starts a scan that fetches the SDK, then the
 * reservation's key, then a stream of unlock results, each shown as a localized status. The scan
 * is disposed when it restarts or when the screen is destroyed.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The digital key of a reservation: it scans for the room's lock and shows whether the door
 * opened. Assa Abloy keys open from the phone's wallet, so for them the screen only says so.
 */
class DigitalKeyActivity : AuthenticatedUserActivity() {

    private var scanning: Disposable? = null

    /**
     * The !! makes the screen fail when started without this extra, so it has to be launched
     * through startActivityIntent.
     */
    private val reservationId by lazy { intent.getStringExtra(EXTRA_RESERVATION_ID)!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_digital_key)
        // A missing room number leaves only the label.
        findViewById<TextView>(R.id.digitalKeyRoom).text =
            "${getIceDescription(this, "roomLabel")} ${intent.getStringExtra(EXTRA_ROOM_NUMBER).orEmpty()}"
        val unlockButton = findViewById<Button>(R.id.digitalKeyUnlock)
        unlockButton.text = getIceDescription(this, "unlockLabel")
        unlockButton.setOnClickListener { startScanning() }
        // With the button hidden, startScanning can't be reached, so these keys never scan here.
        if (intent.getBooleanExtra(EXTRA_IS_ASSA_ABLOY, false)) {
            unlockButton.visibility = View.GONE
            showStatus("walletKeyText")
        }
    }

    private fun startScanning() {
        // Dropping the previous scan keeps repeated taps from running two scans at once.
        scanning?.dispose()
        MobileKeyEventHandler.getInstance().onKeyUse()
        showStatus("scanningText")
        // Each result from the stream updates the status, so several unlock attempts in one scan
        // each show up; SDK work runs on the io scheduler and the status updates on the main
        // thread.
        scanning = IceApp.get(this).iceAllatroGlue.sdk
            .flatMap { it.getDigitalKey(reservationId) }
            .flatMapObservable { it.startScanning() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                showStatus(when (result!!) {
                    UnlockResult.UNLOCK_SUCCESS -> "unlockSuccessText"
                    UnlockResult.UNLOCK_FAIL -> "unlockFailText"
                    UnlockResult.UNLOCK_FAIL_KEY_REVOKED -> "keyRevokedText"
                })
            }, {
                IceLogger.e(TAG, "Key scanning failed", it)
                // Any error ends the scan and shows the same text as a failed unlock.
                showStatus("unlockFailText")
            })
    }

    private fun showStatus(node: String) {
        findViewById<TextView>(R.id.digitalKeyStatus).text = getIceDescription(this, node)
    }

    override fun onDestroy() {
        // Disposing here stops results from reaching the views of a destroyed screen.
        scanning?.dispose()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "DigitalKeyActivity"
        private const val EXTRA_RESERVATION_ID = "reservationId"
        private const val EXTRA_IS_ASSA_ABLOY = "isAssaAbloy"
        private const val EXTRA_ROOM_NUMBER = "roomNumber"

        @JvmStatic
        fun startActivityIntent(context: Context, reservationId: String, isAssaAbloy: Boolean, roomNumber: String?): Intent =
            Intent(context, DigitalKeyActivity::class.java)
                .putExtra(EXTRA_RESERVATION_ID, reservationId)
                .putExtra(EXTRA_IS_ASSA_ABLOY, isAssaAbloy)
                .putExtra(EXTRA_ROOM_NUMBER, roomNumber)
    }
}
