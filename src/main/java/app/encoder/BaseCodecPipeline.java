/*
 * Runs one track through a MediaCodec decoder and encoder and hands the encoded samples to a
 * listener. setFormat must be called first: it picks, configures and starts an encoder for the
 * target format, then a decoder for the source track's format, trying registry candidates in
 * order. After that, renderBuffer is called repeatedly. Each pass drains encoded output to the
 * listener, passes decoded output to processOutputBuffer, lets the subclass feed the encoder
 * through transferEncoderOutput, and queues source samples into the decoder. The track ends when
 * the encoder emits end of stream, and prepare stops and releases both codecs.
 */
package app.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.common.CodecBuffers;
import app.transcode.EncoderFailureException;
import app.transcode.TrackTimeoutException;
import com.otaliastudios.transcoder.engine.TrackType;
import app.output.PipelineListener;
import app.source.SampleSource;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.util.MimeTypes;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;

public abstract class BaseCodecPipeline implements Renderer {
  public final SampleSource source;
  public final PipelineListener listener;
  public final TrackType trackType;
  public final CodecList codecRegistry;
  /**
   * One holder is reused for every sample. Its buffer is pointed at the decoder's input slot
   * before each read, so the sample is read straight into the codec.
   */
  public final SampleSource.SampleBuffer inputBuffer;
  /**
   * drainDecoder and drainEncoder share this object, and each dequeue overwrites it. Its fields
   * are only valid right after the call that filled them.
   */
  public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

  public MediaCodec decoder, encoder;
  public CodecBuffers decoderBuffers, encoderBuffers;
  /**
   * These are passed to every dequeue call. They start at 0, which means polling without waiting,
   * unless something assigns them.
   */
  public long decoderTimeoutUs, encoderTimeoutUs;
  /**
   * decoderEos and encoderEos are set when each codec outputs end of stream, and inputEos once end
   * of stream has been queued into the decoder. decoderStarted tells prepare whether stop is
   * needed.
   */
  public boolean decoderEos, encoderEos, inputEos, decoderStarted;
  public CodecSelector codecLister;
  /**
   * Holds the encoder's first reported output format. Samples can't be written until it is set.
   */
  public MediaFormat encoderOutputFormat;

  public BaseCodecPipeline(SampleSource source, PipelineListener listener, TrackType trackType, CodecList codecRegistry) {
    this.source = source;
    this.listener = listener;
    this.trackType = trackType;
    this.codecRegistry = codecRegistry;
    this.inputBuffer = new SampleSource.SampleBuffer();
    this.codecLister = new CodecSelector();
  }

  @Override
  public void prepare() {
    // stop is called only after a successful start, which decoderStarted records.
    if (decoder != null) {
      if (decoderStarted) {
        decoder.stop();
        decoderStarted = false;
      }
      decoder.release();
      decoder = null;
    }

    // Errors from stopping or releasing the encoder are swallowed. The field is nulled in finally
    // either way, so the next setFormat loop builds a new encoder.
    try {
      if (encoder != null) {
        try {
          encoder.stop();
        } finally {
          encoder.release();
        }
      }
    } catch (Exception e) {
      // Do nothing
    } finally {
      encoder = null;
    }
  }

  @Override
  public final void setFormat(MediaFormat format) {
    String mime = format.getString(MediaFormat.KEY_MIME);
    ArrayList<MediaCodecInfo> codecs = codecLister.findCodecs(mime, false);
    codecRegistry.addCodecs(mime, codecs);
    // The deque is a copy, so dropping failed candidates leaves the registry's list unchanged.
    ArrayDeque<MediaCodecInfo> candidates = new ArrayDeque<>(codecRegistry.getCodecsForMime(mime));

    // Each pass tries the head candidate. If adjustFormat rejects it, the name is marked failed
    // and it is dropped without creating a codec. An empty deque makes peekFirst return null, so
    // the codec is then created by MIME type. Example: with [A, B], A fails to configure and is
    // dropped, then B fails, the deque empties, and B's error is rethrown as
    // IllegalStateException.
    while (encoder == null) {
      MediaCodecInfo nextEncoder = candidates.peekFirst();
      MediaCodec encoder = null;
      try {
        if (nextEncoder != null) {
          if (!CodecSelector.adjustFormat(nextEncoder, format, codecRegistry)) {
            codecRegistry.failedCodecs.add(nextEncoder.name);
            candidates.removeFirst();
            continue;
          }
          encoder = MediaCodec.createByCodecName(nextEncoder.name);
        } else {
          encoder = MediaCodec.createEncoderByType(mime);
        }

        configureEncoder(format, encoder);
        startEncoder(format, encoder);
        // The field is set only after start succeeds, and that is what ends the loop.
        this.encoder = encoder;
        this.codecRegistry.recordName(encoder.getName(), mime);
      } catch (Exception e) {
        if (encoder != null && encoder != this.encoder) {
          encoder.release();
        }
        if (!candidates.isEmpty()) {
          candidates.removeFirst();
        }
        if (candidates.isEmpty()) {
          throw new IllegalStateException(e);
        }
      }
    }

    MediaFormat sourceFormat = source.getTrackFormat(trackType);
    if (sourceFormat == null) {
      throw new IllegalArgumentException("Input format is null!");
    }
    mime = sourceFormat.getString(MediaFormat.KEY_MIME);
    // Decoders are looked up for the source MIME, not the target one.
    codecs = codecLister.findCodecs(mime, true);
    codecRegistry.storeCodecs(mime, codecs);
    // The result of MimeTypes.isVideo(mime) decides whether VIDEO or AUDIO candidates are tried.
    ArrayDeque<MediaCodecInfo> decoderCandidates = new ArrayDeque<>(codecRegistry.getCodecsFor(
        MimeTypes.isVideo(mime) ? TrackType.VIDEO : TrackType.AUDIO));

    // Same retry scheme as the encoder loop, but with no format-adjust step. CodecBuffers is built
    // only after start.
    while (decoder == null) {
      MediaCodecInfo nextDecoder = decoderCandidates.peekFirst();
      MediaCodec decoder = null;
      try {
        if (nextDecoder != null) {
          decoder = MediaCodec.createByCodecName(nextDecoder.name);
        } else {
          decoder = MediaCodec.createDecoderByType(mime);
        }
        configureDecoder(sourceFormat, decoder);
        decoder.start();
        decoderStarted = true;

        decoderBuffers = new CodecBuffers(decoder);
        this.decoder = decoder;
        String name = decoder.getName();
        if (MimeTypes.isVideo(mime)) {
          codecRegistry.decoderNames.setVideo(name);
        } else {
          codecRegistry.decoderNames.setAudio(name);
        }
      } catch (Exception e) {
        // decoderStarted is cleared here because start may have succeeded before CodecBuffers or
        // getName threw.
        if (decoder != null && decoder != this.decoder) {
          decoder.release();
          decoderStarted = false;
        }
        if (!decoderCandidates.isEmpty()) {
          decoderCandidates.removeFirst();
        }
        if (decoderCandidates.isEmpty()) {
          throw new IllegalStateException(e);
        }
      }
    }
    onCodecsReady(sourceFormat, format, decoder, encoder);
  }

  @Override
  public final boolean renderBuffer(boolean allInputRead, long timeToSeekUs) {
    boolean producedBuffers = false, decoderResultFinished = false;

    // drainEncoder returns 0 when nothing is available or end of stream was already seen, so this
    // empties all ready encoder output.
    while (drainEncoder(timeToSeekUs) != 0) {
      producedBuffers = true;
    }

    // This repeats only on result 1 (format or buffers changed). It stops after one handled buffer
    // (2) or none (0), so each call passes at most one decoded buffer on.
    do {
      int res = drainDecoder(timeToSeekUs);
      if (res != 0) {
        producedBuffers = true;
      }
      decoderResultFinished = (res == 1);
    } while (decoderResultFinished);

    while (transferEncoderOutput(encoder, encoderBuffers, timeToSeekUs)) {
      producedBuffers = true;
    }

    // Each pass queues one sample, and the loop stops at the first pass that queues none. Queuing
    // end of stream leaves res at 0, so the loop ends and inputEos stops later input.
    boolean tracksEligible = true;
    while (tracksEligible && !inputEos) {
      int res = 0;
      // Either a drained source or the caller's allInputRead flag sends end of stream instead of
      // data.
      if (source.isDrained() || allInputRead) {
        int inputIndex = decoder.dequeueInputBuffer(decoderTimeoutUs);
        if (inputIndex >= 0) {
          inputEos = true;
          decoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
      } else if (source.canRead(trackType)) {
        int inputIndex = decoder.dequeueInputBuffer(decoderTimeoutUs);
        if (inputIndex >= 0) {
          inputBuffer.buffer = decoderBuffers.getInputBuffer(inputIndex);
          source.readSample(inputBuffer);
          decoder.queueInputBuffer(inputIndex, 0, inputBuffer.size, inputBuffer.timeUs,
              inputBuffer.isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
          res = 2;
        }
      }
      tracksEligible = res != 0;
      if (tracksEligible) {
        producedBuffers = true;
      }
    }
    return producedBuffers;
  }

  @Override
  public final boolean isEnded() {
    // Decoder end of stream alone doesn't end the track. Only the encoder's does.
    return encoderEos;
  }

  public void configureDecoder(MediaFormat format, MediaCodec decoder) {
    decoder.configure(format, null, null, 0);
  }

  public void configureEncoder(MediaFormat format, MediaCodec encoder) {
    encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
  }

  public void onCodecsReady(MediaFormat inputFormat, MediaFormat outputFormat, MediaCodec decoder,
      MediaCodec encoder) {
    // Do nothing
  }

  public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
    // Do nothing
  }

  /**
   * DE, En and Ex stand for decoderEos, encoderEos and inputEos.
   */
  public String describeState() {
    return "DE " + decoderEos + ",En " + encoderEos + ",Ex " + inputEos
        + ",can read - " + source.canRead(trackType)
        + "," + (decoder != null ? decoder.getName() : "");
  }

  /**
   * drainDecoder does not release the index for buffers passed here, so the implementation owns
   * and must release it.
   */
  public abstract void processOutputBuffer(MediaCodec decoder, int index, ByteBuffer buffer, long presentationTimeUs, boolean eos);

  /**
   * renderBuffer keeps calling this while it returns true.
   */
  public abstract boolean transferEncoderOutput(MediaCodec encoder, CodecBuffers buffers, long timeoutUs);

  // Returns 0 when no output is available, 1 when the output state changed and
  // draining should continue, 2 when an output buffer was handled.
  private int drainDecoder(long thresholdTimeUs) {
    if (decoderEos) return 0;
    int res = 0;

    int index = decoder.dequeueOutputBuffer(bufferInfo, decoderTimeoutUs);
    if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
      // no output available yet
    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
      onOutputFormatChanged(decoder, decoder.getOutputFormat());
      res = 1;
    } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
      res = 1;
    } else {
      // Example: size 0 with no flags is released unrendered, while size 0 with the end-of-stream
      // flag still goes to processOutputBuffer with eos true.
      boolean eos = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
      boolean draining = bufferInfo.size > 0;
      if (eos) decoderEos = true;
      if (eos || draining) {
        ByteBuffer buffer = decoderBuffers.getOutputBuffer(index);
        processOutputBuffer(decoder, index, buffer, bufferInfo.presentationTimeUs, eos);
      } else {
        decoder.releaseOutputBuffer(index, false);
      }
      res = 2;
    }
    return res;
  }

  // Returns 0 when no output is available, 1 when the output state changed or a
  // codec config buffer was dropped, 2 when a sample was written.
  private int drainEncoder(long timeoutUs) {
    if (encoderEos) return 0;
    int result;

    try {
      result = encoder.dequeueOutputBuffer(bufferInfo, encoderTimeoutUs);
    } catch (Exception e) {
      // An IllegalStateException with a timeout of at most 2500 µs becomes a
      // TrackTimeoutException. Any other error is wrapped with the codec name, or "NIL" if getName
      // fails too.
      if (e instanceof IllegalStateException && encoderTimeoutUs <= 2500L) {
        throw new TrackTimeoutException(trackType, encoderTimeoutUs);
      }
      String codecName = "NIL";
      try {
        codecName = encoder.getName();
      } catch (Exception ignored) {
        // keep the fallback name
      }
      throw new EncoderFailureException(trackType, codecName, e);
    }

    switch (result) {
      case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
        return 1;
      case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
        MediaFormat newFormat = encoder.getOutputFormat();
        // A second output format change throws instead of replacing the first.
        if (encoderOutputFormat != null) {
          throw new RuntimeException("Audio output format changed twice.");
        }
        encoderOutputFormat = newFormat;
        listener.setTrackFormat(trackType, newFormat);
        return 1;
      case MediaCodec.INFO_TRY_AGAIN_LATER:
        break;
      default:
        // A data buffer that arrives before any format change throws, because the listener has no
        // track format yet.
        if (encoderOutputFormat == null) {
          throw new RuntimeException("Could not determine actual output format.");
        }

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          encoderEos = true;
          // The end-of-stream sample keeps its flags but has offset, size and time zeroed before
          // it is written.
          bufferInfo.set(0, 0, 0, bufferInfo.flags);
        }
        // Codec config buffers are released unwritten. Returning 1 keeps the drain loop going.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
          encoder.releaseOutputBuffer(result, false);
          return 1;
        }

        listener.writeSample(trackType, encoderBuffers.getOutputBuffer(result), bufferInfo);
        encoder.releaseOutputBuffer(result, false);
        return 2;
    }
    return 0;
  }

  public void startEncoder(MediaFormat format, MediaCodec encoder) {
    encoder.start();
    // drainEncoder and renderBuffer use encoderBuffers, so overrides must still set it after
    // start.
    encoderBuffers = new CodecBuffers(encoder);
  }
}
