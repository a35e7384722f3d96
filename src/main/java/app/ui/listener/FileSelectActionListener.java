/*
 * Receives a category choice from FolderPickerDialog and either opens a folder picker or applies
 * the category. Choice 5 reads the saved path, saves it back, and shows a new FolderPickerDialog
 * in mode 1 starting at that path with a FileSelectCallback; every other choice is stored as the
 * category and the file list is reloaded.
 */
package app.ui.listener;

import app.menu.CategoryMenu;
import app.print.image.FolderPickerDialog;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.FileSelectActivity;

public class FileSelectActionListener implements FolderPickerDialog.CategoryListener
{
    public final FileSelectActivity activity;

    public FileSelectActionListener(FileSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCategorySelected(int which) {
        CategoryMenu categoryMenu = this.activity.directoryInfo;
        if (which == 5)
        {
            String savedPath = categoryMenu.getSavedPath();
            this.activity.directoryInfo.savePath(savedPath);
            FileSelectActivity fileSelectActivity = this.activity;
            if (fileSelectActivity != null)
            {
                // The new picker replaces whatever dialogHelper the activity held before.
                fileSelectActivity.dialogHelper = new FolderPickerDialog(fileSelectActivity, 1);
                fileSelectActivity.dialogHelper.show(savedPath, new FileSelectCallback(fileSelectActivity));
            } else
                throw null;
        }
        else
        {
            this.activity.directoryInfo.saveCategory(which);
            this.activity.loadFileList();
        }
    }
}
