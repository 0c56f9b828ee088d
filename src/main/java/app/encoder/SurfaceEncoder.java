/*
 * Encodes video frames through a MediaCodec input surface and writes the compressed samples to a
 * muxer sink. setFormat must run first: it picks an encoder from the CodecList candidates,
 * configures it with an input surface, and sets up the preview surface and renderer at the source
 * frame size. Each renderBuffer call then drains any ready encoder output and feeds the frame
 * fetched on the previous call, or signals end of input once draining was requested. It then
 * fetches the next frame. isEnded turns true after the end-of-stream buffer comes out, and prepare
 * releases the bitmap, the surfaces and the codec.
 */
package app.encoder;

import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaFormat;

import app.common.CodecBuffers;
import app.transcode.EncoderFailureException;
import app.transcode.TrackTimeoutException;
import app.encoder.surface.EncoderInputSurface;
import app.encoder.surface.PreviewSurface;
import app.sink.MuxerSink;
import app.source.FrameSource;
import audio.timing.TimeMapper;
import com.otaliastudios.transcoder.engine.TrackType;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import app.render.GlUtils;
import app.render.VideoRenderer;
import app.render.VideoFilterRenderer;
import render.player.Player;
import render.transition.TransitionSet;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class SurfaceEncoder implements Renderer {
    public final FrameSource frameProvider;
    public final MuxerSink outputSink;
    public final TrackType mediaType;
    public final VideoRenderer muxer;
    public final TransitionSet overlay;
    public final TimeMapper timeSource;
    public final int trackIndex;
    public final CodecList codecs;
    /**
     * Created from the codec's own input surface in setFormat; renderBuffer only sets presentation
     * times on it.
     */
    public EncoderInputSurface encoderSurface;
    public CodecSelector codecSelector;
    /**
     * Stays null until setFormat has started an encoder; the selection loop runs while it is null,
     * and prepare sets it back to null.
     */
    public MediaCodec codec;
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Set when the end-of-stream output buffer is seen; from then on renderBuffer stops dequeuing
     * output and isEnded reports true.
     */
    public boolean outputEnded;
    /**
     * Holds the first format reported by INFO_OUTPUT_FORMAT_CHANGED; a sample buffer that arrives
     * before it throws, and a second format change throws.
     */
    public MediaFormat outputFormat;
    /**
     * Timeout in microseconds for dequeueOutputBuffer; with the field's default of 0 the call
     * returns at once.
     */
    public long dequeueTimeout;
    /**
     * Makes signalEndOfInputStream run at most once.
     */
    public boolean endOfStreamSignaled;
    public PreviewSurface inputSurface;
    /**
     * Holds the frame that fill fetches on one renderBuffer call and that is drawn on the next;
     * setFormat sets its size.
     */
    public final FrameSource.Frame frameBuffer;
    public CodecBuffers codecWrapper;
    /**
     * Set when the source is exhausted or end is forced; the end-of-input signal is sent on the
     * following renderBuffer call.
     */
    public boolean drainRequested;
    public Player player;

    public SurfaceEncoder(FrameSource frameProvider,
                          MuxerSink outputSink,
                          TimeMapper timeSource,
                          int trackIndex,
                          VideoRenderer muxer,
                          TransitionSet overlay,
                          CodecList codecs,
                          Player player) {
        this.player = player;
        this.frameProvider = frameProvider;
        this.outputSink = outputSink;
        this.mediaType = TrackType.VIDEO;
        this.timeSource = timeSource;
        this.trackIndex = trackIndex;
        this.muxer = muxer;
        this.overlay = overlay;
        this.codecs = codecs;
        frameBuffer = new FrameSource.Frame();
        codecSelector = new CodecSelector();
    }

    @Override
    public final void setFormat(MediaFormat inputFormat) {
        String mime = inputFormat.getString(MediaFormat.KEY_MIME);
        // Candidates are looked up only the first time a mime is seen; later calls reuse the
        // stored list, which addCodecs may have sorted.
        if (codecs.getCodecsForMime(mime).isEmpty()) {
            ArrayList<MediaCodecInfo> candidates = codecSelector.findCodecs(mime, false);
            codecs.addCodecs(mime, candidates);
        }

        // The ArrayDeque constructor copies the elements, so dropping candidates does not change
        // the stored list.
        ArrayDeque<MediaCodecInfo> candidateQueue = new ArrayDeque<>(codecs.getCodecsForMime(mime));

        // Try the candidates in order; once none is left, let the platform pick an encoder for the mime type.
        while (codec == null) {
            MediaCodecInfo candidate = candidateQueue.peekFirst();

            MediaCodec instance = null;
            try {
                if (candidate != null) {
                    // A candidate that adjustFormat rejects is recorded in failedCodecs and
                    // skipped without creating a codec; if that empties the queue, the next pass
                    // uses the platform default.
                    if (!CodecSelector.adjustFormat(candidate, inputFormat, codecs)) {
                        codecs.failedCodecs.add(candidate.name);
                        candidateQueue.removeFirst();
                        continue;
                    }
                    instance = MediaCodec.createByCodecName(candidate.name);
                } else {
                    instance = MediaCodec.createEncoderByType(mime);
                }

                // configure must come before createInputSurface, and both must come before start,
                // as MediaCodec requires for surface input.
                instance.configure(inputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                encoderSurface = new EncoderInputSurface(instance.createInputSurface(), true);

                instance.start();
                codecWrapper = new CodecBuffers(instance);
                // codec is assigned only after start succeeds, so any earlier failure leaves it
                // null and the catch releases the partly built instance and surface.
                codec = instance;
                this.codecs.recordName(codec.getName(), mime);

            } catch (Exception e) {
                if (codec == null) {
                    if (encoderSurface != null) {
                        encoderSurface.release();
                        encoderSurface = null;
                    }
                    if (instance != null) {
                        instance.release();
                    }
                }
                // The failing head is dropped, and if the queue is then empty the error is
                // rethrown, including when the platform default itself failed. So the default is
                // tried only when the list starts empty or adjustFormat rejections empty it.
                if (!candidateQueue.isEmpty()) {
                    candidateQueue.removeFirst();
                }

                if (candidateQueue.isEmpty()) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // The frame size comes from the source's video format, while inputFormat stays the
        // encoder's format.
        MediaFormat samplerFormat = frameProvider.getFormat(mediaType);
        if (samplerFormat == null) {
            throw new IllegalArgumentException("Input format is null!");
        }
        inputSurface = new PreviewSurface(muxer, player);
        int width = samplerFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = samplerFormat.getInteger(MediaFormat.KEY_HEIGHT);
        // The source dimensions are fitted to the GL max texture size, and the resulting pair sets
        // both the preview buffer size and frameBuffer.size. The renderer is then configured with
        // both formats; muxer must be a VideoFilterRenderer or the cast throws ClassCastException.
        int maxTextureSize = GlUtils.getMaxTextureSizeLimit();
        int[] size = GlUtils.fitDimensions(width, height, maxTextureSize);
        inputSurface.surfaceTexture.setDefaultBufferSize(size[0], size[1]);
        frameBuffer.size = size;
        ((VideoFilterRenderer) muxer).configure(samplerFormat, inputFormat, trackIndex);
        // Without an overlay the preview surface gets no transition.
        if (overlay != null) {
            inputSurface.setTransition(overlay);
        }
    }

    @Override
    public final boolean renderBuffer(boolean forceEos, long duration) {
        // True when output was drained, input was fed, or a new frame was requested from the
        // source.
        boolean dataProduced = false;

        // Drains until the codec has nothing ready; each sample, format change or buffer change
        // goes round the loop again.
        while (true) {
            int outputIndex;
            boolean hasMoreOutput = false;

            if (!outputEnded) {
                try {
                    outputIndex = codec.dequeueOutputBuffer(bufferInfo, dequeueTimeout);
                } catch (Exception e) {
                    // An IllegalStateException with a timeout of at most 2500 microseconds becomes
                    // a retry carrying the timeout. Any other failure becomes
                    // EncoderFailureException, with "NIL" as the name if getName also throws.
                    if ((e instanceof IllegalStateException) && dequeueTimeout <= 2500L) {
                        throw new TrackTimeoutException(mediaType, dequeueTimeout);
                    }

                    String codecName = "NIL";
                    try {
                        codecName = codec.getName();
                    } catch (Exception ignored) {
                    }
                    throw new EncoderFailureException(mediaType, codecName, e);
                }

                switch (outputIndex) {
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        // Nothing is ready: hasMoreOutput stays false and the drain loop stops.
                        break;

                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        MediaFormat changedFormat = codec.getOutputFormat();

                        if (outputFormat != null) {
                            throw new RuntimeException("Audio output format changed twice.");
                        }

                        outputFormat = changedFormat;
                        outputSink.setFormat(mediaType, changedFormat);

                        hasMoreOutput = true;
                        break;

                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        hasMoreOutput = true;
                        break;

                    default:
                        if (outputFormat == null) {
                            throw new RuntimeException("Could not determine actual output format.");
                        }
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            outputEnded = true;
                            // The end-of-stream buffer is passed on with offset, size and time set
                            // to 0 but its flags kept, so the sink still sees the flag.
                            bufferInfo.set(0, 0, 0, bufferInfo.flags);
                        }
                        // Codec-config buffers are released without being written as samples;
                        // their data is carried in the output format already given to the sink.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            codec.releaseOutputBuffer(outputIndex, false);
                            hasMoreOutput = true;
                        } else {
                            outputSink.writeSample(mediaType, codecWrapper.getOutputBuffer(outputIndex), bufferInfo);
                            codec.releaseOutputBuffer(outputIndex, false);
                            hasMoreOutput = true;
                        }
                        break;
                }
            }
            // Also reached on every call once outputEnded is set, because no dequeue happens then.
            if (!hasMoreOutput) {
                break;
            }
            dataProduced = true;
        }

        boolean hasInput = false;

        // At most one input action happens per call: the end-of-input signal when a drain was
        // requested, otherwise the pending frame.
        if (!endOfStreamSignaled) {
            if (drainRequested) {
                endOfStreamSignaled = true;
                codec.signalEndOfInputStream();
                hasInput = true;
            } else if (frameBuffer.bitmap != null) {
                long timestamp = frameBuffer.timestamp;
                long presentationTime = timeSource.map(TrackType.VIDEO, timestamp);
                // lockCanvas(null) locks the whole surface, and the bitmap is drawn unscaled at
                // its top-left corner; the mapped time is then set on both surfaces.
                Canvas canvas = inputSurface.surface.lockCanvas(null);
                canvas.drawBitmap(frameBuffer.bitmap, 0.0f, 0.0f, null);
                inputSurface.surface.unlockCanvasAndPost(canvas);
                inputSurface.setTimestamp(presentationTime);
                encoderSurface.setTimestamp(presentationTime);
                hasInput = true;
            }
        }

        if (hasInput) {
            dataProduced = true;
        }

        // Fetching comes after feeding, so a frame filled here is fed on the next call. Example:
        // call 1 drains nothing and fills frame A, returning true; call 2 draws A and fills B;
        // call n finds the source exhausted and sets drainRequested; call n+1 signals end of
        // stream.
        if (frameProvider.isExhausted() || forceEos) {
            drainRequested = true;
        } else {
            frameProvider.fill(frameBuffer);
            dataProduced = true;
        }

        return dataProduced;
    }

    @Override
    public final boolean isEnded() {
        return outputEnded;
    }

    /**
     * Releases what setFormat and renderBuffer acquired; each step checks for null, so it can run
     * before setFormat or more than once.
     */
    @Override
    public void prepare() {
        if (frameBuffer.bitmap != null && !frameBuffer.bitmap.isRecycled()) {
            frameBuffer.bitmap.recycle();
            frameBuffer.bitmap = null;
        }

        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }

        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }

        // release runs even when stop throws, codec is set to null even when release throws, and
        // any exception is swallowed so player is still cleared.
        try {
            try {
                if (codec != null) {
                    try {
                        codec.stop();
                    } finally {
                        codec.release();
                    }
                }
            } finally {
                codec = null;
            }
        } catch (Exception ignored) {
        }

        player = null;
    }
}
