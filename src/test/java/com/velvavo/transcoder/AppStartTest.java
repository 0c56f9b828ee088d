package com.velvavo.transcoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.FeatureFlags;
import app.editor.VideoExporter;
import app.editor.overlay.OverlayManager;
import app.encoder.CodecList;
import testing.AppTest;
import testing.Device;

/** App.onCreate: feature flags and the switches set from the install version. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {

    @Test
    public void aFreshInstallStartsAsTheNewestVersion() {
        assertEquals(71, FeatureFlags.instance.installVersion);
        assertEquals(71, FeatureFlags.instance.getPrefs().getInt("install_version", -1));
        assertTrue(FeatureFlags.instance.getPrefs().getBoolean("with_service", false));
        assertTrue(CodecList.logEnabled);
        assertFalse(CodecList.forceSoftware);
        assertFalse(OverlayManager.flagged);
        assertTrue(VideoExporter.useTestTrim);
    }

    /** An install from before the rate prompt's first-run mark keeps its stored install version. */
    private static void restartAsInstallVersion(int version) throws Exception {
        Device.app().getSharedPreferences("RMyApp", 0).edit().putLong("r_install_date", 1L).commit();
        FeatureFlags.instance.getPrefs().edit().putInt("install_version", version).commit();
        new AppTest() { }.clearLibrarySingletons();
        Device.app().onCreate();
    }

    @Test
    public void anOlderInstallVersionSwitchesCodecsAndOverlaysItsWay() throws Exception {
        restartAsInstallVersion(56);
        assertEquals(56, FeatureFlags.instance.installVersion);
        assertTrue("55 and 56 force software codecs", CodecList.forceSoftware);
        assertFalse(CodecList.logEnabled);
        assertTrue(OverlayManager.flagged);
        assertFalse(VideoExporter.useTestTrim);
    }
}
