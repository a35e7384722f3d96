/*
 * Copies files bundled under an asset folder into the storage directory at index 0, unpacking
 * assets whose names end in "zip". copyAssets lists the folder, opens each asset and hands the
 * stream to unzipStream or copyStream, then closes it. Both helpers write below
 * StorageDirs.getPath(0) and leave existing files alone unless overwrite is true. The counts they
 * return are summed into the total that copyAssets logs and returns.
 */
package app.storage;

import android.content.res.AssetManager;
import android.util.Log;

import androidx.annotation.NonNull;

import app.log.Log2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * assetをコピーするためのクラス。
 */
public final class AssetCopier {
    public static boolean copied = false;

    /**
     * 指定AssetからファイルへCopyする。
     * @param assets AssetManager
     * @param assetPath コピー元相対パス(assetsからの相対パス)
     * @param overwrite true の場合、上書きする
     * @return コピーした件数
     */
    public static int copyAssets(@NonNull final AssetManager assets, @NonNull final String assetPath, boolean overwrite) {
        int copyCount = 0;
        // Declared outside the loop and reset to null in finally, so each pass closes only the
        // stream it opened.
        InputStream is = null;
        String[] assetNames;
        try {
            // If the folder cannot be listed, nothing is copied and 0 is returned.
            assetNames = assets.list(assetPath);
        } catch (IOException e) {
            Log2.printTrace(e);
            return 0;
        }
        if (assetNames != null) {
            for (String assetName : assetNames) {
                try {
                    is = assets.open(assetPath + File.separator + assetName);
                    if (is != null) {
                        // The check is case-insensitive and looks only at the suffix, so
                        // "Data.ZIP" is unpacked, while any other name is copied byte for byte
                        // under its own name.
                        if (assetName.toLowerCase(Locale.ENGLISH).endsWith("zip")) {
                            copyCount += unzipStream(is, overwrite);
                        } else {
                            copyCount += copyStream(is, assetName, overwrite);
                        }
                    }
                } catch (IOException e) {
                    // A failure on one asset is logged and the loop goes on with the next asset.
                    Log2.printTrace(e);
                } finally {
                    if(is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Log2.printTrace(e);
                        }
                        is = null;
                    }
                }
            }
        }
        Log2.logClassCall(Log.VERBOSE, AssetCopier.class, "copyAssets", "copy count(" + assetPath + ") : " + copyCount);
        return copyCount;
    }

    /**
     * 指定ストリームからファイルへCopyする。
     * @param is 元ストリーム
     * @param assetName Asset名
     * @param overwrite true の場合、上書きする
     * @return コピーした件数（成功時1、それ以外は0）
     */
    public static int copyStream(@NonNull InputStream is, @NonNull final String assetName, boolean overwrite) {
        OutputStream fos = null;
        // Only the bare asset name is kept, so "a.ttf" listed under "fonts" is written as "a.ttf"
        // directly in directory 0.
        final File target = new File(StorageDirs.getPath(0) + File.separator + assetName);

        // 既にファイルが存在する場合、強制上書き以外は処理しない
        if(!overwrite && target.exists()) {
            return 0;
        }

        try {
            // Append is false, so an existing file is truncated; this only happens when overwrite
            // is true.
            fos = new FileOutputStream(target, false);

            byte[] buffer = new byte[4096];
            int len;
            // Copies chunks of up to 4096 bytes until read returns -1; a 10000-byte asset whose
            // reads fill the buffer is written as 4096, 4096 and 1808 bytes.
            while (true) {
                len = is.read(buffer);
                if (-1 == len) {
                    break;
                }
                fos.write(buffer, 0, len);
            }
            fos.flush();
            return 1;

        } catch (IOException e) {
            Log2.printTrace(e);
            // Any read or write error reports 0 copied.
            return 0;

        } finally {
            // Only the output stream is closed here; the input stream belongs to the caller, and
            // copyAssets closes it.
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log2.printTrace(e);
                }
            }
        }
    }

    /**
     * 指定ストリーム(ZIP圧縮)からファイルへCopyする。
     * @param is 元ストリーム(ZIP)
     * @param overwrite true の場合、上書きする
     * @return 解凍したファイルの数（最初のエントリの取得に失敗した場合は-1）
     */
    public static int unzipStream(@NonNull InputStream is, boolean overwrite) {
        ZipInputStream zis = new ZipInputStream(is);
        ZipEntry zipEntry;
        try {
            zipEntry = zis.getNextEntry();
        } catch (IOException e) {
            Log2.printTrace(e);
            // -1 means that not even the first entry header could be read, which differs from 0
            // for an archive whose entries were all skipped.
            return -1;
        }

        int copyCount = 0;
        OutputStream fos = null;
        // The base path is resolved once, so every entry is placed under the same directory.
        String copyBaseDir = StorageDirs.getPath(0);

        while (zipEntry != null) {
            try {
                // Entry names may contain folders, so "img/a.png" maps to the base directory plus
                // "/img/a.png".
                final File target = new File(copyBaseDir + File.separator + zipEntry.getName());
                // 展開先ディレクトリの外を指すエントリは拒否する
                if (!target.getCanonicalPath().startsWith(copyBaseDir + File.separator)) {
                    throw new SecurityException("CanonicalPath is invalid.");
                }
                // Directory entries create themselves; file entries create their parent so that
                // nested files can be opened.
                if (zipEntry.isDirectory()) {
                    target.mkdirs();
                } else if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                // 既にファイルが存在する場合、強制上書き以外は処理しない
                if (!zipEntry.isDirectory() && (overwrite || !target.exists())) {
                    fos = new FileOutputStream(target, false);

                    byte[] buffer = new byte[4096];
                    int len;
                    while (true) {
                        // ZipInputStream.read returns -1 at the end of the current entry, not the
                        // whole archive, so this loop copies exactly one entry.
                        len = zis.read(buffer);
                        if (-1 == len) {
                            break;
                        }
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    copyCount++;
                }

            } catch (IOException e) {
                // A failure on one entry is logged and extraction moves on to the next header.
                Log2.printTrace(e);
            } catch (SecurityException e) {
                Log2.printTrace(e);
            } finally {
                if(fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log2.printTrace(e);
                    }
                    // Reset so that the finally block of a later, skipped entry does not close
                    // this stream again.
                    fos = null;
                }
            }

            try {
                // If the next header cannot be read, extraction stops and the count so far is
                // returned.
                zipEntry = zis.getNextEntry();
            } catch (IOException e) {
                Log2.printTrace(e);
                return copyCount;
            }
        }
        return copyCount;
    }
}
