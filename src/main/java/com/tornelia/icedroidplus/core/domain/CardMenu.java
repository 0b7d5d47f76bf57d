/*
 * Parses menu entries from the service's JSON into CardMenu objects, either as a flat list of
 * siblings or as a depth-first walk through all nesting levels that keeps only premium entries.
 * Parsing is lenient: errors are logged, and the entries or fields read so far are returned
 * instead of an exception.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardMenu extends GenericMenu {
    public static final String TAG = "CardMenu";

    public static List<GenericMenu> parseJsonList(String result) {
        try {
            return parseJsonList(new JSONArray(result));
        } catch (Exception e) {
            IceLogger.e(TAG, "Failed to parse menu", e);
            return Collections.emptyList();
        }
    }

    /**
     * parseJson handles its own JSON errors, so a malformed entry still adds a partly filled
     * CardMenu; only an element that is not an object stops the loop, and the earlier entries are
     * kept.
     */
    public static List<GenericMenu> parseJsonList(JSONArray jobjs) {
        List<GenericMenu> menus = new ArrayList<GenericMenu>();
        try {
            for (int i = 0; i < jobjs.length(); i++) {
                menus.add(parseJson(jobjs.getJSONObject(i)));
            }
        } catch (Exception e) {
            IceLogger.e(TAG, "Failed to parse menu", e);
        }
        return menus;
    }

    /**
     * Never returns null; after a missing key, the fields that follow it stay unset.
     */
    public static CardMenu parseJson(JSONObject menu) {
        CardMenu cardMenu = new CardMenu();
        try {
            cardMenu.type = menu.getString("__type");
            cardMenu.title = menu.getString("MenuTitle");
            cardMenu.description = menu.optString("MenuDescription");
            cardMenu.name = menu.getString("MenuName");
            cardMenu.id = menu.getString("MenuId");
            cardMenu.systemFunction = menu.getString("SystemFunction");
            cardMenu.link = menu.getString("Link");
            cardMenu = (CardMenu) parseCommonAttributes(menu, cardMenu);
            // Video wins when present; otherwise VideoId is required here, and its absence leaves
            // video unset.
            if (menu.has("Video")) {
                cardMenu.video = menu.getString("Video");
            } else {
                cardMenu.video = menu.getString("VideoId");
            }
            if (menu.has("LinksMenuId")) {
                cardMenu.linksMenuId = menu.getString("LinksMenuId");
            }
        } catch (JSONException e) {
            IceLogger.e(TAG, "Failed to parse menu", e);
        }
        return cardMenu;
    }

    public static List<GenericMenu> parseJsonForPremium(String result) {
        try {
            IceLogger.d(TAG, "parsing json: " + result);
            return parseJsonForPremium(new JSONArray(result));
        } catch (Exception e) {
            IceLogger.e(TAG, "Failed to parse menu", e);
            return Collections.emptyList();
        }
    }

    public static List<GenericMenu> parseJsonForPremium(JSONArray jobjs) {
        // A null array ends the recursion, and optJSONArray gives null for entries without
        // ChildMenus.
        if (jobjs == null) return Collections.emptyList();
        List<GenericMenu> menus = new ArrayList<GenericMenu>();
        try {
            for (int i = 0; i < jobjs.length(); i++) {
                JSONObject menu = jobjs.getJSONObject(i);
                CardMenu cardMenu = new CardMenu();
                cardMenu.type = menu.getString("__type");
                cardMenu.title = menu.getString("MenuTitle");
                cardMenu.description = menu.optString("MenuDescription");
                cardMenu.name = menu.getString("MenuName");
                cardMenu.id = menu.getString("MenuId");
                cardMenu.systemFunction = menu.getString("SystemFunction");
                cardMenu.link = menu.getString("Link");
                cardMenu = (CardMenu) parseCommonAttributes(menu, cardMenu);
                if (menu.has("Video")) {
                    cardMenu.video = menu.getString("Video");
                } else {
                    // Unlike parseJson, this path accepts a missing VideoId and leaves video null.
                    cardMenu.video = menu.optString("VideoId", null);
                }
                if (cardMenu.isPremium) {
                    menus.add(cardMenu);
                }
                // Children are searched whether the parent is premium or not and are appended
                // after it: premium P with premium child X gives [P, X], while a non-premium
                // parent with premium X and non-premium Y gives [X].
                menus.addAll(parseJsonForPremium(menu.optJSONArray("ChildMenus")));
            }
        } catch (Exception e) {
            IceLogger.e(TAG, "Failed to parse menu", e);
        }
        return menus;
    }
}
