/*
 * Loads the file list for the file selection screen on a background-priority thread, then reports
 * the outcome on the thread that built this object. The activity's FileList gets the saved
 * directory, the saved category's path, mode 1 and a content resolver before loadFiles runs. The
 * result field carries the load code from the background part to the posted block, which closes
 * the progress dialog and then shows either an error dialog or the list.
 */
package app.ui.listener;

import android.os.Handler;

import app.device.file.FileList;
import app.menu.CategoryMenu;
import app.notice.AnalyticsTracker;
import app.print.context.PrinterHelper;
import app.print.image.ImageUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.FileSelectActivity;

public class FileSelectLoadRunnable implements Runnable {
    private Handler handler;
    private int result;
    private final FileSelectActivity activity;

    public FileSelectLoadRunnable(FileSelectActivity activity) {
        this.activity = activity;
        // The Handler binds to the constructing thread's Looper, so this object must be created on
        // the UI thread for the posted block to run there.
        this.handler = new Handler();
        // -1 stays in place when loading throws, and the posted block treats it as a general
        // failure (dialog 1).
        this.result = -1;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try {
            FileList fileList = this.activity.fileList;
            String savedPath = this.activity.directoryInfo.getSavedPath();
            String categoryValue = null;
            if (fileList != null) {
                if (ImageUtil.isScopedStorageEnabled()) {
                    throw new IllegalArgumentException("");
                }
                fileList.path = savedPath;
                CategoryMenu menu = this.activity.directoryInfo;
                CategoryMenu.Category category = menu.createCategory(menu.getSavedCategory());
                if (category != null) {
                    categoryValue = category.path;
                }
                if (ImageUtil.isScopedStorageEnabled()) {
                    throw new IllegalArgumentException("");
                }
                fileList.category = categoryValue;
                fileList.mode = 1;
                fileList.contentResolver = this.activity.getContentResolver();
                this.result = fileList.loadFiles();
            } else {
                throw null;
            }
        } catch (Exception e) {
            e.toString();
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity.progressDialog != null) {
                        PrinterHelper.dismissDialogSafely(activity.progressDialog);
                        activity.progressDialog = null;
                    }
                    // Outcome mapping: -2 shows dialog 0; any other nonzero code except -3 shows
                    // dialog 1; 0 or -3 shows the list. For example, the initial -1 lands in
                    // dialog 1.
                    if (result == -2) {
                        activity.showDialog(0);
                    } else if (result != -3 && result != 0) {
                        activity.showDialog(1);
                    } else {
                        activity.statusView.setText("");
                        // The empty-memory message appears only for a 0 result with no files; with
                        // -3 the list is shown without it.
                        if (activity.fileList.getCount() == 0 && result != -3) {
                            activity.statusView.setText(activity.getString(R.string.cmn_scan_memory_empty));
                            AnalyticsTracker.sendEvent("DocumentGroupMobile");
                        }
                        FileSelectActivity.showFileList(activity);
                    }
                } catch (Exception e) {
                    e.toString();
                }
            }
        });
    }
}
