/*
 * Writes an audio sample entry box: the box header, a fixed 28-byte body of audio fields, then the
 * child boxes. getSize counts the same parts, so it must match what getBox writes.
 */
package app.mp4.sampleentry;

import com.coremedia.iso.IsoTypeWriter;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public final class AudioSampleEntry extends SampleEntry {
    public int channelCount, sampleSize;
    public long sampleRate;

    public AudioSampleEntry(String type) {
        super(type);
    }

    @Override
    public void getBox(WritableByteChannel writableByteChannel) throws IOException {
        writableByteChannel.write(getHeader());
        // 28 bytes: 6 reserved zeros, 2 for the index, 8 zeros, channel count, sample size, 4
        // zeros and 4 for the sample rate.
        ByteBuffer byteBuffer = ByteBuffer.allocate(28);
        ((Buffer) byteBuffer).position(6);
        IsoTypeWriter.writeUInt16(byteBuffer, dataReferenceIndex);
        IsoTypeWriter.writeUInt16(byteBuffer, 0);
        IsoTypeWriter.writeUInt16(byteBuffer, 0);
        byteBuffer.putInt((int) 0L);
        IsoTypeWriter.writeUInt16(byteBuffer, channelCount);
        IsoTypeWriter.writeUInt16(byteBuffer, sampleSize);
        IsoTypeWriter.writeUInt16(byteBuffer, 0);
        IsoTypeWriter.writeUInt16(byteBuffer, 0);
        // For type mlpa the rate is written as a plain 32-bit integer; otherwise as 16.16 fixed
        // point, e.g. 44100 becomes 44100 × 65536, so those 32 bits hold rates up to 65535.
        if (type.equals("mlpa")) {
            byteBuffer.putInt((int) sampleRate);
        } else {
            byteBuffer.putInt((int) (sampleRate << 16));
        }
        // rewind returns to position 0 with the limit still at 28, so the whole body is written.
        writableByteChannel.write((ByteBuffer) ((Buffer) byteBuffer).rewind());
        writeContainer(writableByteChannel);
    }

    @Override
    public long getSize() {
        long contentSize = 28 + getContainerSize();
        // The header is 8 bytes, or 16 when 8 plus the content would not fit in 32 bits, the
        // large-size form of an ISO box header.
        return contentSize + ((long) 8 + contentSize < 4294967296L ? 8 : 16);
    }

    /**
     * The fixed fields other than rate, sample size and channels are not stored, so they print as
     * 0.
     */
    public String toString() {
        return "AudioSampleEntry{" +
                "bytesPerSample=" + 0 +
                ", bytesPerFrame=" + 0 +
                ", bytesPerPacket=" + 0 +
                ", samplesPerPacket=" + 0 +
                ", packetSize=" + 0 +
                ", compressionId=" + 0 +
                ", soundVersion=" + 0 +
                ", sampleRate=" + this.sampleRate +
                ", sampleSize=" + this.sampleSize +
                ", channelCount=" + this.channelCount +
                ", boxes=" + getBoxes() +
                '}';
    }
}
