/*
 * Scans the image of every print item at background priority to find the largest pixel area. It
 * hands that width and height to the settings store, which returns a resolution string or null.
 * Only a non-null result is saved under the MaxImgResolution key.
 */
package app.printing.observers;

import android.net.Uri;
import android.os.Process;

import androidx.annotation.NonNull;

import app.gallery.bitmap.ImageItem;
import app.gallery.bitmap.ImageUtils;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.IJPrintingActivity;

/**
 * Thread runnable to get image max resolution
 */
public class MaxResolutionRunnable implements Runnable
{
    @NonNull
    public final IJPrintingActivity activity;

    public MaxResolutionRunnable(@NonNull final IJPrintingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Lowers this thread's priority so the per-item size reads compete less with foreground
        // work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        int nWidth_max  = 0;
        int nHeight_max = 0;

        for(ImageItem item : this.activity.printItems)
        {
            Uri inUri = item.uri;

            int nWidth       = ImageUtils.readWidth(this.activity.getContentResolver(), inUri);
            int nHeight      = ImageUtils.readHeight(this.activity.getContentResolver(), inUri);
            int nResolution  = nWidth  * nHeight;                   // current resolution
            // Recomputed each pass from the current maximum, starting at 0 x 0: 4000x3000
            // (12,000,000) replaces it, and a later 3000x3000 (9,000,000) does not. Equal areas
            // keep the earlier item, and with no items 0 and 0 are passed on.
            int nResolution2 = nWidth_max * nHeight_max;         // max resolution

            if(nResolution2 < nResolution)
            {
                nWidth_max  = nWidth;
                nHeight_max = nHeight;
            }
        }

        String strMaxImgResolution = this.activity.settingsStore.getResolutionIfSmaller("MaxImgResolution", nWidth_max, nHeight_max);
        if(strMaxImgResolution != null)
        {
            this.activity.settingsStore.putString("MaxImgResolution", strMaxImgResolution);
        }
    }
}
