/*
 * Runnable that shows ViewerFragment's load-error dialog, with no tag, on the fragment manager of
 * the fragment that owns the BitmapLoadTask.
 */
package app.ui.viewer.listeners;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.ViewerFragment;

public class ViewerLoadErrorRunnable implements Runnable {

    public final ViewerFragment.BitmapLoadTask loader;

    public ViewerLoadErrorRunnable(ViewerFragment.BitmapLoadTask loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        new ViewerFragment.LoadErrorDialogFragment()
                .show(loader.owner.getFragmentManager(), null);
    }
}
