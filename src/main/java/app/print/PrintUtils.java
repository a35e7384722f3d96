/*
 * Builds cache keys and cache paths from print parameters, writes bitmaps as JPEG files after a
 * rough free-space check, and writes text spool files. Spool files are lists of pipe-separated
 * lines handed to FileUtils.writeLinesToFile. The methods that return an int status use 0 for
 * success and 2 for missing input or a failed write, and writeBitmap also uses 3 when the disk
 * seems too full.
 */
package app.print;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.file.util.FileUtils;
import app.log.Log2;
import app.print.layout.transform.LayoutPageSource;
import app.util.EventLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PrintUtils extends PrintUtilsBase {

	@Nullable
	public static String buildWhiteKey(int printResolution, int pageWidth) {
		return buildKey(1000, printResolution, pageWidth, 0, 0, 
				EventLogger.prefixedName("white_", pageWidth));
	}
	
	@Nullable
	public static String buildKey(
			int stdScaleOrShort, 
			int printResolution, 
			int pageWidth, 
			int pageHeight, 
			int nup, 
			@Nullable String scaleType) {
		// Joins the five ints with "|" in a fixed order, e.g. 500, 300, 2480, 3508, 2 gives
		// "500|300|2480|3508|2", then EventLogger.appendPart adds scaleType with the "|" separator
		// and builds the result, which may be null.
		final StringBuilder sb = new StringBuilder();
		sb.append(stdScaleOrShort);
		sb.append("|");
		sb.append(printResolution);
		sb.append("|");
		sb.append(pageWidth);
		sb.append("|");
		sb.append(pageHeight);
		sb.append("|");
		sb.append(nup);
		final String ret = EventLogger.appendPart(sb, "|", scaleType);
		return ret;
	}
	
	@Nullable
	public static String buildCachePath(@NonNull String cacheRootPath, @Nullable String scaleType, @Nullable String pageKey, int printResolution, int nup) {
		// Appends to what EventLogger.newBuilder builds from the root; e.g. with scaleType null,
		// pageKey "p3", resolution 300 and nup 4 the appended tail is "/p3_300_4", and each
		// non-null prefix adds its own "_".
		final StringBuilder sb = EventLogger.newBuilder(cacheRootPath);
		sb.append(File.separator);
		if (scaleType != null) {
			sb.append(scaleType);
			sb.append("_");
		}
		if (pageKey != null) {
			sb.append(pageKey);
			sb.append("_");
		}
		sb.append(printResolution);
		sb.append("_");
		sb.append(nup);
		final String filePath = sb.toString();
		return filePath;
	}
	
	public static int writeBitmap(@Nullable Bitmap bmp, @Nullable String filePath) {
		Log2.logStaticCall(2, PrintUtils.class, "writeBitmap", "[IN]path = " + filePath);
		boolean written = false;
		int ret = 0;

		// A null bitmap or path returns 2 before any file is touched.
		if (bmp == null) return 2;
		if (filePath == null) return 2;

		final File parent = new File(filePath).getParentFile();
		final int width = bmp.getWidth();
		final int height = bmp.getHeight();
		// estimated space needed: 3 bytes per pixel
		final long needSize = width * height * 3;
		// With no parent directory freeSize stays 0, so any bitmap with pixels counts as lacking
		// space and the method returns 3.
		long freeSize = 0;
		if (parent != null) {
			freeSize = parent.getUsableSpace();
		}
		final boolean determine = needSize <= freeSize;
		if (!determine) {
			Log2.logStaticCall(2, PrintUtils.class, "checkFreeDiskSpace", "return false; (freeSize = " + freeSize + ", needSize = " + needSize + ")");
		}
		Log2.logStaticCall(2, PrintUtils.class, "checkFreeDiskSpace", "result = " + determine);
		
		if (determine) {

			OutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(filePath), 1024);
				
				// Quality 100 JPEG is written whatever extension the path has; written is false if
				// compress fails or throws.
				written = bmp.compress(CompressFormat.JPEG, 100, bos);

			} catch (FileNotFoundException e) {
				Log2.printTrace(e);
			} catch (Throwable e) {
				Log2.printTrace(e);
			} finally {
				if (bos != null) {
					try {
						// Close runs even if flush throws; an IOException here is only logged and
						// leaves written unchanged.
						try {
							bos.flush();
						} finally {
							bos.close();
						}
					} catch (IOException e) {
						Log2.printTrace(e);
					}
				}
			}

			// After a failed write, the file is deleted so that no partial JPEG is left at the
			// path.
			if (!written) {
				final File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			}
			Log2.logStaticCall(2, PrintUtils.class, "write", "written = " + written);
			
			if (written) {
				ret = 0;
			} else {
				ret = 2;
			}
		} else {
			// 3 means the space check failed, and no file was opened.
			ret = 3;
		}

		Log2.logStaticCall(2, PrintUtils.class, "writeBitmap", "[OUT]ret = " + ret);
		return ret;
	}

	public static int writePrintSpoolFile(@Nullable List<LayoutPageSource> pages,
			@Nullable String thumbnailPath, int width, int height, int nupRow, int nupColumn,
			@Nullable String spoolFilePath) {
		Log2.logStaticCall(2, PrintUtils.class, "writePrintSpoolFile", "[IN]thumbnailPath = " + thumbnailPath
				+ ", width = " + width + ", height = " + height + ", nupRow = " + nupRow
				+ ", nupColumn = " + nupColumn + ", spoolFilePath = " + spoolFilePath);

		// Null inputs return 2 before anything is written.
		if (pages == null) return 2;
		if (thumbnailPath == null) return 2;
		if (spoolFilePath == null) return 2;

		int ret = 0;

		// Lines go in this order: the version "3.00", the "width|height|nupRow|nupColumn" header,
		// the thumbnail path, then one "pageWidth|pageHeight|sourcePath" line per page; e.g.
		// SpoolItem("a.jpg", 1, 2) adds "1|2|a.jpg".
		final List<String> list = new ArrayList<String>();
		final String fileVersion = "3.00";
		list.add(fileVersion);

		{
			final StringBuilder sb = new StringBuilder();
			sb.append(width);
			sb.append("|");
			sb.append(height);
			sb.append("|");
			sb.append(nupRow);
			sb.append("|");
			sb.append(nupColumn);
			list.add(sb.toString());
		}

		list.add(thumbnailPath);

		final int len = pages.size();
		for (int i = 0; i < len; i++) {
			final LayoutPageSource page = pages.get(i);
			final StringBuilder sb = new StringBuilder();
			if (page != null) {
				final int pageWidth = page.getPageWidth();
				final int pageHeight = page.getPageHeight();
				sb.append(pageWidth);
				sb.append("|");
				sb.append(pageHeight);
				sb.append("|");
				final String pageSrcPath = page.getSourcePath();
				sb.append(pageSrcPath);
				list.add(sb.toString());
			} else {
				// A null page sets 2 and stops the loop, and the check below then skips the write,
				// so this call writes no partial spool file.
				ret = 2;
				break;
			}
		}
		if (ret == 0) {
			// An empty page list still writes the three header lines.
			final boolean written = FileUtils.writeLinesToFile(list, spoolFilePath, false);
			if (!written) {
				ret = 2;
			}
		}

		Log2.logStaticCall(2, PrintUtils.class, "writePrintSpoolFile", "[OUT]ret = " + ret);
		return ret;
	}
	

	/**
	 * Writes a spool piece next to the image: one line "kind|width|height|x|y|imagePath" that
	 * refers to the band image. Returns the piece path, or null when it cannot be written.
	 */
	@Nullable
	public static String createImageSpool(int kind, int width, int height, int x, int y, @Nullable String imagePath) {
		if (imagePath == null) return null;
		// The piece file is the image path with ".spl" added, e.g. "/c/band1.jpg" gives
		// "/c/band1.jpg.spl".
		return writeSpoolPiece(imagePath + ".spl", kind, width, height, x, y, imagePath);
	}

	/**
	 * A white band is a piece of kind 1000 without an image, in a new temporary file.
	 */
	@Nullable
	public static String createWhiteSpaceFile(int width, int height) {
		try {
			// createTempFile makes a unique file in the default temp directory, which is then
			// overwritten; for width 600 and height 40 the line is "1000|600|40|0|0|", which ends
			// with the empty image path.
			return writeSpoolPiece(File.createTempFile("white_", ".spl").getPath(), 1000, width, height, 0, 0, "");
		} catch (IOException e) {
			Log2.printTrace(e);
			return null;
		}
	}

	@Nullable
	private static String writeSpoolPiece(@NonNull String piecePath, int kind, int width, int height, int x, int y, @NonNull String imagePath) {
		final List<String> list = new ArrayList<String>();
		list.add(kind + "|" + width + "|" + height + "|" + x + "|" + y + "|" + imagePath);
		// Returns the path only if FileUtils reports success, otherwise null.
		return FileUtils.writeLinesToFile(list, piecePath, false) ? piecePath : null;
	}

}
