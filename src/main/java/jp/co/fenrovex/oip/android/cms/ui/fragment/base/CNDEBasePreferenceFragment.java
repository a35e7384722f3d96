package jp.co.fenrovex.oip.android.cms.ui.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.PreferenceFragmentCompat;

import app.log.Log2;
import app.navigation.callback.FragmentCallback;
import app.print.listener.PrinterSearchListener;

/**
 * BasePreference Fragment. <br>
 */
public class CNDEBasePreferenceFragment
        extends PreferenceFragmentCompat implements FragmentCallback {
    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host that implements PrinterSearchListener is kept; for any other host,
        // notifications are skipped.
        if (activity instanceof PrinterSearchListener) {
            activityListener = (PrinterSearchListener) activity;
        }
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

    /*
     * (non-Javadoc)
     * @see
     * androidx.preference.PreferenceFragmentCompat#onCreatePreferences
     * (android.os.Bundle, java.lang.String)
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * Called when resume this activity.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * starting.
     */
    @Override
    public void onStart() {
        super.onStart();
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
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called when this fragment was detached from activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Logged after the superclass has detached the fragment.
        Log2.logMethod(Log.DEBUG, this, "onDetach", null);
    }

    /**
     * Called when this activity become to background.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
