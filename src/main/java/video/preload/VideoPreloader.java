/*
 * Runs a serial queue of frame-capture requests, each a media url, a position and a task id, and
 * hands every callback a cache file from DiskCache. enqueue answers at once on a cache hit,
 * otherwise queues the task, and processQueue moves one task at a time into current. A task is
 * served either by a BitmapLoader job, whose bitmap is written as a JPEG before the task completes
 * through the handler, or by a lazily built audio-less ExoPlayer that seeks while a
 * PreloadRenderer captures the frame. A player error releases the player and the renderer and,
 * depending on the error type, switches to BitmapLoader or completes the task. shutdown drops all
 * queue state without calling pending callbacks.
 */
package video.preload;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import app.editor.overlay.EditorUtils;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import video.preload.render.PreloadRenderer;
import video.preload.thumbnail.BitmapLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VideoPreloader implements PreloadListener, VideoListener, Player.EventListener {
    public final int playerIndex;
    public Context context;
    public PlaybackSettings settings;

    /** Extra preloader options; none are defined yet, callers pass null. */
    public static class Options {
    }

    /**
     * One capture request; taskId is the key under which enqueue replaces an earlier request, and
     * callback receives the cache file when the request completes.
     */
    public static class PreloadTask {
        public String url;
        public long positionMs;
        public int taskId;
        public final ResultCallback<File> callback;
        public PreloadTask(String url, long positionMs, int taskId, ResultCallback<File> callback) {
            this.url = url;
            this.positionMs = positionMs;
            this.taskId = taskId;
            this.callback = callback;
        }
    }

    public DiskCache diskCache;

    /**
     * FIFO of tasks waiting to run; the running task is taken out by poll and held in current
     * instead.
     */
    public LinkedList<PreloadTask> pendingQueue = new LinkedList<>();
    /**
     * Maps each task id to its newest queued or running task, so enqueue can find and drop the
     * task a new request replaces; a completion removes an entry only if it still points at the
     * finishing task.
     */
    public HashMap<Integer, PreloadTask> pendingByIndex = new HashMap<>();
    /**
     * The one task in progress; while it is non-null processQueue starts nothing else, so tasks
     * run strictly one at a time.
     */
    public PreloadTask current;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the preloader; completions from the loader callback are funnelled here.
     */
    public Handler handler = new Handler();
    public SimpleExoPlayer player;
    public PreloadRenderer renderer;
    public BitmapLoader bitmapLoader;
    /**
     * Url last loaded into the player; a task with the same url reuses the prepared media instead
     * of setting it again.
     */
    public String currentUrl;
    public long lastTickMs;
    /**
     * Player position read just before the latest seek, compared by positionChecker 400 ms later.
     */
    public long playbackPosition;
    /**
     * Runs 400 ms after each seek: if the reported position still equals the pre-seek position, it
     * asks the renderer to take the next frame and sends it message 2. A pre-seek position of 0
     * disables the check, so a seek made from the start is never followed up.
     */
    public Runnable positionChecker = new Runnable() {
        @Override
        public void run() {
            if (player != null && playbackPosition != 0) {
                long currentPosition = player.getCurrentPosition();
                // The player has not moved away from the position it had before the seek
                if (currentPosition == playbackPosition) {
                    renderer.captureNextFrame();
                    renderer.handler.obtainMessage(2, 55).sendToTarget();
                }
            }
        }
    };
    public long lastSeekPosition;
    /**
     * Position last passed to seekTo, computed in processQueue.
     */
    public long seekTarget;

    /**
     * Only stores the collaborators; the player and renderer are built lazily by processQueue.
     * With useBitmapLoader set, every uncached task goes through BitmapLoader on a single-thread
     * executor, so extractions run one after another.
     */
    public VideoPreloader(
            PlaybackSettings settings,
            int playerIndex,
            Context context,
            File directory,
            boolean useBitmapLoader,
            VideoPreloader.Options options
    ) {
        this.playerIndex = playerIndex;

        this.context = context;
        this.settings = settings;

        diskCache = new DiskCache(directory);

        if (useBitmapLoader) {
            bitmapLoader = new BitmapLoader(context, this.playerIndex,
                    Executors.newFixedThreadPool(1));
        }
    }

    /*
     * Queues the capture of a frame of the media at the given url and position
     * (a negative position skips the seek). A pending task with the same id is
     * replaced. The callback receives the cached image file.
     */
    public void enqueue(
            String url,
            Long position,
            int taskId,
            ResultCallback<File> callback
    ) {
        // Drops the request this one replaces, whether queued or running; a running task stays in
        // current and still calls back, but its completion will no longer remove the new entry
        // from pendingByIndex.
        PreloadTask existingTask = pendingByIndex.get(taskId);
        if (existingTask != null) {
            pendingQueue.remove(existingTask);
            pendingByIndex.remove(taskId);
        }

        // position is a boxed Long, so passing null throws a NullPointerException here when it is
        // unboxed.
        PreloadTask task = new PreloadTask(url, position, taskId, callback);

        // On a cache hit the callback runs synchronously on the caller's thread and nothing is
        // queued; the replaced request is still gone.
        File cachedFile = findCachedFile(task);
        if (cachedFile != null) {
            task.callback.onResult(cachedFile);
            return;
        }

        pendingByIndex.put(taskId, task);
        pendingQueue.add(task);
        // Starts this task at once only if nothing is running; otherwise it waits behind the
        // queue.
        processQueue();
    }

    /**
     * Returns the cache file only if the cache has a directory and the file already exists on
     * disk; otherwise null.
     */
    public final File findCachedFile(PreloadTask task) {
        File file = diskCache.fileFor(task.url, task.positionMs);
        if (file == null || !file.exists()) {
            return null;
        } else {
            return file;
        }
    }

    /**
     * Starts the next task if none is running. A task whose file is now cached is answered right
     * away and the method recurses to the next, so a run of cached tasks is drained in one call.
     * Otherwise BitmapLoader, when present, takes the task; else the player is built if needed,
     * loaded with the task's url and seeked.
     */
    public final void processQueue() {
        if (current != null) return;
        if (pendingQueue.isEmpty()) return;
        // Cancels a position check left from the previous task so it cannot fire during this one.
        handler.removeCallbacks(positionChecker);
        current = pendingQueue.poll();
        // Start time of the running task on the elapsed-realtime clock, which keeps counting
        // during device sleep.
        lastTickMs = SystemClock.elapsedRealtime();

        if (current != null) {
            // The file may have appeared since enqueue, for instance written by an earlier task
            // for the same url and position.
            File cachedFile = findCachedFile(current);
            if (cachedFile != null) {
                long pos = current.positionMs;
                current.callback.onResult(cachedFile);
                pendingByIndex.remove(current.taskId);
                current = null;
                processQueue();
            } else {
                // Once bitmapLoader exists the player path is not taken again for any task,
                // including after onPlayerError creates the loader.
                if (bitmapLoader != null) {
                    startDownload();
                } else {
                    if (player == null) {
                        Context context = this.context;
                        PlaybackSettings settings = this.settings;
                        // Low latency keeps 100 ms of buffer, otherwise 2000 ms.
                        int bufferMs = settings.lowLatency ? 100 : 2000;
                        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(
                                context,
                                new PreloadRenderersFactory(context, settings.lowLatency)
                        );
                        // Min and max buffer are both bufferMs; playback may start with nothing
                        // buffered, and no back buffer is kept.
                        DefaultAllocator allocator = new DefaultAllocator(true, 65536);
                        // The allocator above trims its memory on reset and hands out 64 KiB
                        // segments.
                        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                                .setAllocator(allocator)
                                .setBufferDurationsMs(bufferMs, bufferMs, 0, 0)
                                .build();
                        playerBuilder.setLoadControl(loadControl);

                        SimpleExoPlayer player = playerBuilder.build();
                        // These decide how precisely seekTo lands on the requested position;
                        // without a setting the library default applies.
                        SeekParameters playbackParameters = settings.playbackParameters;
                        if (playbackParameters == null) {
                            playbackParameters = SeekParameters.DEFAULT;
                        }
                        player.setSeekParameters(playbackParameters);
                        this.player = player;
                        // Registered for video size changes and player errors; releasePlayer
                        // removes both listeners before stopping.
                        this.player.addVideoListener(this);
                        this.player.addListener(this);
                    }
                    // A same-url task with the player in playback state 1 is also reloaded; any
                    // other same-url task only seeks in the media already prepared.
                    if (!current.url.equals(currentUrl) || player.getPlaybackState() == 1) {
                        MediaItem.Builder itemBuilder = new MediaItem.Builder();
                        itemBuilder.setUri(current.url);
                        player.setMediaItem(itemBuilder.build());
                        player.prepare();
                        currentUrl = current.url;
                        if (renderer != null) {
                            // Drops any frame captured from the previous media.
                            renderer.capturedFrame = null;
                        }
                    }
                    if (renderer == null) {
                        // Created once and reused across tasks until releasePlayer discards it.
                        renderer = new PreloadRenderer(playerIndex, playerIndex, this);
                    }
                    // A negative position gets neither a seek nor a position check.
                    if (current.positionMs >= 0) {
                        playbackPosition = player.getCurrentPosition();
                        // Never seeks to the position the player already reports: e.g. at 5000 ms
                        // a task for 5000 seeks to 5100, while a task for 3000 seeks to 3000.
                        seekTarget = current.positionMs == playbackPosition
                                ? current.positionMs + 100
                                : current.positionMs;
                        player.seekTo(seekTarget);
                        handler.postDelayed(positionChecker, 400);
                    }
                }
            }
        } else {
            processQueue();
        }
    }

    /**
     * Finishes the running task by handing its callback the cache path whether or not a file was
     * written there, or null without a cache directory, then starts the next task. With nothing
     * running it only advances the queue, so a call arriving after shutdown does nothing.
     */
    public final void completeCurrent() {
        if (current != null) {
            current.callback.onResult(diskCache.fileFor(current.url, current.positionMs));
            // Removes the id only if it still maps to this task; if enqueue replaced it meanwhile,
            // the newer task keeps its entry.
            if (pendingByIndex.get(current.taskId) == current) {
                pendingByIndex.remove(current.taskId);
            }
        }
        current = null;
        processQueue();
    }

    /**
     * Cancels all posted work, including positionChecker and pending completeCurrent calls, and
     * drops queued and running tasks without calling their callbacks, then releases the player,
     * renderer and loader.
     */
    public void shutdown() {
        handler.removeCallbacksAndMessages(null);

        pendingQueue.clear();
        pendingByIndex.clear();
        current = null;
        currentUrl = null;

        releasePlayer();

        if (bitmapLoader != null) {
            EditorUtils.closeQuietly(bitmapLoader.retriever);
            // shutdown stops new submissions but lets an extraction already submitted run to its
            // end.
            bitmapLoader.executor.shutdown();
            bitmapLoader = null;
        }
    }

    /**
     * Tears down the player and the renderer so that the next processQueue builds fresh ones;
     * currentUrl is kept.
     */
    public final void releasePlayer() {
        if (player != null) {
            // Listeners go first so events raised by stop and release are not delivered to this
            // object.
            player.removeListener(this);
            player.removeVideoListener(this);
            player.stop();
            player.release();
            player = null;
        }
        if (renderer != null) {
            // The message is only queued on the renderer's handler; the fields below are cleared
            // on this thread right away, before it is handled.
            renderer.handler.obtainMessage(3).sendToTarget();
            renderer.frameSink = null;
            if (renderer.surfaceTexture != null) {
                // The frame listener is cleared before release so no frame callback targets a
                // released texture.
                renderer.surfaceTexture.setOnFrameAvailableListener(null);
                renderer.surfaceTexture.release();
                renderer.surfaceTexture = null;
            }
            if (renderer.resources != null) {
                if (renderer.resources.framebuffer != null) {
                    renderer.resources.framebuffer.release();
                }
                if (renderer.resources.outputSurface != null) {
                    renderer.resources.outputSurface.release();
                }
            }
            renderer = null;
        }
    }

    /**
     * Has no effect before the player exists.
     */
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    /**
     * Callbacks not needed here forward unchanged to the interface defaults.
     */
    @Override
    public void onRenderedFirstFrame() {
        VideoListener.super.onRenderedFirstFrame();
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int value) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(value);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        VideoListener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Passes the display aspect ratio: 1920x1080 with square pixels gives 1.0 × 1920/1080 ≈
        // 1.78. The division is in float, so a height of 0 yields infinity or NaN rather than an
        // exception.
        renderer.setAspectRatio(pixelWidthHeightRatio * ((float) width / (float) height));
    }

    @Override
    public void onMediaItemTransition(MediaItem item, int reason) {
        Player.EventListener.super.onMediaItemTransition(item, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
        Player.EventListener.super.onPlaybackParametersChanged(parameters);
    }

    @Override
    public void onTracksChanged(TrackGroupArray groups, TrackSelectionArray selections) {
        Player.EventListener.super.onTracksChanged(groups, selections);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.EventListener.super.onEvents(player, events);
    }

    /**
     * Always discards the player and renderer. An error that is null or of a type other than 0
     * retries the running task through BitmapLoader, creating one if needed, which also routes
     * every later task there; type 0 completes the task with a cache path that may hold no file.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (error != null) {
            error.getMessage();
        }
        releasePlayer();
        if (error == null || error.type != 0) {
            if (bitmapLoader == null) {
                bitmapLoader = new BitmapLoader(context, playerIndex,
                        Executors.newFixedThreadPool(1));
            }
            startDownload();
        } else {
            completeCurrent();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    @Deprecated
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onStaticMetadataChanged(List<Metadata> entries) {
        Player.EventListener.super.onStaticMetadataChanged(entries);
    }

    @Override
    @Deprecated
    public void onLoadingChanged(boolean value) {
        Player.EventListener.super.onLoadingChanged(value);
    }

    @Override
    @Deprecated
    public void onPlayerStateChanged(boolean value, int state) {
        Player.EventListener.super.onPlayerStateChanged(value, state);
    }

    @Override
    @Deprecated
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean value) {
        Player.EventListener.super.onShuffleModeEnabledChanged(value);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean value, int reason) {
        Player.EventListener.super.onPlayWhenReadyChanged(value, reason);
    }

    @Override
    public void onRepeatModeChanged(int value) {
        Player.EventListener.super.onRepeatModeChanged(value);
    }

    @Override
    public void onIsPlayingChanged(boolean value) {
        Player.EventListener.super.onIsPlayingChanged(value);
    }

    @Override
    public void onPositionDiscontinuity(int value) {
        Player.EventListener.super.onPositionDiscontinuity(value);
    }

    @Override
    public void onPlaybackStateChanged(int value) {
        Player.EventListener.super.onPlaybackStateChanged(value);
    }

    @Override
    public void onIsLoadingChanged(boolean value) {
        Player.EventListener.super.onIsLoadingChanged(value);
    }

    /**
     * Submits extraction of the running task's frame to the loader's executor and records the job
     * under the task id. Url, position and loader are copied to locals so the job and its callback
     * keep this task's values even after current changes. With no running task nothing happens.
     */
    public final void startDownload() {
        if (current != null) {
            BitmapLoader bitmapLoader = this.bitmapLoader;
            String url = current.url;
            long positionMs = current.positionMs;
            // Writes the bitmap as a JPEG at quality 90 to the cache path, then always posts
            // completeCurrent, also for a null bitmap or no cache directory, so the queue advances
            // on the handler's thread either way.
            ResultCallback<Bitmap> callback = (bitmap) -> {
                File localPath = diskCache.fileFor(url, positionMs);
                if (localPath != null) {
                    if (bitmap != null) {
                        try (BufferedOutputStream fw = new BufferedOutputStream(
                                new FileOutputStream(localPath.getAbsolutePath())
                        )) {
                            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fw)) {
                                // A false return becomes an IOException so the catch below deletes
                                // the partial file.
                                throw new IOException("JPEG compression failed");
                            }
                        } catch (FileNotFoundException e) {
                            // The file could not be opened, so nothing was written and there is
                            // nothing to delete.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                            localPath.delete();
                        }
                        // Recycled after every write attempt, success or failure; the bitmap must
                        // not be used afterwards.
                        bitmap.recycle();
                    }
                }
                handler.post(this::completeCurrent);
            };
            int taskId = current.taskId;
            // Cancel an earlier extraction still pending for the same task id
            Future previous = bitmapLoader.pendingFutures.get(taskId);
            if (previous != null) {
                // Passing false lets a job that is already running finish; only one not yet
                // started is dropped.
                previous.cancel(false);
            }
            Future future = bitmapLoader.executor.submit(() -> {
                bitmapLoader.load(url, callback, positionMs);
            });
            bitmapLoader.pendingFutures.put(taskId, future);
        }
    }
}
