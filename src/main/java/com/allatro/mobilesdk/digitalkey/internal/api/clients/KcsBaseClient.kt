/*
 * Declares the reservation, key, check-in and check-out, app-install, user and selfie-matching
 * calls that a client must provide, each returning an RxJava type so results arrive
 * asynchronously. Single calls deliver exactly one value or an error, Completable calls report
 * only success or failure, and the one Maybe call may finish with no value at all.
 * createAppInstall, getAppInstall and updateAppInstall each yield the AllatroAppInstall type that
 * createKey, getActiveKeyIds and deleteAppInstall take.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.v1.NorrilinVerificationResponse
import com.allatro.api.v1.TaskDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import java.io.File

interface KcsBaseClient {

    fun importReservation(confirmationNumber: String, lastName: String): Single<AllatroMobileSdkWithRx.ReservationImportResult>

    fun importReservationByLoyaltyNumber(loyaltyNumber: String, lastName: String): Single<AllatroMobileSdkWithRx.LoyaltyReservationImportResult>

    fun createKey(reservationId: String, locationId: String, appInstall: AllatroAppInstall): Single<AllatroKeyCreationInfo>

    fun activateKey(reservationId: String, keyId: String): Completable

    fun startMobileCheckIn(reservationId: String): Single<TaskDetails>

    /**
     * The card details are passed as separate values, with the expiration month and year as Ints
     * rather than one formatted string.
     */
    fun startMobileCheckInWithPaymentToken(
        reservationId: String,
        paymentToken: String,
        paymentCardType: String,
        lastFourDigits: String,
        expirationMonth: Int,
        expirationYear: Int
    ): Single<TaskDetails>

    fun startMobileCheckOut(reservationId: String): Single<TaskDetails>

    fun getReservations(): Single<List<AllatroReservationWithDetails>>

    fun getReservation(reservationId: String): Single<AllatroReservation>

    /**
     * Because this returns a Maybe, the call can complete without a URL instead of failing.
     */
    fun getFolioUrl(reservationId: String): Maybe<String>

    /**
     * Returns the same TaskDetails type that the check-in and check-out calls yield.
     */
    fun getTaskStatus(taskId: String): Single<TaskDetails>

    fun createAppInstall(userId: String, fcmToken: String, applicationId: String): Single<AllatroAppInstall>

    fun getAppInstall(appInstall: AllatroAppInstall): Single<AllatroAppInstall>

    /**
     * Takes both the current install and the new FCM token, and returns an updated install.
     */
    fun updateAppInstall(currentAppInstall: AllatroAppInstall, newFcmToken: String): Single<AllatroAppInstall>

    fun deleteAppInstall(appInstall: AllatroAppInstall): Completable

    fun getActiveKeyIds(reservationId: String, appInstall: AllatroAppInstall): Single<List<String>>

    fun getCurrentLoggedInUser(): Single<AllatroUser>

    fun matchSelfieWithDocument(reservationId: String, selfie: File): Single<NorrilinVerificationResponse>
}
