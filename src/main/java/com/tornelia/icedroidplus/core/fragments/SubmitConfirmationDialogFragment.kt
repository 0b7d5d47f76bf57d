/*
 * Confirmation dialog built in code, with a title, a subtitle and an OK button that dismisses it.
 * Its texts arrive as fragment arguments.
 */
package com.tornelia.icedroidplus.core.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * "Sent" confirmation shown on phones after a request or a comment card; its button closes it.
 */
class SubmitConfirmationDialogFragment : BaseIceDialogFragment() {

    companion object {
        private const val TITLE = "title"
        private const val SUBTITLE = "subtitle"

        /**
         * The texts go into the arguments Bundle rather than fields, so they survive the fragment
         * being recreated, for example after a configuration change.
         */
        fun createSubmitConfirmationDialog(title: String, subtitle: String) =
            SubmitConfirmationDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(TITLE, title)
                    putString(SUBTITLE, subtitle)
                }
            }
    }

    /**
     * Overrides the framework onCreateView, so the base's two-argument version is not used, and
     * the hooks below are empty only to meet the abstract contract.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = mTheme.alertDialogBg(context)
            addView(TextView(context).apply { text = arguments?.getString(TITLE) })
            addView(TextView(context).apply { text = arguments?.getString(SUBTITLE) })
            addView(Button(context).apply {
                setText(android.R.string.ok)
                setOnClickListener { dismiss() }
            })
        }
    }

    override fun loadFragment() {}

    override fun setIceDescriptions() {}
}
