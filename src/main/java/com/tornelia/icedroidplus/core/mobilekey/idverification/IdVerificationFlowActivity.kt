/*
 * Runs an ID verification flow for one reservation: onCreate validates the reservation ID extra
 * and the stored SDK credentials, initializes the Norrilin SDK while a touch-blocking progress
 * overlay is shown, and only on success starts observing the view model's state. Each state change
 * swaps a single fragment into the container. The fragments report back through the listener
 * methods, which forward to the view model or end the activity with ID_VERIFICATION_RESULT_CODE.
 * Any initialization failure shows an error fragment whose dismissal finishes the activity.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import com.norrilin.acuantcommon.exception.NorrilinException
import com.norrilin.acuantcommon.initializer.NorrilinInitializer
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.initializer.ImageProcessorInitializer
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings
import com.tornelia.icedroidplus.core.global.utility.IceAllatroLogger
import com.tornelia.icedroidplus.core.global.utility.decodeSettingsString
import com.tornelia.icedroidplus.core.mobilekey.AuthenticatedUserActivity
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationLandingFragment
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationProgressOrResultFragment
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationStepsFragment
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationTempFragment
import com.tornelia.icedroidplus.core.mobilekey.idverification.listeners.ProgressListener
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.Event
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.showError
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationFlowActivityViewModel

/**
 * The main Activity that manages the ID Verification Flow. It displays the different fragments for the different states.
 */
class IdVerificationFlowActivity : AuthenticatedUserActivity(), IdVerificationLandingFragment.IdVerificationLandingFragmentListener,
    IdVerificationStepsFragment.IdVerificationStepsFragmentListener, IdVerificationTempFragment.IdVerificationTempFragmentListener,
    ProgressListener {

    internal val iceAllatroLogger = IceAllatroLogger()
    private val settings = GlobalSettings.getInstance()
    /**
     * Created on first access, which happens in the SDK success callback or a fragment listener
     * call, not in onCreate itself.
     */
    internal val viewModel: IdVerificationFlowActivityViewModel by lazy { createViewModel(this) }

    /**
     * Throws IllegalArgumentException if the extra is absent; onCreate has already rejected a null
     * or blank value before the flow starts.
     */
    val reservationId: String
        get() = requireNotNull(intent.getStringExtra(EXTRA_RESERVATION_ID))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_id_validation)

        // A null or blank reservation ID stops the flow before any SDK work, so later reads of
        // reservationId always find a value.
        intent.getStringExtra(EXTRA_RESERVATION_ID).let {
            if (it.isNullOrBlank())
                initializationError(NorrilinException("Missing reservation ID"))
            else {

                val norrilinUser = settings.norrilinSdkUsername
                val norrilinPass = settings.norrilinSdkPassword
                val norrilinSub = settings.norrilinSdkSubscription

                // The raw settings are checked for blank before decoding; initializeNorrilinSdk
                // decodes them again before handing them to Credential.init.
                if (norrilinUser.isNullOrBlank() || norrilinPass.isNullOrBlank() || norrilinSub.isNullOrBlank()) {
                    initializationError(NorrilinException("Missing credentials"))
                } else {
                    // Progress is shown before the asynchronous initialization starts, and both
                    // callbacks hide it again.
                    showProgress(true, getIceDescription("sdkInitializeAction"))
                    initializeNorrilinSdk(
                        {
                            iceAllatroLogger.info("Success!")
                            showProgress(false)

                            // The observer is registered only after the SDK succeeds, so no
                            // fragment other than an error can appear until initialization has
                            // finished.
                            viewModel.state.observe(this, Observer<Event<IdVerificationFlowActivityViewModel.IdVerificationActivityState>> {
                                // getContentIfNotHandled yields each event's state only once, so a
                                // state that was already handled does not rebuild its fragment a
                                // second time.
                                it.getContentIfNotHandled()?.let { state ->
                                    when (state) {
                                        IdVerificationFlowActivityViewModel.IdVerificationActivityState.LandingScreen -> showFragment(
                                            IdVerificationLandingFragment()
                                        )
                                        IdVerificationFlowActivityViewModel.IdVerificationActivityState.TempScreen -> showFragment(
                                            IdVerificationTempFragment()
                                        )
                                        IdVerificationFlowActivityViewModel.IdVerificationActivityState.StepsScreen -> showFragment(
                                            IdVerificationStepsFragment()
                                        )
                                        IdVerificationFlowActivityViewModel.IdVerificationActivityState.ProgressOrResultScreen -> showFragment(
                                            IdVerificationProgressOrResultFragment()
                                        )
                                    }
                                }
                            })
                        },
                        { errors ->
                            showProgress(false)
                            // Each SDK error is logged with its code and description before the
                            // single generic error screen is shown.
                            errors.forEach {
                                iceAllatroLogger.error("Norrilin Error. ${it.errorCode}:${it.errorDescription}")
                            }
                            // Called without an exception, so only the message "Norrilin Error" is
                            // logged here; the details were logged just above.
                            initializationError()
                        })
                }
            }
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, the activity closes itself once the fragment manager
        // holds no fragments.
        if (supportFragmentManager.fragments.isNullOrEmpty())
            finish()
    }

    override fun acceptIdValidationButtonClicked() {
        viewModel.idVerificationAccepted()
    }

    override fun configured() {
        viewModel.configured()
    }

    override fun finishIdValidationButtonClicked() {
        // Callers that started this activity with ID_VERIFICATION_REQUEST_CODE see 2000 as the
        // result code on completion.
        setResult(ID_VERIFICATION_RESULT_CODE)
        finish()
    }

    override fun showProgress(visible: Boolean, text: String) {
        if (visible) {
            findViewById<LinearLayout>(R.id.mainProgressLayout)?.visibility = View.VISIBLE
            // FLAG_NOT_TOUCHABLE makes the window ignore touches while the overlay is up, and
            // clearing it on hide restores input.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        } else {
            findViewById<LinearLayout>(R.id.mainProgressLayout)?.visibility = View.GONE
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }

        // The label is updated whether the overlay is shown or hidden.
        findViewById<TextView>(R.id.pbText)?.text = text
    }

    internal fun showFragment(fragment: Fragment) {
        with(supportFragmentManager.beginTransaction()) {
            // Every screen uses the same container and tag, so replace leaves only one flow
            // fragment at a time, and without addToBackStack these swaps are not undone by Back.
            replace(R.id.idValidationFragment, fragment, ID_VERIFICATION_FRAGMENT_TAG)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            commit()
        }
    }

    /**
     * Credential.init must run before NorrilinInitializer.initialize, which depends on the
     * credentials already being set.
     */
    private fun initializeNorrilinSdk(successCallback: () -> Unit, errorCallback: (List<Error>) -> Unit) {
        // Only NorrilinException is caught here; any other exception thrown by the decode or init
        // calls propagates out of onCreate.
        try {

            // The stored settings are decoded here, after onCreate has checked that their raw
            // values are not blank.
            val norrilinUser = decodeSettingsString(settings.norrilinSdkUsername)
            val norrilinPass = decodeSettingsString(settings.norrilinSdkPassword)
            val norrilinSub = decodeSettingsString(settings.norrilinSdkSubscription)

            // TODO verify are these always hardcoded?
            val frm = "https://frm.norrilin.net"
            val assureUrl = "https://services.assureid.net"
            val medicscan = "https://medicscan.norrilin.net"
            val passlive = "https://us.passlive.norrilin.net"
            val acas = "https://acas.norrilin.net"
            val ozone = "https://ozone.norrilin.net"

            Credential.init(
                norrilinUser,
                norrilinPass,
                norrilinSub,
                frm,
                assureUrl,
                medicscan,
                passlive,
                acas,
                ozone
            )

            // ImageProcessorInitializer is the only module passed in; the package callback routes
            // the outcome to successCallback or errorCallback.
            NorrilinInitializer.initialize(
                "",
                this,
                listOf(
                    ImageProcessorInitializer()
                ),
                norrilinPackageCallback(this, successCallback, errorCallback)
            )
        } catch (e: NorrilinException) {
            // A synchronous failure uses the same error screen as the asynchronous error callback,
            // with the exception included in the log.
            initializationError(e)
        }
    }

    /**
     * The exception is optional because the asynchronous error path has only a list of Error
     * objects and no exception to pass.
     */
    private fun initializationError(e: NorrilinException? = null) {
        iceAllatroLogger.error("Norrilin Error", e)
        // The error fragment replaces whatever occupies the flow container, and its dismiss action
        // finishes the activity.
        showError(
            supportFragmentManager,
            R.id.idValidationFragment,
            ID_VERIFICATION_FRAGMENT_TAG,
            this.getIceDescription("sdkInitializeError"),
            this.getIceDescription("sdkInitializeErrorMessage")
        ) { finish() }
    }

    companion object {
        /**
         * The single tag shared by flow fragments and the error fragment.
         */
        private const val ID_VERIFICATION_FRAGMENT_TAG = "ID_VERIFICATION_FRAGMENT_TAG"
        const val EXTRA_RESERVATION_ID = "reservation_id"
        /**
         * The request code is meant for callers that start this activity for a result, and the
         * result code is the value it returns when the user finishes.
         */
        const val ID_VERIFICATION_REQUEST_CODE = 1000
        const val ID_VERIFICATION_RESULT_CODE = 2000
    }
}
