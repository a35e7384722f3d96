/*
 * Dialog button listener that saves the field's text into RestoreNetworkStateFragment's static
 * lastInput, which all instances share, and then dismisses the dialog.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

public class TextInputClickListener implements DialogInterface.OnClickListener
{
    public final RestoreNetworkStateFragment owner;
    public final EditText input;
    public TextInputClickListener(RestoreNetworkStateFragment dialogManager, EditText editText)
    {
        owner = dialogManager;
        input = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // When the owner's hasCustomValue is false, the typed text is ignored.
        RestoreNetworkStateFragment.lastInput = owner.hasCustomValue ? input.getText().toString() : "";
        dialog.dismiss();
    }
}
