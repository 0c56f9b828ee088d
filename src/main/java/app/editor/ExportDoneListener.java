package app.editor;

import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.AppInfoActivity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public class ExportDoneListener implements ConsentForm.OnConsentFormDismissedListener {

    /**
     * The receiver is not stored.
     */
    public ExportDoneListener(AppInfoActivity.ActionListener receiver) {
    }

    @Override
    public void onConsentFormDismissed(FormError result) {
        // The result is ignored; completion only tells the app component that the choice may have changed.
        App.appComponent.applyPersonalizedAds();
    }
}
