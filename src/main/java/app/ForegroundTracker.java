/*
 * Tracks whether the app has any started activity. State 0 means foreground and state 1 means
 * background, which is the initial value. A counter of started activities moves the state to
 * foreground when the first one starts, and to background 10 ms after the last one stops if none
 * has started since. Stops and starts caused by configuration changes do not change the state.
 * Listeners hear only real changes, and stateLog keeps the latest one.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public static ForegroundTracker instance;
    public Handler handler = new Handler(Looper.getMainLooper());
    public int startedCount;
    public int state = 1;
    public String stateLog = "";
    public ArrayList<StateListener> listeners = new ArrayList<>();

    public static ForegroundTracker getInstance() {
        if (instance == null) {
            instance = new ForegroundTracker();
        }
        return instance;
    }

    public final void updateState(int newState, String activityName) {
        // Repeating the current state does nothing, so listeners are not notified twice.
        if (state != newState) {
            state = newState;
            stateLog = "State: " + state + ", T: " + System.currentTimeMillis() / 1000 + ", Stopped: " + activityName;
            for (StateListener listener : listeners) {
                listener.onStateChanged(newState);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // For example, when A opens B, B starts (count 2) before A stops (count 1), so the state
        // stays foreground.
        if (startedCount == 1 && !activity.isChangingConfigurations()) {
            updateState(0, activity.getLocalClassName());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (!activity.isChangingConfigurations()) {
            final String activityName = activity.getLocalClassName();
            // The delay gives an activity started right after this stop time to raise the count
            // again, so no brief background state is reported.
            handler.postDelayed(() -> {
                if (startedCount == 0) {
                    updateState(1, activityName);
                }
            }, 10);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface StateListener {
        void onStateChanged(int state);
    }
}
