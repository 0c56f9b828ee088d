package app.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import app.core.BaseApplication;

/**
 * Starts the ads SDK once and runs ad work only after it is ready.
 */
public final class AdManager {

    public static boolean ready;
    public static boolean initializing;
    public static final List<Runnable> pending = new ArrayList<>();

    private AdManager() {
    }

    /**
     * Runs the task now when the SDK is ready; otherwise keeps it until initialization completes
     * (starting it if needed). Call on the main thread.
     */
    public static void runWhenReady(Runnable task) {
        if (ready) {
            task.run();
            return;
        }
        pending.add(task);
        if (!initializing) {
            initializing = true;
            MobileAds.initialize(BaseApplication.appContext, status -> {
                ready = true;
                initializing = false;
                List<Runnable> tasks = new ArrayList<>(pending);
                pending.clear();
                for (Runnable r : tasks) {
                    r.run();
                }
            });
        }
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }
}
