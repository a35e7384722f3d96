/*
 * Gives the decoders an image's content resolver, its URI and an input stream to read it from.
 */
package bitmap.decode;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface StreamSource {
    ContentResolver getResolver();

    InputStream openStream() throws IOException;

    Uri getUri();
}
