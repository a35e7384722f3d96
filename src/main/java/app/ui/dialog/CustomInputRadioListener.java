package app.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class CustomInputRadioListener implements RadioGroup.OnCheckedChangeListener {

    public final RestoreNetworkStateFragment owner;
    public final TextView hintView;
    public final EditText inputField;

    public CustomInputRadioListener(RestoreNetworkStateFragment dialogManager, TextView hintView, EditText inputField) {
        this.owner = dialogManager;
        this.hintView = hintView;
        this.inputField = inputField;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only radio_option_custom shows and enables the field. Any other choice hides it with
        // INVISIBLE, keeping its layout space, and clears hasCustomValue, so
        // TextInputClickListener stores an empty string.
        if (R.id.radio_option_custom == checkedId) {
            hintView.setVisibility(View.VISIBLE);
            inputField.setVisibility(View.VISIBLE);
            inputField.setEnabled(true);
            owner.hasCustomValue = true;
        } else {
            hintView.setVisibility(View.INVISIBLE);
            inputField.setVisibility(View.INVISIBLE);
            inputField.setEnabled(false);
            owner.hasCustomValue = false;
        }

    }
}
