/*
 * Decodes an HTTP chunked body from a source stream, one chunk at a time. Each read method first
 * checks endOfStream. When the decoded buffer is missing or used up, it calls decodeChunks on the
 * source. That method reads the hex size line, copies that many bytes into a fresh in-memory
 * buffer and checks the CRLF after them, and reads are then served from that buffer. A size line
 * starting with '0' marks the last chunk: decodeChunks consumes the trailer up to the blank line,
 * leaves an empty buffer and sets endOfStream, after which every read returns -1.
 */
package app.http.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChunkedInputStream extends InputStream {

    /**
     * Stream carrying the chunked body; the read methods always pass this one to decodeChunks.
     */
    public InputStream source = null;
    /**
     * Bytes of the most recently decoded chunk; null until the first read, replaced by each
     * decodeChunks call.
     */
    public ByteArrayInputStream decoded = null;
    /**
     * Set once the last-chunk line is seen; the read methods check it before anything else and
     * nothing clears it.
     */
    public boolean endOfStream = false;
    public ChunkedInputStream(InputStream source)
    {
        this.source = source;
    }

    /**
     * Reads exactly one chunk from toDecode and replaces decoded with its bytes; the size line is
     * scanned one byte at a time so nothing past its CRLF is consumed.
     */
    public final void decodeChunks(InputStream toDecode) throws IOException {

        ByteArrayOutputStream content = new ByteArrayOutputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        boolean end = false;
        boolean crBeforeLf = false;
        // Counts consecutive bytes that follow the CR, LF, CR, LF pattern; any other byte resets
        // it to 0.
        int countOfContinousCRLF = 0;
        byte[] readBuffer = new byte[1];
        do
        {
            int res = toDecode.read(readBuffer, 0, 1);
            if (res == -1)
            {
                break; // no remaining data
            }
            byte b = readBuffer[0];
            // after a '\r' a '\n' is expected, otherwise a '\r'
            if (b == (crBeforeLf ? '\n' : '\r'))
            {
                countOfContinousCRLF++;
                // A CR followed by LF gives a count of 2, which ends the size line; those CRLF
                // bytes are still written to buffer and are removed by trim below.
                if (countOfContinousCRLF > 1)
                {
                    end = true;
                }
                else if (countOfContinousCRLF % 2 == 0)
                {
                    crBeforeLf = false;
                }
                else
                {
                    crBeforeLf = true;
                }
            }
            else
            {
                crBeforeLf = false;
                countOfContinousCRLF = 0;
            }
            buffer.write(b);
            // Only the first byte of the line is checked; the rest of that line is consumed by the
            // terminator loop further down.
            if (buffer.size() == 1 && buffer.toByteArray()[0] == '0')
            {
                // zero length chunk arrived, end of data
                endOfStream = true;
                break;
            }
        }
        while (!end);
        if (end)
        {
            // the chunk size line is complete, read the chunk it announces
            String sizeLine = buffer.toString();
            String sizeText;
            if (sizeLine.contains(";"))
            {
                sizeText = sizeLine.substring(0, sizeLine.indexOf(';'));
                // chunk extension, ignored
                sizeLine.substring(sizeLine.indexOf(';') + 1).trim();
            }
            else
            {
                sizeText = sizeLine.trim();
            }
            int chunkSize;
            try
            {
                // The text is parsed as hex: for the line "1a\r\n", trim gives "1a" and
                // decode("0x1a") gives 26; any non-hex text becomes a NumberFormatException with a
                // fixed message.
                chunkSize = Integer.decode("0x" + sizeText);
            }
            catch (NumberFormatException e)
            {
                throw new NumberFormatException("Malformed chunked-body.");
            }
            // The copy buffer is capped at 8192 bytes, so a large chunk is read in several passes,
            // each asking for no more than the bytes still owed.
            byte[] chunk = new byte[Math.min(chunkSize, 8192)];
            int total = 0;
            do
            {
                int n = toDecode.read(chunk, 0, Math.min(chunk.length, chunkSize - total));
                if (n == -1)
                {
                    break;
                }
                total = total + n;
                content.write(chunk, 0, n);
            }
            while (total < chunkSize);
            // A source that ends before the announced size is reached is reported as malformed
            // rather than returning a short chunk.
            if (total != chunkSize)
            {
                throw new IOException("Malformed chunked-body.");
            }
            // The CRLF after each chunk's data is consumed here so the next call starts exactly at
            // a size line.
            int cr = toDecode.read();
            int lf = toDecode.read();
            if (cr != '\r' || lf != '\n')
            {
                throw new IOException("Malformed chunked-body.");
            }
        }
        if (endOfStream)
        {
            // end has arrived
            // now read the terminating CRLFs after the last chunk
            crBeforeLf = false;
            boolean endOfTerminator = false;
            ByteArrayOutputStream additionalBuffer = new ByteArrayOutputStream();
            countOfContinousCRLF = 0;

            do
            {
                int res = toDecode.read(readBuffer, 0, 1);
                if (res == -1)
                {
                    break;
                }

                byte b = readBuffer[0];
                if (b == (crBeforeLf ? '\n' : '\r'))
                {
                    countOfContinousCRLF++;
                    // Reading stops at the first run of CR LF CR LF: for "0\r\n\r\n" the count
                    // goes 1, 2, 3 and the fourth byte ends the loop; trailer header bytes in
                    // between reset the count, and end of input also stops it.
                    if (countOfContinousCRLF > 3)
                    {
                        endOfTerminator = true;
                        additionalBuffer.write(b);
                        break;
                    }
                    else if (countOfContinousCRLF % 2 == 0)
                    {
                        crBeforeLf = false;
                    }
                    else
                    {
                        crBeforeLf = true;
                    }
                }
                else
                {
                    crBeforeLf = false;
                    countOfContinousCRLF = 0;
                }
                additionalBuffer.write(readBuffer, 0, res);
            }
            while (!endOfTerminator);
        }
        // After the last chunk, content is empty, so decoded holds no bytes and the calling read
        // gets -1.
        decoded = new ByteArrayInputStream(content.toByteArray());
    }
    /**
     * Decodes the next chunk only when the current one is used up, then returns one byte from it.
     */
    @Override
    public int read() throws IOException {
        if (endOfStream)
        {
            return -1;
        }

        if (null == decoded || decoded.available() <= 0)
        {
            decodeChunks(source);
        }

        return decoded.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        if (endOfStream)
        {
            return -1;
        }
        if (null == decoded || decoded.available() <= 0)
        {
            decodeChunks(source);
        }

        // Returns at most the bytes left in the current chunk, so a caller may get fewer than
        // b.length even when more chunks follow.
        int read = decoded.read(b);

        return read;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (endOfStream)
        {
            return -1;
        }
        if (null == decoded || decoded.available() <= 0)
        {
            decodeChunks(source);
        }

        int read = decoded.read(b, off, len);

        return read;
    }
}
