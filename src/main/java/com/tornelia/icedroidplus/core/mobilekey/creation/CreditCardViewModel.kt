/*
 * Fetches the payment token and environment that the card page needs, and saves or deletes a
 * reservation's card token through MobileKeyFlowStatePersister. fetchPaymentToken fetches both
 * values on an io thread and publishes them through a LiveData that the fragment observes. The
 * save and remove calls forward straight to the persister and only log the outcome.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.application.MyCheckEnvironment
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister
import com.allatro.android.logger.Logger
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class CreditCardViewModel(
    application: Application,
    private val persister: MobileKeyFlowStatePersister,
    private val logger: Logger,
): AndroidViewModel(application) {

    private val subscriptions = CompositeDisposable()
    /**
     * Holds the latest token and environment, and stays empty until the first successful fetch.
     */
    private val mycheckTokenLiveData = MutableLiveData<PaymentTokenInformation>()
    fun listenForMyCheckToken(): LiveData<PaymentTokenInformation> = mycheckTokenLiveData

    /**
     * zip waits for both sources and combines them into one PaymentTokenInformation. If either
     * source fails, the error handler logs it and nothing is posted, so the fragment never loads
     * the page for that fetch.
     */
    fun fetchPaymentToken() {
        val iceAllatroGlue = IceApp.get(getApplication()).iceAllatroGlue

        // We need 2 data pieces at the same time
        Single.zip(
            // Payment token for MyCheck
            iceAllatroGlue.sdk
                .flatMap { it.getPaymentRefreshToken() },
            // MyCheck environment for us to use correct sdk
            iceAllatroGlue.myCheckEnvironment,
            BiFunction { token: String, env: MyCheckEnvironment -> PaymentTokenInformation(token, env) }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // postValue hands the value to the main thread; if several values are posted
                    // before delivery, observers see only the newest.
                    mycheckTokenLiveData.postValue(it)
                },{
                    logger.error("Error during payment token fetch", it)
                }
            )
            .addTo(subscriptions)
    }

    /**
     * Pairs the token with its environment, so the fragment can choose the asset page and the page
     * can read the matching token.
     */
    data class PaymentTokenInformation(val token: String, val environment: MyCheckEnvironment)

    override fun onCleared() {
        /**
         * Disposes any fetch still in progress, so it cannot post after the view model is cleared.
         */
        subscriptions.clear()
    }

    fun saveCreditCardToken(reservationId: String, cardToken: String, cardType: String, first6Digits: String, last4Digits: String, expirationMonth: Int, expirationYear: Int) {
        // Subscribed immediately with no scheduler of its own. The result is only logged and is
        // not reported back to the fragment.
        persister.saveCreditCardToken(reservationId, cardToken, cardType, first6Digits, last4Digits, expirationMonth, expirationYear)
            .subscribe(
                { logger.debug("Credit card token for $reservationId was saved") },
                { logger.error("Error during saving credit card token for $reservationId") }
            )
    }

    fun removeCreditCardToken(reservationId: String) {
        // Deletes the card stored under this reservation id; as with saving, a failure is only
        // logged.
        persister.deleteCreditCardToken(reservationId)
            .subscribe(
                { logger.debug("Credit card token for $reservationId was removed") },
                { logger.error("Error during removing credit card token for $reservationId") }
            )
    }
}
