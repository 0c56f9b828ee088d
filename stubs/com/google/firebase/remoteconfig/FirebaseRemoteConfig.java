/*
 * Stand-in for Firebase Remote Config (the service can't be had here): the called members only.
 * Values come from the in-app defaults set with setDefaultsAsync (an XML resource of
 * <entry><key/><value/></entry> elements, as the real SDK reads it); fetchAndActivate never
 * reaches a server, so it activates nothing and the defaults stay in force.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Reads the defaults from an XML resource of the running application. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Context context = currentApplication();
        if (context != null) {
            Map<String, String> parsed = parseDefaults(context.getResources(), resourceId);
            synchronized (defaults) {
                defaults.putAll(parsed);
            }
        }
        return Tasks.forResult(null);
    }

    /** No server is reachable: nothing new is activated, so the result is false. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        synchronized (defaults) {
            String value = defaults.get(key);
            return value != null ? value : DEFAULT_VALUE_FOR_STRING;
        }
    }

    /** "true", "1", "yes", "y" and "on" (any case) are true, as in the real SDK. */
    public boolean getBoolean(String key) {
        String value;
        synchronized (defaults) {
            value = defaults.get(key);
        }
        if (value == null) {
            return DEFAULT_VALUE_FOR_BOOLEAN;
        }
        String v = value.trim().toLowerCase();
        return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("y") || v.equals("on");
    }

    private static Map<String, String> parseDefaults(Resources resources, int resourceId) {
        Map<String, String> result = new HashMap<>();
        try {
            XmlResourceParser xml = resources.getXml(resourceId);
            String tagName = null;
            String key = null;
            String value = null;
            for (int eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = xml.getName();
                } else if (eventType == XmlPullParser.END_TAG) {
                    if ("entry".equals(xml.getName())) {
                        if (key != null && value != null) {
                            result.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                    tagName = null;
                } else if (eventType == XmlPullParser.TEXT && tagName != null) {
                    if (tagName.equals("key")) {
                        key = xml.getText();
                    } else if (tagName.equals("value")) {
                        value = xml.getText();
                    }
                }
            }
            xml.close();
        } catch (Exception e) {
            // unreadable defaults leave the map as far as it was filled
        }
        return result;
    }

    /** The running Application, found the way the platform exposes it to libraries. */
    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
