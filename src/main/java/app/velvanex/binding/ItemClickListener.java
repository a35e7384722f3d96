/*
 * Item-click listener for an AdapterView. It forwards every click to the fragment's
 * onDeviceSelected with the adapter view, the clicked view, the position and the row id. It also
 * passes the binding that was fixed at construction, so the fragment knows which layout to update.
 */
package app.velvanex.binding;

import android.view.View;
import android.widget.AdapterView;

import app.brarizo.databinding.SmartBrariZoBinding;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final SmartBrariZoFragment fragment;
    public final SmartBrariZoBinding pageSet;

    public ItemClickListener(SmartBrariZoFragment fragment, SmartBrariZoBinding pageSet) {
        this.fragment = fragment;
        this.pageSet = pageSet;
    }

    @Override
    public final void onItemClick(AdapterView adapter, View view, int position, long id) {
        fragment.onDeviceSelected(pageSet, adapter, view, position, id);
    }
}
