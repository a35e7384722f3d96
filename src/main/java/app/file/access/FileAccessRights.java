/*
 * Fills a static table at class load, mapping four fixed keys to access code 4, and returns copies
 * of it from getAccessCodes.
 */
package app.file.access;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public final class FileAccessRights
{
    @NonNull
    public static final HashMap<String,Integer> accessCodes = new HashMap<String,Integer>();

    static
    {
        // All four keys share this one boxed value of 4.
        Integer accessCode = 4;
        accessCodes.put("DropboxFileAccessUpload", accessCode);
        accessCodes.put("DropboxFileAccessDownload", accessCode);
        accessCodes.put("GoogleDriveFileAccessUpload", accessCode);
        accessCodes.put("GoogleDriveFileAccessDownload", accessCode);
    }

    // --------------------------------------------------------------------------------------------

    public static Map<String, Integer> getAccessCodes()
    {
        // A fresh copy, so edits to the result leave the static table unchanged.
        return new HashMap<String,Integer>(accessCodes);

    } // getAccessCodes()

    // --------------------------------------------------------------------------------------------
} // public class FileAccessRights
