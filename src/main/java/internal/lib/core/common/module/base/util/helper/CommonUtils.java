package internal.lib.core.common.module.base.util.helper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

import app.print.image.ImageUtil;
import app.storage.AppPaths;

/**
 * File helpers of the temporary-file cleanup: the files handed to other apps, their cached
 * copies, and the expiry of the cache and store folders.
 */
public class CommonUtils {

    /**
     * Total size in bytes of the files under the directory, 0 when it does not exist.
     */
    public static long getDirectorySize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            size += file.isDirectory() ? getDirectorySize(file) : file.length();
        }
        return size;
    }

    /**
     * Deletes the files under the directory last modified more than expireMillis ago; with null,
     * every file. Emptied subdirectories are removed; the directory itself stays.
     */
    public static void deleteExpiredFiles(String dirPath, Long expireMillis) {
        if (dirPath == null) {
            return;
        }
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            if (file.isDirectory()) {
                deleteExpiredFiles(file.getPath(), expireMillis);
                String[] left = file.list();
                if (left != null && left.length == 0) {
                    file.delete();
                }
            } else if (expireMillis == null || now - file.lastModified() > expireMillis) {
                file.delete();
            }
        }
    }

    /**
     * The number of URIs when each is a file or content URI, -1 otherwise.
     */
    public static int checkUris(List<Uri> uris, ContentResolver resolver) {
        for (Uri uri : uris) {
            if (uri == null || !("file".equals(uri.getScheme()) || ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))) {
                return -1;
            }
        }
        return uris.size();
    }

    /**
     * The path of the file behind the URI: a file URI's own path, or the media store's DATA of a
     * content URI (null when it has none).
     */
    public static String getTemporaryFilePath(ContentResolver resolver, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    /**
     * Where the cache keeps a copy of the file behind the URI: the cache folder and its name.
     */
    public static String getCachePath(ContentResolver resolver, Uri uri) {
        String path = getTemporaryFilePath(resolver, uri);
        return path == null ? null : AppPaths.cacheDirPath + "/" + new File(path).getName();
    }

    /**
     * The cached copy, or null when there is none or it is the temporary file itself.
     */
    public static File getCacheFile(String temporaryFile, String cachePath) {
        if (cachePath == null || cachePath.equals(temporaryFile)) {
            return null;
        }
        File file = new File(cachePath);
        return file.exists() ? file : null;
    }

    /**
     * Deletes the cached copy and its media store entry.
     */
    public static void deleteCacheFile(File cacheFile, ContentResolver resolver) {
        if (cacheFile != null) {
            ImageUtil.deleteMediaByPath(resolver, cacheFile.getPath());
            cacheFile.delete();
        }
    }
}
