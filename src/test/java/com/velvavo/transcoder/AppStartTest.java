/*
 * Checks the state App.onCreate leaves behind. A fresh install stores install version 71 and turns
 * the codec log and test trim on. A stored older version survives a restart and turns the codec,
 * overlay and trim switches the other way. The first test has no setup of its own, so it reads
 * what the base class's start of the app left. The restart helper writes preferences, clears
 * library singletons and calls onCreate again, so the writes must come before onCreate reads them.
 * A third test sends an out-of-space IOException through Diagnostics from another thread and
 * expects a toast rather than a crash.
 */
package com.velvavo.transcoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvavo.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import app.editor.FeatureFlags;
import app.editor.VideoExporter;
import app.editor.overlay.OverlayManager;
import app.encoder.CodecList;
import reporting.api.Diagnostics;
import testing.AppTest;
import testing.Device;

/** App.onCreate: feature flags and the switches set from the install version. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {

    @Test
    public void aFreshInstallStartsAsTheNewestVersion() {
        assertEquals(71, FeatureFlags.instance.installVersion);
        // The default -1 would show the key was never written, so this checks the stored copy as
        // well as the in-memory field.
        assertEquals(71, FeatureFlags.instance.getPrefs().getInt("install_version", -1));
        assertTrue(FeatureFlags.instance.getPrefs().getBoolean("with_service", false));
        assertTrue(CodecList.logEnabled);
        assertFalse(CodecList.forceSoftware);
        assertFalse(OverlayManager.flagged);
        assertTrue(VideoExporter.useTestTrim);
    }

    /** An install from before the rate prompt's first-run mark keeps its stored install version. */
    private static void restartAsInstallVersion(int version) throws Exception {
        // commit rather than apply, so both writes are on disk before onCreate reads the
        // preferences.
        Device.app().getSharedPreferences("RMyApp", 0).edit().putLong("r_install_date", 1L).commit();
        FeatureFlags.instance.getPrefs().edit().putInt("install_version", version).commit();
        // An anonymous subclass reaches the instance method clearLibrarySingletons from this
        // static helper, so onCreate builds those singletons anew rather than reusing the ones
        // from the first start.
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

    /** A full disk reported from a worker thread is told to the user, on the main thread. */
    @Test
    public void anOutOfSpaceFailureFromAWorkerThreadIsShown() throws Exception {
        // The worker's uncaught-exception handler stores any throwable here, so a crash inside
        // reportException fails the test through assertNull instead of being lost on the other
        // thread.
        Throwable[] crash = new Throwable[1];
        Thread worker = new Thread(() -> Diagnostics.reportException(new IOException("write failed: ENOSPC (No space left on device)")));
        worker.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        worker.start();
        // The join comes first and the idle second: the toast is checked only after the main
        // looper has run whatever the report queued.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(crash[0]);
        assertEquals(Device.app().getString(R.string.gen_not_enough_memory), ShadowToast.getTextOfLatestToast());
    }
}
