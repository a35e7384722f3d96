package app.ui.listener;

import android.view.MotionEvent;
import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AboutActivity;

/**
 * Touch listener of the licence web views in AboutActivity's dialogs: the dialog must not take
 * the touches, so the page scrolls inside it.
 */
public class WebViewTouchListener implements View.OnTouchListener {
    public final AboutActivity activity;

    public WebViewTouchListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        // The web view still handles the event itself.
        return false;
    }
}
