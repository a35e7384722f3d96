package app.net.http;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The body HttpUrlTransport uploads, with its size for Content-Length: a file, or a string sent
 * as UTF-8 text (or as Latin-1 bytes when it is not text).
 */
public class UploadBody extends InputStream {
    public final InputStream in;
    public final long size;

    public UploadBody(FileInputStream file) throws IOException {
        this.in = file;
        this.size = file.getChannel().size();
    }

    public UploadBody(String content, boolean isText) {
        byte[] bytes = content.getBytes(isText ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
        this.in = new ByteArrayInputStream(bytes);
        this.size = bytes.length;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return in.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
