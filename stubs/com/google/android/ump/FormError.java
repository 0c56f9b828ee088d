package com.google.android.ump;
/*
 * Stand-in for Google's User Messaging Platform SDK (com.google.android.ump:user-messaging-platform),
 * which is not available to this build. Same package and names as the SDK, only the members the
 * app calls. There is no consent service behind it: the consent status stays UNKNOWN and no
 * consent form can be loaded.
 */

public class FormError {

    /** Error codes as in the SDK. */
    public @interface ErrorCode {
        int INTERNAL_ERROR = 1;
        int INTERNET_ERROR = 2;
        int INVALID_OPERATION = 3;
        int TIME_OUT = 4;
    }

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
