package app.ui.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

public class TextInputClickListener implements DialogInterface.OnClickListener
{
    public final DialogManager owner;
    public final EditText input;
    public TextInputClickListener(DialogManager dialogManager, EditText editText)
    {
        owner = dialogManager;
        input = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Stores an empty string, not the field text, unless the custom-input option is currently
        // selected.
        DialogManager.lastInput = owner.hasCustomValue ? input.getText().toString() : "";
        dialog.dismiss();
    }
}
