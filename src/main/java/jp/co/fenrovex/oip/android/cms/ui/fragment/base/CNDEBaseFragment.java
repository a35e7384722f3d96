package jp.co.fenrovex.oip.android.cms.ui.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.log.Log2;
import app.navigation.callback.FragmentCallback;
import app.print.listener.PrinterSearchListener;

/**
 * Base Fragment. <br>
 */
public class CNDEBaseFragment
        extends Fragment
        implements FragmentCallback {
    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    /**
     * Whether processing is in progress.
     */
    public boolean inProgress = false;

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    /**
     * Callback of AP. (FragmentCallback).
     */
    @Override
    public boolean onBackKey() {
        // Default leaves the back key unhandled. Subclasses override this to handle it.
        return false;
    }

    /**
     * Refresh. (FragmentCallback).
     */
    @Override
    public void refresh() {
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    /**
     * Listener of the host activity.
     */
    public PrinterSearchListener activityListener = null;

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    /**
     * Called when this fragment was attached onto the activity.
     *
     * @param activity activity attached
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host that implements PrinterSearchListener gets callbacks. For any other host,
        // activityListener stays null and every notification is skipped.
        Log2.logCall(2, this, "onAttach", "activity:" + activity);

        if (activity instanceof PrinterSearchListener) {
            activityListener = (PrinterSearchListener) activity;
        }
    }

    /**
     * Called when creating activity.
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called when this activity cant got input.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called when destroying.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called when created activity.
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the host once its activity is created, so the host can start using this fragment.
        if (activityListener != null) {
            activityListener.isReady();
        }
    }

    /**
     * starting.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called when resume this activity.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when destroying.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called when this fragment was detach from activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log2.logMethod(Log.DEBUG, this, "onDetach", null);
        // Cleared on detach so the fragment does not keep the old activity alive or call into it
        // after it is gone.
        activityListener = null;
    }
}
