/*
 * Builds the list a picker shows and keeps a selection flag per position. load() queries the
 * MediaStore for images in a date range, optionally within one folder; loadFiles() scans one
 * folder for printable documents. Each load gathers rows into a local list and swaps it into items
 * under the object's lock only when it finishes, so a failed or cancelled load leaves the previous
 * list and loadedCount as they were. The position accessors lock on the same object, so they see
 * either the whole old list or the whole new one.
 */
package app.device.file;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.storage.AppPaths;

/**
 * The files a picker lists, with a selection flag per position: the device's images (load, for
 * photo print) or the documents of one folder (loadFiles, for document print). Both loads return
 * 0 when done, -2 when the storage can't be read and -3 when cancelled.
 */
public class FileList {

    /**
     * One listed entry. uri is always set, path only for documents from loadFiles, and selected
     * starts false.
     */
    public static class Item {
        public Uri uri;
        public String path;
        public String name;
        public String mimeType;
        /** Milliseconds. */
        public long dateAdded;
        public boolean selected;
    }

    public final List<Item> items = new ArrayList<>();
    public ContentResolver contentResolver;
    /**
     * Can be set from another thread. It is checked once per row or file, so the running load
     * returns -3 without touching items, and it is cleared at the start of each load.
     */
    public volatile boolean cancelled;
    /**
     * Set together with items when a load succeeds.
     */
    public int loadedCount;

    /** Images: the range of the date added, in milliseconds, and an optional folder. */
    public long timeFrom;
    public long timeTo = Long.MAX_VALUE;
    public String folderPath;
    public String folderName;

    /** Documents: the folder, the category's folder and the list mode. */
    public String path;
    public String category;
    public int mode;

    public synchronized int size() {
        return items.size();
    }

    public int getCount() {
        return size();
    }

    public synchronized Uri getUri(int position) {
        return items.get(position).uri;
    }

    public synchronized String getMimeType(int position) {
        return items.get(position).mimeType;
    }

    public synchronized String getPath(int position) {
        return items.get(position).path;
    }

    public synchronized boolean isSelected(int position) {
        return items.get(position).selected;
    }

    /**
     * Like the other position accessors, this throws IndexOutOfBoundsException for a position
     * outside the current list.
     */
    public synchronized void setSelected(int position, boolean selected) {
        items.get(position).selected = selected;
    }

    /**
     * Loads the device's images added between timeFrom and timeTo, oldest first.
     */
    public int load() {
        cancelled = false;
        String selection = MediaStore.Images.Media.DATE_ADDED + ">=? AND "
                + MediaStore.Images.Media.DATE_ADDED + "<=?";
        List<String> args = new ArrayList<>();
        // MediaStore keeps DATE_ADDED in seconds, so the bounds are divided with truncation. For
        // example, timeFrom 1,500,999 ms becomes 1500 s. The default timeTo of Long.MAX_VALUE
        // stays far above any date.
        args.add(Long.toString(timeFrom / 1000));
        args.add(Long.toString(timeTo / 1000));
        if (folderPath != null) {
            selection += " AND " + MediaStore.Images.Media.DATA + " LIKE ?";
            // The pattern matches any path under the folder, subfolders included: /sdcard/DCIM/%
            // matches /sdcard/DCIM/Camera/a.jpg.
            args.add(folderPath + "/%");
        }
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED};
        List<Item> found = new ArrayList<>();
        // A null cursor or a SecurityException both give -2. Try-with-resources closes the cursor
        // on every return, including the cancel path.
        try (Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                selection, args.toArray(new String[0]), MediaStore.Images.Media.DATE_ADDED + " ASC")) {
            if (cursor == null) {
                return -2;
            }
            while (cursor.moveToNext()) {
                if (cancelled) {
                    return -3;
                }
                Item item = new Item();
                // Column indexes follow the order of the columns array.
                item.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                item.name = cursor.getString(1);
                item.mimeType = cursor.getString(2);
                // Converted back to milliseconds, so 1500 s gives 1,500,000 ms.
                item.dateAdded = cursor.getLong(3) * 1000;
                found.add(item);
            }
        } catch (SecurityException e) {
            return -2;
        }
        synchronized (this) {
            items.clear();
            items.addAll(found);
            loadedCount = found.size();
        }
        return 0;
    }

    /**
     * Lists the documents the app prints (AppPaths.fileExtensions) in the folder, by name.
     */
    public int loadFiles() {
        cancelled = false;
        // path takes priority over category. If both are null, the File constructor throws
        // NullPointerException.
        File dir = new File(path != null ? path : category);
        File[] files = dir.listFiles();
        // listFiles returns null when the folder is missing, is not a directory or can't be read.
        if (files == null) {
            return -2;
        }
        List<Item> found = new ArrayList<>();
        for (File file : files) {
            if (cancelled) {
                return -3;
            }
            String name = file.getName();
            // Takes the text after the last dot, in lowercase. A name with no dot yields the whole
            // name, so README gives readme.
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
            for (int i = 0; i < AppPaths.fileExtensions.length; i++) {
                // Directories are skipped even when their name ends in a listed extension.
                // fileExtensions and mimeTypes are read at the same index, so the two arrays must
                // stay aligned.
                if (file.isFile() && AppPaths.fileExtensions[i].equals(ext)) {
                    Item item = new Item();
                    item.uri = Uri.fromFile(file);
                    item.path = file.getPath();
                    item.name = name;
                    item.mimeType = AppPaths.mimeTypes[i];
                    item.dateAdded = file.lastModified();
                    found.add(item);
                    // The first matching extension decides the MIME type.
                    break;
                }
            }
        }
        // Sorts case-insensitively, so a.pdf, B.pdf and c.pdf keep that order.
        Collections.sort(found, (a, b) -> a.name.compareToIgnoreCase(b.name));
        synchronized (this) {
            items.clear();
            items.addAll(found);
            loadedCount = found.size();
        }
        return 0;
    }
}
