package jp.co.fenrovex.bsd.ad.sdk.extension.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.Nullable;

import internal.lib.core.common.module.base.util.helper.CommonUtils;
import app.print.image.ImageUtil;
import app.storage.AppPaths;

import java.io.File;
import java.util.ArrayList;

/**
 * <div class="ja">
 * 使用済み公開用テンポラリファイル削除サービスクラス<br>
 * 指定されたURIに紐づくギャラリー登録情報および実ファイルの削除を行います。<br>
 * また、キャッシュおよびストアディレクトリの有効期限切れ判定処理を行います。
 * </div>
 *
 * <div class="en">
 * Delete used temporary files for publication.<br>
 * This class will delete registration information in gallery database
 * and the actual file associated to the specified URI.
 * Expired files in cache and store folders are also deleted in this class.
 * </div>
 * @hide
 */
public class DeleteFileService extends IntentService {
    /**
     * <div class="ja">パッケージ名</div>
     * <div class="en">Package name</div>
     * @hide
     */
    public String packageName;

    /**
     * <div class="ja">削除用URIリスト</div>
     * <div class="en">URI list for deletion</div>
     * @hide
     */
    public ArrayList<Uri> uriList;

    /**
     * <div class="ja">
     * デフォルトコンストラクタ
     * </div>
     * @hide
     */
    public DeleteFileService() {
        // IntentService needs a worker thread name; an empty one is given.
        super("");
    }

    /**
     * <div class="ja">
     * 結果を通知し、サービスを停止する
     * </div>
     * <div class="en">
     * Send the result notification and stop the service
     * </div>
     * @param action
     *   <div class="ja">アクション種別</div>
     *   <div class="en">Action type</div>
     * @hide
     */
    public final void sendResult(@Nullable String action) {
        // Results go only to the calling package. With no package, nothing is broadcast, but the
        // service still stops.
        if (packageName != null) {
            Intent broadcast = new Intent(action);
            broadcast.setPackage(packageName);
            sendBroadcast(broadcast);
        }

        stopSelf();
    }

    /**
     * <div class="ja">
     * 削除処理を実行する
     * </div>
     * <div class="en">
     * Delete file
     * </div>
     * @hide
     */
    //CHECKSTYLE:OFF
    @Override
    public void onHandleIntent(Intent intent) {
    //CHECKSTYLE:ON
        packageName = intent.getStringExtra("params.PACKAGE_NAME");
        // An empty package name is treated the same as a missing one.
        if (packageName != null && "".equals(packageName)) {
            packageName = null;
        }

        // packageName is null here, so sendResult broadcasts nothing and only stops the service.
        if (packageName == null) {
            sendResult("jp.co.fenrovex.bsd.android.pps.intent.FAILED");
            return;
        }

        uriList = intent.getParcelableArrayListExtra(
                "params.PARAMS_URI_LIST");

        // A missing extra gives 0, which sends the cache cleanup below down the null branch.
        Long storeTime = intent.getLongExtra(
                "params.STORE_TIME_DEL", 0L);

        // START_PROC is sent before any deletion and is limited to the caller's package.
        Intent broadcast = new Intent("jp.co.fenrovex.bsd.android.pps.intent.START_PROC");
        broadcast.setPackage(packageName);
        sendBroadcast(broadcast);

        double storageAreaByte = 0;
        double cacheAreaByte = 0;
        boolean cacheDeleteExec = false;

        try {
            StatFs statFs =
                    new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

            // Free bytes are block size times free blocks, e.g. 4096 × 51200 = 209,715,200 (200
            // MiB). Casting to double keeps the product from overflowing int.
            storageAreaByte = (double) statFs.getBlockSize() * statFs.getAvailableBlocks();

            // 200 MiB of free storage
            if (storageAreaByte >= 2.097152E08) {
                // Cache size is only measured when at least 200 MiB is free.
                cacheAreaByte = CommonUtils.getDirectorySize(
                        new File(AppPaths.cacheDirPath));

                // 300 MiB of cache
                if (!(cacheAreaByte > 3.145728E08)) {
                    // storeTime is used for the cache only if free space is at least 200 MiB and
                    // the cache is at most 314,572,800 bytes (300 MiB).
                    cacheDeleteExec = true;
                }
            }
        } catch (Exception ex) {
            // Any failure while measuring leaves cacheDeleteExec false, so the cache takes the
            // null branch below.
            try {
                throw new Exception(ex.toString());
            } catch (Exception ignore) { }
        }

        // A storeTime of 0 or an unmet space check passes null instead of storeTime.
        if ((storeTime != 0) && cacheDeleteExec) {
            CommonUtils.deleteExpiredFiles(AppPaths.cacheDirPath, storeTime);
        } else {
            CommonUtils.deleteExpiredFiles(AppPaths.cacheDirPath, null);
        }

        // one day
        CommonUtils.deleteExpiredFiles(AppPaths.storeDirPath, 86400000L);

        // A null URI list skips deletion and goes straight to END_PROC.
        if (uriList != null) {
            int result = -1;
            ContentResolver resolver = getContentResolver();

            for (int i = 0; i < uriList.size(); i++) {
                try {
                    // The whole list is checked on each pass, not only entry i. A negative result
                    // or an exception sends FAILED and stops the loop.
                    result = CommonUtils.checkUris(uriList, resolver);
                } catch (Exception ex) {
                    result = -1;
                    ex.toString();
                } finally {
                    if (result < 0) {
                        sendResult("jp.co.fenrovex.bsd.android.pps.intent.FAILED");
                        return;
                    }
                }

                try {
                    String temporaryFile =
                            CommonUtils.getTemporaryFilePath(getContentResolver(), uriList.get(i));

                    String cachePath = CommonUtils.getCachePath(getContentResolver(), uriList.get(i));

                    File cacheFile = CommonUtils.getCacheFile(temporaryFile, cachePath);

                    // A failure to delete the cache file for one URI is caught. The media entry
                    // below is still deleted.
                    CommonUtils.deleteCacheFile(cacheFile, resolver);
                } catch (Exception ex) {
                    try {
                        ex.toString();
                    } catch (Exception ignore) { }
                }

                // deleteMediaEntry gets the path of the URI, not the URI itself.
                ImageUtil.deleteMediaByPath(resolver, uriList.get(i).getPath());
            }

            sendResult("jp.co.fenrovex.bsd.android.pps.intent.END_PROC");
        } else {
            sendResult("jp.co.fenrovex.bsd.android.pps.intent.END_PROC");
        }
    }
}
