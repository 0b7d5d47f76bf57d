package com.tornelia.icedroidplus.core.enums;

import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;

/**
 * Contains parameters of request types.
 */
public enum RequestType {

    /**
     * Arguments after the two URLs are section flags in order: dateTime, optionList, persons,
     * phoneNumber, smsNumber, comment, ticketNumber, fromTo.
     */
    AIRPORT_SHUTTLE("Airport Shuttle", "Airport Shuttle", "WSTransportationService.asmx/getTransportationDetail", "WSTransportationService.asmx/SaveAirShuttleRequest", true, false, false, false, true, false, false, false),
    /**
     * Empty function and pull URL: this type has no data to pull and can only be found by an empty
     * function string.
     */
    EXPRESS_CHECKOUT("Express Checkout", "", "", "WSMyAccount.asmx/SaveCheckoutRequest", false, false, false, false, false, false, false, false),
    MISCELLANEOUS("Custom Miscellaneous", "Custom Miscellaneous", "WSGuestService.asmx/getCustomInfo", "WSGuestService.asmx/SaveCustomRequest", false, false, false, true, true, true, false, false),
    CONCIERGE("Concierge", "Concierge", "WSGuestService.asmx/getConciergeInfo", "WSGuestService.asmx/SaveConciergeRequest", false, true, false, true, true, true, false, false),
    CUSTOM_CONCIERGE("Custom Concierge", "Custom Concierge", "WSGuestService.asmx/getCustomInfo", "WSGuestService.asmx/SaveCustomRequest", false, true, false, true, true, true, false, false),
    CUSTOM_VALET("Custom Valet", "Custom Valet", "WSValetParking.asmx/getCustomInfo", "WSValetParking.asmx/SaveCustomRequest", true, false, false, false, true, false, true, false),
    ENGINEERING("Engineering", "Engineering", "WSHouseKeeping.asmx/getEngineeringInfo", "WSHouseKeeping.asmx/SaveEngineeringRequest", true, true, false, false, true, true, false, false),
    /**
     * An empty pull URL means nothing is fetched before the form; callers must check for "" before
     * building a pull request.
     */
    GOLF("Golf", "Golf", "", "WSGuestService.asmx/SaveGolfRequest", true, false, true, true, true, false, false, false),
    LUXURY_TRANSPORTATION("Luxury Transportation", "Luxury", "WSTransportationService.asmx/getTransportationDetail", "WSTransportationService.asmx/SaveLuxuryRequest", true, false, false, false, true, false, false, true),
    PERSONAL_TRAINER("Personal Trainer", "Personal Trainer", "", "WSGuestService.asmx/SavePersonalTrainerRequest", true, false, false, true, true, false, false, false),
    RAILWAY("Railway", "Railway", "WSTransportationService.asmx/getTransportationDetail", "WSTransportationService.asmx/SaveRailwayRequest", true, false, true, true, true, false, false, true),
    RENTAL_CAR("Rental Car", "Rent A Car", "WSTransportationService.asmx/getTransportationDetail", "WSTransportationService.asmx/SaveRentCarRequest", true, false, false, false, true, false, false, false),
    RESTAURANT_RESERVATIONS("Restaurant Reservations", "Restaurant Reservations", "", "WSDiningService.asmx/SaveRestaurantRequest", true, false, true, false, true, false, false, false),
    /**
     * Room cleaning and turn down share the same pull and submit services and are told apart only
     * by their function string.
     */
    ROOM_CLEANING("Room Cleaning", "Cleaning", "WSHouseKeeping.asmx/getHKSectionInfo", "WSHouseKeeping.asmx/SaveCleaningRequest", true, false, false, false, true, false, false, false),
    TAXI("Taxi", "Taxi", "WSTransportationService.asmx/getTransportationDetail", "WSTransportationService.asmx/SaveTaxiRequest", true, false, false, false, true, false, false, true),
    TURN_DOWN("Turn Down", "Turn Down Service", "WSHouseKeeping.asmx/getHKSectionInfo", "WSHouseKeeping.asmx/SaveCleaningRequest", true, false, false, false, true, false, false, false),
    VALET_PARKING("Valet Parking", "Valet Parking", "WSValetParking.asmx/getValetParkingInfo", "WSValetParking.asmx/SaveParkingRequest", true, false, false, false, true, false, true, false),
    WAKE_UP_CALL("Wake Up Call", "Wake Up Call", "WSWakeupService.asmx/getWakeupInfo", "WSWakeupService.asmx/SaveWakeupRequest", true, true, false, false, true, false, false, false);
    /**
     * Name of request type.
     */
    private String name;
    /**
     * Function name.
     */
    private String function;
    /**
     * WebService for pull data.
     */
    private String pullUrl;
    /**
     * WebService for submit data.
     */
    private String submitUrl;
    /**
     * Defines if show DateTime section.
     */
    private boolean dateTime;
    /**
     * Defines if show OptionList section.
     */
    private boolean optionList;
    /**
     * Defines if show Persons section.
     */
    private boolean persons;
    /**
     * Defines if show PhoneNumber section.
     */
    private boolean phoneNumber;
    /**
     * Defines if show SmsNumber section.
     */
    private boolean smsNumber;
    /**
     * Defines if show Comment section.
     */
    private boolean comment;
    /**
     * Defines if show TicketNumber section.
     */
    private boolean ticketNumber;
    /**
     * Defines if show From-To section.
     */
    private boolean fromTo;

    /**
     * Constructor. Initialize variables.
     */
    private RequestType(String name, String function, String pullUrl, String submitUrl, boolean dateTime, boolean optionList, boolean persons, boolean phoneNumber, boolean smsNumber, boolean comment, boolean ticketNumber, boolean fromTo) {
        this.name = name;
        this.function = function;
        this.pullUrl = pullUrl;
        this.submitUrl = submitUrl;
        this.dateTime = dateTime;
        this.optionList = optionList;
        this.persons = persons;
        this.phoneNumber = phoneNumber;
        this.smsNumber = smsNumber;
        this.comment = comment;
        this.ticketNumber = ticketNumber;
        this.fromTo = fromTo;
    }

    /**
     * Returns name of Request type.
     *
     * @return name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns function name.
     *
     * @return function.
     */
    public String getFunction() {
        return this.function;
    }

    /**
     * Returns WebService name for pull data.
     *
     * @return pullUrl.
     */
    public String getPullUrl() {
        return this.pullUrl;
    }

    /**
     * Returns WebService name for submit data.
     *
     * @return submitUrl.
     */
    public String getSubmitUrl() {
        return this.submitUrl;
    }

    /**
     * Returns boolean that indicate if DateTime section should be visible.
     *
     * @return dateTime.
     */
    public boolean isDateTimeVisible() {
        return this.dateTime;
    }

    /**
     * Returns boolean that indicate if OptionList section should be visible.
     *
     * @return optionList.
     */
    public boolean isOptionListVisible() {
        return this.optionList;
    }

    /**
     * Returns boolean that indicate if Persons section should be visible.
     *
     * @return persons.
     */
    public boolean isPersonsVisible() {
        return this.persons;
    }

    /**
     * Returns boolean that indicate if PhoneNumber section should be visible.
     *
     * @return phoneNumber.
     */
    public boolean isPhoneNumberVisible() {
        return this.phoneNumber;
    }

    /**
     * Returns boolean that indicate if SmsNumber section should be visible.
     *
     * @return smsNumber.
     */
    public boolean isSmsNumberVisible() {
        // Shown only when the type allows it and the global SMS setting is on, so the result can
        // change at run time even though the enum is constant.
        return this.smsNumber && GlobalSettings.getInstance().useSMSNotification;
    }

    /**
     * Returns boolean that indicate if Comment section should be visible.
     *
     * @return comment.
     */
    public boolean isCommentVisible() {
        return this.comment;
    }

    /**
     * Returns boolean that indicate if TicketNumber section should be visible.
     *
     * @return ticketNumber.
     */
    public boolean isTicketNumberVisible() {
        return this.ticketNumber;
    }

    /**
     * Returns boolean that indicate if From-To section should be visible.
     *
     * @return fromTo.
     */
    public boolean isFromToVisible() {
        return this.fromTo;
    }

    /**
     * Returns RequestType object regarding to function name.
     *
     * @param functionName Name of function.
     * @return RequestType object regarding to function name.
     */
    public static RequestType fromFunctionString(String functionName) {
        // Matches on the function string, not the display name, case-insensitively.
        // EXPRESS_CHECKOUT has an empty function, so an empty argument returns it; MISCELLANEOUS
        // and CUSTOM_CONCIERGE differ in function, so each stays reachable. Returns null for null
        // or no match.
        if (functionName != null) {
            for (RequestType requestType : RequestType.values()) {
                if (functionName.equalsIgnoreCase(requestType.getFunction())) {
                    return requestType;
                }
            }
        }
        return null;
    }
}
