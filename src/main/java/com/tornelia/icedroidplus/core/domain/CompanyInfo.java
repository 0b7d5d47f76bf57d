/*
 * Turns a JSON array string into CompanyInfo entries, in array order.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A company that holds daily events; the entry marked AllEvent stands for the events of all.
 */
public class CompanyInfo {
    public static final String TAG = "CompanyInfo";

    public String companyId;
    public String companyName;
    public boolean allEvent;

    public static List<CompanyInfo> parseJsonList(String json) {
        List<CompanyInfo> list = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject object = arr.getJSONObject(i);
                CompanyInfo company = new CompanyInfo();
                // getString throws on a missing id or name, which stops the loop: entries before
                // it are kept and the rest are dropped. Invalid JSON yields an empty list.
                company.companyId = object.getString("CompanyId");
                company.companyName = object.getString("CompanyName");
                // optBoolean: a missing flag reads as false.
                company.allEvent = object.optBoolean("AllEvent");
                list.add(company);
            }
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }
        return list;
    }
}
