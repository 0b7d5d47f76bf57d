package com.allatro.api.v1;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedOutput;

/**
 * Synchronous Retrofit API definition; each method blocks the calling thread until the HTTP
 * response arrives, so it must not be called on the main thread.
 */
public interface Kcsbase {
  /**
   * Base endpoint; the path in each annotation is appended to it, so paths start with a slash and
   * omit the version segment.
   */
  String DEFAULT_URL = "https://api.service.example/v1";

  /**
   * Both path segments are required; a null path value makes Retrofit reject the call before any
   * request is sent.
   */
  @GET("/users/{user_id}/app_installs/{app_install_id}")
  AppInstallResponse getAppInstall(@Path("user_id") String userId, @Path("app_install_id") String appInstallId);

  /**
   * Returns the raw Response because the delete carries no typed body to parse.
   */
  @DELETE("/users/{user_id}/app_installs/{app_install_id}")
  Response deleteAppInstall(@Path("user_id") String userId, @Path("app_install_id") String appInstallId);

  @POST("/users/{user_id}/app_installs")
  AppInstallResponse createAppInstall(@Path("user_id") String userId, @Body CreateAppInstallRequest appInstallRequest);

  /**
   * PATCH sends only what the request body serializes, which allows a partial update.
   */
  @PATCH("/users/{user_id}/app_installs/{app_install_id}")
  AppInstallResponse updateAppInstall(@Path("user_id") String userId, @Path("app_install_id") String appInstallId, @Body AppInstallUpdateRequest appInstallUpdateRequest);

  /**
   * The same details type serves as request body and response for create, read and update.
   */
  @POST("/affiliates")
  AffiliateDetails createNewAffiliate(@Body AffiliateDetails newAffiliateRequest);

  @DELETE("/affiliates/{id}")
  Response deleteAffiliate(@Path("id") String id);

  @GET("/affiliates/{id}")
  AffiliateDetails affiliateDetails(@Path("id") String id);

  /**
   * Updates an affiliate
   *
   * @param id        is the UUID of the affiliate to update
   * @param affiliate is the new affiliate details
   * @return the affiliate (updated values)
   */
  @PATCH("/affiliates/{id}")
  AffiliateDetails updateAffiliate(@Path("id") String id, @Body AffiliateDetails affiliate);

  /**
   * Gets a list of affiliates
   *
   * @param orderBy     the sort-order of the returned result.
   * @param pageAmount  the amount of affiliates to return in a page.
   * @param pageFrom    is used to select next subset of affiliates for pagination.
   * @param filterByShortName is an exact match of an affiliate's short name
   * @param filterByAccountCode is an exact match of an affiliate's account code
   * @return AffiliateList containing list of affiliate (s) matching query.
   */
  @GET("/affiliates")
  AffiliateList listOfAffiliates(
      @Query("order") String orderBy,
      @Query("count") Integer pageAmount,
      @Query("page") String pageFrom,
      @Query("short_name") String filterByShortName,
      @Query("account_code") String filterByAccountCode);

  /**
   * Gets a list of locations for an affiliate.
   *
   * @param affiliateId is the UUID of the affiliate
   * @param orderBy     the sort-order of the returned result.
   * @param pageAmount  the amount of locations to return in a page.
   * @param pageFrom    is used to select next subset of locations for pagination.
   * @param name        to search for a location.
   * @return LocationList containing list of location(s) matching query.
   */
  @GET("/affiliates/{id}/locations")
  LocationList listLocations(
    @Path("id") String affiliateId,
    @Query("order") String orderBy,
    @Query("count") Integer pageAmount,
    @Query("page") String pageFrom,
    @Query("name") String name);

  /**
   * Gets a list of locations for an affiliate using the location's external ID.
   *
   * @param affiliateId is the UUID of the affiliate
   * @param externalId is the external ID of the location
   * @return LocationList containing list of location(s) matching query of external ID.
   */
  @GET("/affiliates/{affiliate_id}/locations")
  LocationList findLocationsByExternalId(
    @Path("affiliate_id") String affiliateId,
    @Query("external_id") String externalId);

  /**
   * The include parameter is fixed in the path, so callers cannot change what is embedded; the
   * response type expects the location to be present.
   */
  @GET("/devices/{id}?include=location")
  DeviceWithLocation deviceDetailsWithLocation(@Path("id") String deviceId);


  @POST("/devices")
  DeviceDetails createDevice(@Body CreateDeviceRequest device);

  /**
   * Device updates reuse the creation request type as their body.
   */
  @PATCH("/devices/{id}")
  DeviceDetails updateDevice(@Path("id") String id, @Body CreateDeviceRequest created);

  @DELETE("/devices/{id}")
  Response deleteDevice(@Path("id") String deviceId);

  @GET("/devices/{id}")
  DeviceDetails deviceDetails(@Path("id") String deviceId);

  /**
   * @param name_query     is the search query.
   * @param show_hidden    if not NULL and TRUE will include also hidden devices.
   */
  @GET("/devices/search/{query}")
  DeviceList searchDevices(@Path("query") String name_query, @Query("show_hidden") Boolean show_hidden);

  /**
   * @param serial    if not NULL will filter by this serial
   * @param device_type    if not NULL will filter by this deviceType
   * @param show_hidden    if not NULL and TRUE will include also hidden devices.
   */
  @GET("/devices")
  DeviceList filterDevices(
      @Query("serial") String serial,
      @Query("device_type") String device_type,
      @Query("show_hidden") Boolean show_hidden
  );

  /**
   * Returns the user that the current request credentials belong to.
   */
  @GET("/me")
  UserResponse me();

  /**
   * Assign and bind take a binding body, while their reverse calls take only a plain string cause
   * as body.
   */
  @PUT("/devices/{id}/assign")
  MetaResponse assignDevice(@Path("id") String deviceId, @Body UpdateDeviceBinding binding);

  /**
   * The body is a bare String, so its serialized form depends on the converter configured for this
   * API.
   */
  @PUT("/devices/{id}/unassign")
  MetaResponse unassignDevice(@Path("id") String deviceId, @Body String cause);

  @PUT("/devices/{id}/bind")
  MetaResponse bindDevice(@Path("id") String deviceId, @Body UpdateDeviceBinding binding);

  @PUT("/devices/{id}/unbind")
  MetaResponse unbindDevice(@Path("id") String deviceId, @Body String cause);

  /**
   * A null credential type leaves the query parameter out, which Retrofit does for any null query
   * value.
   */
  @GET("/devices/{id}/service_credentials")
  ServiceCredentialsList serviceCredentials(@Path("id") String deviceId, @Query("service_credential_type") String credentialType);

  @DELETE("/devices/{id}/service_credentials/{credentials}")
  Response removeServiceCredentials(@Path("id") String deviceId, @Path("credentials") String credentialsId);

  @POST("/devices/{id}/service_credentials")
  ServiceCredentialsDetails registerCredentials(@Path("id") String deviceId, @Body ServiceCredentialsRequest credentialsRequest);

  /**
   * Gets the assigned devices for an affiliate
   *
   * @param id to query for assigned devices.
   * @param pageAmount  the amount of devices to return in a page.
   * @param pageFrom    is used to select next subset of pages for pagination.
   * @param include_hidden switches on/off whether hidden devices are included or not
   * @param filter_device_type filters by the device type
   */
  @GET("/affiliates/{id}/devices")
  DeviceList getAffiliateDevices(
      @Path("id") String id,
      @Query("count") Integer pageAmount,
      @Query("page") String pageFrom,
      @Query("show_hidden") Boolean include_hidden,
      @Query("device_type") String filter_device_type
  );


  /**
   * @param affiliateId to query for permissions
   * @return a list of permissions for the given affiliate.
   *
   */
  @GET("/affiliates/{id}/user_permissions?include=permission_group")
  AffiliatePermissionsResponse getAffiliatePermissions(@Path("id") String affiliateId);

  /**
   * Checks an invitation code and retrieves associated <strong>User</strong>, <strong>Reservation</strong> and <strong>Affiliate</strong> details.
   */
  @POST("/accept_invitation")
  AcceptInvitationResponse acceptInvitationCode(@Body AcceptInvitationRequest acceptInvitationRequest);

  /**
   * Fetches a <strong>Reservation</strong> of the user.
   */
  @GET("/reservations/{reservation_id}")
  ReservationDetailsWithGenericInformation getUserReservation(@Path("reservation_id") String reservation_id, @Query("include") String include);

  /**
   * Fetches the active <strong>Reservations</strong> of the user.
   */
  @GET("/reservations/active")
  ReservationListWithGenericInformation listActiveReservations(
    @Query("include") String includes
  );

  /**
   * Fetches the archived <strong>Reservations</strong> of the user
   *
   * @return the archived <strong>Reservations</strong> or empty
   *
   */
  @GET("/reservations/archived")
  ReservationListWithGenericInformation listArchivedReservations(
    @Query("include") String includes
  );

  /**
   * Fetches the <strong>Reservations</strong> of the user.
   */
  @GET("/reservations")
  ReservationListWithGenericInformation listUserReservations(
    @Query("include") String includes
  );

  /**
   * Lists the reservations of an affiliate.
   *
   * @param affiliate_id is the UUID of the affiliate
   * @param external_id is the external ID of the reservation
   * @param filter_state is the state of the reservations
   * @param include defines what is included in the response
   * @return the matching reservations.
   */
  @GET("/affiliates/{affiliate_id}/reservations")
  ReservationList listAffiliateReservations(
    @Path("affiliate_id") String affiliate_id,
    @Query("external_id") String external_id,
    @Query("state") ReservationState filter_state,
    @Query("include") String include
  );


  /**
   * Gets a location type of the affiliate
   *
   * @param affiliate_id is the UUID of the affiliate
   * @param location_type_id is the UUID of the location type
   * */
  @GET("/affiliates/{id}/location_types/{location}")
  LocationTypeDetailsResponse getLocationType(
    @Path("id") String affiliate_id,
    @Path("location") String location_type_id
  );

  /**
   * Gets a location type of the affiliate, including the affiliate
   *
   * @param affiliate_id is the UUID of the affiliate
   * @param location_type_id is the UUID of the location type
   * */
  @GET("/affiliates/{id}/location_types/{location}?include=affiliate")
  LocationTypeWithAffiliateResponse getLocationTypeIncludingAffiliate(
    @Path("id") String affiliate_id,
    @Path("location") String location_type_id
  );

  /**
   * Lists affiliate location_types
   *
   * @param affiliate_id is the UUID of the affiliate
   */
  @GET("/affiliates/{id}/location_types")
  LocationTypesListResponse getLocationTypes(
    @Path("id") String affiliate_id
  );

  /**
   * Creates a new location type for the affiliate.
   *
   * @param affiliate_id is the UUID of the affiliate to create for
   * @param request      for creating location type
   * @return LocationTypeDetailsResponse
   */
  @POST("/affiliates/{id}/location_types")
  LocationTypeDetailsResponse createLocationType(@Path("id") String affiliate_id, @Body LocationTypeCreate request);

  /**
   * Archive, cancel, check-in, check-out and reserve all use PUT with a free-text body and return
   * the reservation in its new state.
   */
  @PUT("/affiliates/{affiliate_id}/reservations/{reservation_id}/archive")
  ReservationDetails archiveReservation(
    @Path("affiliate_id") String affiliate_id,
    @Path("reservation_id") String reservation_id,
    @Body String reason);


  /**
   * Cancels a reservation.
   */
  @PUT("/affiliates/{affiliate_id}/reservations/{reservation_id}/cancel")
  ReservationDetails cancelReservation(
    @Path("affiliate_id") String affiliate_id,
    @Path("reservation_id") String reservation_id,
    @Body String reason);

  /**
   * Checks in a reservation of an affiliate.
   */
  @PUT("/affiliates/{affiliate_id}/reservations/{reservation_id}/check_in")
  ReservationDetails checkinReservation(
    @Path("affiliate_id") String affiliate_id,
    @Path("reservation_id") String reservation_id,
    @Body String note);

  /**
   * Checks out a reservation of an affiliate.
   */
  @PUT("/affiliates/{affiliate_id}/reservations/{reservation_id}/check_out")
  ReservationDetails checkoutReservation(
    @Path("affiliate_id") String affiliate_id,
    @Path("reservation_id") String reservation_id,
    @Body String note);

  /**
   * Checks in a reservation as its guest.
   */
  @PUT("/reservations/{reservation_id}/check_in")
  ReservationDetails checkinReservationByGuest(
    @Path("reservation_id") String reservation_id,
    @Body String note);

  /**
   * Checks in a reservation asynchronously. <p>
   * It enqueues a task and returns its details. <p>
   * A corresponding {@link #getTaskStatus(String) task status} needs to be queried in order to know when the
   * reservation is checked in.
   */
  @PUT("/reservations/{reservation_id}/async_check_in")
  TaskDetails checkinReservationByGuestAsynchronously(
    @Path("reservation_id") String reservation_id,
    @Body String note);

  /**
   * Checks in a reservation asynchronously using a credit card token.
   */
  @PUT("/reservations/{reservation_id}/async_check_in_with_cc")
  TaskDetails checkinReservationByGuestWithCCTokenAsynchronously(
    @Path("reservation_id") String reservation_id,
    @Body CheckInWithCCRequest checkInWithCCRequest);

  /**
   * Guest-side pre-check-in uses the same body shape as the guest check-in but a separate action
   * path.
   */
  @PUT("/reservations/{reservation_id}/pre_check_in")
  ReservationDetails precheckinReservationByGuest(
    @Path("reservation_id") String reservation_id,
    @Body String note);

  /**
   * Checks out a reservation as its guest.
   */
  @PUT("/reservations/{reservation_id}/check_out")
  ReservationDetails checkoutReservationByGuest(
    @Path("reservation_id") String reservation_id,
    @Body String note);

  /**
   * Checks out a reservation asynchronously.
   */
  @PUT("/reservations/{reservation_id}/async_check_out")
  TaskDetails checkoutReservationByGuestAsynchronously(
    @Path("reservation_id") String reservation_id,
    @Body AsyncCheckOutRequest request);

  /**
   * Gets the status of an asynchronous task.
   */
  @GET("/tasks/{task_id}")
  TaskDetails getTaskStatus(
    @Path("task_id") String task_id
  );

  /**
   * Creates a reservation.
   */
  @POST("/affiliates/{affiliate_id}/reservations")
  ReservationDetails createReservation(
    @Path("affiliate_id") String affiliate_id,
    @Body ReservationDetails reservationDetails);

  /**
   * Loads a reservation.
   */
  @GET("/affiliates/{affiliate_id}/reservations/{reservation_id}")
  ReservationDetails reservationDetails(
    @Path("affiliate_id") String affiliate_id,
    @Path("reservation_id") String reservation_id,
    @Query("include") String includes
  );

  /**
   * Reserves a reservation.
   */
  @PUT("/affiliates/{affiliate_id}/reservations/{reservation_id}/reserve")
  ReservationDetails reserveReservation(
    @Path("affiliate_id") String affiliate_id,
    @Path("reservation_id") String reservation_id,
    @Body String note);

  /**
   * Creates keys for a reservation.
   */
  @POST("/reservations/{reservation_id}/create_keys")
  KeyList createReservationKeys(
      @Path("reservation_id") String reservation_id,
      @Query("include") String includes,
      @Body KeysCreationRequest creationRequest
  );

  /**
   * Partial update of a reservation; the same details type is used for create and update, so unset
   * fields must serialize as absent for the PATCH to leave them untouched.
   */
  @PATCH("/affiliates/{affiliate_id}/reservations/{reservation_id}")
  ReservationDetails updateReservation(
      @Path("affiliate_id") String affiliate_id,
      @Path("reservation_id") String reservation_id,
      @Body ReservationDetails reservationDetails);

  /**
   * Deletes a reservation.
   * @param affiliate_id is the UUID of the affiliate.
   * @param reservation_id is the UUID of the reservation.
   */
  @DELETE("/affiliates/{affiliate_id}/reservations/{reservation_id}")
  Response deleteReservation(@Path("affiliate_id") String affiliate_id, @Path("reservation_id") String reservation_id);

  /**
   * Norrilin-side functions below.
   */

  @PUT("/reservations/{reservation_id}/norrilin_name_match")
  NorrilinVerificationResponse matchDocumentNameWithReservation(@Path("reservation_id") String reservation_id, @Body NorrilinLastNameVerificationRequest request);

  /**
   * The multipart body is passed already encoded, and the caller supplies the matching
   * Content-Disposition header, so the header and the body parts must be built together.
   */
  @PUT("/reservations/{reservation_id}/norrilin_face_match")
  NorrilinVerificationResponse matchSelfieFaceWithDocument(
    @Path("reservation_id") String reservation_id,
    @Header("Content-Disposition") String boundary,
    @Body TypedOutput multiPartBody
  );

  /**
   * Sends an invitation to the given reservation.
   *
   * @param affiliate_uuid is the UUID of the affiliate
   * @param reservation_uuid is the UUID of the reservation
   * @return the invitation details
   */
  @POST("/affiliates/{affiliate_id}/reservations/{reservation_id}/invitations")
  InvitationDetails inviteGuest(
    @Path("affiliate_id") String affiliate_uuid,
    @Path("reservation_id") String reservation_uuid,
    @Body InvitationDetails invitationDetails);

  /**
   * List all keys for the given reservation.
   *
   * @param reservation_id             is the UUID of the reservation
   * @param app_install_id             to query keys for (optional)
   * @param include                    defines what is included in the response
   * @param filter_status              is to query keys by their status
   * @return a List of KEYS when successful.
   */
  @GET("/reservations/{reservation_id}/keys")
  KeyList listUserKeys(@Path("reservation_id") String reservation_id,
    @Query("app_install_id") String app_install_id,
    @Query("status") KeyStatus filter_status,
    @Query("include") String include);

  /**
   * Included relations are fixed in the path, so the imported reservation always comes back with
   * affiliate, locations, location types and keys.
   */
  @POST("/reservations/import?include=affiliate,locations,locations.location_type,keys")
  ReservationDetailsWithGenericInformation importReservation(@Body ImportReservationRequest request);

  /**
   * Same fixed includes as the plain import, but the result type differs.
   */
  @POST("/reservations/loyalty_import?include=affiliate,locations,locations.location_type,keys")
  LoyaltyImportResult importReservationByLoyaltyNumber(@Body LoyaltyImportReservationRequest request);

  /**
   * List all keys for an affiliate.
   *
   * @param affiliate_id               is the UUID of the affiliate
   * @param app_install_id             to query keys for (optional to skip by putting null)
   * @param status                     to filter keys by
   * @return a List of keys when successful.
   */
  @GET("/affiliates/{affiliate_id}/keys")
  AffiliateKeyList queryKeys(@Path("affiliate_id") String affiliate_id,
    @Query("app_install_id") String app_install_id,
    @Query("status") String status);

  /**
   * Revokes the key.
   * @param reservationId is the ID of the reservation
   * @param keyId is the ID of the key
   */
  @PUT("/reservations/{reservation_id}/keys/{key_id}/revoke")
  KeyResponse revokeKey(@Path("reservation_id") String reservationId,
                                  @Path("key_id") String keyId, @Body String ignored);


  /**
   * Rotates the key.
   * @param reservationId is the ID of the reservation
   * @param keyId is the ID of the key
   */
  @PUT("/reservations/{reservation_id}/keys/{key_id}/rotate")
  KeyResponse rotateKey(@Path("reservation_id") String reservationId,
                                  @Path("key_id") String keyId, @Body String ignored);

  /**
   * Creates a new key for a reservation.
   * @param reservationId to use for key
   * @param request to create the key
   */
  @POST("/reservations/{reservation_id}/keys")
  KeyResponse createNewKey(@Path("reservation_id") String reservationId, @Body CreateNewKeyRequest request);


  /**
   * Activates the key.
   * @param reservationId is the ID of the reservation
   * @param keyId is the ID of the key
   */
  @PUT("/reservations/{reservation_id}/keys/{key_id}/activate")
  KeyResponse activateKey(@Path("reservation_id") String reservationId,
                        @Path("key_id") String keyId, @Body String ignored);

  /**
   * List events.
   * @param affiliate_uuid is the UUID (String) of an affiliate to load list of events.
   * @return a list of events.
   */
  @GET("/affiliates/{id}/events")
  EventsList getEvents(@Path("id") String affiliate_uuid);

  /**
   * Creates a permission group for an affiliate
   * @param affiliate Identifier of the affiliate
   * @param withPermissionGroup which group to create
   * @return permission group details
   */
  @POST("/affiliates/{id}/permission_groups")
  PermissionGroupResponse createPermissionGroup(@Path("id") String affiliate, @Body PermissionGroupResponse withPermissionGroup);

  /**
   * <h2>Update a location - performs partial update.</h2>
   * LocationDetails is for input and output.
   * @param affiliate_uuid is the affiliate UUID as String
   * @param location_id is the location UUID as String
   * @param location1 is the LocationDetails instance
   *
   * @return the updated {@link LocationDetails}.
   */
  @PATCH("/affiliates/{id}/locations/{location}")
  LocationDetails updateLocation(@Path("id") String affiliate_uuid, @Path("location") String location_id, @Body LocationDetails location1);

  /**
   * Creates a location.
   * @param affiliate_uuid of the affiliate to create location to.
   * @param body is the location to create
   */
  @POST("/affiliates/{id}/locations")
  LocationDetails createLocation(@Path("id") String affiliate_uuid, @Body LocationDetails body);

  /**
   * Both the affiliate and the location id are required to address a location; a location is never
   * addressed by its own id alone.
   */
  @DELETE("/affiliates/{id}/locations/{location}")
  Response deleteLocation(@Path("id") String id, @Path("location") String location);

  /**
   * Returns the plain location details, with no included relations.
   */
  @GET("/affiliates/{id}/locations/{location}")
  LocationDetails locationDetails(@Path("id") String affiliate_uuid, @Path("location") String location);

}
