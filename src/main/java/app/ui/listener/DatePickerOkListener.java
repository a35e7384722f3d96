/*
 * Dialog button handler that reads the date chosen in a DatePickerDialog and hands it, as a
 * GregorianCalendar, to the date-picker fragment's applyDate together with the presenter of the
 * filter preference fragment.
 */
package app.ui.listener;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;

import java.util.GregorianCalendar;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.FilterActivity;

public class DatePickerOkListener implements DialogInterface.OnClickListener
{
    public final FilterActivity.DatePickerDialogFragment fragment;

    public DatePickerOkListener(FilterActivity.DatePickerDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Fragment findFragmentByTag = this.fragment.getActivity().getSupportFragmentManager().findFragmentByTag("TAG_PREFERENCE_FRAGMENT");
        // Nothing happens unless the dialog is a DatePickerDialog and the fragment tagged
        // TAG_PREFERENCE_FRAGMENT exists as a FilterPreferenceFragment; a missing fragment is null
        // and fails instanceof.
        if (dialogInterface instanceof DatePickerDialog && findFragmentByTag instanceof FilterActivity.FilterPreferenceFragment) {
            DatePicker datePickerView = ((DatePickerDialog) dialogInterface).getDatePicker();
            // DatePicker months are zero-based like GregorianCalendar's, so they pass straight
            // through; 15 March gives month 2.
            this.fragment.applyDate(((FilterActivity.FilterPreferenceFragment)findFragmentByTag).mPresenter, new GregorianCalendar(datePickerView.getYear(), datePickerView.getMonth(), datePickerView.getDayOfMonth()));
        }
    }
}
