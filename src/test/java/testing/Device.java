package testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device around the app in tests: storage permission, media files in the media store,
 * and waiting for the app's background work.
 */
public final class Device {

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A file of the given size under the app's external storage, standing for a media file. */
    public static File mediaFile(String name, int bytes) throws IOException {
        File dir = new File(app().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * A playable MP4 of the given length under the app's external storage: one timed-text track,
     * which ExoPlayer's extractor and text renderer play without any media codec.
     */
    public static File mp4File(String name, long durationMs) throws IOException {
        File file = mediaFile(name, 0);
        com.googlecode.mp4parser.authoring.tracks.TextTrackImpl track = new com.googlecode.mp4parser.authoring.tracks.TextTrackImpl();
        track.getSubs().add(new com.googlecode.mp4parser.authoring.tracks.TextTrackImpl.Line(0, durationMs, name));
        com.googlecode.mp4parser.authoring.Movie movie = new com.googlecode.mp4parser.authoring.Movie();
        movie.addTrack(track);
        try (FileOutputStream out = new FileOutputStream(file)) {
            new com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        return file;
    }

    public static void addVideo(FakeMediaStore store, String name, long durationMs) throws IOException {
        File file = mediaFile(name, 1024);
        store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, file.getPath(), durationMs, "video/mp4");
    }

    /** Adds a real sound file (silent 8 kHz mono 16-bit WAV) of the given length to the store. */
    public static android.net.Uri addAudio(FakeMediaStore store, String name, long durationMs) throws IOException {
        int data = (int) (durationMs * 8 * 2);
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        File file = mediaFile(name, 0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return store.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, name, file.getPath(), durationMs, "audio/x-wav");
    }

    /**
     * Runs the main looper and lets background threads work until the condition holds (10 s at most).
     * The device's clock moves on by each wait too: the players' threads schedule their work by it.
     */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10_000);
    }

    /** As waitFor, for work on other threads that a busy machine may slow (players preparing). */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
