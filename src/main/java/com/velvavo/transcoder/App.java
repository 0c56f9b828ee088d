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
import app.editor.EventLogger;
import app.editor.FeatureFlags;
import app.editor.StorageUtils;
import app.DocumentThumbnailHandler;
import d.e.b.c.e.p.g_2;
import d.e.b.c.h.f.q1;
import d.e.b.c.h.f.u2;
import d.e.b.c.k.h_2;
import d.e.b.d.w.v;
import d.e.d.v.j_2;
import d.e.d.v.p.k;
import d.e.d.m.i_2;
import reporting.api.DiagnosticsListener;
import app.core.App2;
import app.editor.overlay.OverlayManager;
import app.galtatec.FileBackedBitmap;
import core.common.ErrorHandler;
import app.encoder.CodecList;
import d.n.a.n;
import d.n.a.u;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Application subclass
 */
public class App extends App2 {

    public static ConsentManager appComponent;
    public static Context appContext2;

    /**
     * Logs an event, optionally together with a detail item.
     *
     * @param eventName   name of the event
     * @param eventDetail Optional, logged as the event's item name
     */
    public static void logEvent(final App app, final String eventName, final String eventDetail) {
        // Only null selects the bare event; an empty detail is still logged as an item name.
        if (eventDetail == null) {
            EventLogger.logEvent(eventName);
        } else {
            EventLogger.logEventWithItemName(eventName, eventDetail);
        }
    }

    /**
     * Returns false when the message is null. "ENOSPC" must match in upper case, while "no space
     * left" matches in any case; for example "write failed: ENOSPC (No space left on device)"
     * matches both.
     */
    public static boolean isOutOfSpace(final Throwable throwable) {
        return throwable.getMessage() != null &&
                (throwable.getMessage().contains("ENOSPC") || throwable.getMessage().toLowerCase().contains("no space left"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = new ConsentManager(this);
        // Must be set before the analytics call and the listeners below, which read appContext2
        // rather than this.
        appContext2 = this;
        v.a = this;
        appComponent.applyPersonalizedAds();

        registerActivityLifecycleCallbacks(ForegroundTracker.getInstance());

        // Load feature flags from the stored preferences
        FeatureFlags.instance = new FeatureFlags();
        SharedPreferences prefs = FeatureFlags.instance.getPreferences();
        // Every flag falls back to false when its preference has never been stored.
        FeatureFlags.instance.timetableHint = prefs.getBoolean("timetable_hint", false);
        FeatureFlags.instance.rangeShortcut = prefs.getBoolean("range_shortcut", false);
        FeatureFlags.instance.mediaOrderAw = prefs.getBoolean("media_order_aw", false);
        FeatureFlags.instance.smoothSeeking = prefs.getBoolean("smooth_seeking", false);
        FeatureFlags.instance.secondTextHint = prefs.getBoolean("second_text_hint", false);
        FeatureFlags.instance.saveWithFile = prefs.getBoolean("save_with_file", false);
        FeatureFlags.instance.saveFileNotInSubDirectoryAndroid10 = prefs.getBoolean("saveFileNotInSubDirectoryAndroid10", false);
        FeatureFlags.instance.withService = prefs.getBoolean("with_service", false);
        // A missing install_version reads as -1, so every version test at the end of onCreate
        // treats the install as older than all thresholds.
        FeatureFlags.instance.installVersion = prefs.getInt("install_version", -1);

        RatePrompt.loadRateState(this);
        u.b_2 builder = new u.b_2(this);
        builder.a(new ThumbnailRequestHandler());
        builder.a(new DocumentThumbnailHandler(this));
        builder.a(new VideoThumbnailHandler(this));
        n cache = new n(StorageUtils.memoryBudget(this, 8));
        // The cache may be assigned to the builder only once; a second assignment throws.
        if (builder.d_4 != null) {
            throw new IllegalStateException("Memory cache already set.");
        }
        builder.d_4 = cache;
        u.a(builder.a());

        // enable analytics collection
        u2 analyticsClient = FirebaseAnalytics.getInstance(appContext2).a;
        analyticsClient.c.execute(new q1(analyticsClient, true));

        // register the remote config defaults read from R.xml.config_defaults
        j_2 remoteConfig = j_2.a();
        Context remoteConfigContext = remoteConfig.a;
        HashMap<String, String> defaults = new HashMap<>();
        try {
            Resources resources = remoteConfigContext.getResources();
            if (resources != null) {
                XmlResourceParser xml = resources.getXml(R.xml.config_defaults);
                String tagName = null;
                String key = null;
                String value = null;
                // Pairs are kept per entry element: key and value text come from their own tags
                // and are stored at the entry's end tag only if both were seen. They are then
                // cleared, so an incomplete entry is dropped and a repeated key keeps its last
                // value.
                for (int eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        tagName = xml.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xml.getName().equals("entry")) {
                            if (key != null && value != null) {
                                defaults.put(key, value);
                            }
                            key = null;
                            value = null;
                        }
                        // Clearing the tag name at every end tag stops whitespace between elements
                        // from overwriting a collected key or value.
                        tagName = null;
                    } else if (eventType == XmlPullParser.TEXT && tagName != null) {
                        switch (tagName) {
                            case "key":
                                key = xml.getText();
                                break;
                            case "value":
                                value = xml.getText();
                                break;
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // unreadable defaults leave the map as far as it was filled
        }
        k defaultsContainer = null;
        try {
            // lets the compiler accept the JSONException the container constructor can throw
            if (false) {
                throw (JSONException) null;
            }
            k.b_2 containerBuilder = k.a();
            containerBuilder.a = new JSONObject(defaults);
            defaultsContainer = new k(containerBuilder.a, containerBuilder.b, containerBuilder.c, containerBuilder.d_4);
        } catch (JSONException e) {
            g_2.a((Object) null);
        }
        // Defaults are handed over only when the container could be built; otherwise none are
        // registered.
        if (defaultsContainer != null) {
            remoteConfig.f.b(defaultsContainer).a((h_2<k, ?>) j_2::a);
        }

        // Both static error handlers share this one instance.
        FileBackedBitmap.errorHandler = OverlayManager.errorHandler = new ErrorHandler() {
            @Override
            public void onError(final Throwable throwable) {
                i_2.a().a(throwable);
            }
        };
        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        v.b_4 = new DiagnosticsListener() {
            @Override
            public void reportException(final Exception e) {
                i_2.a().a(e);
                // Out-of-space failures are reported like any other exception and are also shown
                // to the user.
                if (App.isOutOfSpace(e)) {
                    Toast.makeText(App.appContext2, R.string.gen_not_enough_memory, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void logEvent(final String eventName, final String eventDetail) {
                App.logEvent(App.this, eventName, eventDetail);
            }
        };
        CodecList.logEnabled = FeatureFlags.instance.installVersion >= 57;
        // The two codec switches are never both on: install version 55 or 56 forces software only,
        // 57 and up enables logging only, and 54 or lower, including the unset -1, leaves both
        // off.
        CodecList.forceSoftware = FeatureFlags.instance.installVersion >= 55 && !CodecList.logEnabled;

        OverlayManager.noIndex = FeatureFlags.instance.installVersion;
        // flagged holds for install version 65 and below, including the unset -1.
        OverlayManager.flagged = FeatureFlags.instance.installVersion <= 65;

        // Enabled only from install version 67 on.
        VideoExporter.useTestTrim = FeatureFlags.instance.installVersion >= 67;
    }
}
