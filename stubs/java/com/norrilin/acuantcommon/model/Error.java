// Stand-in of the ID SDK's error (the SDK is not served by any registry).
package com.norrilin.acuantcommon.model;

public class Error {
    public int errorCode;
    public String errorDescription;

    public Error(int errorCode) {
        this(errorCode, null);
    }

    public Error(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }
}
