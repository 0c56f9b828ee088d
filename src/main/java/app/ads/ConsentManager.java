package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The app's ad-consent state (User Messaging Platform), created once by the Application.
 */
public class ConsentManager {

    /** Read by the settings screen to decide whether to offer the consent form. */
    public final ConsentInformation consentInfo;

    public ConsentManager(Context context) {
        consentInfo = UserMessagingPlatform.getConsentInformation(context);
    }

    /** Whether ads may be personalized: set by applyPersonalizedAds from the consent status. */
    public boolean personalizedAds;

    /**
     * Re-reads the consent status: ads are personalized only once consent was obtained or is not
     * required. The Application calls this at start-up.
     */
    public void applyPersonalizedAds() {
        int status = consentInfo.getConsentStatus();
        personalizedAds = status == ConsentInformation.ConsentStatus.OBTAINED
                || status == ConsentInformation.ConsentStatus.NOT_REQUIRED;
    }

    /**
     * When consent is required and a consent form is available, loads the form and shows it over
     * the activity; once it is closed the consent status is read again.
     */
    public void requestConsent(Activity activity) {
        if (consentInfo.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED
                || !consentInfo.isConsentFormAvailable()) {
            return;
        }
        UserMessagingPlatform.loadConsentForm(activity,
                form -> form.show(activity, (ConsentForm.OnConsentFormDismissedListener) error -> applyPersonalizedAds()),
                error -> applyPersonalizedAds());
    }

    /**
     * Reads the consent status again and starts the ads SDK, so later ad loads need not wait for
     * it; the status is read once more when the SDK is ready.
     */
    public void initialize() {
        applyPersonalizedAds();
        AdManager.runWhenReady(this::applyPersonalizedAds);
    }
}
