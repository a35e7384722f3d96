/*
 * Reads image dimensions, saves bitmaps through a ContentResolver and rotates bitmaps.
 * decodeBounds opens the URI and decodes only the header, and readHeight and readWidth report 0
 * when that fails. saveBitmap picks PNG or JPEG from the target's file name and turns every
 * failure into a thrown Exception.
 */
package app.gallery.bitmap;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import app.print.image.ImageUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {
	private final static String PATH = Environment.getExternalStorageDirectory().getPath();

	/**
	 * Get Height of The Image.
	 */
	public static int readHeight(ContentResolver resolver, Uri uri) {
		// Any failure to open or decode the image makes this return 0 rather than throw.
		BitmapFactory.Options options = ImageUtils.decodeBounds(resolver, uri);
		if (options == null) return 0;
		return options.outHeight;

	}
	
	/**
	 * Get Width of The Image.
	 */
	public static int readWidth(ContentResolver resolver, Uri uri) {
		BitmapFactory.Options options = ImageUtils.decodeBounds(resolver, uri);
		if (options == null) return 0;
		return options.outWidth;
	}

	/**
	 * Get The Size of Image.
	 */
	public static BitmapFactory.Options decodeBounds(ContentResolver resolver, Uri uri) {
		if(resolver == null)
			return null;
		if(uri == null)
			return null;
		if (uri == Uri.EMPTY)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the dimensions are filled in and no pixel memory is allocated, so even large images
		// are cheap to measure.
		options.inJustDecodeBounds = true;
		Closeable closeable = null;
		try {
			InputStream input = resolver.openInputStream(uri);
			closeable = input;
			//noinspection ConstantConditions
			BitmapFactory.decodeStream(input, null, options);
		} catch (Exception e) {
			// A null result tells callers that the stream could not be opened or read; the stream
			// is still closed in finally.
			options = null;
		} finally {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException e) {
				}
			}
		}
		return options;
	}

	/** Save the bitmap. */
	public static Uri saveBitmap(ContentResolver resolver, Uri targetUri, Bitmap sourceBitmap, int quality) throws Exception {
		if (resolver == null || sourceBitmap == null)
			throw new Exception("Illegal parm.");

		if (ImageUtil.isExternalStorageMounted() == false)
			throw new Exception("External-storage cant used.");

		String error = null;

		boolean result = false;

		OutputStream out = null;

		try {
			out = resolver.openOutputStream(targetUri);

			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			String name = ImageUtil.getDisplayName(resolver, targetUri);
			String ext = ImageUtil.getFileExtension(name);
			// An extension that occurs within ".png", such as "png", selects PNG; anything else or
			// no extension stays JPEG, where quality applies.
			if(ext != null && ".png".contains(ext))
				format = Bitmap.CompressFormat.PNG;
			// A recycled bitmap is not compressed, which leaves result false and leads to the
			// "failed compress." exception.
			if (sourceBitmap.isRecycled() == false)
				result = sourceBitmap.compress(format, quality, out);

		} catch(Exception e) {
			error = e.toString();

		} catch (OutOfMemoryError e) {
			System.gc();

			error = e.toString();

		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					error = e.toString();
				}
			}
		}

		// Errors are collected and thrown only after the stream is closed, and a close failure
		// overwrites an earlier message.
		if(error != null)
			throw new Exception(error);
		if(result == false)
			throw new Exception("failed compress.");

		return targetUri;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Rotates around the origin and returns a new bitmap with filtering on; for 90 or 270
		// degrees, width and height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

}
