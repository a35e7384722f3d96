/*
 * Re-encodes an image from one content URI into another at quality 100, then copies a JPEG
 * orientation value into the new file's EXIF data.
 */
package app.gallery.bitmap;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.print.image.ImageUtil;
import bitmap.decode.StreamBitmapDecoder;
import bitmap.decode.UriBitmapLoader;

import java.io.IOException;

public class ExifWriter {

	public final ContentResolver resolver;

	public ExifWriter(@NonNull ContentResolver resolver) {
		this.resolver = resolver;
	}

	@WorkerThread
	public boolean saveBitmap(
		@NonNull ImageItem task
	) {
		// Any exception or out-of-memory error, including a failed save, is reported as false
		// rather than thrown.
		try {
			UriBitmapLoader loader = new UriBitmapLoader(resolver, task.uri);
			Bitmap bitmap = loader.produceHighPriority(new StreamBitmapDecoder(loader));
			if (bitmap == null) return false;
			Uri uri = task.tempUri;
			ImageUtils.saveBitmap(resolver, uri, bitmap, 100);
			if (uri == null) return false;
			// Orientation is written only when JPEG information came with the task; otherwise the
			// saved file gets none.
			if (task.jpegInfo != null) {
				writeOrientation(uri, task.jpegInfo);
			}
			return true;
		} catch (OutOfMemoryError|Exception e) {
			e.toString();
			return false;
		}
	}

	public final boolean writeOrientation(
		@NonNull Uri uri,
		@NonNull JpegInfo jpegInfo
	) throws IOException {
		// -1 is JpegInfo's default and means no orientation was read, so nothing is written and
		// false is returned.
		if (jpegInfo.orientation == -1) return false;
		ExifInterface exifInterface = ImageUtil.openExifInterface(resolver, uri, "");
		if(exifInterface == null) return false;
		exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(jpegInfo.orientation));
		// saveAttributes rewrites the file behind the URI and can throw IOException, which this
		// method passes on to its caller.
		exifInterface.saveAttributes();
		return true;
	}
}
