/*
 * Runnable that shows PreviewViewerFragment's load-error dialog, with no tag, on the fragment
 * manager of the fragment that owns the load task.
 */
package app.ui.viewer.listeners;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.PreviewViewerFragment;

public class PreviewLoadErrorRunnable implements Runnable {

    public final PreviewViewerFragment.ImageLoadTask loader;

    public PreviewLoadErrorRunnable(PreviewViewerFragment.ImageLoadTask loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        new PreviewViewerFragment.LoadErrorDialogFragment()
                .show(loader.owner.getFragmentManager(), null);
    }
}
