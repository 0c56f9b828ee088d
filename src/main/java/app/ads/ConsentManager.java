package app.ads;

import android.content.Context;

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
}
