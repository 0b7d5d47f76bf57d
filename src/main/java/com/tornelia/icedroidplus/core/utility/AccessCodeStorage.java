/*
 * Asks the server whether an access code is valid and caches the answer in one static flag that
 * checkAccessCode writes, isAccessCodeValid reads and ClearAccessCode resets to false.
 */
package com.tornelia.icedroidplus.core.utility;

import android.content.Context;

import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import org.json.JSONObject;

/**
 * 
 * Checks the user's access code with the server and keeps whether it was valid.
 *
 */
public class AccessCodeStorage {

    public static final String TAG = "AccessCodeStorage";
    private static boolean valid = false;

    public static boolean checkAccessCode(String accessCode, Context context) {
        try {
            // JSONObject.quote escapes the code into a JSON string; String.valueOf turns a null
            // code into the text "null" before quoting.
            ServiceResponse results = Utility.post(GlobalSettings.getInstance().icsUrl + "WSGuestUser.asmx/getAccess", "{\"AccessCode\":" + JSONObject.quote(String.valueOf(accessCode)) + "}");
            JSONObject json = new JSONObject(results.mResponse);
            String result = json.getString("Result");

            IceLogger.d("Access Code from Server:", result);
            // The comparison is exact and case-sensitive, so a Result of "True" leaves the code
            // invalid.
            valid = result.equals("true");
        } catch (Exception e) {
            // Any failure, such as a network error, unparsable JSON or a response with no Result
            // key, is logged and marks the code invalid.
            IceLogger.e(TAG, "AccessCode" + e.getLocalizedMessage());
            valid = false;
        }

        return valid;
    }

    public static boolean isAccessCodeValid() {
        return valid;
    }

    public static void ClearAccessCode() {
        valid = false;
    }
}
