/*
 * Runs the selfie step of ID verification. It first makes sure camera permission is granted, then
 * fills in the localized texts and wires a shutter button that opens the face capture activity.
 * The capture comes back through onActivityResult: on success, the returned image location is
 * stored in the activity-scoped view model and the progress-or-result fragment is swapped in; on
 * cancellation or failure, an error with a retry is shown. The host activity must implement
 * ProgressListener, whose progress indicator is shown when the camera opens and hidden when any
 * activity result arrives.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.norrilin.acuantcommon.exception.NorrilinException
import com.norrilin.acuantfacecapture.FaceCaptureActivity
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.global.utility.IceAllatroLogger
import com.tornelia.icedroidplus.core.mobilekey.idverification.listeners.ProgressListener
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.showError
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationStepsViewModel

class IdVerificationSelfPhotoFragment : Fragment() {

    interface IdVerificationSelfieFragmentListener {

        fun scanningInProgressSelfPhoto()

        fun successSelfPhoto()

        fun failSelfPhoto()
    }

    /**
     * The view model is scoped to the activity, so the selfie location written here is shared with
     * the other fragments hosted by that activity.
     */
    private val viewModel: IdVerificationStepsViewModel by lazy {
        ViewModelProvider(requireActivity())[IdVerificationStepsViewModel::class.java]
    }
    private lateinit var progressListener: ProgressListener
    private val iceAllatroLogger = IceAllatroLogger()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Throws ClassCastException if the host activity does not implement ProgressListener.
        progressListener = context as ProgressListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_id_verification_self_photo, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The screen's texts and click listeners are only set up once permission is held, so
        // without permission the buttons stay inert.
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            initialize()
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CODE_CAMERA_PERMISSION
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CODE_CAMERA_PERMISSION ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initialize()
                } else {
                    iceAllatroLogger.error(
                        "Norrilin Error",
                        NorrilinException("Camera permission is denied")
                    )
                    // On denial the step closes immediately instead of leaving a screen with no
                    // working camera.
                    requireActivity().supportFragmentManager.popBackStackImmediate()
                }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The progress indicator is hidden before the codes are checked, so it clears even for
        // results this fragment does not handle.
        progressListener.showProgress(false)
        when (requestCode) {
            REQUEST_CODE_SELF_IMAGE_ACTIVITY -> {
                when (resultCode) {
                    RESULT_FACE_CAPTURED -> {
                        // The location stays null if the capture activity sent no such extra.
                        viewModel.capturedSelfieUri = data?.getStringExtra(EXTRA_OUTPUT_URL)
                        viewModel.isFromDocument = false
                        // The shutter button is hidden so no second capture can be started while
                        // the next fragment is shown.
                        requireView().findViewById<TextViewPlus>(R.id.selfieShutterButton)
                            .visibility = View.GONE
                        showFragment(IdVerificationProgressOrResultFragment())
                    }
                    // A cancelled capture and every other result code show the same error body and
                    // differ only in their title.
                    RESULT_FACE_CAPTURE_CANCELED -> error(
                        requireContext().getIceDescription(
                            "selfImageCanceledError"
                        )
                    )
                    else -> error(requireContext().getIceDescription("selfImageError"))
                }
            }
        }
    }

    private fun initialize() {
        requireView().findViewById<TextViewPlus>(R.id.idvTakePhotoTitle).text =
            requireContext().getIceDescription("selfImageTitle")
        requireView().findViewById<TextViewPlus>(R.id.idvTakePhotoDescription).text =
            requireContext().getIceDescription("selfImageDescription")
        requireView().findViewById<TextViewPlus>(R.id.selfieShutterButton).apply {
            text = requireContext().getIceDescription("selfImageShutterButton")
            setOnClickListener {
                // The indicator stays visible until onActivityResult hides it.
                progressListener.showProgress(true, requireContext().getIceDescription("sdkOpenCameraAction"))
                takePhoto()
            }
        }

        requireView().findViewById<ImageView>(R.id.arrowBack)
            .setOnClickListener {
                // Finishes the whole activity rather than popping back, which leaves the
                // verification flow entirely.
                requireActivity().finish()
            }
    }

    private fun takePhoto() {
        startActivityForResult(
            Intent(requireContext(), FaceCaptureActivity::class.java),
            REQUEST_CODE_SELF_IMAGE_ACTIVITY
        )
    }

    /**
     * Shows an error screen in the child container; its retry action relaunches the capture
     * directly, without showing the progress indicator first.
     */
    private fun error(title: String) {
        showError(
            childFragmentManager,
            R.id.idVerificationFragment,
            ERROR_FRAGMENT_TAG,
            title,
            requireContext().getIceDescription("selfImageErrorMessage")
        ) {
            takePhoto()
        }
    }

    private fun showFragment(fragment: Fragment) {
        // Adding the transaction to the back stack lets Back return to the selfie screen.
        // commitAllowingStateLoss does not throw if state was already saved, but such a
        // transaction can be lost when the fragment is later restored.
        childFragmentManager.beginTransaction()
            .replace(R.id.idVerificationFragment, fragment, SELF_FRAGMENT_TAG)
            .addToBackStack(BACKSTACK_NAME)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commitAllowingStateLoss()
    }

    companion object {
        /**
         * These request codes route the permission callback and the activity result back to the
         * right branch.
         */
        private const val REQUEST_CODE_CAMERA_PERMISSION = 2

        private const val REQUEST_CODE_SELF_IMAGE_ACTIVITY = 7

        // Result codes returned by the face capture activity
        private const val RESULT_FACE_CAPTURED = 2
        private const val RESULT_FACE_CAPTURE_CANCELED = 4
        private const val EXTRA_OUTPUT_URL = "outputUrl"

        private const val SELF_FRAGMENT_TAG = "SELF_FRAGMENT_TAG"
        private const val BACKSTACK_NAME = "SELF_PHOTO"
        private const val ERROR_FRAGMENT_TAG = "ERROR_FRAGMENT_TAG"
    }
}
