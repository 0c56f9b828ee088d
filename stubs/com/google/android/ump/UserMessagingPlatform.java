package com.google.android.ump;
/*
 * Stand-in for Google's User Messaging Platform SDK (com.google.android.ump:user-messaging-platform),
 * which is not available to this build. Same package and names as the SDK, only the members the
 * app calls. There is no consent service behind it: it answers as the SDK does in a region where
 * consent is required, and its form is a plain dialog that gives or refuses consent and stores
 * the choice on the device.
 */

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    /** Where the consent status and the user's choice are kept, as the SDK keeps them across starts. */
    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        SharedPreferences store = store(context);
        return new ConsentInformation() {
            @Override
            public int getConsentStatus() {
                return store.getInt("status", ConsentStatus.UNKNOWN);
            }

            /** A form is available once the status has been asked for, in a region that requires consent. */
            @Override
            public boolean isConsentFormAvailable() {
                return getConsentStatus() != ConsentStatus.UNKNOWN;
            }

            /** Consent is required until the user has answered the form; reports on the main thread. */
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                 OnConsentInfoUpdateSuccessListener onSuccess,
                                                 OnConsentInfoUpdateFailureListener onFailure) {
                if (getConsentStatus() != ConsentStatus.OBTAINED) {
                    store.edit().putInt("status", ConsentStatus.REQUIRED).apply();
                }
                new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
            }
        };
    }

    /**
     * Reports on the main thread, as the SDK does: no form can be loaded before the consent status
     * has been asked for. The form asks whether ads may be personalised; an answer stores the
     * choice and makes the status OBTAINED, closing it unanswered leaves the status as it was.
     */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!getConsentInformation(context).isConsentFormAvailable()) {
            main.post(() -> onFailure.onConsentFormLoadFailure(new FormError()));
            return;
        }
        SharedPreferences store = store(context);
        main.post(() -> onSuccess.onConsentFormLoadSuccess((activity, listener) -> new AlertDialog.Builder(activity)
                .setTitle("Personalised ads")
                .setMessage("May the ads in this app be chosen by how you use it?")
                .setPositiveButton("Consent", (dialog, which) -> store.edit()
                        .putInt("status", ConsentInformation.ConsentStatus.OBTAINED).putBoolean("personalised_ads", true).apply())
                .setNegativeButton("Do not consent", (dialog, which) -> store.edit()
                        .putInt("status", ConsentInformation.ConsentStatus.OBTAINED).putBoolean("personalised_ads", false).apply())
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show()));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}
