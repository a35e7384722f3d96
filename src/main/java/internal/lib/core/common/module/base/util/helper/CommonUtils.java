package internal.lib.core.common.module.base.util.helper;

import java.io.File;

/**
 * File helpers of the temporary-file cleanup.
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
}
