package com.google.android.ump;
/*
 * Stand-in for Google's User Messaging Platform SDK (com.google.android.ump:user-messaging-platform),
 * which is not available to this build. Same package and names as the SDK, only the members the
 * app calls. There is no consent service behind it: it answers as the SDK does in a region where
 * consent is required, and its form is a plain dialog that gives or refuses consent and stores
 * the choice on the device.
 */

import android.app.Activity;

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

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener onSuccess,
                                  OnConsentInfoUpdateFailureListener onFailure);

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
