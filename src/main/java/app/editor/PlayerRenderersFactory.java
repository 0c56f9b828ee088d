/*
 * ExoPlayer renderers factory that adds a CustomVideoRenderer and an ImageRenderer, and overrides
 * the camera-motion and text builders to add nothing. The video renderer posts a rendered position
 * to the main thread for the first output frame after each stream change, and for any frame with
 * timestamp zero. The ImageRenderer posts the event time passed to onBeforeDraw. Both read
 * listener when the frame arrives and again when the message runs, so setting it to null stops
 * further callbacks. When a fallback decoder was chosen, the video renderer also reports the
 * preferred decoder's init error.
 */
package app.editor;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.player.CustomVideoRenderer;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PlayerRenderersFactory
    extends DefaultRenderersFactory {
  public ImageRenderer eventRenderer;
  public CustomVideoRenderer videoRenderer;

  /**
   * Read on the playback thread and again on the main thread; either null check suppresses the
   * callback.
   */
  public PlaybackListener listener;
  public interface PlaybackListener {
    void onRenderedPosition(long position);
    void onSeekPosition(long position);
  }

  public PlayerRenderersFactory(Context context, PlaybackListener positionListener) {
    super(context);
    this.listener = positionListener;
  }

  /**
   * Used as the target of posted messages, so both callbacks run on the main looper.
   */
  public Handler mainHandler = new Handler(Looper.getMainLooper());

  @Override
  public void buildVideoRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback,
                Handler eventHandler, VideoRendererEventListener eventListener, long allowedVideoJoiningTimeMs, ArrayList<Renderer> out) {
    out.add(videoRenderer = new CustomVideoRenderer(
        context,
        mediaCodecSelector,
        allowedVideoJoiningTimeMs,
        enableDecoderFallback,
        eventHandler,
        eventListener,
        50) {
      // Updated at every render call, before the superclass renders, so output handling sees the
      // latest playback position.
      public long lastPositionMs;
      // Set by each stream change and cleared by the first output buffer after it, so only one
      // report is sent per stream.
      public boolean awaitingFirstFrame;

      @Override
      public void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs) throws com.google.android.exoplayer2.ExoPlaybackException {
        super.onStreamChanged(formats, startPositionUs, offsetUs);
        C.usToMs(offsetUs);
        awaitingFirstFrame = true;
      }

      @Override
      public void render(long position, long elapsedUs) throws com.google.android.exoplayer2.ExoPlaybackException {
        lastPositionMs = C.usToMs(position);
        super.render(position, elapsedUs);
      }

      // The processed stream change clears the rendered-first-frame state (done by the superclass).
      @Override
      public void onProcessedStreamChange() {
        super.onProcessedStreamChange();
      }

      @Override
      public void onCodecInitialized(String codecName, long initializedTimestamp, long initializationDuration) {
        super.onCodecInitialized(codecName, initializedTimestamp, initializationDuration);

        // Report when a fallback codec replaced the preferred one
        try {
          // Reads the preferred decoder's init error reflectively. If the field is missing or
          // inaccessible, the stack trace is only printed. A DecoderInitializationException is wrapped with its message and stack and passed to
          // Crashlytics.
          Field codecField = MediaCodecRenderer.class.getDeclaredField("preferredDecoderInitializationException");
          codecField.setAccessible(true);
          Object error = codecField.get(this);
          if (error instanceof MediaCodecRenderer.DecoderInitializationException) {
            MediaCodecRenderer.DecoderInitializationException error2 = (MediaCodecRenderer.DecoderInitializationException) error;
            RuntimeException r = new RuntimeException("Second codec was selected - " + codecName + ", because " +
                error2.getMessage() + ". " + error2.diagnosticInfo, error2.getCause());
            r.setStackTrace(error2.getStackTrace());
            FirebaseCrashlytics.getInstance().recordException(r);
          }
        } catch (NoSuchFieldException | IllegalAccessException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void renderOutputBufferV21(MediaCodecAdapter codec, int index, long presentationTimeUs, long releaseTime) {
        // Reports the last render position plus 100 ms. A render at 2,340,000 µs stores 2340 ms,
        // and 2440 is posted.
        if (listener != null && (presentationTimeUs == 0L || awaitingFirstFrame)) {
          C.usToMs(presentationTimeUs);
          awaitingFirstFrame = false;
          final long reportedPositionMs = lastPositionMs + 100L;
          Message message = Message.obtain(mainHandler, () -> {
            PlaybackListener current = listener;
            if (current != null) {
              current.onRenderedPosition(reportedPositionMs);
            }
          });
          // Message.setAsynchronous exists from API 22. An asynchronous message is not held back
          // by sync barriers in the main queue.
          if (Build.VERSION.SDK_INT >= 22) {
            message.setAsynchronous(true);
          }
          message.sendToTarget();
        }
        // The position is posted first; the superclass then releases the buffer for display.
        super.renderOutputBufferV21(codec, index, presentationTimeUs, releaseTime);
      }
    });
  }

  @Override
  public void buildCameraMotionRenderers(Context context, int extensionRendererMode,
                ArrayList<Renderer> out) {
  }

  @Override
  public void buildMiscellaneousRenderers(Context context, Handler eventHandler, int extensionRendererMode, ArrayList<Renderer> out) {
    // The constructor argument 2 is passed to ImageRenderer; onBeforeDraw forwards each event time
    // to onSeekPosition on the main thread.
    out.add(eventRenderer = new ImageRenderer(2) {
      @Override
      public void onBeforeDraw(long eventTime) {
        if (listener != null) {
          Message message = Message.obtain(mainHandler, () -> {
            PlaybackListener current = listener;
            if (current != null) {
              current.onSeekPosition(eventTime);
            }
          });
          if (Build.VERSION.SDK_INT >= 22) {
            message.setAsynchronous(true);
          }
          message.sendToTarget();
        }
      }
    });
  }

  @Override
  public void buildTextRenderers(Context context, TextOutput output, Looper outputLooper, int extensionRendererMode, ArrayList<Renderer> out) {
  }
}
