/*
 * Hosts a WebView that loads the credentials provider's authorization page, in login or
 * registration mode as set by the factory argument. Its WebViewClient watches page starts to tell
 * the activity which page is showing. It also intercepts the provider's redirect and finishes
 * sign-in off the main thread. Results come back on the main thread through the listener the host
 * activity must implement. A pending sign-in is dropped when the view is destroyed.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.allatro.auth.AllatroBaseCredentialsProvider
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * The mobile-key cloud's sign-in page, or its page to create an account. When the page
 * redirects back to the app, the authorization code is exchanged for the guest's tokens.
 */
class AccountWebViewFragment : Fragment(R.layout.fragment_account_web_view) {

    interface AccountWebViewFragmentListener {
        fun onAuthSuccess()
        fun onAccountCreated()
        fun onLoginPageLoadStarted()
        fun onRegistrationPageLoadStarted()
    }

    private lateinit var listener: AccountWebViewFragmentListener
    /**
     * Holds the sign-in exchange. It is cleared in onDestroyView, so no result callback runs
     * against a fragment whose view is gone.
     */
    private val subscriptions = CompositeDisposable()

    private val credentialsProvider: AllatroBaseCredentialsProvider
        get() = IceApp.get(requireContext()).iceAllatroGlue.credentialsProvider as AllatroBaseCredentialsProvider

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as AccountWebViewFragmentListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<WebView>(R.id.accountWebView).apply {
            settings.javaScriptEnabled = true
            webViewClient = AccountWebViewClient()
            // A true argument selects the registration page and false the login page. Only the
            // factories below set it.
            loadUrl(credentialsProvider.authorizationUrl(requireArguments().getBoolean(ARG_REGISTRATION)))
        }
    }

    override fun onDestroyView() {
        subscriptions.clear()
        super.onDestroyView()
    }

    inner class AccountWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
            when {
                url.contains("/oauth/register") -> listener.onRegistrationPageLoadStarted()
                url.contains("/oauth/authorize") -> {
                    // An authorize URL that carries account_created=true means registration has
                    // just finished. In that case onAccountCreated fires first and the login
                    // notice follows, both for this one page start.
                    if (url.contains("account_created=true")) listener.onAccountCreated()
                    listener.onLoginPageLoadStarted()
                }
            }
        }

        @Deprecated("Still the one the platform calls on older devices")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            // Any URL that is not the provider's redirect loads normally in the WebView. Returning
            // true below keeps the redirect itself from loading.
            if (!credentialsProvider.isRedirect(url)) return false
            credentialsProvider.completeSignIn(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ listener.onAuthSuccess() }, {
                    IceLogger.e(TAG, "Sign-in failed", it)
                    // On failure the login page loads again, in login mode even if the fragment
                    // started in registration mode.
                    view?.loadUrl(credentialsProvider.authorizationUrl(false))
                })
                .addTo(subscriptions)
            return true
        }
    }

    companion object {
        private const val TAG = "AccountWebViewFragment"
        private const val ARG_REGISTRATION = "registration"

        private fun build(registration: Boolean) =
            AccountWebViewFragment().apply { arguments = Bundle().apply { putBoolean(ARG_REGISTRATION, registration) } }

        fun buildFragmentForRegistration() = build(true)

        fun buildFragmentForLogin() = build(false)
    }
}
