/*
 * Turns a share intent whose EXTRA_TEXT holds JSON into a ShareRequest of image URIs plus an
 * optional execution ID, or returns null when the request cannot be used. Each listed path is
 * checked against the app's own data directory before it becomes a URI. In one app mode, the media
 * type of each accepted file is also recorded through SettingsStore. Any failure on a single entry
 * rejects the whole request.
 */
package app.menu;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.notice.SettingsStore;
import app.print.image.ImageUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportIntentParser {
    public static final AtomicInteger importCount = new AtomicInteger(0);

    /**
     * Canonicalises both the app data directory and the given path, which resolves ".." and
     * symbolic links, then walks up the path's parents looking for the data directory. For
     * example, "<dataDir>/files/a.jpg" is inside, while "<dataDir>/../other/a.jpg" resolves to a
     * sibling and is not. A null path or an IOException counts as inside, so callers reject the
     * entry.
     */
    private static boolean isInsideAppDataDir(@Nullable String path) {
        if (path == null) {
            return true;
        }
        try {
            File dataDir = new File(MyApplication.getAppContext().getApplicationInfo().dataDir).getCanonicalFile();
            for (File f = new File(path).getCanonicalFile(); f != null; f = f.getParentFile()) {
                if (f.equals(dataDir)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    @VisibleForTesting
    public static void reportFileFormat(@NonNull Uri uri) {
        SettingsStore store = SettingsStore.getInstance();
        if (store.getAppMode() != 1) {
            return;
        }
        ContentResolver contentResolver = MyApplication.getAppContext().getContentResolver();

        String fileName = ImageUtil.getDisplayName(contentResolver, uri);
        if (fileName == null) {
            return;
        }
        String extension = ImageUtil.getFileExtension(fileName).toLowerCase();
        if ("jpg".equals(extension) || "jpeg".equals(extension) || "jpe".equals(extension)) {
            extension = "jpg";
        } else if ("mov".equals(extension)) {
            extension = "mov";
        } else if (!"mp4".equals(extension)) {
            return;
        } else {
            extension = "mp4";
        }
        store.putTypedString("FileFormatFromCC", extension, 1);
        store.initStorage();
    }

    @Nullable
    public static ShareRequest parseShareIntent(@NonNull Intent intent) {
        String json = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (json == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.toString(4);
            // Only versions 1 and 2 survive: values above 2 return here, and 0 or negative values
            // reach the switch default.
            int formatVersion = jsonObject.getInt("FormatVersion");
            if (formatVersion > 2) {
                return null;
            }
            String executionId = null;
            // ExecutionID is optional; when it is absent the request carries a null executionId.
            if (jsonObject.has("ExecutionID")) {
                executionId = jsonObject.getString("ExecutionID");
            }
            JSONArray imageList = jsonObject.getJSONArray("ImageList");
            if (imageList == null || imageList.length() == 0) {
                return null;
            }
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0, len = imageList.length(); i < len; i++) {
                JSONObject imageObject = imageList.getJSONObject(i);
                String path = null;
                if (imageObject != null) {
                    path = imageObject.getString("Path");
                }
                if (path == null) {
                    return null;
                }
                Uri uri;
                switch (formatVersion) {
                    case 1:
                        if (ImageUtil.isScopedStorageEnabled()) {
                            return null;
                        }
                        if (isInsideAppDataDir(path)) {
                            return null;
                        }
                        uri = Uri.parse("file://" + path);
                        break;
                    case 2:
                        // Version 2 carries a full URI. Only "file" URIs get the data-directory
                        // check; content and other schemes pass through unchecked.
                        uri = Uri.parse(path);
                        if ("file".equalsIgnoreCase(uri.getScheme()) && isInsideAppDataDir(uri.getPath())) {
                            return null;
                        }
                        break;
                    default:
                        return null;
                }
                uris.add(uri);
                // The URI is added before the format is reported, and reporting errors are
                // swallowed, so a failure to record the format never drops an entry.
                try {
                    reportFileFormat(uri);
                } catch (Exception e) {
                    String message = "" + e;
                }
            }
            if (uris.size() == 0) {
                return null;
            }
            return new ShareRequest(uris, executionId);
        } catch (JSONException e) {
            return null;
        }
    }
}
