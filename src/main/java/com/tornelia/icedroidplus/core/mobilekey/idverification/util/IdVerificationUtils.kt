package com.tornelia.icedroidplus.core.mobilekey.idverification.util

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.global.utility.IceCache
import com.tornelia.icedroidplus.core.utility.IceDescriptions

/** A text of the ID-verification screens, from the hotel's descriptions. */
fun Context.getIceDescription(key: String): String = IceDescriptions.get(this, "idVerification", key).replace("\\n", "\n")

@JvmName("getIceDescriptionFor")
fun getIceDescription(context: Context, key: String): String = context.getIceDescription(key)

/** A switch of the ID-verification test backend, kept in the app's settings. */
fun getSetting(context: Context, key: String, default: Boolean): Boolean = IceCache.get(context, key, default)

/**
 * Shows an error in the container; its button removes nothing itself and runs onDone. An error
 * screen that the system recreates has lost onDone, so its button then closes the screen.
 */
fun showError(fm: FragmentManager, containerId: Int, tag: String, title: String, message: String, onDone: () -> Unit) {
    val fragment = IdVerificationErrorFragment().apply {
        arguments = Bundle().apply {
            putString("title", title)
            putString("message", message)
        }
        this.onDone = onDone
    }
    fm.beginTransaction().add(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss()
}

class IdVerificationErrorFragment : Fragment(R.layout.fragment_id_verification_error) {
    internal var onDone: () -> Unit = { parentFragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.idvErrorTitle).text = requireArguments().getString("title")
        view.findViewById<TextView>(R.id.idvErrorMessage).text = requireArguments().getString("message")
        view.findViewById<Button>(R.id.idvErrorButton).apply {
            text = requireContext().getIceDescription("errorOkButton")
            setOnClickListener { onDone() }
        }
    }
}
