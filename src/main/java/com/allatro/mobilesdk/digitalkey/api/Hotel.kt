package com.allatro.mobilesdk.digitalkey.api

import org.threeten.bp.LocalTime

/**
 * Information regarding the hotel from which the Reservation originates.
 *
 * @property id                           string unique hotel id
 * @property hotelName                    name of the hotel
 * @property phone                        hotel phone number
 * @property postalCode                   hotel postal code
 * @property province                     province or state name abbreviation
 * @property city                         city name
 * @property address1                     first address line
 * @property address2                     second address line
 * @property country                      country of the hotel
 * @property tosUrl                       optional url to the hotel's TOS (Terms of Service)
 * @property checkInTime                  local check-in time for the hotel, or `null` if it's unknown
 * @property expeditedCheckInRequestEnabled  if `true`, expedited check-ins are enabled for reservations at this hotel
 *
 **/
data class Hotel(
    val id: String,
    val hotelName: String,
    val phone: String?,
    val postalCode: String?,
    val province: String?,
    val city: String,
    val address1: String?,
    val address2: String?,
    val country: String,
    val tosUrl: String?,
    val checkInTime: LocalTime?,
    val expeditedCheckInRequestEnabled: Boolean
)
