/*
 * Declares what a presenter drives on an image-picking screen: options menus, selection counts,
 * cloud folders and downloads, authorization and sign-out, local viewing, and starting a print
 * with the chosen ImageItem list.
 */
package app.ui.contract;

import android.net.Uri;
import android.view.Menu;

import app.gallery.bitmap.ImageItem;
import app.presenter.PresenterView;

import java.util.ArrayList;

public interface PrintView extends PresenterView {
    /**
     * Each menu call, here and in inflateOptionsMenu and prepareMenu, takes the platform Menu
     * directly.
     */
    void populateMenu(Menu menu);

    void updateSelectionCount(int count);

    void refreshList();

    void showCloudErrorAndExit();

    void showCloudErrorAndExit2();

    void showCloudErrorAndExit3();

    void showProgressDialog();

    void inflateOptionsMenu(Menu menu);

    void prepareMenu(Menu menu);

    void dismissProgressDialog();

    void showSignOutDialog();

    void showImageSourceDialog2();

    void openFolder(String subFolderId, String subFolderName);

    void openDownloadScreen(String url, String name, int position);

    void showItemActionDialog(int mode, String url, String name);

    void finishWithResult();

    void showEntryInfoDialog(String serviceName, String message);

    void showImage(Uri uri, int position);

    void openLocalViewer(Uri uri, int position);

    /**
     * startPrint takes an ArrayList rather than a List, so callers must build that concrete type.
     */
    void startPrint(ArrayList<ImageItem> images);

    void showLoading();

    void hideLoading();

    void showEmptyMessage();

    void showNoticeDialog();

    void incrementSelectedCount();

    void decrementSelectedCount();

    void showImageSourceDialog();

    void openBrowser(String url);

    void startAuthorization(String url);
}
