package com.google.android.ump;
/*
 * Stand-in for Google's User Messaging Platform SDK (com.google.android.ump:user-messaging-platform),
 * which is not available to this build. Same package and names as the SDK, only the members the
 * app calls. There is no consent service behind it: the consent status stays UNKNOWN and no
 * consent form can be loaded.
 */

public interface ConsentInformation {

    /** Consent status values as in the SDK. */
    @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    int getConsentStatus();

    boolean isConsentFormAvailable();
}
