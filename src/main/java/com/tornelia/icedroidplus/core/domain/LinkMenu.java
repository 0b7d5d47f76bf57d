/*
 * Builds the list of partner link menus from a JSON array, reading the menu-specific fields first
 * and then the fields shared with GenericMenu.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkMenu extends GenericMenu {
    public static final String TAG = "LinksMenu";

    public static final String PartnerService_URL = "WSPartners.asmx/getUserPartnerMenus";

    /**
     * A failure stops the loop, but menus already added stay in the returned list. The result of
     * parseCommonAttributes is cast back to LinkMenu; if it returns any other type, the
     * ClassCastException is caught here like a parse error.
     */
    public static ArrayList<LinkMenu> parseJsonList(String jsonListString) {
        ArrayList<LinkMenu> linkMenus = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(jsonListString);
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonObj = json.getJSONObject(i);
                LinkMenu linkMenu = new LinkMenu();
                linkMenu.title = jsonObj.getString("MenuTitle");
                linkMenu.name = jsonObj.getString("MenuName");
                linkMenu.systemFunction = jsonObj.getString("SystemFunction");
                linkMenu.link = jsonObj.getString("Link");
                linkMenu.id = jsonObj.getString("MenuId");
                linkMenu = (LinkMenu)parseCommonAttributes(jsonObj, linkMenu);
                linkMenus.add(linkMenu);
            }
        } catch (Exception e) {
            IceLogger.e(TAG, "Parsing failed", e);
        }

        return linkMenus;
    }
}
