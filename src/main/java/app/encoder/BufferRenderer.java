/*
 * Copies one track's already-encoded samples from a DataSource into a DataSink, with no codec in
 * between. Each renderBuffer call first hands the sink the track format once. It then moves at
 * most one chunk, with its timestamp remapped by the TimeMapper. Once the source is drained or a
 * flush is asked for, it writes an empty end-of-stream sample and stops.
 */
package app.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.sink.DataSink;
import app.source.DataSource;
import audio.timing.TimeMapper;
import com.otaliastudios.transcoder.engine.TrackType;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BufferRenderer implements Renderer {

    public final TrackType track;
    public final DataSource input;
    public final DataSink output;
    public final MediaFormat outputFormat;
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public final DataSource.Chunk buffer;
    /**
     * Set on the first renderBuffer call, so the sink gets the format once and before any sample.
     */
    public boolean formatSent = false;
    public boolean endOfStream;
    public TimeMapper timeSource;

    public BufferRenderer(DataSource inputBuffer, DataSink outputBuffer, TrackType track, TimeMapper timeSource) {

        this.input = inputBuffer;
        this.output = outputBuffer;
        this.track = track;

        outputFormat = inputBuffer.getTrackFormat(track);

        if (outputFormat == null) {
            throw new IllegalArgumentException("Output format is null!");
        }

        // The buffer is 64 KiB unless the format gives KEY_MAX_INPUT_SIZE, and this one buffer is
        // reused for every read.
        int bufferSize = 1024 * 64;

        if (outputFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            bufferSize = outputFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
        }

        buffer = new DataSource.Chunk();

        buffer.data = ByteBuffer
                .allocateDirect(bufferSize)
                .order(ByteOrder.nativeOrder());

        this.timeSource = timeSource;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void setFormat(MediaFormat format) {
    }

    @Override
    public boolean renderBuffer(boolean flush, long timebase) {

        if (endOfStream) {
            return false;
        }

        boolean handled = false;

        if (!formatSent) {
            output.setTrackFormat(track, outputFormat);
            formatSent = true;
        }

        if (!input.isDrained() && !flush) {

            if (input.canReadTrack(track)) {

                // A read counts as work even if the chunk is dropped below; clearing first lets
                // readTrack fill the reused buffer from position zero.
                handled = true;
                ((Buffer) buffer.data).clear();
                input.readTrack(buffer);

                // Chunks stamped before the source's start time are read but never written.
                if (buffer.timeUs >= input.getStartTimeUs()) {
                    long renderTime = timeSource.map(track, buffer.timeUs);
                    int flags = buffer.keyframe ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    bufferInfo.set(0, buffer.bytes, renderTime, flags);
                    output.writeTrack(track, buffer.data, bufferInfo);
                }
            }

        } else {
            handled = true;
            ((Buffer) buffer.data).clear();
            // This is a zero-size sample carrying only the end-of-stream flag; after it, every
            // call returns false at once.
            bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            output.writeTrack(track, buffer.data, bufferInfo);
            this.endOfStream = true;
        }

        return handled;
    }

    @Override
    public boolean isEnded() {
        return endOfStream;
    }
}
