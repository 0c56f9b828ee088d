/*
 * Writes a visual sample entry box, of type avc1 by default: the box header, a fixed 78-byte body,
 * then the child boxes. getSize counts the same 78 bytes, so it stays in step with getBox.
 */
package app.mp4.sampleentry;

import com.coremedia.iso.Utf8;

import com.coremedia.iso.IsoTypeWriter;
import com.coremedia.iso.boxes.Container;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public final class VisualSampleEntry extends SampleEntry implements Container {
    public int width;
    public int height;
    /**
     * Written as 16.16 fixed point, so the default 72 becomes 72 × 65536.
     */
    public double horizontalResolution = 72;
    public double verticalResolution = 72;
    public int frameCount = 1;
    public String compressorName = "";
    public int depth = 24;
    public long[] predefined = new long[3];

    public VisualSampleEntry() {
        super("avc1");
    }

    public VisualSampleEntry(String type) {
        super(type);
    }

    @Override
    public void getBox(WritableByteChannel writableByteChannel) throws IOException {
        writableByteChannel.write(getHeader());
        // 78 bytes: 6 reserved, 2 for the index, 4 zero, 12 from predefined, width, height, two
        // 16.16 resolutions, 4 zero, frame count, 32 for the name, then depth and a final 16-bit
        // field.
        ByteBuffer byteBuffer = ByteBuffer.allocate(78);
        ((Buffer) byteBuffer).position(6);
        IsoTypeWriter.writeUInt16(byteBuffer, dataReferenceIndex);
        IsoTypeWriter.writeUInt16(byteBuffer, 0);
        IsoTypeWriter.writeUInt16(byteBuffer, 0);
        byteBuffer.putInt((int) predefined[0]);
        byteBuffer.putInt((int) predefined[1]);
        byteBuffer.putInt((int) predefined[2]);
        IsoTypeWriter.writeUInt16(byteBuffer, width);
        IsoTypeWriter.writeUInt16(byteBuffer, height);
        IsoTypeWriter.writeFixedPoint1616(byteBuffer, horizontalResolution);
        IsoTypeWriter.writeFixedPoint1616(byteBuffer, verticalResolution);
        byteBuffer.putInt((int) 0L);
        IsoTypeWriter.writeUInt16(byteBuffer, frameCount);
        // The compressor name has a fixed width: a count byte, the name bytes, then zeros until
        // the count from utf8StringLengthInBytes reaches 31.
        byteBuffer.put((byte) (Utf8.utf8StringLengthInBytes(compressorName) & 0xFF));
        byteBuffer.put(Utf8.convert(compressorName));
        int l = Utf8.utf8StringLengthInBytes(compressorName);
        // Example: a 4-byte name writes its count byte, the 4 bytes and 27 zeros, 32 bytes in all;
        // the padding keeps the field at 32 bytes for names up to 31 bytes.
        while (l < 31) {
            l++;
            byteBuffer.put((byte) 0);
        }
        IsoTypeWriter.writeUInt16(byteBuffer, depth);
        IsoTypeWriter.writeUInt16(byteBuffer, 65535);
        writableByteChannel.write((ByteBuffer) ((Buffer) byteBuffer).rewind());
        writeContainer(writableByteChannel);
    }

    @Override
    public long getSize() {
        long contentSize = 78 + getContainerSize();
        // Same header rule as the audio entry: 8 bytes, or 16 when the box size reaches 2^32.
        return contentSize + ((long) 8 + contentSize < 4294967296L ? 8 : 16);
    }
}
