package app;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Wraps another data source so that a failed open runs a callback and ends the input instead of
 * throwing.
 */
public class FallbackDataSource implements DataSource {
    public Runnable onError;
    public DataSource upstream;
    public boolean endOfInput;

    public FallbackDataSource(DataSource upstream, Runnable onError) {
        this.upstream = upstream;
        this.onError = onError;
    }

    @Override
    public int read(byte[] data, int offset, int readLength)
            throws IOException {
        // The flag is set only by a failed open. From then on reads skip upstream until the next open.
        if (endOfInput) {
            // end of input
            return -1;
        }
        return upstream.read(data, offset, readLength);
    }

    // A failed open runs the error callback and turns every read until the next open into end of input.
    @Override
    public long open(DataSpec dataSpec) {
        endOfInput = false;
        try {
            return upstream.open(dataSpec);
        } catch (IOException e) {
            if (onError != null) {
                onError.run();
            }
            endOfInput = true;
        }
        // A failed open reports length 0. The flag is cleared at the start of each open, so a
        // later successful open reads from upstream again.
        return 0;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        upstream.addTransferListener(transferListener);
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public void close() throws IOException {
        // close is always forwarded, even after a failed open.
        upstream.close();
    }
}
