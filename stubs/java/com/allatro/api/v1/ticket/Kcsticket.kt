// Stand-in for the mobile-key cloud's ticket service API (not served by any registry): requests
// to the hotel's staff.
package com.allatro.api.v1.ticket

import com.allatro.restapi.v1.GsonConfig
import com.google.gson.FieldNamingPolicy
import retrofit.http.Body
import retrofit.http.POST

class EmailFolioTicketRequest(
    val affiliateId: String,
    val reservationId: String,
    val appInstallId: String,
    val email: String
)

class ExpeditedCheckInTicketRequest(
    val affiliateId: String,
    val reservationId: String,
    val appInstallId: String,
    val notes: String,
    val timeOfCheckIn: Long
)

class TicketDetailsResponse {
    lateinit var id: String
    lateinit var status: String
}

interface Kcsticket {
    @POST("/email_folio")
    fun emailFolio(@Body request: EmailFolioTicketRequest): TicketDetailsResponse

    @POST("/expedited_check_in")
    fun requestExpeditedCheckIn(@Body request: ExpeditedCheckInTicketRequest): TicketDetailsResponse
}

object KcsticketApiJson {
    @JvmStatic
    fun gsonConfig(): GsonConfig = GsonConfig { it.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES) }
}
