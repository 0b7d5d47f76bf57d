/*
 * Relative paths for the app's server calls, one compile-time String constant per operation,
 * grouped by the comment headings. Most values follow the ASP.NET ASMX form of a service file, a
 * slash, then a web method name. A few, such as the radio, register and registration routes, are
 * plain path segments instead. No value has a scheme, host or leading slash, so each must be
 * joined to a base address before a request is made. Java inlines these constants into the classes
 * that use them, so an edited value only takes effect where those callers are recompiled.
 */
package com.tornelia.icedroidplus.core.constants;

public class Endpoints {
    public static final String GET_SID_INFO = "WSGuestUser.asmx/getSidInfo";
    /**
     * GUEST_ACCESS_CODE holds the same path as ACCESS_CODE under Other, but the two are separate
     * constants, so editing one leaves the other pointing at the old method.
     */
    public static final String GUEST_ACCESS_CODE = "WSGuestUser.asmx/getAccess";
    public static final String GUEST_ACCESS_NAME = "WSGuestUser.asmx/getAccessLastName";

    public static final String POST_CARD_GET = "WSGuestService.asmx/GetPostCard";
    /**
     * The get and send postcard methods differ in capitalisation (GetPostCard against
     * SendPostcard), so copy method names exactly as they are written.
     */
    public static final String POST_CARD_SUBMIT = "WSGuestService.asmx/SendPostcard";
    public static final String MAP_DIRECTION_INFO = "WSGuestService.asmx/getMapDirectionInfo";

    public static final String PURCHASE_PREMIUM = "WSGuestUser.asmx/GuestPurchasePremium";

    //Baseline
    public static final String DINING_STORE = "WSDiningService.asmx/getDiningStore";
    /**
     * Dining, spa and laundry valet each have a store, menus, option sets, items-by-menu and save
     * call on their own service. Method names such as getOptionSets and getItemsByMenu repeat
     * across services, so only the part before the slash tells them apart.
     */
    public static final String DINING_SUBSECTIONS = "WSDiningService.asmx/GetDiningSections";
    public static final String DINING_MENUS = "WSDiningService.asmx/GetAllDiningMenus";
    public static final String DINING_ITEMS_BY_CATEGORY = "WSDiningService.asmx/getItemsByCategory";
    public static final String DINING_ITEMS_BY_MENU = "WSDiningService.asmx/getItemsByMenu";
    public static final String DINING_ITEM_OPTION_SETS = "WSDiningService.asmx/getOptionSets";
    public static final String DINING_SAVE_ORDER = "WSDiningService.asmx/SaveDiningOrder";
    public static final String SPA_STORE = "WSSpaService.asmx/getSpaStore";
    public static final String SPA_MENUS = "WSSpaService.asmx/GetAllSpaMenus";
    public static final String SPA_ITEM_OPTION_SETS = "WSSpaService.asmx/getOptionSets";
    public static final String SPA_ITEMS_BY_MENU = "WSSpaService.asmx/getItemsByMenu";
    /**
     * Spa and laundry saves go to MulOptionSet methods, as the dynamic store save does, while
     * dining saves through SaveDiningOrder.
     */
    public static final String SPA_SAVE_ORDER = "WSSpaService.asmx/SaveSpaOrderMulOptionSet";
    public static final String LAUNDRY_VALET_STORE = "WSLaundryValetStore.asmx/getLaundryValetStore";
    public static final String LAUNDRY_VALET_MENUS = "WSLaundryValetStore.asmx/GetAllLaundryValetStore";
    public static final String LAUNDRY_VALET_OPTION_SETS = "WSLaundryValetStore.asmx/getOptionSets";
    public static final String LAUNDRY_VALET_ITEMS_BY_MENU = "WSLaundryValetStore.asmx/getItemsByMenu";
    public static final String LAUNDRY_VALET_SAVE_ORDER = "WSLaundryValetStore.asmx/SaveLaundryOrderMulOptionSet";

    public static final String REQUEST_ITEM_STORE = "WSRequestItemStore.asmx/getRequestItemStore";
    public static final String REQUEST_ITEMS = "WSRequestItemStore.asmx/getRequestItems";
    public static final String REQUEST_ITEM_SAVE_ORDER = "WSRequestItemStore.asmx/SaveRequestItemOrder";
    /**
     * SPA_AVAILABILITY sits in the request item group but targets WSSpaService, not
     * WSRequestItemStore.
     */
    public static final String SPA_AVAILABILITY = "WSSpaService.asmx/CheckActivityAvailabilityInfo";

    //Account
    public static final String USER = "WSGuestUser.asmx/getUser";
    public static final String USER_MESSAGES = "WSGuestUser.asmx/getUserMessages";
    public static final String PUBLIC_MESSAGES = "WSGuestUser.asmx/getUserMessageBank";
    public static final String ALL_MESSAGES = "WSGuestUser.asmx/getUserAllMessages";
    /**
     * REQUEST_INFO resolves to the account order history method, not to a request lookup.
     */
    public static final String REQUEST_INFO = "WSMyAccount.asmx/GetMyAccountOrderHistory";
    public static final String COMMENT_CARD_GET  = "WSMyAccount.asmx/getCommentCards";
    public static final String COMMENT_CARD_SUBMIT = "WSMyAccount.asmx/SaveCommentCardRecorder";

    //Dynamic Store
    public static final String CUSTOM_ITEMS_BY_MENU = "WSDynamicStore.asmx/getItemsByMenu";
    public static final String CUSTOM_MENUS = "WSDynamicStore.asmx/GetAllCustomMenus";
    public static final String CUSTOM_OPTION_SETS = "WSDynamicStore.asmx/getOptionSets";
    public static final String CUSTOM_SAVE_ORDER = "WSDynamicStore.asmx/SaveStoreOrderMulOptionSet";
    public static final String CUSTOM_STORE = "WSDynamicStore.asmx/getDynamicStoreInfo";

    //Request Services
    public static final String REQUEST_EXPRESS_CHECKOUT = "";
    /**
     * Each lookup in this group has a SAVE_ counterpart further down, and several lookups share
     * one path, so the path alone does not identify which request type is being served.
     */
    public static final String REQUEST_VALET_PARKING = "WSValetParking.asmx/getValetParkingInfo";
    public static final String REQUEST_ROOM_CLEANING = "WSHouseKeeping.asmx/getHKSectionInfo";
    /**
     * Room cleaning and turn down share both the lookup path and the SaveCleaningRequest save
     * path.
     */
    public static final String REQUEST_TURN_DOWN = "WSHouseKeeping.asmx/getHKSectionInfo";
    public static final String REQUEST_ENGINEERING = "WSHouseKeeping.asmx/getEngineeringInfo";
    /**
     * REQUEST_CHECK_IN and REQUEST_CUSTOM_CONCIERGE share getCustomInfo on WSGuestService, and
     * their saves share SaveCustomRequest. REQUEST_CUSTOM_VALET uses the same method names on
     * WSValetParking instead.
     */
    public static final String REQUEST_CHECK_IN = "WSGuestService.asmx/getCustomInfo";
    /**
     * All five transport lookups share getTransportationDetail, while each has its own save method
     * below.
     */
    public static final String REQUEST_AIRPORT_SHUTTLE = "WSTransportationService.asmx/getTransportationDetail";
    public static final String REQUEST_TAXI = "WSTransportationService.asmx/getTransportationDetail";
    public static final String REQUEST_LUXURY_TRANSPORTATION = "WSTransportationService.asmx/getTransportationDetail";
    public static final String REQUEST_RAILWAY = "WSTransportationService.asmx/getTransportationDetail";
    public static final String REQUEST_RENTAL_CAR = "WSTransportationService.asmx/getTransportationDetail";
    public static final String REQUEST_GOLF = "";
    public static final String REQUEST_PERSONAL_TRAINER = "";
    public static final String REQUEST_WAKE_UP_CALL = "WSWakeupService.asmx/getWakeupInfo";
    public static final String REQUEST_CONCIERGE = "WSGuestService.asmx/getConciergeInfo";
    public static final String REQUEST_RESTAURANT_RESERVATIONS = "";
    public static final String REQUEST_CUSTOM_CONCIERGE = "WSGuestService.asmx/getCustomInfo";
    public static final String REQUEST_CUSTOM_VALET = "WSValetParking.asmx/getCustomInfo";
    /**
     * Express checkout saves through WSMyAccount rather than a request-service file.
     */
    public static final String SAVE_REQUEST_EXPRESS_CHECKOUT = "WSMyAccount.asmx/SaveCheckoutRequest";
    public static final String SAVE_REQUEST_VALET_PARKING = "WSValetParking.asmx/SaveParkingRequest";
    public static final String SAVE_REQUEST_ROOM_CLEANING = "WSHouseKeeping.asmx/SaveCleaningRequest";
    public static final String SAVE_REQUEST_TURN_DOWN = "WSHouseKeeping.asmx/SaveCleaningRequest";
    public static final String SAVE_REQUEST_ENGINEERING = "WSHouseKeeping.asmx/SaveEngineeringRequest";
    public static final String SAVE_REQUEST_CHECK_IN = "WSGuestService.asmx/SaveCustomRequest";
    public static final String SAVE_REQUEST_AIRPORT_SHUTTLE = "WSTransportationService.asmx/SaveAirShuttleRequest";
    public static final String SAVE_REQUEST_TAXI = "WSTransportationService.asmx/SaveTaxiRequest";
    public static final String SAVE_REQUEST_LUXURY_TRANSPORTATION = "WSTransportationService.asmx/SaveLuxuryRequest";
    public static final String SAVE_REQUEST_RAILWAY = "WSTransportationService.asmx/SaveRailwayRequest";
    public static final String SAVE_REQUEST_RENTAL_CAR = "WSTransportationService.asmx/SaveRentCarRequest";
    /**
     * Golf and personal trainer saves go to WSGuestService methods.
     */
    public static final String SAVE_REQUEST_GOLF = "WSGuestService.asmx/SaveGolfRequest";
    public static final String SAVE_REQUEST_PERSONAL_TRAINER = "WSGuestService.asmx/SavePersonalTrainerRequest";
    public static final String SAVE_REQUEST_WAKE_UP_CALL = "WSWakeupService.asmx/SaveWakeupRequest";
    public static final String SAVE_REQUEST_CONCIERGE = "WSGuestService.asmx/SaveConciergeRequest";
    /**
     * Restaurant reservations save through WSDiningService.
     */
    public static final String SAVE_REQUEST_RESTAURANT_RESERVATIONS = "WSDiningService.asmx/SaveRestaurantRequest";
    public static final String SAVE_REQUEST_CUSTOM_CONCIERGE = "WSGuestService.asmx/SaveCustomRequest";
    public static final String SAVE_REQUEST_CUSTOM_VALET = "WSValetParking.asmx/SaveCustomRequest";


    //Partner Services
    public static final String AIR_TRANSPORTATION = "WSTransportationService.asmx/getUserAirlineInfo";
    /**
     * Partner menus come from three services: transportation, partners and housekeeping.
     */
    public static final String GROUND_TRANSPORTATION = "WSTransportationService.asmx/getUserTransportationMenus";
    public static final String LINKS_MENU = "WSPartners.asmx/getUserPartnerMenus";
    public static final String HOUSEKEEPING = "WSHouseKeeping.asmx/getUserTopMenus";

    //Main
    public static final String HOTEL_INFO = "WSGuestService.asmx/getHotelInfo";
    public static final String MAIN_MENU = "WSSystemFunction.asmx/getUserMainMenus";
    public static final String DINING_SECTIONS = "WSDiningService.asmx/getUserDiningSections";
    public static final String DINING_RESTAURANT_MENUS = "WSDiningService.asmx/getUserRestaurantMenus";
    public static final String DINING_UPSELL_CATEGORIES = "WSDiningService.asmx/getUpSellCategoriesbyTime";
    /**
     * The restaurant subsection is fetched by id through getRestaurantById.
     */
    public static final String RESTAURANT_SUBSECTION = "WSDiningService.asmx/getRestaurantById";

    public static final String WEATHER = "WSSystemFunction.asmx/getWeather";

    //Locations
    public static final String RECREATION = "WSGuestService.asmx/getUserRecreationMenus";
    /**
     * Recreation and local attractions each pair a user menu call with a section info call on
     * WSGuestService.
     */
    public static final String RECREATION_SUBSECTION = "WSGuestService.asmx/getRecreationSectionInfo";
    public static final String LOCAL_ATTRACTIONS = "WSGuestService.asmx/getUserLAMenus";
    public static final String LOCAL_ATTRACTIONS_SUBSECTION = "WSGuestService.asmx/getLASectionInfo";
    public static final String TRANSPORTATION_SUBSECTIONS = "WSTransportationService.asmx/GetTransportationSections";

    //Other
    public static final String HOTEL_DATA = "WSSystemFunction.asmx/getHotelInfo";
    public static final String ACCESS_CODE = "WSGuestUser.asmx/getAccess";
    public static final String ICE_DESCRIPTIONS = "WSSystemFunction.asmx/GetIceDescriptions";
    /**
     * GUEST_BY_GNR maps to getUserAccess, which is distinct from the getAccess method used by
     * ACCESS_CODE.
     */
    public static final String GUEST_BY_GNR = "WSGuestUser.asmx/getUserAccess";
    /**
     * A static JSON file path rather than an ASMX method.
     */
    public static final String RADIO = "radio/radio.json";

    //Premium
    public static final String PREMIUM_MENUS = "IceService.asmx/GetAllMenuCards";

    //Settings
    public static final String PROVIDERS = "WSSystemFunction.asmx/getSMSProviders";

    //Application Server
    public static final String VERSION_CHECK = "IceService.asmx/CheckDeviceVersion";
    /**
     * Languages come from WSSystemFunction, while the version check above uses IceService.
     */
    public static final String LANGUAGES = "WSSystemFunction.asmx/getLanguages";

    //Push
    public static final String PUSH_REGISTER = "IceService.asmx/RegisterICEPushDevice";
    /**
     * Both push device calls use IceService.
     */
    public static final String PUSH_ON_PROPERTY = "IceService.asmx/OnPropertyICEPushDevice";
    /**
     * Register and unregister are plain api segments with no ASMX service file, unlike the
     * IceService push calls.
     */
    public static final String REGISTER_ROUTE = "api/register";
    public static final String UNREGISTER_ROUTE = "api/unregister";

    //Edison
    public static final String EDISON_REGISTRATION = "auth_requests";

    //Daily events
    public static final String DAILY_EVENTS_COMPANIES = "WSDailyEvent.asmx/getCompaniesHavingEvents";
    /**
     * Daily events follow the same service as the companies call above, adding events by date and
     * floor plan calls.
     */
    public static final String DAILY_EVENTS_EVENTS = "WSDailyEvent.asmx/getCompanyEventsByDate";
    public static final String DAILY_EVENTS_FLOOR_PLANS = "WSDailyEvent.asmx/getFloorPlanInfos";

}
