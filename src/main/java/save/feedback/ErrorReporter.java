/*
 * Turns a transcode failure into a retry export configuration. createReport reads the stored
 * error's class and stack trace and gets an exporter from the failed task's VideoExporter state
 * via withTag, tagged with a name for the chosen fix. It then changes that exporter's codec list,
 * timeouts, audio engine, passthrough flag or output size. buildFallbackTask is the shared last
 * resort: it shrinks the output size for an encoder taken from ExportSettingsDialog.encoders. Both
 * methods return null when no retry applies.
 */
package save.feedback;

import android.text.TextUtils;


import app.editor.ExportSettingsDialog;
import app.editor.VideoExporter;
import app.editor.AppHolder;
import app.editor.BaseTranscodeTask;
import app.editor.ReverseNameComparator;
import app.encoder.CodecList;
import app.encoder.CodecSelector;
import app.encoder.VideoSizeInfo;
import com.otaliastudios.transcoder.transcode.internal.AudioEngineEncoderException;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.otaliastudios.transcoder.engine.TrackType;
import app.transcode.EncoderFailureException;
import app.transcode.TrackTimeoutException;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes an error reported by the transcode engine and derives a retry
 * configuration for the export, or null when no retry applies.
 * <p>
 * Depending on the failure, the retry uses another encoder ordering, longer
 * timeouts, a hardware decoder or encoder selection, passthrough muxing or a
 * fallback output size for the first matching encoder.
 */
public class ErrorReporter {

  public BaseTranscodeTask task;
  public Throwable error;
  public boolean isKnownError;

  public ErrorReporter(Throwable exception, BaseTranscodeTask baseTask) {
    error = exception;
    task = baseTask;
    // True only for the three failure types that createReport handles by exception class; any
    // other error is classified from its stack trace.
    isKnownError = error instanceof TrackTimeoutException
        || error instanceof EncoderFailureException
        || error instanceof AudioEngineEncoderException;
  }

  /**
   * Picks the encoder named by the task's codec list, falling back to the first entry of
   * ExportSettingsDialog.encoders when that name is empty or matches none. It then asks
   * CodecSelector for a fallback size between the current output size's min and max. Returns null
   * when the encoder list is empty or when building the size throws; the exception is sent to
   * Crashlytics, not rethrown.
   */
  public final VideoExporter buildFallbackTask(BaseTranscodeTask baseTask) {
    String encoderName = baseTask.callback.codecList.getName();
    if (TextUtils.isEmpty(encoderName) && !ExportSettingsDialog.encoders.isEmpty()) {
      encoderName = ExportSettingsDialog.encoders.get(0).name;
    }

    MediaCodecInfo foundEncoder = null;
    List<MediaCodecInfo> encoders = ExportSettingsDialog.encoders;
    if (encoders.isEmpty() == false) {
      for (MediaCodecInfo encoder : encoders) {
        if (encoder.name.equals(encoderName)) {
          foundEncoder = encoder;
          break;
        }
      }

      if (foundEncoder == null) {
        foundEncoder = encoders.get(0);
      }
    }

    if (foundEncoder != null) {
      try {
        VideoExporter exporter = baseTask.state;
        VideoSizeInfo sizeInfo = CodecSelector.fallbackSizeInfo(foundEncoder,
            exporter.outputSize.min,
            exporter.outputSize.max);

        exporter = exporter.withTag("whr");
        exporter.applyOutputSize(sizeInfo);
        return exporter;
      } catch (Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
      }
    }

    return null;
  }

  /**
   * Returns null at once when the task has no exporter state, and a null error goes straight to
   * the size fallback. Otherwise exactly one fix is chosen per error, and retry enables the repeat
   * guard at the end.
   */
  public VideoExporter createReport(boolean retry) {
    VideoExporter exporter = null;
    if (task.state != null) {
      if (error == null) return buildFallbackTask(task);

      CodecList list = task.callback.codecList;
      StackTraceElement[] traces = error.getStackTrace();

      if (error instanceof EncoderFailureException) {
        EncoderFailureException encodingException = (EncoderFailureException) error;
        List<MediaCodecInfo> codecs = encodingException.trackType == TrackType.VIDEO
            ? list.getVideoCodecs()
            : list.getAllCodecs();

        if (codecs.size() > 1) {
          // more than one codec available: retry with a new ordering for this track
          exporter = task.state.withTag("enc_general");
          list = new CodecList();
          // The comparator is built from the failed codec's name and set only for the failing
          // track type.
          list.comparators.values.put(
              encodingException.trackType,
              new ReverseNameComparator(encodingException.codecName));
          exporter.encodeSettings = list;
        } else if (encodingException.trackType == TrackType.VIDEO) {
          // A single video codec leaves nothing to switch to, so the output size is reduced
          // instead; with a single codec for any other track type, audioEngine is set to 3.
          exporter = buildFallbackTask(task);
        } else {
          exporter = task.state.withTag("enc_general");
          exporter.settings.audioEngine = 3;
        }
      } else if (error instanceof TrackTimeoutException) {
        // timeout exception -- try increasing timeouts
        TrackType type = ((TrackTimeoutException) error).trackType;

        exporter = task.state.withTag("enc_timeout");
        // Video gets a first value of 15000 and other tracks 5000, with 2500 as the second value;
        // for example, a VIDEO timeout stores {15000, 2500} under VIDEO in audioRange.
        long[] timeouts =
            new long[] { type == TrackType.VIDEO ? 15_000 : 5000, 2500 };
        exporter.audioRange.values.put(type, timeouts);
      } else if (error instanceof AudioEngineEncoderException) {
        exporter = task.state.withTag("audio_engine_fail");
        exporter.settings.audioEngine = 3;
      } else {
        // Only the top frame is checked for MediaMuxer; an empty trace or a null frame gives an
        // empty label, which matches nothing.
        String traceLabel = traces.length > 0 ? (traces[0] != null ? traces[0].toString() : "") : "";
        if (traceLabel.contains("android.media.MediaMuxer")) {
          // failure thrown by MediaMuxer itself
          exporter = task.state.withTag("muxer");
          exporter.isPassthrough = true;
        } else {
          // look for a decoder frame anywhere in the trace
          boolean decoderFailure = false;
          // The decoder scan is skipped when the list already uses AppHolder.helper, so hw_dec is
          // not chosen again for a list that has it.
          if (list.comparator != AppHolder.helper) {
            for (StackTraceElement trace : traces) {
              String traceText = trace != null ? trace.toString() : "";
              if (traceText.contains("feedDecoder") || traceText.contains("drainDecoder")) {
                decoderFailure = true;
                break;
              }
            }
          }

          if (decoderFailure) {
            exporter = task.state.withTag("hw_dec");
            list = new CodecList();
            list.comparator = AppHolder.helper;
            exporter.encodeSettings = list;
          } else if (list.getComparator() != AppHolder.helper && CodecList.isEncoderFailure(traces)) {
            List<MediaCodecInfo> videoCodecs = list.getVideoCodecs();
            // With fewer than two video codecs, no retry is made. With two or more, hw_enc is used
            // only if at least two remain once failedCodecs are removed; otherwise the size
            // fallback is used.
            if (videoCodecs.size() < 2) {
              // no other video encoder to switch to
              exporter = null;
            } else {
              if (CodecList.withoutFailed(videoCodecs, list.failedCodecs).size() >= 2) {
                exporter = task.state.withTag("hw_enc");
                list = new CodecList();
                list.comparators.values.put(TrackType.VIDEO, AppHolder.helper);
                exporter.encodeSettings = list;
              } else {
                exporter = buildFallbackTask(task);
              }
            }
          } else if (error instanceof StuckStateException) {
            exporter = task.state.withTag("a_stuck");
            exporter.settings.audioEngine = 3;
          } else {
            exporter = buildFallbackTask(task);
          }
        }
      }

      // on a retry, give up when the same fix was already tried or too many revisions were made
      if (retry && exporter != null) {
        // Example: a second timeout on a state already tagged enc_timeout produces the same tag,
        // so null is returned and retrying stops; a revision above 4 also stops it.
        boolean matches = exporter.tag.equals(this.task.state.tag);
        if (matches || exporter.revision > 4) exporter = null;
      }
    }

    return exporter;
  }
}
