/*
 * Item-click handler that opens the copy settings through IJCopyActivity.openCopySettings for any
 * list row; the position, id and clicked view are all ignored.
 */
package app.ui.listener;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;

public class CopyItemClickListener implements AdapterView.OnItemClickListener {
    public final IJCopyActivity activity;

    public CopyItemClickListener(IJCopyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IJCopyActivity.openCopySettings(activity);
    }
}
