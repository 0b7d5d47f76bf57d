/*
 * Loads a reservation together with its folio, tracks a separate request that emails the folio,
 * and exposes both through one combined screen state. reloadFolio zips the stored reservation with
 * the SDK folio, whose bill items are grouped into date sections, and writes loading, success or
 * error into its own LiveData. emailFolio does the same for the email call. The init block merges
 * both LiveData into screenState, and onCleared disposes every pending request.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.application.IceAllatroGlue
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.util.Event
import com.tornelia.icedroidplus.core.mobilekey.util.toJavaDate
import com.allatro.mobilesdk.digitalkey.api.BillItem
import com.allatro.mobilesdk.digitalkey.api.MoneyAmount
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.Date

class ReservationFolioViewModel(application: Application, private val persister: MobileKeyFlowStatePersister) : AndroidViewModel(application) {

    private val subscriptions = CompositeDisposable()

    /**
     * Nested inside subscriptions, so disposing the parent in onCleared also disposes folio loads,
     * while clearing only this container in reloadFolio leaves email requests running.
     */
    private val folioSubscriptions = CompositeDisposable().also { subscriptions.add(it) }

    private val reservationFolioState = MutableLiveData<Event<FolioLoadResult>>()

    private val emailFolioScreenState = MutableLiveData<Event<EmailFolioResult>>()

    val screenState = MediatorLiveData<ReservationFolioScreenState>()

    private val iceAllatroGlue: IceAllatroGlue = IceApp.get(application).iceAllatroGlue

    init {
        // Each source rebuilds the whole screen state and carries over the other source's last
        // event, so an email update never erases the loaded folio and a folio update never erases
        // the email result.
        screenState.addSource(reservationFolioState) {
            screenState.value = ReservationFolioScreenState(it, screenState.value?.emailFolioResult)
        }
        screenState.addSource(emailFolioScreenState) {
            screenState.value = ReservationFolioScreenState(screenState.value?.folioLoadResult, it)
        }
    }

    fun reloadFolio(reservationId: String) {
        // Drops any folio load still running so an older result cannot overwrite this one. A
        // pending email request is kept, since it lives in a separate container.
        folioSubscriptions.clear()
        val reservationSingle = persister.getReservation(reservationId).toSingle()

        // The folio is requested only after the SDK is obtained, and its bill items are sectioned
        // by date before the zip.
        val bookingSingle = iceAllatroGlue.getSdk().flatMap { sdk ->
            sdk.getFolio(reservationId).toSingle().map {
                SectionedFolio(splitBillItemsByDate(it.billItems), it.currentBalance)
            }
        }

        // zip emits only when both sources succeed; if either fails, the error branch runs and the
        // other value is discarded.
        Single.zip(
            reservationSingle,
            bookingSingle,
            BiFunction<Reservation, SectionedFolio, Pair<Reservation, SectionedFolio>> { reservation, folio ->
                Pair(reservation, folio)
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The loading state reuses the previous reservation, folio and error, so the
                // screen can keep showing old data while a reload runs.
                reservationFolioState.value = Event(reservationFolioState.value?.peekContent().let {
                    FolioLoadResult(reservation = it?.reservation, folio = it?.folio, isLoading = true, error = it?.error)
                })
            }
            .onTerminateDetach()
            .subscribe({ (reservation, folio) ->
                reservationFolioState.value = Event(FolioLoadResult(reservation = reservation, folio = folio, isLoading = false))
            }, { error ->
                reservationFolioState.value = Event(reservationFolioState.value?.peekContent().let {
                    // On failure the previous reservation and folio are kept and only isLoading
                    // and error change.
                    FolioLoadResult(reservation = it?.reservation, folio = it?.folio, isLoading = false, error = error)
                })
            })
            .addTo(folioSubscriptions)
    }

    fun emailFolio(reservationId: String, email: String) {
        // Unlike reloadFolio, earlier email requests are not cancelled, so in overlapping calls
        // whichever finishes last sets the state.
        iceAllatroGlue.getSdk()
            .flatMap { sdk ->
                sdk.emailFolio(reservationId, email)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                emailFolioScreenState.value = Event(EmailFolioResult(isLoading = true))
            }
            .onTerminateDetach()
            .subscribe { _, error ->
                if (error != null) {
                    emailFolioScreenState.value = Event(EmailFolioResult(error = error))
                } else {
                    // Success is the default result, not loading and with no error.
                    emailFolioScreenState.value = Event(EmailFolioResult())
                }
            }
            .addTo(subscriptions)
    }

    override fun onCleared() {
        subscriptions.dispose()
    }

    data class FolioLoadResult(
        val reservation: Reservation? = null,
        val folio: SectionedFolio? = null,
        val isLoading: Boolean = false,
        val error: Throwable? = null
    )

    data class EmailFolioResult(
        val isLoading: Boolean = false,
        val error: Throwable? = null
    )

    data class ReservationFolioScreenState(
        val folioLoadResult: Event<FolioLoadResult>? = null,
        val emailFolioResult: Event<EmailFolioResult>? = null
    ) {
        /**
         * True while either request is in flight; a missing event counts as not loading.
         */
        fun isLoading() =
            ((folioLoadResult != null) && (folioLoadResult.peekContent()?.isLoading == true)) ||
            ((emailFolioResult != null) && (emailFolioResult.peekContent()?.isLoading == true))
    }

    data class SectionedFolio(val sections: List<FolioSection>, val currentBalance: MoneyAmount)

    data class FolioSection(val billItems: List<BillItem>, val date: Date)

    // Sorts the items by date and groups items sharing a date into one section.
    internal fun splitBillItemsByDate(billItems: List<BillItem>): List<FolioSection> =
        if (billItems.isEmpty()) {
            /**
             * Returning early avoids calling first() on an empty list, which would throw.
             */
            emptyList()
        } else {
            val sections = mutableListOf<FolioSection>()
            // sortedBy is stable, so items sharing a date keep their input order within the
            // section.
            val sorted = billItems.sortedBy { it.date }
            var currentDate = sorted.first().date
            var sectionItems = mutableListOf<BillItem>()
            // The first section is added while still empty and is filled through the shared
            // sectionItems list. Example: dates D2, D1, D1 sort to D1, D1, D2; both D1 items join
            // this section and D2 starts a second.
            sections.add(FolioSection(sectionItems, currentDate.toJavaDate()))
            for (billItem in sorted) {
                // Grouping compares the raw item dates with equals; toJavaDate is applied only to
                // the date stored on each section.
                if (billItem.date == currentDate) {
                    sectionItems.add(billItem)
                } else {
                    currentDate = billItem.date
                    sectionItems = mutableListOf(billItem)
                    sections.add(FolioSection(sectionItems, currentDate.toJavaDate()))
                }
            }
            sections
        }
}
