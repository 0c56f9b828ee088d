package app.editor;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.player.CustomVideoRenderer;

import d.e.b.b.i0;
import d.e.b.b.i2.r;
import d.e.b.b.i2.u;
import d.e.b.b.i2.v;
import d.e.b.b.l2.l;
import d.e.b.b.o0;
import d.e.b.b.q2.z;
import d.e.b.b.r1;
import d.e.b.b.w0;
import d.e.d.m.i_2;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Supplies a custom video renderer and an ImageRenderer that post their positions to listener on
 * the main thread.
 */
public class PlayerRenderersFactory
    extends o0 {
  public ImageRenderer eventRenderer;
  public CustomVideoRenderer videoRenderer;

  public PlaybackListener listener;
  public interface PlaybackListener {
    void onRenderedPosition(long position);
    void onSeekPosition(long position);
  }

  public PlayerRenderersFactory(Context context, PlaybackListener positionListener) {
    super(context);
    this.listener = positionListener;
  }

  public Handler mainHandler = new Handler(Looper.getMainLooper());

  @Override
  public void a(Context context, int extensionRendererMode, v mediaCodecSelector, boolean enableDecoderFallback,
                Handler eventHandler, z eventListener, long allowedVideoJoiningTimeMs, ArrayList<r1> out) {
    out.add(videoRenderer = new CustomVideoRenderer(
        context,
        mediaCodecSelector,
        allowedVideoJoiningTimeMs,
        enableDecoderFallback,
        eventHandler,
        eventListener,
        50) {
      public long lastPositionMs;
      public boolean awaitingFirstFrame;

      @Override
      public void a(w0[] formats, long startPositionUs, long offsetUs) {
        super.a(formats, startPositionUs, offsetUs);
        i0.b(offsetUs);
        // Makes the next rendered frame report its position.
        awaitingFirstFrame = true;
      }

      @Override
      public void a(long position, long elapsedUs) {
        lastPositionMs = i0.b(position);
        super.a(position, elapsedUs);
      }

      // Calls P() instead of the superclass version.
      @Override
      public void H() {
        P();
      }

      @Override
      public void a(String codecName, long initializedTimestamp, long initializationDuration) {
        super.a(codecName, initializedTimestamp, initializationDuration);

        // Report when a fallback codec replaced the preferred one
        try {
          // Reads field "Z" reflectively. If the field is missing or inaccessible, the stack trace
          // is only printed. A u.a_2 value is wrapped with its message and stack and passed to
          // i_2.a().a.
          Field codecField = u.class.getDeclaredField("Z");
          codecField.setAccessible(true);
          Object error = codecField.get(this);
          if (error instanceof u.a_2) {
            u.a_2 error2 = (u.a_2) error;
            RuntimeException r = new RuntimeException("Second codec was selected - " + codecName + ", because " +
                error2.getMessage() + ". " + error2.o, error2.getCause());
            r.setStackTrace(error2.getStackTrace());
            i_2.a().a(r);
          }
        } catch (NoSuchFieldException | IllegalAccessException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void a(r codec, int index, long presentationTimeUs, long releaseTime) {
        // Reports only the first frame after a stream change, or a frame at time 0. The value sent
        // is lastPositionMs + 100.
        if (listener != null && (presentationTimeUs == 0L || awaitingFirstFrame)) {
          i0.b(presentationTimeUs);
          awaitingFirstFrame = false;
          Message message = Message.obtain(mainHandler, () -> {
            // listener is read again inside the message because it can be cleared before the
            // message runs.
            PlaybackListener current = listener;
            if (current != null) {
              current.onRenderedPosition(lastPositionMs + 100L);
            }
          });
          // setAsynchronous exists from API 22. Asynchronous messages are not held back by sync
          // barriers.
          if (Build.VERSION.SDK_INT >= 22) {
            message.setAsynchronous(true);
          }
          message.sendToTarget();
        }
        super.a(codec, index, presentationTimeUs, releaseTime);
      }
    });
  }

  /**
   * Left empty, so nothing is added to out here.
   */
  @Override
  public void a(Context context, int extensionRendererMode,
                ArrayList<r1> out) {
  }

  @Override
  public void a(Context context, Handler eventHandler, int extensionRendererMode, ArrayList<r1> out) {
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

  /**
   * Left empty, so nothing is added to out here.
   */
  @Override
  public void a(Context context, l output, Looper outputLooper, int extensionRendererMode, ArrayList<r1> out) {
  }
}
