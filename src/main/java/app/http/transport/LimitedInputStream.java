/*
 * Wraps a source stream so that at most limit bytes can be read from it. count records the bytes
 * taken so far, and once it reaches limit every read returns -1 without touching the source.
 */
package app.http.transport;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends InputStream {
    public int limit = 0;
    public int count = 0;
    public InputStream source = null;
    public LimitedInputStream(int limit, InputStream source)
    {
        this.limit = limit;
        this.source = source;
    }

    public final boolean hasRemaining()
    {
        boolean result = false;
        if (count < limit)
        {
            result = true;
        }
        return result;
    }
    @Override
    public int read() throws IOException {
        if (hasRemaining())
        {
            count ++;
            return source.read();
        }
        return -1;
    }

    @Override
    public int read(byte[] b) throws IOException {
        if (hasRemaining())
        {
            return read(b, 0, b.length);
        }
        return -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (hasRemaining())
        {
            // Each request is cut to the bytes left: with limit 10, count 7 and len 8192, only 3
            // are asked for; a -1 or 0 from the source leaves count unchanged.
            int read = source.read(b, off, Math.min(len, limit - count));
            if (read > 0)
            {
                count = count + read;
            }
            return read;
        }
        return -1;
    }
}
