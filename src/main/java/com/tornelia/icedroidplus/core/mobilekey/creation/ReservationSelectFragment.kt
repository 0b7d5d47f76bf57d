/*
 * Shows the user's reservations in one list split into three sections (current, upcoming, past)
 * and reports the user's choices to the host activity. The view model publishes screen states: a
 * loading state shows the refresh spinner, a loaded list is sorted into the sections by
 * reservation state, and an error is passed to the host. The host must implement
 * ReservationSelectFragmentListener, which onAttach stores before anything else uses it. Tapping a
 * reservation sends its id to the host, both manual-import controls call manualImportSelected, and
 * pulling down reloads from the remote source.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tornelia.android.widget.ActiveButtonPlus
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.tornelia.icedroidplus.core.utility.ActivityAccess
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.tornelia.icedroidplus.core.widget.EmptyRecyclerView
import com.tornelia.icedroidplus.core.widget.ListItemsGapDecoration
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class ReservationSelectFragment : Fragment() {

    /**
     * Assigned in initSectionedAdapter, which onViewCreated runs before initReservationsList
     * attaches this adapter to the list.
     */
    private lateinit var sectionedReservationsListAdapter: SectionedRecyclerViewAdapter
    private lateinit var upcomingReservationsSection: UpcomingReservationsSection
    private lateinit var currentReservationsSection: CurrentReservationsSection
    private lateinit var pastReservationsSection: PastReservationsSection

    /**
     * Set in onAttach from the host context; every click handler and the error path rely on it
     * being set.
     */
    private lateinit var listener: ReservationSelectFragmentListener

    private val viewModel: ReservationSelectViewModel by lazy {
        createViewModel(this)
    }

    private val theme: IceThemeUtils by lazy { IceThemeUtils(context) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A retained instance survives configuration changes, so the view model and the sections
        // built here are kept rather than recreated.
        retainInstance = true
        return inflater.inflate(R.layout.fragment_reservation_select, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is the lifecycle owner, so states arrive only while it is started, after
        // onViewCreated has built the views that the handlers use.
        viewModel.reservationSelectState.observe(this, Observer { screenState ->
            screenState?.contentIfNotHandled?.also {
                        when (it) {
                            ReservationSelectViewModel.ReservationSelectScreenState.LoadingReservationList -> {
                                showReservationLoadProgress()
                            }
                            is ReservationSelectViewModel.ReservationSelectScreenState.ReservationListLoaded -> {
                                hideReservationLoadProgress()
                                // The spinner is cleared before the sections are refilled.
                                updateSectionsWithNewData(it.list)
                            }
                            is ReservationSelectViewModel.ReservationSelectScreenState.ReservationsLoadError -> {
                                hideReservationLoadProgress()
                                // The error goes to the host unchanged; the list keeps whatever it
                                // showed before.
                                listener.reservationsLoadFailed(it.error)
                            }

                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first; it is skipped while the fragment has no
        // activity.
        activity?.also { MobileKeyEventHandler.getInstance().onReservationListScreen(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setIceDescriptions()
        // Must run before initReservationsList, which reads the lateinit adapter.
        initSectionedAdapter()
        initTryManualImportFooter()
        initNoReservationsView()
        initReservationsList()
    }

    private fun setIceDescriptions() {
        view!!.findViewById<TextViewPlus>(R.id.selectYourReservation).text = getIceDescription(context, "reservationListHeaderTitle")
        view!!.findViewById<TextViewPlus>(R.id.noReservationsTitle).text = getIceDescription(context, "noReservationMainTitle")
        view!!.findViewById<TextViewPlus>(R.id.noReservationsDescription).text = getIceDescription(context, "noReservationDescriptionTitle")
        view!!.findViewById<ActiveButtonPlus>(R.id.manualImportBtn).text = getIceDescription(context, "noReservationButtonTitle")
    }

    private fun initNoReservationsView() {
        // The button is looked up inside noReservationsView, so it only appears in the empty
        // state.
        view!!.findViewById<View>(R.id.noReservationsView).findViewById<ActiveButtonPlus>(R.id.manualImportBtn).run {
            setOnClickListener {
                listener.manualImportSelected()
            }
        }
        view!!.findViewById<View>(R.id.noReservationsView).findViewById<ActiveButtonPlus>(R.id.manualImportBtn).run {
            background = theme.rectRoundCornerActiveColor(context)
        }
    }

    private fun initTryManualImportFooter() {
        // The footer text is followed by a space and a right-pointing triangle character.
        val spanText = SpannableString(getIceDescription(context, "reservationListFooterTitle") + " " + "\u25B6")

        // The match ignores case. indexOf returns -1 when the link text is missing, and the range
        // check then leaves the text uncolored. When it is found, the colour runs from the match
        // to the end of the string, arrow included. For example, a match at index 12 in a
        // 22-character string colours indices 12 to 21.
        spanText.indexOf(getIceDescription(context, "reservationListFooterTitleLink"), 0, true).also {
            if (it in 0 until spanText.length) {
                spanText.setSpan(ForegroundColorSpan(theme.activeBgColor), it, spanText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        view!!.findViewById<TextViewPlus>(R.id.tryManualImportView).run {
            text = spanText
        }

        view!!.findViewById<TextViewPlus>(R.id.tryManualImportView).run {
            setOnClickListener {
                listener.manualImportSelected()
            }
        }
    }

    private fun initReservationsList() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).run {
            setOnRefreshListener {
                // The spinner started by this pull is cleared only when a loaded or error state
                // arrives.
                viewModel.loadRemoteReservations()
            }
        }
        view!!.findViewById<EmptyRecyclerView>(R.id.reservationList).run {
            layoutManager = LinearLayoutManager(this@ReservationSelectFragment.context, LinearLayoutManager.VERTICAL, false)
            adapter = sectionedReservationsListAdapter
            addItemDecoration(ListItemsGapDecoration(R.dimen.reservations_list_items_gap, requireContext()))
        }
        val emptyView = view!!.findViewById<View>(R.id.noReservationsView)
        // The no-reservations view is handed to the list to act as its empty-state view.
        view!!.findViewById<EmptyRecyclerView>(R.id.reservationList).apply {
            setEmptyView(emptyView)
        }
    }

    private fun initSectionedAdapter() {
        sectionedReservationsListAdapter = SectionedRecyclerViewAdapter()
        // One click action is shared by all three sections. The adapter-wide position is converted
        // to an index inside the tapped section before the reservation is looked up.
        val selectedReservationAction = { section: ReservationsSection, position: Int ->
            try {
                val sectionPosition = sectionedReservationsListAdapter.getPositionInSection(position)
                val reservation = section.getReservationByPosition(sectionPosition)
                listener.reservationSelected(reservation.id)
            } catch (e: Throwable) {
                ActivityAccess.getInstance().recordException(IllegalStateException("Bug in SectionedRecyclerViewAdapter", e))
            }

        }
        currentReservationsSection = CurrentReservationsSection(selectedReservationAction)
        upcomingReservationsSection = UpcomingReservationsSection(selectedReservationAction)
        pastReservationsSection = PastReservationsSection(selectedReservationAction)
        // The order in which sections are added sets the display order: current, then upcoming,
        // then past.
        with(sectionedReservationsListAdapter) {
            addSection(currentReservationsSection)
            addSection(upcomingReservationsSection)
            addSection(pastReservationsSection)
        }
    }

    /**
     * Each reservation is put in at most one section. A state not named in any of the three checks
     * is shown in no section.
     */
    private fun updateSectionsWithNewData(reservationsList: List<Reservation>) {
        val upcomingReservations = mutableListOf<Reservation>()

        for (reservation in reservationsList) {
            if (reservation.state in arrayOf(AllatroReservationState.RESERVED, AllatroReservationState.PRE_CHECKED_IN, AllatroReservationState.PENDING)) {
                upcomingReservations.add(reservation)
            }
        }
        upcomingReservationsSection.updateData(upcomingReservations)

        val currentReservations = mutableListOf<Reservation>()
        for (reservation in reservationsList) {
            if (reservation.state == AllatroReservationState.CHECKED_IN) {
                currentReservations.add(reservation)
            }
        }
        currentReservationsSection.updateData(currentReservations)

        val pastReservations = mutableListOf<Reservation>()
        for (reservation in reservationsList) {
            if (reservation.state in arrayOf(AllatroReservationState.CHECKED_OUT, AllatroReservationState.ARCHIVED, AllatroReservationState.CANCELED)) {
                pastReservations.add(reservation)
            }
        }
        pastReservationsSection.updateData(pastReservations)

        // A single full refresh runs after all three sections have their new data.
        sectionedReservationsListAdapter.notifyDataSetChanged()

        // The header and footer are hidden only when the whole input list is empty. A non-empty
        // list whose states all fall outside the three sections keeps them visible over empty
        // sections.
        val visibility = if (reservationsList.isEmpty()) View.GONE else View.VISIBLE
        view!!.findViewById<TextViewPlus>(R.id.tryManualImportView).run {
            this.visibility = visibility
        }

        view!!.findViewById<TextViewPlus>(R.id.selectYourReservation).run {
            this.visibility = visibility
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement the listener fails right away with a
        // RuntimeException.
        if (context is ReservationSelectFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ReservationSelectFragmentListener")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observation starts here, after the state observer registered in onCreate is already in
        // place.
        viewModel.observeReservationsList()
    }

    private fun showReservationLoadProgress() {
        setReservationLoadProgressVisible(true)
    }

    private fun hideReservationLoadProgress() {
        setReservationLoadProgressVisible(false)
        // Hiding also clears the list's own progress indicator; showing does not set it.
        view!!.findViewById<EmptyRecyclerView>(R.id.reservationList).setProgressShowing(false)
    }

    private fun setReservationLoadProgressVisible(isVisible: Boolean) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).run {
            isRefreshing = isVisible
        }
    }

    /**
     * Implemented by the host activity and captured in onAttach.
     */
    interface ReservationSelectFragmentListener {
        fun reservationSelected(reservationId: String)
        fun manualImportSelected()
        fun reservationsLoadFailed(error: Throwable)
    }
}
