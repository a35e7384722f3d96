/*
 * Presents one or more in-memory byte segments as a single readable InputStream for an upload
 * body. Each constructor builds the segment list once, optionally gzip-compressing the input, and
 * records its byte count as the content length. The read, skip and available methods all advance
 * the shared mPosition index past exhausted segments, so they consume one common cursor; mark and
 * reset save and restore that index.
 */
package jp.co.fenrovex.oip.android.cnps.dc.utility;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import jp.co.fenrovex.oip.android.cnps.dc.type.ConstValueType;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;

/**
 * CustomUploadStream.
 */
public class CustomUploadStream extends InputStream {
    /**
     * streamList.<br>
     */
    public ArrayList<InputStream> mInputStreamList;

    /**
     * mPosition.<br>
     */
    public int mPosition = 0;

    /**
     * mMarkPosition.<br>
     */
    public int mMarkPosition = 0;

    /**
     * mTotalBytes.<br>
     */
    public long mTotalBytes = -1;

    /**
     * Constructor.<br>
     * @param printTicketfile printTicketFile.<br>
     */
    public CustomUploadStream(final InputStream printTicketfile) {
        // Starting at 0 rather than -1 means a failed compression reports a content length of 0
        // with an empty list.
        mInputStreamList = new ArrayList<InputStream>();
        mTotalBytes = 0;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;

        long captureTime = System.currentTimeMillis();
        CbioLog.outObjectInfo(Log.DEBUG, this,
            "CustomInputStream",
            "gzip変換開始");

        try {
            int count = -1;
            byte[] buffer = new byte[ConstValueType.READ_BUFFER_SIZE];

            // The whole ticket is compressed into memory, so the memory needed grows with the
            // compressed size of the input.
            gzip = new GZIPOutputStream(byteArrayOutputStream);

            do {
                count = printTicketfile.read(buffer);
                // A read of 0 bytes writes nothing and keeps looping; only -1 ends the loop.
                if (count > 0) {
                    gzip.write(buffer, 0, count);
                }
            } while (count >= 0);

            gzip.flush();
            // Closing the gzip stream writes the gzip trailer, so the array must be taken only
            // after this call or the data would be incomplete.
            gzip.close();

            // The content length is the compressed size, not the size of the original ticket.
            mTotalBytes += byteArrayOutputStream.toByteArray().length;
            mInputStreamList.add(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
        } catch (IOException e) {
            // Do Nothing.
        }

        CbioLog.outObjectInfo(Log.DEBUG, this,
            "CustomInputStream",
            "gzip変換完了 - " + (System.currentTimeMillis() - captureTime) + " ms");
    }

    /**
     * Constructor.<br>
     * @param inputData inputData.<br>
     * @param ticketFile true to gzip the data.<br>
     */
    public CustomUploadStream(final String inputData, final boolean ticketFile) {
        mInputStreamList = new ArrayList<InputStream>();
        mTotalBytes = 0;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;

        long captureTime = System.currentTimeMillis();
        CbioLog.outObjectInfo(Log.DEBUG, this,
            "CustomInputStream",
            "gzip変換開始");

        try {
            if (ticketFile) {
                // getBytes uses the platform default charset, so the encoded bytes depend on the
                // device setting.
                final InputStream in = new ByteArrayInputStream(inputData.getBytes());
                int count = -1;
                byte b[] = new byte[16384];

                gzip = new GZIPOutputStream(byteArrayOutputStream);

                do {
                    count = in.read(b);
                    if (count > 0) {
                        gzip.write(b, 0, count);
                    }
                } while (count >= 0);

                gzip.flush();
                gzip.close();

                mTotalBytes += byteArrayOutputStream.toByteArray().length;
                mInputStreamList.add(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
            } else {
                // Without gzip the raw bytes are used as they are and the content length is their
                // count.
                byte[] array = inputData.getBytes();
                mTotalBytes = array.length;
                mInputStreamList.add(new ByteArrayInputStream(array));
            }
        } catch (IOException exception) {
            // Do Nothing.
        }

        CbioLog.outObjectInfo(Log.DEBUG, this,
            "CustomInputStream",
            "gzip変換完了 - " + (System.currentTimeMillis() - captureTime) + " ms");
    }

    /**
     * Implements the method of InputStream
     * @return length of inputStream.<br>
     * @throws IOException IOException.
     */
    public int available() throws IOException {
        int available = 0;

        // Exhausted segments are skipped by moving mPosition forward, so this call changes the
        // read cursor; 0 is returned once every segment is used up.
        for (; mPosition < mInputStreamList.size(); mPosition++) {
            available = mInputStreamList.get(mPosition).available();
            if (available > 0) {
                break;
            }
        }

        return available;
    }

    /**
     * Implements the method of InputStream
     * @throws IOException IOException.
     */
    public void close() throws IOException {
        int count = 0;

        while (count < mInputStreamList.size()) {
            mInputStreamList.get(count).close();
            count++;
        }
    }

    /**
     * Implements the method of InputStream
     * @return Total Length.<br>
     */
    public long getContentLength() {
        return mTotalBytes;
    }

    /**
     * Implements the method of InputStream
     * @param num readLimit.
     */
    public void mark(final int num) {
        // This needs a current segment: on an empty list, or once mPosition has passed the last
        // segment, get throws IndexOutOfBoundsException.
        mMarkPosition = mPosition;
        mInputStreamList.get(mPosition).mark(num);
    }

    /**
     * Implements the method of InputStream
     * @return markSupported
     */
    public boolean markSupported() {
        // An empty list reports true; both constructors add only ByteArrayInputStream segments,
        // which support mark.
        for (int i = 0; i < mInputStreamList.size(); i++) {
            if (!mInputStreamList.get(i).markSupported()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Implements the method of InputStream
     * @return 1byte
     * @throws IOException IOException.<br>
     */
    public int read() throws IOException {
        int readByte = -1;

        // Returns the first byte found from the current segment onward, and -1 only after the last
        // segment is exhausted.
        for (; mPosition < mInputStreamList.size(); mPosition++) {
            readByte = mInputStreamList.get(mPosition).read();
            if (readByte >= 0) {
                break;
            }
        }

        return readByte;
    }

    /**
     * Implements the method of InputStream
     * @param readArray inputStreamData
     * @return 1byte
     * @throws IOException IOException.<br>
     */
    public int read(final byte[] readArray) throws IOException {
        return read(readArray, 0, readArray.length);
    }

    /**
     * Implements the method of InputStream
     * @param readArray inputStreamData
     * @param offset offset.<br>
     * @param readByte inputStream length.<br>
     * @return 1byte
     * @throws IOException IOException.<br>
     */
    public int read(final byte[] readArray, final int offset, final int readByte) throws IOException {
        int totalReadBytes = 0;
        int readBytes = -1;
        int requestBytes = readByte;
        int readPos = offset;

        // Keep reading the current stream until it is exhausted, then move to the next one.
        while (mPosition < mInputStreamList.size()) {
            readBytes = mInputStreamList.get(mPosition).read(
                    readArray,
                    readPos,
                    requestBytes);
            // A result of 0 or -1 is treated as end of this segment and moves on to the next one.
            if (readBytes <= 0) {
                mPosition++;
                continue;
            }

            totalReadBytes += readBytes;
            readPos += readBytes;
            requestBytes -= readBytes;

            // With one 10-byte segment and a request of 16384, this check never matches: the next
            // read returns -1, the loop ends, and 10 is returned; the following call reads nothing
            // and returns -1.
            if (requestBytes == 0) {
                return totalReadBytes;
            }
        }

        // -1 is returned only when nothing was read and the last segment signalled end of stream,
        // which keeps the usual InputStream end-of-data rule.
        if (readBytes < 0 && totalReadBytes == 0) {
            totalReadBytes = -1;
        }

        return totalReadBytes;
    }

    /**
     * Implements the method of InputStream
     * @throws IOException IOException.<br>
     */
    public synchronized void reset() throws IOException {
        mPosition = mMarkPosition;
        // Only the marked segment is reset; segments after it keep their current read position.
        mInputStreamList.get(mPosition).reset();
    }

    /**
     * Implements the method of InputStream
     * @param resetValue resetvalue
     * @return length of inputStream.<br>
     * @throws IOException IOException.<br>
     */
    public long skip(final long resetValue) throws IOException {
        long totalSkip = 0;
        long skip = 0;
        long i = resetValue;
        while (mPosition < mInputStreamList.size()) {
            // With 4 bytes left in the current segment and a request of 10, this skips 4, leaves 6
            // to skip and moves to the next segment.
            skip = mInputStreamList.get(mPosition).skip(i);
            totalSkip += skip;
            i -= skip;
            if (i == 0) {
                break;
            }
            mPosition++;
        }

        // The result can be less than requested when all segments run out first.
        return totalSkip;
    }
}
