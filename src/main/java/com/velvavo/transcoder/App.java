/*
 * Sets up process-wide state when the application starts. It creates the consent manager,
 * publishes the application through static fields, loads feature flags from stored preferences,
 * and builds the shared Picasso instance with extra thumbnail request handlers and a bounded
 * memory cache. It then installs an error handler and a diagnostics listener that both forward to
 * Crashlytics. Last, the stored install version sets switches for codecs, overlays and export.
 * Until onCreate has run, every static field it assigns keeps its earlier value.
 */
package com.velvavo.transcoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velvavo.videoeditor.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.VideoThumbnailHandler;
import app.ads.ConsentManager;
import app.ForegroundTracker;
import app.editor.background.ThumbnailRequestHandler;
import app.editor.RatePrompt;
import app.editor.VideoExporter;
import app.editor.Analytics;
import app.editor.FeatureFlags;
import app.editor.StorageUtils;
import app.DocumentThumbnailHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import reporting.api.Diagnostics;
import reporting.api.DiagnosticsListener;
import app.core.BaseApplication;
import app.editor.overlay.OverlayManager;
import app.galtatec.FileBackedBitmap;
import core.common.ErrorHandler;
import app.encoder.CodecList;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * Application subclass
 */
public class App extends BaseApplication {

    /**
     * Assigned in onCreate; it stays null until then.
     */
    public static ConsentManager appComponent;
    public static Context application;

    /**
     * The installed error handler; outer is the application, for callers that log events with
     * it.
     */
    public abstract static class Callback implements ErrorHandler {
        public final App outer;

        public Callback(App outer) {
            this.outer = outer;
        }
    }

    /**
     * Logs an event, optionally together with a detail item.
     *
     * @param eventName   name of the event
     * @param eventDetail Optional, logged as the event's item name
     */
    public static void logEvent(final App app, final String eventName, final String eventDetail) {
        // A null detail selects the plain logging call, while an empty string still takes the
        // item-name path.
        if (eventDetail == null) {
            Analytics.logEvent(eventName);
        } else {
            Analytics.logEventWithItemName(eventName, eventDetail);
        }
    }

    /**
     * A null message gives false. Otherwise the message must contain "ENOSPC" with exact case, or
     * "no space left" in any case; for example "write failed: ENOSPC (No space left on device)"
     * matches. The throwable itself must not be null.
     */
    public static boolean isOutOfSpace(final Throwable throwable) {
        return throwable.getMessage() != null &&
                (throwable.getMessage().contains("ENOSPC") || throwable.getMessage().toLowerCase().contains("no space left"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = new ConsentManager(this);
        // Must be set before the analytics call and the listeners below, which read application
        // rather than this.
        application = this;
        Diagnostics.application = this;
        // This runs only after appComponent is assigned above, so the consent manager exists
        // before personalized ads are applied.
        appComponent.applyPersonalizedAds();

        registerActivityLifecycleCallbacks(ForegroundTracker.getInstance());

        // Load feature flags from the stored preferences
        FeatureFlags.instance = new FeatureFlags();
        // Each boolean flag defaults to false when its key is absent. The install version defaults
        // to -1, which makes every ">=" threshold below false and the "<= 65" check true.
        SharedPreferences prefs = FeatureFlags.instance.getPreferences();
        FeatureFlags.instance.timetableHint = prefs.getBoolean("timetable_hint", false);
        FeatureFlags.instance.rangeShortcut = prefs.getBoolean("range_shortcut", false);
        FeatureFlags.instance.mediaOrderAw = prefs.getBoolean("media_order_aw", false);
        FeatureFlags.instance.smoothSeeking = prefs.getBoolean("smooth_seeking", false);
        FeatureFlags.instance.secondTextHint = prefs.getBoolean("second_text_hint", false);
        FeatureFlags.instance.saveWithFile = prefs.getBoolean("save_with_file", false);
        FeatureFlags.instance.saveFileNotInSubDirectoryAndroid10 = prefs.getBoolean("saveFileNotInSubDirectoryAndroid10", false);
        FeatureFlags.instance.withService = prefs.getBoolean("with_service", false);
        FeatureFlags.instance.installVersion = prefs.getInt("install_version", -1);

        RatePrompt.loadRateState(this);
        Picasso.Builder builder = new Picasso.Builder(this);
        builder.addRequestHandler(new ThumbnailRequestHandler());
        builder.addRequestHandler(new DocumentThumbnailHandler(this));
        builder.addRequestHandler(new VideoThumbnailHandler(this));
        // The cache size comes from the storage helper's memory budget for this context with
        // argument 8, and Picasso keeps decoded images within it.
        LruCache cache = new LruCache(StorageUtils.memoryBudget(this, 8));
        builder.memoryCache(cache);
        // Picasso rejects a second singleton, including one created implicitly by an earlier
        // Picasso.get, so this build must be the first.
        Picasso.setSingletonInstance(builder.build());

        // enable analytics collection
        FirebaseAnalytics.getInstance(application).setAnalyticsCollectionEnabled(true);

        // register the remote config defaults read from R.xml.config_defaults
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.config_defaults);

        // One Callback instance serves both static error hooks, so errors from either are recorded
        // to Crashlytics in the same way.
        FileBackedBitmap.errorHandler = OverlayManager.errorHandler = new Callback(this) {
            @Override
            public void onError(final Throwable throwable) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        };
        // The handler is created during onCreate and bound to the main looper, so later toast
        // posts run on the UI thread.
        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        Diagnostics.listener = new DiagnosticsListener() {
            @Override
            public void reportException(final Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                // Out-of-space failures are reported like any other exception and are also shown
                // to the user, on the main thread whichever thread reports them.
                if (App.isOutOfSpace(e)) {
                    mainThreadHandler.post(() -> Toast.makeText(App.application, R.string.gen_not_enough_memory, Toast.LENGTH_LONG).show());
                }
            }

            @Override
            public void logEvent(final String eventName, final String eventDetail) {
                App.logEvent(App.this, eventName, eventDetail);
            }
        };
        // For version 57 and above, logging is enabled and software encoding is not forced. For 55
        // or 56, only forceSoftware is true. Below 55, or with a missing version of -1, both are
        // false.
        CodecList.logEnabled = FeatureFlags.instance.installVersion >= 57;
        CodecList.forceSoftware = FeatureFlags.instance.installVersion >= 55 && !CodecList.logEnabled;

        OverlayManager.noIndex = FeatureFlags.instance.installVersion;
        // This is true for every version up to 65, including the missing-version value -1.
        OverlayManager.flagged = FeatureFlags.instance.installVersion <= 65;

        // The test trim path applies only from install version 67 upward.
        VideoExporter.useTestTrim = FeatureFlags.instance.installVersion >= 67;
    }
}
