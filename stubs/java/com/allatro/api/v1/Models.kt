// Stand-in for the mobile-key cloud's REST models (not served by any registry): JSON:API
// documents ({"data": ..., "included": [...], "meta": ...}). Field names are sent in snake_case
// (the SDK's Gson config).
package com.allatro.api.v1

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.threeten.bp.Instant

/** A reference to a resource. */
class Entity {
    lateinit var id: String
    lateinit var type: String
}

class EntityRef { lateinit var data: Entity }

class EntityRefList { var data: List<Entity>? = null }

/** A resource of the included list; read through getLocationData() and its siblings. */
class IncludedResource {
    var id: String? = null
    var type: String? = null
    var attributes: JsonObject? = null
    var relationships: JsonObject? = null

    fun <T> readAs(gson: Gson, type: Class<T>): T = gson.fromJson(gson.toJsonTree(this), type)
}

enum class ReservationState {
    @SerializedName("pending") PENDING,
    @SerializedName("reserved") RESERVED,
    @SerializedName("archived") ARCHIVED,
    @SerializedName("canceled") CANCELED,
    @SerializedName("pre_checked_in") PRE_CHECKED_IN,
    @SerializedName("checked_in") CHECKED_IN,
    @SerializedName("checked_out") CHECKED_OUT
}

/** States of a task the cloud runs in the background. */
enum class TaskState { PENDING, RECEIVED, STARTED, RETRY, SUCCESS, FAILURE, REVOKED }

class TaskDetails {
    lateinit var id: String
    lateinit var state: TaskState
}

class ReservationAttributes {
    var state: ReservationState? = null
    lateinit var externalId: String
    var confirmationId: String? = null
    lateinit var checkinDate: Instant
    lateinit var checkoutDate: Instant
    var firstName: String? = null
    var lastName: String? = null
    var middleName: String? = null
    var email: String? = null
    var metaFields: Map<String, Boolean>? = null
    var isIdVerified: Boolean? = null
    var folioUrl: String? = null
}

class ReservationRelationships {
    var locations: EntityRefList? = null
    lateinit var affiliate: EntityRef
}

class ReservationMeta {
    var canCheckIn: Boolean = false
    var canCheckOut: Boolean = false
}

class ReservationData {
    lateinit var id: String
    lateinit var attributes: ReservationAttributes
    lateinit var relationships: ReservationRelationships
    var meta: ReservationMeta = ReservationMeta()
}

class LocationAttributes {
    var lockType: LockType? = null
    var name: String? = null
    var description: String? = null
}

class LocationRelationships { var locationType: EntityRef? = null }

class LocationData {
    lateinit var id: String
    lateinit var attributes: LocationAttributes
    var relationships: LocationRelationships? = null
}

class LocationTypeAttributes { var description: String? = null }

class LocationTypeData {
    lateinit var id: String
    lateinit var attributes: LocationTypeAttributes
}

class AffiliateAttributes {
    lateinit var name: String
    var province: String? = null
    lateinit var city: String
    var address1: String? = null
    var address2: String? = null
    lateinit var country: String
    var postalCode: String? = null
    var phone: String? = null
    var config: AffiliateConfiguration? = null
}

class AffiliateData {
    lateinit var id: String
    lateinit var attributes: AffiliateAttributes
}

class ReservationDetailsWithGenericInformation {
    lateinit var data: ReservationData
    var included: List<IncludedResource> = emptyList()
}

class ReservationListWithGenericInformation {
    var data: List<ReservationData> = emptyList()
    var included: List<IncludedResource> = emptyList()
}

class LoyaltyImportResult {
    var data: List<ReservationData> = emptyList()
    var included: List<IncludedResource> = emptyList()
}

class ImportReservationRequestAttrs {
    var importCode: String? = null
    var lastName: String? = null
}

class ImportReservationRequestData {
    var type: String? = null
    var attributes: ImportReservationRequestAttrs? = null
}

class ImportReservationRequest { lateinit var data: ImportReservationRequestData }

class LoyaltyImportReservationRequestAttrs {
    var loyaltyNumber: String? = null
    var lastName: String? = null
}

class LoyaltyImportReservationRequestData {
    var type: String? = null
    var attributes: LoyaltyImportReservationRequestAttrs? = null
}

class LoyaltyImportReservationRequest { lateinit var data: LoyaltyImportReservationRequestData }

enum class AppInstallPlatform { @SerializedName("android") ANDROID }

enum class PushMessagePlatform { @SerializedName("gcm") GCM }

class AppInstall {
    var deviceType: AppInstallPlatform? = null
    var applicationId: String? = null
    var certificateSigningRequest: String? = null
    var messagePlatform: PushMessagePlatform? = null
    var isHidden: Boolean? = null
    var messagePlatformId: String? = null
}

class AppInstallRequestData {
    var type: String? = null
    var attributes: AppInstall? = null
}

class CreateAppInstallRequest { lateinit var data: AppInstallRequestData }

class AppInstallUpdate {
    var isHidden: Boolean? = null
    var messagePlatformId: String? = null
}

class AppInstallUpdateData {
    var type: String? = null
    var id: String? = null
    var attributes: AppInstallUpdate? = null
}

class AppInstallUpdateRequest { lateinit var data: AppInstallUpdateData }

class AppInstallResponseData {
    lateinit var id: String
    var attributes: AppInstall? = null
}

class AppInstallResponse { lateinit var data: AppInstallResponseData }

class UserAttributes {
    var email: String? = null
    var firstName: String? = null
    var lastName: String? = null
}

class UserData {
    lateinit var id: String
    var attributes: UserAttributes? = null
}

class UserResponse { lateinit var data: UserData }

enum class KeyStatus {
    @SerializedName("pending") PENDING,
    @SerializedName("active") ACTIVE,
    @SerializedName("revoked") REVOKED,
    @SerializedName("expired") EXPIRED
}

class KeyAttributes {
    var status: KeyStatus? = null
    var keyRetrievalUrl: String? = null
}

class KeyData {
    lateinit var id: String
    lateinit var attributes: KeyAttributes
}

class KeyList { var data: List<KeyData> = emptyList() }

class KeyResponse { lateinit var data: KeyData }

class KeyCreate {
    var appInstallId: String? = null
    var reservation: Entity? = null
    var locations: Array<Entity>? = null
}

class CreateKeyData {
    var type: String? = null
    var attributes: KeyCreate? = null
}

class CreateNewKeyRequest { lateinit var data: CreateKeyData }

/** Check-out needs nothing but the reservation. */
class AsyncCheckOutRequest

class NorrilinLastNameVerificationRequest {
    var documentInstanceId: String? = null
}

/** The task that runs an ID match. */
class NorrilinVerificationResponse {
    lateinit var id: String
    lateinit var state: TaskState
}

// Administration requests and replies of the cloud's API, which the app does not make.
class AcceptInvitationRequest
class AcceptInvitationResponse
class AffiliateDetails
class AffiliateKeyList
class AffiliateList
class AffiliatePermissionsResponse
class CreateDeviceRequest
class DeviceDetails
class DeviceList
class DeviceWithLocation
class EventsList
class InvitationDetails
class KeysCreationRequest
class LocationDetails
class LocationList
class LocationTypeCreate
class LocationTypeDetailsResponse
class LocationTypeWithAffiliateResponse
class LocationTypesListResponse
class MetaResponse
class PermissionGroupResponse
class ReservationDetails
class ReservationList
class ServiceCredentialsDetails
class ServiceCredentialsList
class ServiceCredentialsRequest
class UpdateDeviceBinding
