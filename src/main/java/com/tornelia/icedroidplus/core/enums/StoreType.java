package com.tornelia.icedroidplus.core.enums;

import com.tornelia.icedroidplus.core.utility.IceDescriptions;

/**
 * Contains parameters for Stores integration
 */
public enum StoreType {

    /**
     * Arguments in order: store, menus, items, option sets, categories, items by category, save
     * order. An empty string means that service does not exist for the store.
     */
    DINING("WSDiningService.asmx/getDiningStore", "WSDiningService.asmx/GetAllDiningMenus", "WSDiningService.asmx/getItemsByMenu",
            "WSDiningService.asmx/getOptionSets", "WSDiningService.asmx/getUpSellCategoriesbyTime", "WSDiningService.asmx/getItemsByCategory",
            "WSDiningService.asmx/SaveDiningOrder"),
    SPA("WSSpaService.asmx/getSpaStore", "WSSpaService.asmx/GetAllSpaMenus", "WSSpaService.asmx/getItemsByMenu",
            "WSSpaService.asmx/getOptionSets", "", "", "WSSpaService.asmx/SaveSpaOrderMulOptionSet"),
    /**
     * Request item stores have no menus or option sets, so callers must skip those steps when the
     * URL is empty.
     */
    REQUEST_ITEM("WSRequestItemStore.asmx/getRequestItemStore", "", "WSRequestItemStore.asmx/getRequestItems", "",
            "", "", "WSRequestItemStore.asmx/SaveRequestItemOrder"),
    LAUNDRY_VALET("WSLaundryValetStore.asmx/getLaundryValetStore", "WSLaundryValetStore.asmx/GetAllLaundryValetStore",
            "WSLaundryValetStore.asmx/getItemsByMenu", "WSLaundryValetStore.asmx/getOptionSets", "", "",
            "WSLaundryValetStore.asmx/SaveLaundryOrderMulOptionSet"),
    CUSTOM("WSDynamicStore.asmx/getDynamicStoreInfo", "WSDynamicStore.asmx/GetAllCustomMenus", "WSDynamicStore.asmx/getItemsByMenu",
            "WSDynamicStore.asmx/getOptionSets", "", "", "WSDynamicStore.asmx/SaveStoreOrderMulOptionSet");
    /**
     * URL of WebService with information about specific store.
     */
    private String storeUrl;
    /**
     * URL of WebService with all menus of store.
     */
    private String storeMenusUrl;
    /**
     * URL of WebService with all items of store.
     */
    private String storeItemsUrl;
    /**
     * URL of WebService with all option sets of store.
     */
    private String storeOptionSetsUrl;
    /**
     * URL of WebService with all categories of some item of store.
     */
    private String storeCategoriesUrl;
    /**
     * URL of WebService with all items of some category of store.
     */
    private String storeItemsByCategoryUrl;
    /**
     * URL of WebService to save order of store.
     */
    private String storeSaveOrder;

    /**
     * Constructor. Initialize variables.
     */
    private StoreType(String storeUrl, String storeMenusUrl, String storeItemsUrl, String storeOptionSetsUrl, String storeCategoriesUrl, String storeItemsByCategoryUrl, String storeSaveOrder) {
        this.storeUrl = storeUrl;
        this.storeMenusUrl = storeMenusUrl;
        this.storeItemsUrl = storeItemsUrl;
        this.storeOptionSetsUrl = storeOptionSetsUrl;
        this.storeCategoriesUrl = storeCategoriesUrl;
        this.storeItemsByCategoryUrl = storeItemsByCategoryUrl;
        this.storeSaveOrder = storeSaveOrder;
    }

    /**
     * Returns URL of WebService with information about specific store.
     *
     * @return storeUrl.
     */
    public String getStoreUrl() {
        return this.storeUrl;
    }

    /**
     * Returns URL of WebService with all menus of store.
     *
     * @return storeMenusUrl.
     */
    public String getStoreMenusUrl() {
        return this.storeMenusUrl;
    }

    /**
     * Returns URL of WebService with all items of store.
     *
     * @return storeItemsUrl.
     */
    public String getStoreItemsUrl() {
        return this.storeItemsUrl;
    }

    /**
     * Returns URL of WebService with all option sets of store.
     *
     * @return storeOptionSetsUrl.
     */
    public String getStoreOptionSetsUrl() {
        return this.storeOptionSetsUrl;
    }

    /**
     * Returns URL of WebService with all categories of some item of store.
     *
     * @return storeCategoriesUrl.
     */
    public String getStoreCategoriesUrl() {
        return this.storeCategoriesUrl;
    }

    /**
     * Returns URL of WebService with all items of some category of store.
     *
     * @return storeItemsByCategoryUrl.
     */
    public String getStoreItemsByCategoryUrl() {
        return this.storeItemsByCategoryUrl;
    }

    /**
     * Returns URL of WebService to save order of store.
     *
     * @return storeSaveOrder.
     */
    public String getStoreSaveOrder() {
        return this.storeSaveOrder;
    }

    /**
     * Returns confirmation message of specific store.
     *
     * @return confirmation message.
     */
    public String getConfirmation() {
        // Every constant has a branch, so null is returned only if a new constant is added without
        // a matching branch here.
        if (this.equals(DINING)) {
            return IceDescriptions.get("stores", "diningConfirmation");
        } else {
            if (this.equals(SPA)) {
                return IceDescriptions.get("stores", "spaConfirmation");
            } else {
                if (this.equals(REQUEST_ITEM)) {
                    return IceDescriptions.get("stores", "requestItemConfirmation");
                } else {
                    if (this.equals(LAUNDRY_VALET)) {
                        return IceDescriptions.get("stores", "laundryValetConfirmation");
                    } else {
                        if (this.equals(CUSTOM)) {
                            return IceDescriptions.get("stores", "customConfirmation");
                        } else {
                            return null;
                        }
                    }
                }
            }
        }
    }
}
