/*
 * Runs an iProov face capture and reports the outcome to the calling activity through setResult.
 * onCreate binds the progress views, reads the endpoint, user id, token and screenshot flag from
 * the launching intent, registers this activity as the SDK listener and launches the capture. SDK
 * callbacks then either update the progress panel or set a result code and finish. Success passes
 * back the user id and token received at launch, while the listener is unregistered again in
 * onDestroy.
 */
package com.norrilin.acuantipliveness.facialcapture.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.norrilin.acuantipliveness.R
import com.iproov.sdk.IProov
import com.iproov.sdk.IProovException

class FacialCaptureActivity : AppCompatActivity(), IProov.Listener {

    private var userId: String? = null
    private var token: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facial_capture)
        progLayout = findViewById(R.id.progress_layout) as LinearLayout
        progView = findViewById(R.id.progressBar) as ProgressBar
        progText = findViewById(R.id.pbText) as TextView

        // If the "token" extra is missing, token stays null and the token!! passed to launch
        // throws NullPointerException.
        val ipUrl = intent.getStringExtra("ipUrl") as String?
        userId = intent.getStringExtra("userId") as String?
        token = intent.getStringExtra("token") as String?
        val ipScreenshots = intent.getBooleanExtra("ipScreenshots", false)

        val options = IProov.Options()
        options.ui.autoStartDisabled = false
        options.ui.filter = IProov.Filter.CLASSIC
        options.ui.title = ""
        options.ui.enableScreenshots = ipScreenshots

        // The listener must be registered before launch so that every callback from this capture
        // reaches this activity.
        IProov.registerListener(this)
        IProov.launch(this, ipUrl, token!!, options)
    }

    override fun onDestroy() {
        super.onDestroy()
        IProov.unregisterListener()
    }

    private fun onProcessing(status: String, progress: Int) {
        progLayout.visibility = View.VISIBLE
        progText.text = status
        progView.progress = progress
    }

    override fun onSuccess(token: String) {
        val returnIntent = Intent()
        returnIntent.putExtra("userId", userId)
        // this.token is the token from the launching intent; the callback's own token parameter
        // shadows the field and is not returned.
        returnIntent.putExtra("token", this.token)
        setResult(NORRILIN_SUCCESS_CODE, returnIntent)
        finish()
    }

    override fun onFailure(reason: String?, feedback: String?) {
        // Failure and error both finish with -22, so a caller cannot tell them apart by code;
        // cancellation uses -24.
        setResult(-22, Intent())
        finish()
    }

    override fun onProcessing(progress: Double, message: String) {
        // Multiplies by 100 and truncates, so a progress of 0.425 shows as 42.
        onProcessing(message, (progress * 100).toInt())
    }

    override fun onCancelled() {
        setResult(-24, Intent())
        finish()
    }

    override fun onError(e: IProovException) {
        setResult(-22, Intent())
        finish()
    }

    /**
     * Assigned in onCreate; a progress callback arriving before that would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var progView: ProgressBar
    private lateinit var progLayout: LinearLayout
    private lateinit var progText: TextView

    companion object {
        const val NORRILIN_SUCCESS_CODE = 10000
    }
}
