package app;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import d.e.b.b.o2.d_2;
import d.e.b.b.o2.g_2;
import d.e.b.b.o2.k;
import d.e.b.b.o2.n;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Wraps another data source so that a failed open runs a callback and ends the input instead of
 * throwing.
 */
public class FallbackDataSource implements k {
    public Runnable onError;
    public k upstream;
    public boolean endOfInput;

    public FallbackDataSource(k upstream, Runnable onError) {
        this.upstream = upstream;
        this.onError = onError;
    }

    @Override
    public int a(byte[] data, int offset, int readLength)
            throws RawResourceDataSource.a_2, d.e.b.b.o2.b0.a_2, d_2.a_2, g_2.a_2,
            d.e.b.b.o2.u.a_2, d.e.b.b.o2.v.c_2 {
        // The flag is set only by a failed open. From then on reads skip upstream.
        if (endOfInput) {
            // end of input
            return -1;
        }
        return upstream.a(data, offset, readLength);
    }

    // A failed open runs the error callback and turns every later read into end of input.
    @Override
    public long a(n dataSpec) {
        try {
            return upstream.a(dataSpec);
        } catch (IOException e) {
            if (onError != null) {
                onError.run();
            }
            endOfInput = true;
        }
        // A failed open reports length 0. The flag is never reset, so a later successful open
        // still reads as ended.
        return 0;
    }

    @Override
    public void a(d.e.b.b.o2.a0 transferListener) {
        upstream.a(transferListener);
    }

    @Override
    public Map<String, List<String>> b() {
        return upstream.b();
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public void close() throws RawResourceDataSource.a_2, d_2.a_2, g_2.a_2, d.e.b.b.o2.u.a_2, d.e.b.b.o2.v.c_2 {
        // close is always forwarded, even after a failed open.
        upstream.close();
    }
}
