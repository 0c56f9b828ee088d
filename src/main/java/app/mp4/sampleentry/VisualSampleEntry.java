package app.mp4.sampleentry;

import b.x.v;

import d.b.a.c_2;
import d.b.a.d.e_2;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * Writes a visual sample entry: 78 bytes of fixed fields after the box header, then the child
 * boxes.
 */
public final class VisualSampleEntry extends SampleEntry implements e_2 {
    public int width;
    public int height;
    public double horizontalResolution = 72;
    public double verticalResolution = 72;
    public int frameCount = 1;
    public String compressorName = "";
    public int depth = 24;
    public long[] predefined = new long[3];

    public VisualSampleEntry() {
        // Without a type argument the entry is written as "avc1".
        super("avc1");
    }

    public VisualSampleEntry(String type) {
        super(type);
    }

    @Override
    public void a(WritableByteChannel writableByteChannel) throws IOException {
        writableByteChannel.write(j());
        ByteBuffer byteBuffer = ByteBuffer.allocate(78);
        ((Buffer) byteBuffer).position(6);
        c_2.a(byteBuffer, dataReferenceIndex);
        c_2.a(byteBuffer, 0);
        c_2.a(byteBuffer, 0);
        byteBuffer.putInt((int) predefined[0]);
        byteBuffer.putInt((int) predefined[1]);
        byteBuffer.putInt((int) predefined[2]);
        c_2.a(byteBuffer, width);
        c_2.a(byteBuffer, height);
        c_2.b(byteBuffer, horizontalResolution);
        c_2.b(byteBuffer, verticalResolution);
        byteBuffer.putInt((int) 0L);
        c_2.a(byteBuffer, frameCount);
        // The compressor name has a fixed width: a count byte, the name bytes, then zeros until
        // the count from v.h reaches 31.
        byteBuffer.put((byte) (v.h(compressorName) & 0xFF));
        byteBuffer.put(v.e(compressorName));
        int l = v.h(compressorName);
        while (l < 31) {
            l++;
            byteBuffer.put((byte) 0);
        }
        c_2.a(byteBuffer, depth);
        c_2.a(byteBuffer, 65535);
        writableByteChannel.write((ByteBuffer) ((Buffer) byteBuffer).rewind());
        b(writableByteChannel);
    }

    @Override
    public long e() {
        // Adds an 8-byte header, or 16 once the total would reach 2^32; with no children this
        // gives 78 + 8 = 86.
        long contentSize = 78 + h();
        return contentSize + ((long) 8 + contentSize < 4294967296L ? 8 : 16);
    }
}
