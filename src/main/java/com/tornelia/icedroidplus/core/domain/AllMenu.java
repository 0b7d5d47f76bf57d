/*
 * Splits the top-level menu JSON into display groups: entries without children gather in one
 * unnamed group, and entries with children become titled groups of CardMenu entries.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllMenu {
    public static final String TAG = "AllMenu";

    public String header;
    public String systemFunction;
    public List<GenericMenu> children = Collections.emptyList();

    public static List<AllMenu> parseJsonList(String result) {
        try {
            return parseJsonList(new JSONArray(result));
        } catch (JSONException e) {
            IceLogger.e(TAG, "Failed to parse menu", e);
            return Collections.emptyList();
        }
    }

    /**
     * Example: [A with no children, B with two children, C "Daily Events" with children] gives
     * [default {A, C}, B {two children}].
     */
    public static List<AllMenu> parseJsonList(JSONArray mainMenuList) {
        List<AllMenu> menus = new ArrayList<AllMenu>();
        AllMenu defaultMenu = new AllMenu();
        defaultMenu.header = "";
        defaultMenu.children = new ArrayList<GenericMenu>();
        try {
            for (int i = 0; i < mainMenuList.length(); i++) {
                JSONObject menu = mainMenuList.getJSONObject(i);
                AllMenu allMenu = new AllMenu();
                JSONArray childMenus = menu.optJSONArray("ChildMenus");
                // The "Daily Events" test runs only when ChildMenus is non-empty, so such an entry
                // joins the default group as a single item even though it has children.
                if (childMenus == null || childMenus.length() <= 0
                        || menu.getString("SystemFunction").equals("Daily Events")) {
                    defaultMenu.children.add(CardMenu.parseJson(menu));
                } else {
                    allMenu.header = menu.getString("MenuTitle");
                    allMenu.systemFunction = menu.getString("SystemFunction");
                    allMenu.children = CardMenu.parseJsonList(childMenus);
                    for (GenericMenu child : allMenu.children) {
                        // Each child stores its group's SystemFunction in parentFunction.
                        child.parentFunction = allMenu.systemFunction;
                    }
                    menus.add(allMenu);
                }
            }
            // The default group goes first only if the loop completes; a JSON error skips this
            // line and returns the groups built so far without it.
            menus.add(0, defaultMenu);
        } catch (JSONException e) {
            IceLogger.e(TAG, "Failed to parse menu", e);
        }
        return menus;
    }
}
