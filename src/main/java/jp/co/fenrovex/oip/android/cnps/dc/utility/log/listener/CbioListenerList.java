package jp.co.fenrovex.oip.android.cnps.dc.utility.log.listener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.fenrovex.oip.android.cnps.dc.utility.event.CbioEventBase;

/**
 * List manager listener. <br>
 * Super-class list management, has a list of data-listeners of the actual <br>
 * It dispatches to the actual listener
 */

public abstract class CbioListenerList {
    /** Listener lock object */
    public final Object mLock;

    /**
     * Listener list (held by WeakReference)
     */
    public final ArrayList<WeakReference<CbioListenerBase>> mListeners;

    /**
     * constructor
     */
    public CbioListenerList() {
        mLock = new Object();
        mListeners = new ArrayList<WeakReference<CbioListenerBase>>();
    }

    /**
     * Back-check of adding listener <br>
     *
     * @param listener listener
     * @return true:Correct object false:Not correct object
     */
    public abstract boolean isFineListener(CbioListenerBase listener);

    /**
     * It is called from the derived class of the dispatch <br>
     *
     * @param listener listener
     * @param eventBase event base
     */
    public abstract void fire(CbioListenerBase listener,
            CbioEventBase eventBase);

    /**
     * notify
     *
     * @param eventBase event base
     */
    public void fireNotify(final CbioEventBase eventBase) {
        synchronized (mLock) {
            for (WeakReference<CbioListenerBase> wr : mListeners) {
                if (wr.get() != null) {
                    fire(wr.get(), eventBase);
                }
            }
        }
    }

    /**
     * Listener to add. <br>
     *
     * @param listener listener
     */
    public void addListener(final CbioListenerBase listener) {

        synchronized (mLock) {
            if (!(isFineListener(listener))) {
                return;
            }
            //@formatter:off
            for (WeakReference<CbioListenerBase> wr : mListeners) {
                if (listener.equals(wr.get())) {
                    return;
                }
            }
            //@formatter:on

            mListeners.add(new WeakReference<CbioListenerBase>(listener));
        }
    }

    /**
     * Listener that you want to delete. <br>
     *
     * @param listener listener
     */
    public void removeListener(final CbioListenerBase listener) {

        synchronized (mLock) {
            if (!(isFineListener(listener))) {
                return;
            }

            int idx = 0;
            int size = mListeners.size();
            while (idx < size) {
                CbioListenerBase registered = mListeners.get(idx).get();
                if (registered != null) {
                    if (listener.equals(registered)) {
                        mListeners.remove(idx);
                        break;
                    }
                }
                idx++;
            }
        }
    }

    /**
     * Removes all Listener. <br>
     */
    public void clearListener() {

        synchronized (mLock) {
            mListeners.clear();
        }
    }

}
