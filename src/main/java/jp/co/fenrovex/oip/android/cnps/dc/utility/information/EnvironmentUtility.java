package jp.co.fenrovex.oip.android.cnps.dc.utility.information;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * This class is Environment utility
 */
public class EnvironmentUtility {

    /**
     * Get the free space of the data directory
     *
     * @return internal free space in bytes, 0 if the directory is unavailable
     */
    public long getInternalFreeSpace() {
        File internalStorageDir = Environment.getDataDirectory();
        long allocateSize = 0L;
        if (internalStorageDir != null) {
            StatFs statFs = new StatFs(internalStorageDir.getPath());
            long blockSize = statFs.getBlockSizeLong();
            long availableBlock = statFs.getAvailableBlocksLong();
            allocateSize = (availableBlock * blockSize);
        }
        return allocateSize;
    }

}
