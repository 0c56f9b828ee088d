/*
 * Wraps one RadioGroup.check call on the u_premium button in a Runnable, so the check can be
 * handed to anything that runs Runnables.
 */
package app.editor.panels;

import android.widget.RadioGroup;

import app.core.R;

public final class PremiumCheckRunnable implements Runnable {
    private final RadioGroup u_premium;

    public PremiumCheckRunnable(RadioGroup radioGroup) {
        this.u_premium = radioGroup;
    }

    @Override
    public final void run() {
        this.u_premium.check(R.id.u_premium);
    }
}
