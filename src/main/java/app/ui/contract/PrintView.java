package app.ui.contract;

import android.net.Uri;
import android.view.Menu;

import app.gallery.bitmap.ImageItem;
import app.presenter.PresenterView;

import java.util.ArrayList;

/**
 * View side of the print screen, driven by PrintPresenter. Nothing here fixes a call order, so the
 * caller must balance pairs such as showProgress with hideProgress or dismissProgress.
 */
public interface PrintView extends PresenterView {
    void populateMenu(Menu menu);

    void showTitle(String str);

    void showSubtitle(String str);

    void showImage(Uri uri, int i);

    void showLoading();

    void hideMenu();

    void showInfo(String str, String str2);

    void showPrintResult(String str, String str2, int i);

    void prepareMenu(Menu menu);

    void finishPrint();

    void showProgress();

    void hideProgress();

    void onPrintStart();

    void showImageList(ArrayList<ImageItem> arrayList);

    void showEmptyState();

    void showPreview();

    void hideKeyboard();

    void showSettings();

    void showStatus(int i, String str, String str2);

    void dismissProgress();

    void showNoPrinter();

    void showThumbnail(Uri uri, int i);

    void showDone();

    void showReady();

    void showRetry();

    void setProgress(int i);

    void showWarning(String str, String str2);

    void updateMenu(Menu menu);

    void refreshMenu();
}
