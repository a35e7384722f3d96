/*
 * Dialog confirm handler that reads a manual copy magnification typed into the EditText. It first
 * sets the printer's copy magnification to the value selected at the activity's magnificationIndex
 * in selection group 3. It then sets the manual magnification to the typed number, clamped to
 * 25..400. Empty input leaves the printer unchanged.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.widget.EditText;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopySettingActivity;

public class CopyMagnificationListener implements DialogInterface.OnClickListener {

    public final IJCopySettingActivity activity;
    public final EditText input;

    public CopyMagnificationListener(IJCopySettingActivity ctx, EditText editText) {
        this.activity = ctx;
        this.input = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = input.getText().toString();

        if (text.length() > 0) {
            int selectedMagnification = activity.copySettings.selectByIndex(3, activity.magnificationIndex);
            activity.printer.setCopyMagnification(selectedMagnification);

            // Manual magnification is limited to 25..400
            int magnification;
            try {
                // Integer.valueOf accepts a leading sign, so "-5" parses to -5 and is then raised
                // to 25, and "+120" parses to 120 and is kept.
                magnification = Integer.valueOf(text);
            } catch (NumberFormatException e) {
                // Digit strings beyond int range take the maximum; other text takes the minimum.
                magnification = text.matches("\\+?\\d+") ? 400 : 25;
            }
            // Example: 10 becomes 25, 500 becomes 400.
            if (magnification < 25) magnification = 25;
            if (magnification > 400) magnification = 400;

            activity.printer.setCopyManualMagnification(magnification);
        }
    }
}
