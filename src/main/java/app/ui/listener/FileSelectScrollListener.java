/*
 * Tracks scrolling of the file list by storing the first visible position in the activity's
 * lastPosition on every scroll callback. Scroll state changes are ignored.
 */
package app.ui.listener;

import android.widget.AbsListView;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.FileSelectActivity;

public class FileSelectScrollListener implements AbsListView.OnScrollListener {

    public final FileSelectActivity activity;

    public FileSelectScrollListener(FileSelectActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        activity.lastPosition = firstVisibleItem;
    }
}
