package jp.co.fenrovex.oip.android.cnps.dc.utility;

import java.io.IOException;
import java.io.InputStream;

/**
 * CountingInputStream.<br>
 * <br>
 */
public class CountingInputStream extends InputStream {

    /**
     * Generate inputStream.<br>
     */
    public final InputStream is;

    /**
     * Byte count.<br>
     */
    public long byteCount = 0;

    /**
     * Constructor.<br>
     * @param is inputStream.<br>
     */
    public CountingInputStream(final InputStream is) {
        // Initialize member variable.<br>
        this.is = is;
    }

    /**
     *
     * @return byteCount
     */
    public long getByteCount() {
        return byteCount;
    }

    /**
     * Implements the method of InputStream
     * @return read input data.<br>
     * @throws IOException IOException.<br>
     */
    public int read() throws IOException {
        int readResult = -1;

        readResult = is.read();

        // Only a non-negative result is a data byte; -1 marks end of stream and must not raise the
        // count.
        if (readResult >= 0) {
            byteCount++;
        }

        return readResult;
    }

    /**
     * Implements the method of InputStream
     * @param readBuffer read buffer.<br>
     * @param offset offset.
     * @param readBytes length.
     * @return read input data.<br>
     * @throws IOException IOException.<br>
     */
    public int read(final byte[] readBuffer, final int offset, final int readBytes) throws IOException {
        int readResult = -1;

        readResult = is.read(readBuffer, offset, readBytes);

        // A negative result means end of stream and adds nothing, so reads of 100, 28 and then -1
        // leave byteCount at 128.
        byteCount += (readResult >= 0) ? readResult : 0;

        return readResult;
    }
}
