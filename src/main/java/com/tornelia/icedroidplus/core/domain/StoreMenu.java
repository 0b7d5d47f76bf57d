package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menu item for the in-room store.
 */
public class StoreMenu extends GenericMenu {
    public final static String TAG = "StoreMenu";

    // if set, indicates that this menu item is a child item of another menu
    public String parentName;
    public String parentId;

    // child menu information
    public List<GenericMenu> children;

    // menu availability data
    public List<StoreMenuTime> menuTimes;

    /**
     * Takes in a string with an array of menu items and parses it.
     *
     * @param data The string with the menu array.
     * @return The parsed items or an empty list if the parsing process failed.
     */
    public static List<GenericMenu> parseJsonList(String data) {
        List<GenericMenu> menuItems = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                // Unlike parseJson(String), a malformed element stops the loop and keeps the items
                // parsed before it.
                menuItems.add(parseJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }

        return menuItems;
    }

    /**
     * Takes in a JSON string and parses it.
     *
     * @param data The JSON string to parse.
     * @return The parsed store menu item or an empty item if the parsing process failed.
     */
    public static GenericMenu parseJson(String data) {
        try {
            return parseJson(new JSONObject(data));
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }

        return new StoreMenu();
    }

    /**
     * Takes in a JSON object and parses it.
     *
     * @param object The JSON object to parse.
     * @return The parsed store menu item, partially filled if the parsing process failed.
     */
    public static GenericMenu parseJson(JSONObject object) {
        StoreMenu menu = new StoreMenu();

        try {
            menu.id = object.getString("MenuId");
            menu.name = object.getString("MenuName");
            menu.title = object.getString("MenuTitle");

            // The cast requires parseCommonAttributes to return the same StoreMenu type it was
            // given.
            menu = (StoreMenu) parseCommonAttributes(object, menu);

            JSONArray array = object.optJSONArray("ChildMenus");
            if (array != null && array.length() > 0) {
                menu.children = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // Children are parsed from their string form through the String overload,
                    // which returns an empty StoreMenu on failure.
                    menu.children.add(parseJson(array.getString(i)));

                    // This runs after each child is added, so earlier children are assigned again
                    // each pass; the outcome is the same parent id and name for every child.
                    for (GenericMenu item : menu.children) {
                        ((StoreMenu) item).parentId = menu.id;
                        ((StoreMenu) item).parentName = menu.name;
                    }
                }
            }

            array = object.optJSONArray("MenuTimes");
            if (array != null && array.length() > 0) {
                menu.menuTimes = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // A failure here keeps the menu times added so far and leaves the rest out.
                    menu.menuTimes.add(StoreMenuTime.parseJson(array.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }

        return menu;
    }
}
