package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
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

    /**
     * The ads SDK reads the user's choice from the consent SDK, which stores it, so nothing is kept
     * here. The Application calls this at start-up, and it runs again when the choice may have
     * changed.
     */
    public void applyPersonalizedAds() {
    }

    /**
     * Asks the consent SDK for the user's consent status, as it must be asked at every start; when
     * consent is required and a consent form is available, loads the form and shows it over the
     * activity.
     */
    public void requestConsent(Activity activity) {
        consentInfo.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(), () -> {
            if (consentInfo.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED
                    || !consentInfo.isConsentFormAvailable()) {
                return;
            }
            UserMessagingPlatform.loadConsentForm(activity,
                    form -> form.show(activity, (ConsentForm.OnConsentFormDismissedListener) error -> applyPersonalizedAds()),
                    error -> applyPersonalizedAds());
        }, error -> applyPersonalizedAds());
    }

    /** Starts the ads SDK, so later ad loads need not wait for it. */
    public void initialize() {
        applyPersonalizedAds();
        AdManager.runWhenReady(this::applyPersonalizedAds);
    }
}
