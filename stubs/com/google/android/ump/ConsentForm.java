package com.google.android.ump;
/*
 * Stand-in for Google's User Messaging Platform SDK (com.google.android.ump:user-messaging-platform),
 * which is not available to this build. Same package and names as the SDK, only the members the
 * app calls. There is no consent service behind it: it answers as the SDK does in a region where
 * consent is required, and its form is a plain dialog that gives or refuses consent and stores
 * the choice on the device.
 */

import android.app.Activity;

public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        /** error is null when the form was shown and closed normally. */
        void onConsentFormDismissed(FormError error);
    }
}
