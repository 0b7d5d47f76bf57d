/*
 * Shows a card-entry web page in a WebView for one reservation and hands the resulting card token
 * to the view model for storage. createForReservationWithId puts the reservation id in the
 * arguments. onStart asks the view model for a payment token, and each time that LiveData emits,
 * the page is loaded from the app's assets. The page's script calls back through WebAppInterface,
 * registered as the JavaScript object "Android", to read the token and to report a chosen or
 * removed card. The fragment forwards those reports to the view model and updates the button
 * panel.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.tornelia.android.widget.ActiveButtonPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.allatro.android.logger.Logger

class CreditCardFragment : Fragment() {

    private val theme: IceThemeUtils by lazy { IceThemeUtils(context) }
    /**
     * Created on first access, which happens in onViewCreated when the token observer is attached.
     */
    private val viewModel: CreditCardViewModel by lazy { createViewModel<CreditCardViewModel>() }

    /**
     * Set in onCreate from the arguments and used by both card callbacks as the key for the stored
     * card.
     */
    private lateinit var reservationId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // A fragment created without the reservation id argument fails here at creation, not later
        // when the page reports a card; createForReservationWithId always supplies the id.
        reservationId = arguments?.getString(ARGS_RESERVATION_ID) ?: throw IllegalStateException("Can't show credit card form without reservation id")
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_credit_card, container, false)

        rootView.findViewById<ActiveButtonPlus>(R.id.ccButton).apply { 
            setOnClickListener {
                // The button leaves this screen by popping the activity's back stack.
                activity?.supportFragmentManager?.popBackStack()
            }
        }

        rootView.findViewById<ActiveButtonPlus>(R.id.ccButton).apply {
            background = theme.rectRoundCornerActiveColor(this@CreditCardFragment.context)
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view still exists during onDestroyView, so the WebView can still be looked up here
        // and destroyed before the view hierarchy is released.
        requireView().findViewById<WebView>(R.id.webView).destroy()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Load custom webview to receive credit card info from MyCheck
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        val logger = IceApp.get(requireContext()).iceAllatroGlue.logger
        // Exposes WebAppInterface to the page's script as the global object "Android"; the script
        // can only call it because JavaScript is enabled above.
        requireView().findViewById<WebView>(R.id.webView).addJavascriptInterface(WebAppInterface(this, logger), "Android")
        requireView().findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.databaseEnabled = true
        requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // The WebView is shown and the progress bar removed only when a page finishes
                // loading, so the spinner stays until the first load completes.
                requireView().findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        }

        // Each token emission reloads the page, and the environment decides which asset file is
        // loaded. The page then reads the token back through getMyCheckToken. Observing with
        // viewLifecycleOwner stops delivery once the view is destroyed.
        viewModel.listenForMyCheckToken().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/" + it.environment.assetLocation())
        })
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so returning to this screen fetches a fresh token and, through the
        // observer, reloads the page.
        viewModel.fetchPaymentToken()
    }

    /**
     * Holds the activity's keyboard mode from before onResume so that onPause can put it back; it
     * is 0 until the first resume.
     */
    private var windowSoftInputMode: Int = 0
    override fun onResume() {
        super.onResume()
        activity?.also { activity ->
            windowSoftInputMode = activity.window.attributes.softInputMode
            // Adjust-resize shrinks the window when the keyboard opens, which keeps the page's
            // input fields visible.
            activity.window.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE)

            MobileKeyEventHandler.getInstance().onCreditCardScreen(activity)
        }
    }

    override fun onPause() {
        super.onPause()

        // Restores the mode saved in onResume, so other screens keep their own keyboard behaviour.
        requireActivity().window.setSoftInputMode(windowSoftInputMode)
    }

    // Is called from WebAppInterface when the credit card token is ready
    fun tokenReceived(cardToken: String, cardType: String, first6Digits: String, last4Digits: String, expirationMonth: Int, expirationYear: Int) {
        // The card is persisted first. The UI update is then posted to the main thread, because
        // JavaScript interface calls arrive on a WebView background thread.
        viewModel.saveCreditCardToken(reservationId, cardToken, cardType, first6Digits, last4Digits, expirationMonth, expirationYear)

        activity?.also { activity ->
            activity.runOnUiThread(TokenReceivedRunnable(activity, this, last4Digits))
        }
    }

    // Is called from WebAppInterface when customer removed his credit card
    private fun tokenRemoved() {
        viewModel.removeCreditCardToken(reservationId)

        activity?.also { activity ->
            activity.runOnUiThread {
                // The callback can arrive after the fragment is detached or its view is destroyed,
                // so the panel is only touched while both are still present.
                if (isAdded && view != null) {
                    requireView().findViewById<FrameLayout>(R.id.ccButtonPanel).apply {
                        visibility = View.GONE
                    }
                }
            }
        }
    }

    // This class is interface between MyCheck js and native android code
    class WebAppInterface(private val fragment: CreditCardFragment, private val logger: Logger) {
        /**
         * Called by the page's script with the token and card details once a card is chosen. Each
         * method in this class runs on a WebView background thread, not the main thread.
         */
        @JavascriptInterface
        fun setCreditCardToken(cardToken: String, cardType: String, first6Digits: String, last4Digits: String, expirationMonth: Int, expirationYear: Int) {
            logger.debug("Credit card token is passed from MyCheck webview")
            fragment.tokenReceived(cardToken, cardType, first6Digits, last4Digits, expirationMonth, expirationYear)
        }

        @JavascriptInterface
        fun removeCreditCardToken() {
            logger.debug("Credit card is not chosen")
            // tokenRemoved is private in the outer class, and a nested class may still call it.
            fragment.tokenRemoved()
        }

        @JavascriptInterface
        fun getMyCheckToken(): String? {
            // Returns the last token delivered to the LiveData, or null if none has arrived yet.
            return fragment.viewModel.listenForMyCheckToken().value?.token
        }
    }

    companion object {
        const val FRAGMENT_TAG = "CREDIT_CARD_FRAGMENT_TAG"

        private const val ARGS_RESERVATION_ID = "ARGS_RESERVATION_ID"

        /**
         * Builds the fragment with the reservation id that onCreate requires.
         */
        fun createForReservationWithId(reservationId: String): CreditCardFragment {
            val fragment = CreditCardFragment()
            val args = Bundle()
            args.putString(ARGS_RESERVATION_ID, reservationId)
            fragment.arguments = args
            return fragment
        }
    }
}
