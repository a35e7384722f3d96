/*
 * Receives the folder chosen in a FolderPickerDialog, saves the path in the activity's directory
 * info, and only then reloads the file list.
 */
package app.ui.listener;

import app.print.image.FolderPickerDialog;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.FileSelectActivity;

public class FileSelectCallback implements FolderPickerDialog.PathListener {

    public final FileSelectActivity activity;

    public FileSelectCallback(FileSelectActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void onPathSelected(String path) {
        activity.directoryInfo.savePath(path);
        activity.loadFileList();
    }
}
