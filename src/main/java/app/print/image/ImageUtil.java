package app.print.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import app.device.printer.PrinterDevice;
import app.pref.annotation.PrefEntry;
import app.pref.annotation.PrefField;
import app.print.task.TaskListener;
import app.printer.dialog.AlertDialogBuilder;
import app.storage.AppPaths;
import bitmap.decode.CacheLocation;
import bitmap.decode.StreamSource;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import printer.device.DeviceInfo;

/**
 * Static helpers shared by the screens, services and printer classes: storage folders and files,
 * URIs and MIME types, bitmap decoding, byte and address conversions, Wi-Fi and settings intents,
 * the labels of the print and scan settings, and small UI helpers.
 */
public class ImageUtil {

    /** Run by the next print task when it finishes, instead of networkSettings.onFinish. */
    public static Runnable printerSettings;

    /** Told when the next print task starts and finishes. */
    public static TaskListener networkSettings;

    /** Images with a side not above this many pixels are decoded without sampling. */
    public static final int SMALL_IMAGE_SIZE = 1024;

    /** Names of the print setting types (0 paper size, 1 media, 2 border, 3 color, ... 9 input bin). */
    public static final String[] PRINT_SETTING_NAMES = {"psize", "pmedia", "pborder", "pcolormode",
            "pquality", "pduplex", "psharpness", "pimagecorrection", "pscaling", "pinputbin"};

    public static final int PROTOCOL_BJNP = 1;

    public static final int PROTOCOL_IPP = 2;

    public static final AtomicInteger tempCounter = new AtomicInteger();

    /** The protocol last chosen by selectProtocol (2 printing, 3 scanning). */
    public static int selectedProtocol;

    // ---- storage folders

    /**
     * Sets the app's storage folders under its own external files folder (the internal one when no
     * external storage is mounted), and creates them.
     */
    public static void initStoragePaths(@NonNull Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        String rootDir = root.getAbsolutePath();
        AppPaths.rootDir = rootDir;
        AppPaths.PATH_PREFIX = rootDir;
        AppPaths.baseDir = rootDir + "/" + AppPaths.TEMP_DIR_NAME + "/print";
        AppPaths.tempDir = rootDir + "/" + AppPaths.TEMP_DIR_NAME;
        AppPaths.tempDirectory = AppPaths.tempDir;
        AppPaths.workDirectory = rootDir + "/" + AppPaths.TEMP_DIR_NAME + "/work";
        AppPaths.scanDirectory = rootDir + "/" + AppPaths.TEMP_DIR_NAME + "/scan";
        AppPaths.CACHE_DIR = rootDir + "/cache";
        AppPaths.cacheDirPath = AppPaths.CACHE_DIR;
        AppPaths.storeDirPath = rootDir + "/store";
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File documents = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        AppPaths.imageDir = pictures != null ? pictures.getAbsolutePath() : rootDir + "/Pictures";
        AppPaths.pdfDir = documents != null ? documents.getAbsolutePath() : rootDir + "/Documents";
        AppPaths.captureDir = rootDir + "/capture";
        AppPaths.documentDir = AppPaths.pdfDir;
        AppPaths.defaultPath = rootDir;
        AppPaths.imageFolderPath = AppPaths.imageDir;
        AppPaths.imageFolderExtra = AppPaths.imageDir;
        AppPaths.documentFolderPath = AppPaths.pdfDir;
        AppPaths.documentFolderExtra = AppPaths.pdfDir;
        AppPaths.excludedPaths.clear();
        AppPaths.excludedPaths.add(AppPaths.tempDir);
        AppPaths.excludedPaths.add(AppPaths.CACHE_DIR);
        AppPaths.excludedPaths.add(AppPaths.storeDirPath);
        ensureStorageDirs(context);
    }

    /**
     * Creates the storage folders that are missing; false when one cannot be created.
     */
    public static boolean ensureStorageDirs(@NonNull Context context) {
        if (AppPaths.rootDir == null || AppPaths.rootDir.isEmpty()) {
            initStoragePaths(context);
            return new File(AppPaths.rootDir).isDirectory();
        }
        boolean ok = true;
        for (String dir : new String[]{AppPaths.tempDir, AppPaths.baseDir, AppPaths.workDirectory,
                AppPaths.scanDirectory, AppPaths.CACHE_DIR, AppPaths.storeDirPath, AppPaths.imageDir,
                AppPaths.pdfDir, AppPaths.captureDir}) {
            ok &= createDirectoryPath(dir, true);
        }
        return ok;
    }

    /**
     * Called when a screen comes back to the front: its work folders may have been removed
     * meanwhile.
     */
    public static void onActivityResume(@NonNull Activity activity) {
        ensureStorageDirs(activity.getApplicationContext());
    }

    /**
     * Creates the folder, with withParents also the missing folders above it; true when it exists
     * afterwards.
     */
    public static boolean createDirectoryPath(@NonNull String path, boolean withParents) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            return true;
        }
        return withParents ? dir.mkdirs() : dir.mkdir();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteStorageDirectory(@NonNull String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return true;
        }
        deleteContents(dir);
        return dir.delete();
    }

    static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Android 10 and later keep apps to their own storage (scoped storage). */
    public static boolean isScopedStorageEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isScopedStorage() {
        return isScopedStorageEnabled();
    }

    // ---- file names and files

    /** A file name from the current time, e.g. 20240131123456789. */
    public static String createFileName() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(new Date());
    }

    /** A temporary file name unique within this process. */
    public static String createTempFileName() {
        return "tmp_" + createFileName() + "_" + tempCounter.incrementAndGet();
    }

    /** The extension of a file name without the dot, or "" when it has none. */
    public static String getFileExtension(@Nullable String fileName) {
        if (fileName == null) {
            return "";
        }
        int slash = fileName.lastIndexOf('/');
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < slash) {
            return "";
        }
        return fileName.substring(dot + 1);
    }

    public static boolean isExistingFile(@Nullable File file) {
        return file != null && file.exists();
    }

    /**
     * The named file in the folder; throws IllegalArgumentException for a name that leads out of it.
     */
    public static File getValidatedFile(@NonNull File directory, @NonNull String name) {
        File file = new File(directory, name);
        try {
            String dir = directory.getCanonicalPath();
            if (!file.getCanonicalPath().startsWith(dir + File.separator)) {
                throw new IllegalArgumentException("invalid file name: " + name);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return file;
    }

    /** Throws IllegalArgumentException for an empty path or one that climbs folders. */
    public static String requirePath(@Nullable String path) {
        if (path == null || path.isEmpty() || path.contains("../")) {
            throw new IllegalArgumentException("invalid path: " + path);
        }
        return path;
    }

    public static FileInputStream openFileInputStream(@NonNull File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    public static FileOutputStream openFileOutputStream(@NonNull File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    // ---- URIs

    static boolean isFileUri(Uri uri) {
        return uri != null && "file".equals(uri.getScheme());
    }

    public static boolean deleteUri(@Nullable Uri uri, @NonNull ContentResolver resolver) {
        if (uri == null) {
            return false;
        }
        if (isFileUri(uri)) {
            return new File(uri.getPath()).delete();
        }
        try {
            return resolver.delete(uri, null, null) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean delete(@Nullable Uri uri, @NonNull ContentResolver resolver) {
        return deleteUri(uri, resolver);
    }

    public static void deleteUris(@Nullable List<Uri> uris, @NonNull ContentResolver resolver) {
        if (uris == null) {
            return;
        }
        for (Uri uri : uris) {
            deleteUri(uri, resolver);
        }
    }

    public static void deleteTempUris(@Nullable List<Uri> uris, @NonNull ContentResolver resolver) {
        deleteUris(uris, resolver);
    }

    /** Removes the media store entry of the file at path (and the file). */
    public static void deleteMediaByPath(@NonNull ContentResolver resolver, @NonNull String path) {
        try {
            resolver.delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (RuntimeException e) {
            // no media entry
        }
        new File(path).delete();
    }

    public static boolean exists(@NonNull ContentResolver resolver, @Nullable Uri uri) {
        return isUriReadable(resolver, uri);
    }

    public static boolean isUriReadable(@NonNull ContentResolver resolver, @Nullable Uri uri) {
        if (uri == null) {
            return false;
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The decode mode for the image: 3 (thumbnail crop) when it can be read, else 0.
     */
    public static int checkImageUri(@NonNull ContentResolver resolver, @Nullable Uri uri) {
        return isUriReadable(resolver, uri) ? 3 : 0;
    }

    /** The path of a file given as a path or file: URI, or null. */
    @Nullable
    public static String getPathFromUri(@Nullable String text) {
        if (text == null) {
            return null;
        }
        Uri uri = Uri.parse(text.trim());
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.getScheme() == null ? text.trim() : null;
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return path;
    }

    /**
     * The media store URI of the file at path, or its file URI when it has no entry; throws
     * IllegalAccessException when the file cannot be read.
     */
    public static Uri getUriFromPath(@NonNull ContentResolver resolver, @NonNull String path) throws IllegalAccessException {
        String filePath = getPathFromUri(path);
        if (filePath == null || !new File(filePath).canRead()) {
            throw new IllegalAccessException(path);
        }
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = resolver.query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(files, Long.toString(cursor.getLong(0)));
            }
        } catch (RuntimeException e) {
            // no media store
        }
        return Uri.fromFile(new File(filePath));
    }

    static String queryString(ContentResolver resolver, Uri uri, String column) {
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // not a queryable URI
        }
        return null;
    }

    /** The name shown for the URI's content (its file name for a file URI), or null. */
    @Nullable
    public static String getDisplayName(@NonNull ContentResolver resolver, @Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        if (isFileUri(uri)) {
            return uri.getLastPathSegment();
        }
        String name = queryString(resolver, uri, OpenableColumns.DISPLAY_NAME);
        return name != null ? name : uri.getLastPathSegment();
    }

    public static String getFileName(@NonNull ContentResolver resolver, @Nullable Uri uri) {
        return getDisplayName(resolver, uri);
    }

    /** Last change of the URI's content in milliseconds, or 0 when unknown. */
    public static long getLastModified(@NonNull ContentResolver resolver, @Nullable Uri uri) {
        if (uri == null) {
            return 0;
        }
        if (isFileUri(uri)) {
            return new File(uri.getPath()).lastModified();
        }
        String modified = queryString(resolver, uri, MediaStore.MediaColumns.DATE_MODIFIED);
        try {
            return modified != null ? Long.parseLong(modified) * 1000L : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The MIME type of the URI's content, from the resolver or else from its extension. */
    @Nullable
    public static String getMimeTypeOfUri(@NonNull ContentResolver resolver, @Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        String type = isFileUri(uri) ? null : resolver.getType(uri);
        if (type == null) {
            String ext = getFileExtension(getDisplayName(resolver, uri)).toLowerCase(Locale.ENGLISH);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type == null) {
                for (int i = 0; i < AppPaths.fileExtensions.length; i++) {
                    if (AppPaths.fileExtensions[i].equals(ext)) {
                        type = AppPaths.mimeTypes[i];
                    }
                }
            }
            if (type == null && ("jpg".equals(ext) || "jpeg".equals(ext))) {
                type = "image/jpeg";
            }
        }
        return type;
    }

    public static String getMimeType(@NonNull ContentResolver resolver, @Nullable Uri uri) {
        return getMimeTypeOfUri(resolver, uri);
    }

    /** ".ext" for the MIME type, or "" when unknown. */
    public static String getExtensionForMime(@Nullable String mimeType) {
        if (mimeType == null) {
            return "";
        }
        for (int i = 0; i < AppPaths.mimeTypes.length; i++) {
            if (AppPaths.mimeTypes[i].equalsIgnoreCase(mimeType)) {
                return "." + AppPaths.fileExtensions[i];
            }
        }
        if ("image/jpeg".equalsIgnoreCase(mimeType)) {
            return ".jpg";
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return ext != null ? "." + ext : "";
    }

    public static String toExtension(@Nullable String mimeType) {
        return getExtensionForMime(mimeType);
    }

    /**
     * The document type code of a MIME type or file name (AppPaths.fileTypeCodes: 1 PDF, 2 to 4
     * office documents), or 0 when it is none of them.
     */
    public static int getMimeTypeCode(@Nullable String mimeTypeOrPath) {
        if (mimeTypeOrPath == null) {
            return 0;
        }
        for (int i = 0; i < AppPaths.mimeTypes.length; i++) {
            if (AppPaths.mimeTypes[i].equalsIgnoreCase(mimeTypeOrPath)) {
                return AppPaths.fileTypeCodes[i];
            }
        }
        String ext = getFileExtension(mimeTypeOrPath).toLowerCase(Locale.ENGLISH);
        for (int i = 0; i < AppPaths.fileExtensions.length; i++) {
            if (AppPaths.fileExtensions[i].equals(ext)) {
                return AppPaths.fileTypeCodes[i];
            }
        }
        return 0;
    }

    /**
     * 1 for a document the app prints (by MIME type when isMimeType, else by extension), 0 for no
     * type, 2 for any other type.
     */
    public static int getDocumentFormatType(@Nullable String type, boolean isMimeType) {
        if (type == null || type.isEmpty()) {
            return 0;
        }
        if (isMimeType) {
            for (String mime : AppPaths.mimeTypes) {
                if (mime.equalsIgnoreCase(type)) {
                    return 1;
                }
            }
            return 2;
        }
        for (String ext : AppPaths.fileExtensions) {
            if (ext.equalsIgnoreCase(type)) {
                return 1;
            }
        }
        return 2;
    }

    /**
     * 1 for an image the app prints (JPEG, PNG, BMP, GIF, WebP, HEIF), 0 for no type, 2 for any
     * other type.
     */
    public static int getImageFormatType(@Nullable String type, boolean isMimeType) {
        if (type == null || type.isEmpty()) {
            return 0;
        }
        String t = type.toLowerCase(Locale.ENGLISH);
        String[] supported = isMimeType
                ? new String[]{"image/jpeg", "image/jpg", "image/png", "image/bmp", "image/x-ms-bmp", "image/gif", "image/webp", "image/heif", "image/heic"}
                : new String[]{"jpg", "jpeg", "jpe", "png", "bmp", "gif", "webp", "heif", "heic"};
        for (String s : supported) {
            if (s.equals(t)) {
                return 1;
            }
        }
        return 2;
    }

    // ---- copying

    /**
     * Copies the content of source to target (file or content URI); false on any failure.
     */
    public static boolean copyStream(@NonNull ContentResolver resolver, @Nullable Uri source, @Nullable Uri target) {
        if (source == null || target == null) {
            return false;
        }
        try (InputStream in = resolver.openInputStream(source);
             OutputStream out = isFileUri(target) ? new FileOutputStream(target.getPath()) : resolver.openOutputStream(target)) {
            if (in == null || out == null) {
                return false;
            }
            copy(in, out);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean copyFile(@NonNull ContentResolver resolver, @Nullable Uri source, @Nullable Uri target) {
        return copyStream(resolver, source, target);
    }

    public static boolean copyUri(@NonNull ContentResolver resolver, @Nullable Uri source, @Nullable Uri target) {
        return copyStream(resolver, source, target);
    }

    /** Writes the stream to the URI and closes it. */
    public static void writeStreamToUri(@NonNull ContentResolver resolver, @NonNull InputStream in, @NonNull Uri target) throws IOException {
        try (InputStream input = in;
             OutputStream out = isFileUri(target) ? new FileOutputStream(target.getPath()) : resolver.openOutputStream(target)) {
            if (out == null) {
                throw new IOException("cannot write " + target);
            }
            copy(input, out);
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /** Moves a file URI to another; false when either is not a file or the move fails. */
    public static boolean renameFile(@Nullable Uri source, @Nullable Uri target) {
        if (!isFileUri(source) || !isFileUri(target)) {
            return false;
        }
        File from = new File(source.getPath());
        File to = new File(target.getPath());
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        return from.renameTo(to);
    }

    /**
     * Adds an image file name in the folder to the media store and gives the URI to write it to;
     * throws IllegalAccessException when the store refuses it.
     */
    public static Uri insertMediaRecord(@NonNull ContentResolver resolver, @NonNull String directory, @NonNull String fileName) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        if (isScopedStorageEnabled()) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        } else {
            values.put(MediaStore.MediaColumns.DATA, directory + "/" + fileName);
        }
        Uri uri;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            throw new IllegalAccessException(e.toString());
        }
        if (uri == null) {
            throw new IllegalAccessException(directory + "/" + fileName);
        }
        return uri;
    }

    /**
     * The URI to print an image given by another app from: the URI itself when it can be read, a
     * copy in the temporary folder when only a copy can be read, Uri.EMPTY when it cannot be read.
     */
    public static Uri prepareImageUri(@NonNull ContentResolver resolver, @Nullable Uri uri, @Nullable String mimeType) {
        if (uri == null || !isUriReadable(resolver, uri)) {
            return Uri.EMPTY;
        }
        if (isFileUri(uri) || ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && "media".equals(uri.getAuthority())) {
            return uri;
        }
        String ext = getExtensionForMime(mimeType != null ? mimeType : getMimeTypeOfUri(resolver, uri));
        createDirectoryPath(AppPaths.tempDir, true);
        Uri copy = Uri.fromFile(new File(AppPaths.tempDir + "/" + createTempFileName() + ext));
        return copyStream(resolver, uri, copy) ? copy : Uri.EMPTY;
    }

    /** The cached thumbnail file of an image, or null without a name. */
    @Nullable
    public static Uri getThumbnailUri(@Nullable String displayName, long dateAdded) {
        if (displayName == null || AppPaths.CACHE_DIR.isEmpty()) {
            return null;
        }
        createDirectoryPath(AppPaths.CACHE_DIR + "/thumbnails", true);
        return Uri.fromFile(new File(AppPaths.CACHE_DIR + "/thumbnails/" + displayName.hashCode() + "_" + dateAdded + ".jpg"));
    }

    /** The cached thumbnail when it is already written, else null. */
    @Nullable
    public static Uri getFreshThumbnailUri(@Nullable String displayName, long dateAdded) {
        Uri uri = getThumbnailUri(displayName, dateAdded);
        return uri != null && new File(uri.getPath()).isFile() ? uri : null;
    }

    @Nullable
    public static ExifInterface openExifInterface(@NonNull ContentResolver resolver, @NonNull Uri uri, @Nullable String mode) {
        try {
            if (isFileUri(uri)) {
                return new ExifInterface(uri.getPath());
            }
            try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, mode == null || mode.isEmpty() ? "rw" : mode)) {
                return new ExifInterface(pfd.getFileDescriptor());
            }
        } catch (Exception e) {
            return null;
        }
    }

    // ---- encrypted images

    /** The key of the RC4 cipher made from the password. */
    public static byte[] toKeyBytes(@NonNull String password) {
        return password.getBytes(StandardCharsets.UTF_8);
    }

    /** The stream decrypted with the password (RC4), or null when the cipher is not available. */
    @Nullable
    public static CipherInputStream openDecryptingStream(@NonNull InputStream in, @NonNull String password) {
        try {
            Cipher cipher = Cipher.getInstance("ARC4");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(toKeyBytes(password), "RC4"));
            return new CipherInputStream(in, cipher);
        } catch (Exception e) {
            return null;
        }
    }

    public static InputStream wrapInputStream(@NonNull BufferedInputStream in, @NonNull String password) throws IOException {
        InputStream decrypted = openDecryptingStream(in, password);
        if (decrypted == null) {
            throw new IOException("no cipher");
        }
        return decrypted;
    }

    // ---- bitmaps

    /** The image's size (outWidth/outHeight, outMimeType) without decoding it, or null. */
    @Nullable
    public static BitmapFactory.Options getImageBounds(@NonNull StreamSource source) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = source.openStream()) {
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        return options.outWidth > 0 && options.outHeight > 0 ? options : null;
    }

    /** Whether the image is small enough to decode at full size. */
    public static boolean isSmallImage(@NonNull StreamSource source, int width, int height) {
        return width <= SMALL_IMAGE_SIZE && height <= SMALL_IMAGE_SIZE;
    }

    /**
     * Decode options sampling a width x height image down to about targetWidth x targetHeight (a
     * power of two); small images are not sampled.
     */
    public static BitmapFactory.Options createDecodeOptions(int targetWidth, int targetHeight, int width, int height, boolean smallImage) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int sample = 1;
        if (!smallImage && targetWidth > 0 && targetHeight > 0) {
            while (width / (sample * 2) >= targetWidth && height / (sample * 2) >= targetHeight) {
                sample *= 2;
            }
        }
        options.inSampleSize = sample;
        return options;
    }

    /**
     * Decodes the image to fit width x height. Mode 3 keeps the shorter side at least at the target
     * (for a centre crop afterwards), the other modes fit the whole image inside.
     */
    @Nullable
    public static Bitmap decodeScaledBitmap(int mode, int width, int height, @NonNull StreamSource source) {
        BitmapFactory.Options bounds = getImageBounds(source);
        if (bounds == null) {
            return null;
        }
        BitmapFactory.Options options = createDecodeOptions(width, height, bounds.outWidth, bounds.outHeight,
                isSmallImage(source, bounds.outWidth, bounds.outHeight));
        Bitmap bitmap;
        try (InputStream in = source.openStream()) {
            bitmap = decodeStreamChecked(in, options);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        float sx = (float) width / bitmap.getWidth();
        float sy = (float) height / bitmap.getHeight();
        float scale = mode == 3 ? Math.max(sx, sy) : Math.min(sx, sy);
        if (scale >= 1f) {
            return bitmap;
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** BitmapFactory.decodeStream that gives null instead of throwing for a bad image. */
    @Nullable
    public static Bitmap decodeStreamChecked(@Nullable InputStream in, @NonNull BitmapFactory.Options options) {
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Decodes the rect of the image (the whole image for an empty rect), scaled so its longer side
     * is at most maxSize; with fitExact it is scaled to maxSize exactly. Where the rect (a trimming
     * frame) reaches beyond the image, the bitmap is white there, so it keeps the frame's shape.
     */
    @Nullable
    public static Bitmap decodeRotatedBitmap(@NonNull InputStream in, @NonNull BitmapFactory.Options options, @Nullable Rect rect, int maxSize, boolean fitExact) {
        Bitmap bitmap;
        try {
            if (rect != null && !rect.isEmpty()) {
                Rect frame = new Rect(Math.min(rect.left, rect.right), Math.min(rect.top, rect.bottom),
                        Math.max(rect.left, rect.right), Math.max(rect.top, rect.bottom));
                Rect region = new Rect(frame);
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
                region.intersect(0, 0, decoder.getWidth(), decoder.getHeight());
                bitmap = decoder.decodeRegion(region, options);
                decoder.recycle();
                if (!region.equals(frame)) {
                    int sample = Math.max(1, options.inSampleSize);
                    Bitmap piece = bitmap;
                    bitmap = Bitmap.createBitmap(frame.width() / sample, frame.height() / sample, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(piece, (region.left - frame.left) / sample, (region.top - frame.top) / sample, null);
                    piece.recycle();
                }
            } else {
                bitmap = decodeStreamChecked(in, options);
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        if (bitmap == null || maxSize <= 0) {
            return bitmap;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer == maxSize || (!fitExact && longer < maxSize)) {
            return bitmap;
        }
        float scale = (float) maxSize / longer;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Decodes the rect of the image onto white (transparent parts become white).
     */
    @Nullable
    public static Bitmap decodeToWhiteBitmap(@NonNull InputStream in, @Nullable Rect rect) {
        Bitmap bitmap = decodeRotatedBitmap(in, new BitmapFactory.Options(), rect, 0, false);
        if (bitmap == null) {
            return null;
        }
        Bitmap white = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(white);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();
        return white;
    }

    /**
     * Decodes the image at the URI with the options; when it is not a file the stream is first
     * copied to the cache location.
     */
    @Nullable
    public static Bitmap decodeBitmapFromUri(@NonNull ContentResolver resolver, @NonNull Uri uri, @Nullable CacheLocation cache, @NonNull BitmapFactory.Options options) {
        try (InputStream in = resolver.openInputStream(uri)) {
            return decodeStreamChecked(in, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Decodes the rect of a width x height image so that it fits maxWidth x maxHeight (the print
     * area); with onWhite transparent parts become white.
     */
    @Nullable
    public static Bitmap loadScaledBitmap(@NonNull ContentResolver resolver, @NonNull Uri uri, @Nullable CacheLocation cache,
                                          @NonNull BitmapFactory.Options options, int maxWidth, int maxHeight, int width, int height,
                                          @Nullable Rect rect, boolean onWhite) {
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            int maxSize = Math.max(maxWidth, maxHeight);
            boolean fit = Math.max(width, height) > maxSize;
            Bitmap bitmap = decodeRotatedBitmap(in, options, rect, fit ? maxSize : 0, false);
            if (bitmap == null || !onWhite) {
                return bitmap;
            }
            Bitmap white = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(white);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            bitmap.recycle();
            return white;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static Bitmap loadScaledBitmapDirect(@NonNull ContentResolver resolver, @NonNull Uri uri, @Nullable CacheLocation cache,
                                                @NonNull BitmapFactory.Options options, int maxWidth, int maxHeight, int width, int height,
                                                @Nullable Rect rect, boolean onWhite) {
        return loadScaledBitmap(resolver, uri, cache, options, maxWidth, maxHeight, width, height, rect, onWhite);
    }

    // ---- bytes

    /** a followed by the first length bytes of b. */
    public static byte[] appendBytes(@Nullable byte[] a, @NonNull byte[] b, int length) {
        int aLength = a == null ? 0 : a.length;
        byte[] result = new byte[aLength + length];
        if (a != null) {
            System.arraycopy(a, 0, result, 0, aLength);
        }
        System.arraycopy(b, 0, result, aLength, length);
        return result;
    }

    /** Whether data holds the first length bytes of pattern somewhere. */
    public static boolean containsBytes(@NonNull byte[] pattern, @Nullable byte[] data, int length) {
        return findBytePattern(pattern, data, length) != null;
    }

    /**
     * data from the first place where the first length bytes of pattern occur, to its end (so a
     * header found there is read from fixed offsets); null when they do not occur.
     */
    @Nullable
    public static byte[] findBytePattern(@NonNull byte[] pattern, @Nullable byte[] data, int length) {
        if (data == null || pattern.length < length) {
            return null;
        }
        for (int start = 0; start + length <= data.length; start++) {
            boolean match = true;
            for (int i = 0; i < length && match; i++) {
                match = pattern[i] == data[start + i];
            }
            if (match) {
                byte[] rest = new byte[data.length - start];
                System.arraycopy(data, start, rest, 0, rest.length);
                return rest;
            }
        }
        return null;
    }

    /** The size bytes at offset as an unsigned little-endian number. */
    public static long readLittleEndianLong(@NonNull byte[] data, int offset, int size) {
        long value = 0;
        for (int i = size - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xff);
        }
        return value;
    }

    public static int readLittleEndianInt(@NonNull byte[] data, int offset, int size) {
        return (int) readLittleEndianLong(data, offset, size);
    }

    public static byte[] getStringBytes(@Nullable String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    public static String bytesToHexString(@Nullable byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format(Locale.ENGLISH, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static String bytesToIpAddress(@NonNull byte[] address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < address.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(address[i] & 0xff);
        }
        return sb.toString();
    }

    /** "AA-BB-CC-DD-EE-FF" for six bytes. */
    public static String bytesToMacAddress(@NonNull byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) {
                sb.append('-');
            }
            sb.append(String.format(Locale.ENGLISH, "%02X", mac[i] & 0xff));
        }
        return sb.toString();
    }

    /** The bytes of a MAC address written with '-' or ':' (or none), or null when it is not one. */
    @Nullable
    public static byte[] macStringToBytes(@Nullable String mac) {
        if (mac == null) {
            return null;
        }
        String hex = mac.replace("-", "").replace(":", "");
        if (hex.length() != 12) {
            return null;
        }
        byte[] bytes = new byte[6];
        try {
            for (int i = 0; i < 6; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return bytes;
    }

    public static byte[] macAddressToBytes(@Nullable String mac) {
        return macStringToBytes(mac);
    }

    // ---- device ids and protocols

    /**
     * The value of a key in an IEEE 1284 device id ("MFG:x;MDL:y;...;PDR:z;"), or null.
     */
    @Nullable
    public static String getParamValue(@Nullable String deviceId, @NonNull String key) {
        if (deviceId == null) {
            return null;
        }
        for (String part : deviceId.split(";")) {
            int colon = part.indexOf(':');
            if (colon > 0 && part.substring(0, colon).trim().equalsIgnoreCase(key)) {
                return part.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /**
     * The protocol the device id names: 2 when its command set (CMD) lists IPP, else 1 (BJNP).
     */
    public static int getProtocolType(@Nullable String deviceId) {
        String commands = getParamValue(deviceId, "CMD");
        if (commands == null) {
            commands = getParamValue(deviceId, "COMMAND SET");
        }
        if (commands != null && commands.toUpperCase(Locale.ENGLISH).contains("IPP")) {
            return PROTOCOL_IPP;
        }
        return PROTOCOL_BJNP;
    }

    public static int getClssProtocol(@Nullable String deviceId) {
        return getProtocolType(deviceId);
    }

    public static void selectProtocol(int protocol) {
        selectedProtocol = protocol;
    }

    /**
     * Copies the base device fields (category, addresses, model name) of reference into printer.
     */
    public static void copyDeviceInfo(@NonNull DeviceInfo reference, @NonNull DeviceInfo printer) {
        printer.mDeviceCategory = reference.mDeviceCategory;
        printer.mIpAddress = reference.mIpAddress;
        printer.mMacAddress = reference.mMacAddress;
        printer.mModelName = reference.mModelName;
        if (reference instanceof PrinterDevice && printer instanceof PrinterDevice) {
            copyFields(reference, printer, PrinterDevice.class);
        }
    }

    static void copyFields(Object from, Object to, Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(to, field.get(from));
            } catch (IllegalAccessException | RuntimeException e) {
                // skipped
            }
        }
    }

    /**
     * Writes the fields marked @PrefField or @PrefEntry that the object's classes below DeviceInfo
     * declare, each under its key; a marked field holding settings (not a plain value) is written
     * field by field with its key as prefix (img_, doc_, scan_), an array element by element.
     */
    public static void saveObjectToPreferences(@NonNull SharedPreferences prefs, @NonNull Object object) {
        SharedPreferences.Editor editor = prefs.edit();
        writeFields(editor, "", object);
        editor.apply();
    }

    static void writeFields(SharedPreferences.Editor editor, String prefix, Object object) {
        for (Field field : persistedFields(object)) {
            try {
                writeValue(editor, prefix + prefKey(field), field.getType(), field.get(object));
            } catch (IllegalAccessException e) {
                // skipped
            }
        }
    }

    /** One value under its key; an array as its length (key + "#") and each element under key + "[index]". */
    static void writeValue(SharedPreferences.Editor editor, String key, Class<?> type, Object value) {
        if (type.isArray()) {
            if (value == null) {
                editor.remove(key + "#");
                return;
            }
            editor.putInt(key + "#", Array.getLength(value));
            for (int i = 0; i < Array.getLength(value); i++) {
                writeValue(editor, key + "[" + i + "]", type.getComponentType(), Array.get(value, i));
            }
        } else if (!isPlainValue(type)) {
            if (value != null) {
                writeFields(editor, key, value);
            }
        } else if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }
    }

    public static void saveObjectToPreferencesAlt(@NonNull SharedPreferences prefs, @NonNull Object object) {
        saveObjectToPreferences(prefs, object);
    }

    /**
     * Reads back what saveObjectToPreferences wrote (keys prefix + key): an int, float or boolean
     * without a stored value gets its annotation's default, other fields keep theirs; a settings
     * field that is null gets a new instance to read into when values were stored for it.
     */
    public static void loadPreferencesIntoObject(@NonNull SharedPreferences prefs, @NonNull String prefix, @NonNull Object object) {
        Map<String, ?> all = prefs.getAll();
        for (Field field : persistedFields(object)) {
            String key = prefix + prefKey(field);
            Class<?> type = field.getType();
            try {
                if (type.isArray()) {
                    if (all.get(key + "#") instanceof Integer) {
                        field.set(object, readArray(prefs, all, key, type.getComponentType()));
                    }
                    continue;
                }
                if (!isPlainValue(type)) {
                    Object nested = field.get(object);
                    if (nested == null) {
                        if (!hasKeyWithPrefix(all, key)) {
                            continue;
                        }
                        nested = type.getDeclaredConstructor().newInstance();
                        field.set(object, nested);
                    }
                    loadPreferencesIntoObject(prefs, key, nested);
                    continue;
                }
                Object value = all.get(key);
                if (value == null && (field.isAnnotationPresent(PrefField.class) || field.isAnnotationPresent(PrefEntry.class))) {
                    PrefField f = field.getAnnotation(PrefField.class);
                    PrefEntry e = field.getAnnotation(PrefEntry.class);
                    if (type == int.class) {
                        value = f != null ? f.defInt() : e.defInt();
                    } else if (type == float.class) {
                        value = f != null ? f.defFloat() : e.defFloat();
                    } else if (type == boolean.class) {
                        value = f != null ? f.defBoolean() : e.defBoolean();
                    } else {
                        continue;
                    }
                }
                if ((type == int.class || type == Integer.class) && value instanceof Integer
                        || (type == long.class || type == Long.class) && value instanceof Long
                        || (type == boolean.class || type == Boolean.class) && value instanceof Boolean
                        || (type == float.class || type == Float.class) && value instanceof Float
                        || type == String.class && value instanceof String) {
                    field.set(object, value);
                }
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                // skipped
            }
        }
    }

    /** An array that writeValue stored under key, its elements read as loadPreferencesIntoObject reads fields. */
    static Object readArray(SharedPreferences prefs, Map<String, ?> all, String key, Class<?> type) throws ReflectiveOperationException {
        Object array = Array.newInstance(type, (Integer) all.get(key + "#"));
        for (int i = 0; i < Array.getLength(array); i++) {
            String elementKey = key + "[" + i + "]";
            Object value = all.get(elementKey);
            if (type.isArray()) {
                value = all.get(elementKey + "#") instanceof Integer ? readArray(prefs, all, elementKey, type.getComponentType()) : null;
            } else if (!isPlainValue(type) && hasKeyWithPrefix(all, elementKey)) {
                value = type.getDeclaredConstructor().newInstance();
                loadPreferencesIntoObject(prefs, elementKey, value);
            }
            if (value != null) {
                Array.set(array, i, value);
            }
        }
        return array;
    }

    static boolean hasKeyWithPrefix(Map<String, ?> all, String prefix) {
        for (String key : all.keySet()) {
            if (key.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    static String prefKey(Field field) {
        PrefField f = field.getAnnotation(PrefField.class);
        PrefEntry e = field.getAnnotation(PrefEntry.class);
        // a field of a nested value without annotations (parsed capability data) is kept by name
        return f != null ? f.key() : e != null ? e.key() : "." + field.getName();
    }

    static boolean isPlainValue(Class<?> type) {
        return type.isPrimitive() || type == String.class || type == Integer.class || type == Long.class
                || type == Boolean.class || type == Float.class;
    }

    static List<Field> persistedFields(Object object) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = object.getClass(); c != null && c != DeviceInfo.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                        || !field.isAnnotationPresent(PrefField.class) && !field.isAnnotationPresent(PrefEntry.class)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        if (fields.isEmpty() && !(object instanceof DeviceInfo)) {
            for (Field field : object.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    // ---- network

    static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The Wi-Fi network name without quotes, or null when not connected (or not known). */
    @Nullable
    public static String getCurrentSsid(@NonNull Context context) {
        WifiManager wifi = wifiManager(context);
        if (wifi == null) {
            return null;
        }
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid == null || ssid.isEmpty() || WifiManager.UNKNOWN_SSID.equals(ssid) || "0x".equals(ssid)) {
            return null;
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** The phone's Wi-Fi address, or null when it has none. */
    @Nullable
    public static String getWifiIpAddress(@NonNull Context context) {
        WifiManager wifi = wifiManager(context);
        if (wifi == null || wifi.getConnectionInfo() == null) {
            return null;
        }
        int ip = wifi.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return null;
        }
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /**
     * The broadcast address of the Wi-Fi network, "255.255.255.255" when it is not known.
     */
    public static String getBroadcastAddress(@NonNull Context context) {
        // "printer.broadcast" points the printer searches at one address (tests: 127.0.0.1)
        String configured = System.getProperty("printer.broadcast");
        if (configured != null) {
            return configured;
        }
        WifiManager wifi = wifiManager(context);
        DhcpInfo dhcp = wifi != null ? wifi.getDhcpInfo() : null;
        if (dhcp == null || dhcp.ipAddress == 0 || dhcp.netmask == 0) {
            return "255.255.255.255";
        }
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> (k * 8)) & 0xff);
        }
        return bytesToIpAddress(quads);
    }

    public static boolean isNetworkAvailable(@NonNull Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the printer is reached over its own access point, so the phone must rejoin that
     * network to use it.
     */
    public static boolean needsWifiReconnect(@Nullable PrinterDevice printer) {
        return printer != null && printer.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD;
    }

    public static boolean isLimitedFunctionPrinter(@Nullable PrinterDevice printer) {
        return needsWifiReconnect(printer);
    }

    // ---- settings screens

    public static Intent getWifiSettingsIntent(@NonNull Context context) {
        return new Intent(Settings.ACTION_WIFI_SETTINGS);
    }

    public static Intent getLocationSettingsIntent(@NonNull Context context) {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /** The mobile data usage settings, or null when the phone has no such screen. */
    @Nullable
    public static Intent getDataUsageIntent(@NonNull Context context) {
        Intent intent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    /**
     * Whether the settings screen of the kind exists: 1 Wi-Fi, 2 location, 3 app details,
     * 4 wireless, 5 data usage.
     */
    public static boolean isSettingsPageAvailable(@NonNull Context context, int kind) {
        Intent intent;
        switch (kind) {
            case 1:
                intent = getWifiSettingsIntent(context);
                break;
            case 2:
                intent = getLocationSettingsIntent(context);
                break;
            case 3:
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                break;
            case 4:
                intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                break;
            case 5:
                intent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
                break;
            default:
                return false;
        }
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    // ---- setting labels

    /** The named string array resource; throws Resources.NotFoundException when there is none. */
    public static String[] getStringArrayResource(@NonNull Context context, @NonNull String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "array", context.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException(name);
        }
        return res.getStringArray(id);
    }

    /** As getStringArrayResource, an empty array when there is none. */
    public static String[] getStringArrayResourceFallback(@NonNull Context context, @NonNull String name) {
        try {
            return getStringArrayResource(context, name);
        } catch (Resources.NotFoundException e) {
            return new String[0];
        }
    }

    /** The labels of a print setting type ("list_" + its name). */
    public static String[] getStringArrayForType(@NonNull Context context, int type) {
        return getStringArrayResource(context, "list_" + PRINT_SETTING_NAMES[type]);
    }

    static int[] getCodesForType(Context context, int type) {
        Resources res = context.getResources();
        String name = "list_" + PRINT_SETTING_NAMES[type] + "_id";
        int id = res.getIdentifier(name, "array", context.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException(name);
        }
        return res.getIntArray(id);
    }

    /**
     * The label of a print setting value (the codes "list_<type>_id" beside the labels
     * "list_<type>"); throws when the value has none.
     */
    public static String getLabelForCode(@NonNull Context context, int type, int code, boolean isImage) {
        int[] codes = getCodesForType(context, type);
        String[] labels = getStringArrayForType(context, type);
        for (int i = 0; i < codes.length && i < labels.length; i++) {
            if (codes[i] == code) {
                return labels[i];
            }
        }
        throw new IllegalArgumentException("no label for " + type + ":" + code);
    }

    public static String getLabelForValue(@NonNull Context context, int type, int code) {
        return getLabelForCode(context, type, code, true);
    }

    public static String getOptionName(@NonNull Context context, int type, int code) {
        return getLabelForCode(context, type, code, true);
    }

    public static String getIjOptionName(@NonNull Context context, int type, int code, boolean isImage) {
        return getLabelForCode(context, type, code, isImage);
    }

    /** The value of a print setting label; throws when the label is not one of the type's. */
    public static int getValueForLabel(@NonNull Context context, int type, @Nullable String label, boolean isImage) {
        int[] codes = getCodesForType(context, type);
        String[] labels = getStringArrayForType(context, type);
        for (int i = 0; i < codes.length && i < labels.length; i++) {
            if (labels[i].equals(label)) {
                return codes[i];
            }
        }
        throw new IllegalArgumentException("no value for " + type + ":" + label);
    }

    static String scanLabel(Context context, String name, int value) {
        String[] labels = getStringArrayResource(context, name);
        return value >= 0 && value < labels.length ? labels[value] : "";
    }

    public static String getSformatLabel(@NonNull Context context, int value) {
        return scanLabel(context, "list_sformat", value);
    }

    public static String getStypeLabel(@NonNull Context context, int value) {
        return scanLabel(context, "list_stype", value);
    }

    public static String getScolorLabel(@NonNull Context context, int value) {
        return scanLabel(context, "list_scolor", value);
    }

    public static String getSsizeLabel(@NonNull Context context, int value) {
        return scanLabel(context, "list_ssize", value);
    }

    public static String getSsizeAdfLabel(@NonNull Context context, int value) {
        return scanLabel(context, "list_ssizeadf", value);
    }

    public static String getSduplexLabel(@NonNull Context context, int value) {
        return scanLabel(context, "list_sduplex", value);
    }

    // ---- UI

    /**
     * Fills a list row (an ImageView and a TextView inside layout) with icon and text and sets its
     * click listener; disabledIcon (or -1) is shown while the row is disabled.
     */
    public static void bindListItem(@NonNull LinearLayout layout, final int icon, final int disabledIcon, int text, @Nullable View.OnClickListener listener) {
        ImageView image = null;
        TextView label = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (image == null && child instanceof ImageView) {
                image = (ImageView) child;
            } else if (label == null && child instanceof TextView) {
                label = (TextView) child;
            }
        }
        if (image != null) {
            if (icon != -1) {
                image.setImageResource(icon);
            } else {
                image.setVisibility(View.GONE);
            }
            if (!layout.isEnabled() && disabledIcon != -1) {
                image.setImageResource(disabledIcon);
            }
        }
        if (label != null) {
            label.setText(text);
        }
        layout.setOnClickListener(listener);
    }

    public static void showToast(@NonNull Context context, int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastOnMainThread(@NonNull final Context context, @Nullable final String text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
    }

    /** Explains how to take the photo for a smartphone copy. */
    public static void showCopyHelpDialog(@Nullable Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialogBuilder(activity)
                .setTitle(R.string.title_copy_help)
                .setMessage(R.string.msg_copy_help)
                .setPositiveButton(R.string.id_ok, null)
                .show();
    }

    // ---- misc

    /** Sleeps; an interrupt ends it early and stays set on the thread. */
    public static void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The JSON object as a map; nested objects and arrays become maps and lists. */
    public static Map<String, Object> jsonObjectToMap(@NonNull JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonValue(json.opt(key)));
        }
        return map;
    }

    static Object jsonValue(Object value) {
        if (value instanceof JSONObject) {
            return jsonObjectToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(jsonValue(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** Whether the rating request is switched off in the app settings value ("0", "false", "off"). */
    public static boolean isRatingDisabled(@Nullable String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim().toLowerCase(Locale.ENGLISH);
        return "0".equals(v) || "false".equals(v) || "off".equals(v) || "disabled".equals(v);
    }

    // ---- remote copy replies: XML documents of upper-case elements

    static String xmlText(@Nullable String xml, @NonNull String name) {
        if (xml == null) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    static int xmlInt(@Nullable String xml, @NonNull String name) {
        try {
            return Integer.parseInt(xmlText(xml, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The reply of getRmtMode.cgi: RESULT, DEVICE_TYPE and SESSION_KEY.
     */
    public static printer.wifi.model.WifiConnector parsePrinterResult(@Nullable String xml) {
        printer.wifi.model.WifiConnector result = new printer.wifi.model.WifiConnector();
        result.status = String.valueOf(xmlText(xml, "RESULT"));
        result.deviceType = String.valueOf(xmlText(xml, "DEVICE_TYPE"));
        result.sessionKey = xmlText(xml, "SESSION_KEY");
        return result;
    }

    /**
     * The reply of getRmtStart.cgi and rswfchg.cgi: RESULT and the session ID.
     */
    public static printer.wifi.model.PrinterAp parseIdCodeResponse(@Nullable String xml) {
        printer.wifi.model.PrinterAp result = new printer.wifi.model.PrinterAp();
        result.status = String.valueOf(xmlText(xml, "RESULT"));
        result.id = xmlText(xml, "ID");
        return result;
    }

    /**
     * A reply of the copy job CGIs, by what it holds: a StatusResponse (JOB_STATE), an
     * ExecuteResponse (JOB_ID) or a ResumeJobResponse (RESULT); null for anything else.
     */
    public static Object parseResponse(@Nullable String xml) {
        if (xmlText(xml, "JOB_STATE") != null) {
            printer.wifi.model.StatusResponse status = new printer.wifi.model.StatusResponse();
            status.errorCode = xmlInt(xml, "ERROR_CODE");
            status.printerStatus = xmlText(xml, "PRINTER_STATUS");
            status.jobState = xmlText(xml, "JOB_STATE");
            status.copiedCount = xmlInt(xml, "COPIED_COUNT");
            return status;
        }
        if (xmlText(xml, "JOB_ID") != null) {
            printer.wifi.model.ExecuteResponse execute = new printer.wifi.model.ExecuteResponse();
            execute.jobId = xmlInt(xml, "JOB_ID");
            execute.errorCode = xmlInt(xml, "ERROR_CODE");
            return execute;
        }
        if (xmlText(xml, "RESULT") != null) {
            printer.wifi.model.ResumeJobResponse resume = new printer.wifi.model.ResumeJobResponse();
            resume.status = xmlText(xml, "RESULT");
            return resume;
        }
        return null;
    }
}
