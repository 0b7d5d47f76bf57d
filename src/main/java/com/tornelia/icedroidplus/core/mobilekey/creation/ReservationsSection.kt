/*
 * An abstract section of a sectioned RecyclerView that shows one group of reservations. Subclasses
 * decide the sort order through sortData and bind the header. updateData stores the sorted list
 * and shows the header only when there is something under it. Item views are inflated and themed
 * here, and a click reports this section together with a position through the constructor
 * callback.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

internal abstract class ReservationsSection(
    private val onReservationSelected: (section: ReservationsSection, position: Int) -> Unit
) : Section(
    SectionParameters.builder()
        .itemViewWillBeProvided()
        .headerResourceId(R.layout.view_reservations_list_section_header)
        .build()
) {
    /**
     * Always holds the output of sortData, so positions given to onBindItemViewHolder and
     * getReservationByPosition index the sorted order.
     */
    private var reservationList: List<Reservation> = emptyList()
    init {
        // The header starts hidden and is shown only once updateData receives a non-empty list.
        setHasHeader(false)
    }

    override fun getContentItemsTotal(): Int {
        return reservationList.size
    }

    /**
     * Theming is applied once at inflation, so rebinding a recycled view does not repeat it.
     */
    override fun getItemView(parent: ViewGroup?): View {
        val layoutInflater = LayoutInflater.from(parent?.context)
        val itemView =  layoutInflater.inflate(R.layout.item_reservation, parent, false)

        val themer = IceThemeUtils(itemView.context)

        //Style the item view content
        val hotelImageBg = (ContextCompat.getDrawable(itemView.context, R.drawable.round_bg) as GradientDrawable).apply {
            setColor(themer.veryLightActiveBgColor)
        }

        itemView.findViewById<ImageView>(R.id.hotelImage).apply {
            background = hotelImageBg
        }

        itemView.findViewById<TextViewPlus>(R.id.stayTime).apply {
            setTextColor(themer.mediumContentBgFontColor)
        }

        return itemView
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ReservationListItem(view, View.OnClickListener {
            // Expects the clicked view's tag to hold its ViewHolder. The value passed is that
            // holder's adapterPosition.
            onReservationSelected.invoke(this@ReservationsSection, (it.tag as RecyclerView.ViewHolder).adapterPosition)
        })

    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ReservationListItem)?.apply {
            bind(reservationList[position])
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return ReservationsListSectionHeader(view).apply {
            val themer = IceThemeUtils(view.context)

            itemView.findViewById<View>(R.id.pastSectionSeparator).apply {
                setBackgroundColor(themer.separatorBgColor)
            }
        }
    }

    abstract override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder)

    abstract fun sortData(
        list: List<Reservation>
    ): List<Reservation>

    /**
     * Example: an empty list gives zero content items and no header, while two reservations give a
     * header followed by both items in sortData order.
     */
    open fun updateData(list: List<Reservation>) {
        setHasHeader(list.isNotEmpty())
        reservationList = sortData(list)
    }

    /**
     * The position refers to the sorted list, and an index outside 0 until size throws
     * IndexOutOfBoundsException.
     */
    fun getReservationByPosition(pos: Int): Reservation {
        return reservationList[pos]
    }
}
