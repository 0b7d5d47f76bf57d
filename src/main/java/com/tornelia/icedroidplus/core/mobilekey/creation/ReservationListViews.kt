/*
 * Provides the base class for reservation rows, a plain header holder and three list sections that
 * differ only in header title and sort order. Each section passes its selection callback on to the
 * shared ReservationsSection base. Each one titles its header from a description node and orders
 * its reservations by check-in or check-out time.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.utility.IceThemeUtils

/** A row of the reservation list. */
abstract class ReservationListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(reservation: Reservation)
}

/** The theme of a list row, made from the row's context when first used. */
class ReservationListItemTheme(private val itemView: View) : () -> IceThemeUtils {
    /**
     * Builds a new IceThemeUtils on every invoke. Because it is a () -> IceThemeUtils, it can be
     * handed to a lazy delegate, which calls it only once.
     */
    override fun invoke() = IceThemeUtils(itemView.context)
}

class ReservationsListSectionHeader(view: View) : RecyclerView.ViewHolder(view)

/** Shows a section's title in its header. */
private fun RecyclerView.ViewHolder.showTitle(node: String) {
    /**
     * Looks up sectionTitle in the holder's view, so every header layout must contain that id.
     */
    itemView.findViewById<TextView>(R.id.sectionTitle).text = getIceDescription(itemView.context, node)
}

/** Checked-in stays, latest check-in first. */
internal class CurrentReservationsSection(onReservationSelected: (ReservationsSection, Int) -> Unit) :
    ReservationsSection(onReservationSelected) {
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) = holder.showTitle("currentReservationsTitle")

    override fun sortData(list: List<Reservation>) = list.sortedByDescending { it.checkInTime }
}

/** Stays to come, the soonest first. */
internal class UpcomingReservationsSection(onReservationSelected: (ReservationsSection, Int) -> Unit) :
    ReservationsSection(onReservationSelected) {
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) = holder.showTitle("upcomingReservationsTitle")

    override fun sortData(list: List<Reservation>) = list.sortedBy { it.checkInTime }
}

/** Stays that are over, the latest first. */
internal class PastReservationsSection(onReservationSelected: (ReservationsSection, Int) -> Unit) :
    ReservationsSection(onReservationSelected) {
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) = holder.showTitle("pastReservationsTitle")

    /**
     * Past stays are sorted on check-out, not check-in, so the stay that ended most recently comes
     * first.
     */
    override fun sortData(list: List<Reservation>) = list.sortedByDescending { it.checkOutTime }
}
