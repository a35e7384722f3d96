/*
 * A DialogFragment base class that keeps its dialog non-cancelable. It clears the cancelable flag
 * at each creation step, so the rule holds whichever of them a subclass overrides.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class MyDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before the dialog is made: the fragment library applies it right after onCreateDialog,
        // which subclasses override without calling super.
        this.setCancelable(false);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // DialogFragment applies the flag to the dialog after this method returns, so setting it
        // here still reaches the new dialog.
        this.setCancelable(false);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // By this point the dialog exists, and setCancelable passes the value straight to it.
        this.setCancelable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
