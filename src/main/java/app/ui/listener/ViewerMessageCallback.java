/*
 * Handler callback for the viewer screen that acts on two message codes. Code 1 reloads the bitmap
 * of the gallery's selected image if that view is still loading; code 2 shows a cannot-connect
 * message dialog that finishes the activity when cancelled. Other codes are ignored, and each path
 * that returns gives false.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import app.print.context.PrinterHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;

public class ViewerMessageCallback implements Handler.Callback
{
    public final ViewerActivity activity;

    public ViewerMessageCallback(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message message) {
        int what = message.what;
        if (what != 1)
        {
            if (what == 2)
            {
                AlertDialog dialog = PrinterHelper.createMessageDialog(this.activity, this.activity.getString(R.string.string_cannot_connect_network), this.activity.getString(R.string.string_comfirm));
                // Only cancel events are handled here, so the activity finishes on cancel and not
                // through this listener on other dismissals.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {

                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        ViewerMessageCallback.this.activity.finish();
                    }
                });
                dialog.show();
            }
        } else {
            // The selected view is cast to ZoomableImageView; a null or differently typed view
            // throws inside the try, and the catch turns that into a false return.
            ViewerActivity.GalleryPane.GalleryAdapter adapter = this.activity.galleryPane.adapter;
            if (adapter != null) {
                try {
                    ViewerActivity.GalleryPane.ZoomableImageView zivSelectedView = (ViewerActivity.GalleryPane.ZoomableImageView)adapter.pane.gallery.getSelectedView();
                    if (zivSelectedView.loading) {
                        zivSelectedView.resetState();
                        zivSelectedView.loadBitmap();
                    }
                } catch (Exception e) {
                    return false;
                }
            } else {
                throw null;
            }
        }
        return false;
    }
}
