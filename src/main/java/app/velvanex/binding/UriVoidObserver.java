/*
 * LiveData Observer built with a fixed Uri. Every change calls the fragment's openWebManual with
 * that same Uri and the value cast to Void, so only a null value passes the cast.
 */
package app.velvanex.binding;

import android.net.Uri;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class UriVoidObserver implements Observer {
    public final SmartBrariZoFragment fragment;
    public final Uri uri;

    public UriVoidObserver(SmartBrariZoFragment fragment, Uri uri) {
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public final void onChanged(Object result) {
        fragment.openWebManual(uri, (Void) result);
    }
}
