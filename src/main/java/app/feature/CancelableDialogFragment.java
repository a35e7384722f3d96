package app.feature;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A {@link DialogFragment} which exposes {@link DialogInterface.OnCancelListener} and supports
 * using a custom dialog. By default there is no dialog registered (in which case the dialog
 * fragment is not used in a visible way).  If you register a dialog for this fragment, it will
 * appear as a standalone dialog.
 */
public class CancelableDialogFragment extends DialogFragment {
  /**
   * Must be set before the dialog is created to be shown.
   */
  public Dialog dialog = null;
  public DialogInterface.OnCancelListener cancelListener = null;

  @Override
  public void onCancel(final DialogInterface dialogInterface) {
    // With no listener set, a cancel is silently ignored.
    if (cancelListener != null) {
      cancelListener.onCancel(dialogInterface);
    }
  }

  @Override
  public Dialog onCreateDialog(final Bundle bundle) {
    // The null returned below is only acceptable because showsDialog has just been turned off.
    if (dialog == null) {
      // Stops the fragment from showing any visible dialog.
      setShowsDialog(false);
    }

    return dialog;
  }

  @Override
  @SuppressWarnings("RedundantMethodOverride")
  public void show(final FragmentManager manager, final String tag) {
    super.show(manager, tag);
  }
}
