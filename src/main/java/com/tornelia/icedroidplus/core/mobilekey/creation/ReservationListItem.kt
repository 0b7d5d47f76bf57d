package com.tornelia.icedroidplus.core.mobilekey.creation

import android.view.View
import android.widget.ImageView

import androidx.cardview.widget.CardView

import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.printPeriodStringTo
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.tornelia.icedroidplus.core.widget.CheckInStatusLabel
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState

// Encapsulates logic for binding the reservation details to the
// reservation list item.
class ReservationListItem(itemView: View, onItemClickListener: View.OnClickListener) :
    ReservationListViewHolder(itemView) {

    /**
     * Theme utilities used to style the list item.
     */
    private val theme: IceThemeUtils by lazy(ReservationListItemTheme(itemView))

    /**
     * Rebinding overwrites every field and label, so a recycled holder shows no values from its
     * previous reservation.
     */
    override fun bind(reservation: Reservation) {

        // Set the tag that associates the view holder instance with the view.
        itemView.tag = this

        // Populate the hotel's name.
        itemView.findViewById<TextViewPlus>(R.id.hotelNameView).text =
            reservation.hotelName

        // Show or hide the room number field. The room label and room number display only if
        // the room number is not blank and the reservation is Checked-In; otherwise, it
        // displays as empty.
        itemView.findViewById<TextViewPlus>(R.id.roomNumberView).text =
            if (reservation.roomNumber.isNotBlank() && reservation.state.equals(
                    AllatroReservationState.CHECKED_IN
                )
            ) "${getIceDescription(itemView.context, "roomLabel")} ${reservation.roomNumber}" else ""

        // Show the stay time.
        itemView.findViewById<TextViewPlus>(R.id.stayTime).text = reservation.checkInTime.printPeriodStringTo(
            reservation.checkOutTime,
            itemView.context
        )

        // Populate the hotel's city.
        itemView.findViewById<TextViewPlus>(R.id.cityNameLabel).text = reservation.hotelCity

        // Configure the reservation's state view.
        when (reservation.state) {

            // Upcoming - [Pre-Checked-In, Reserved, Pending]
            AllatroReservationState.PRE_CHECKED_IN,
            AllatroReservationState.RESERVED,
            AllatroReservationState.PENDING -> {

                // Change the state label.
                if (reservation.canCheckIn) {
                    // Upcoming reservations show either a can-check-in label or a plain upcoming
                    // label, depending on canCheckIn.
                    itemView.findViewById<CheckInStatusLabel>(R.id.reservationStateLabel)
                        .asCanCheckIn()
                } else {
                    itemView.findViewById<CheckInStatusLabel>(R.id.reservationStateLabel)
                        .asUpcoming()
                }

            }

            // Checked-In
            AllatroReservationState.CHECKED_IN -> {
                // A checked-in reservation with a created key shows the mobile key label in place
                // of the checked-in label.
                if (reservation.isKeyCreated) {
                    // Change the state label to show the mobile key.
                    itemView.findViewById<CheckInStatusLabel>(R.id.reservationStateLabel)
                        .asMobileKey()
                } else {
                    // Change the state label to show the checked-in state.
                    itemView.findViewById<CheckInStatusLabel>(R.id.reservationStateLabel)
                        .asCheckedIn()
                }

            }
            // Checked-Out - [Checked-Out, Archived, Canceled]
            AllatroReservationState.CHECKED_OUT, AllatroReservationState.ARCHIVED, AllatroReservationState.CANCELED -> {

                // Change the state label.
                itemView.findViewById<CheckInStatusLabel>(R.id.reservationStateLabel).asCheckedOut()

            }
            else -> {
            }
        }


    }

    /**
     * Click listener, location icon and card color do not depend on the reservation, so they are
     * set once per holder here rather than in bind. The cast requires the item view's root to be a
     * CardView; any other root throws ClassCastException.
     */
    init {

        // Forward clicks on the item to the provided listener.
        itemView.setOnClickListener(onItemClickListener)

        // Set the themed location icon within the reservation item.
        itemView.findViewById<ImageView>(R.id.locationIcon).setImageDrawable(
            theme.iconHotelLocationReservationListItem(itemView.context, R.drawable.ic_location)
        )

        // Set the card's background color.
        (itemView as CardView).setCardBackgroundColor(
            theme.listItemActiveCardViewBgSelector(
                itemView.context
            )
        )
    }
}
