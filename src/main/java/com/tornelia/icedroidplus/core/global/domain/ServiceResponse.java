package com.tornelia.icedroidplus.core.global.domain;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class ServiceResponse {
    public static final String TAG = "ServiceResponse";
    public boolean   mHasError;
    public String    mError;
    public String    mResponse; // The http response body if any, will be null if none.
    public Map<String, List<String>> mHeaderFields;

    // The http response status code
    public int       mResponseCode;

    /**
     * Sets the error message if any.
     * @param error Error message as string.
     */
    public void setError(String error) {
        mError = error;
        // Setting a message always marks the response as failed, even when the message is null.
        mHasError = true;
    }

    /**
     * Return if the service response was successful or not.
     * @return true or false.
     */
    public boolean success() {
        // Both conditions must hold: a response with no recorded error still fails when the status
        // code is outside 2xx, and a 2xx response fails once setError has been called.
        return (!mHasError && isStatusOk());
    }

    /**
     * Checks if the response status code represents a successful operation.
     * Status codes from 200 inclusive up to 300 exclusive are status ok.
     */
    public boolean isStatusOk() {
        // Example: 204 counts as ok, while 300 and any redirect or error code do not; the default
        // of 0 is not ok until a code is set.
        return (mResponseCode >= 200 && mResponseCode < 300);
    }

    /**
     * Captures the header fields from the HttpURLConnection object and stores them in the ServiceResponse.
     * @param urlConnection The HttpURLConnection object after it has been connected.
     */
    public void extractHeaders(HttpURLConnection urlConnection) {
        mHeaderFields = urlConnection.getHeaderFields();
    }
}
