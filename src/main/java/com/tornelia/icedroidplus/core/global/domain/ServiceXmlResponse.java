package com.tornelia.icedroidplus.core.global.domain;

import com.tornelia.icedroidplus.core.utility.xml.XMLResponse;

public class ServiceXmlResponse {
    public static final String TAG = "ServiceXmlResponse";
    public int          mResponseCode; // The http response code from the server
    public boolean      mHasError;
    public String       mError;
    public XMLResponse  mXmlResponse; // The actual response object parsed into an XML object representation

    /**
     * Sets the error message if any.
     * @param error Error message as string.
     */
    public void setError(String error) {
        mError = error;
        // The flag is set even for a null message, so success() turns false on any call.
        mHasError = true;
    }

    /**
     * Return if the service response was successful or not.
     * @return true or false.
     */
    public boolean success() {
        // Only the error flag is checked; mResponseCode is not consulted, so a non-2xx code with
        // no error set still reports success.
        return !mHasError;
    }
}
