package jp.co.fenrovex.oip.android.cms.ui.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.fenrovex.oip.android.cms.R;

/**
 * The Fragment which is used for substitution.<BR>
 */
public class CNDEDummyFragment extends CNDEBaseFragment {

    /**
     * To create a View.
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View created
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.scn_top_main_cooperation, container, false);
    }
}
