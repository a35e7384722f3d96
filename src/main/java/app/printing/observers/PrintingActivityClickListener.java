/*
 * Adapts a dialog button click into a call on the printing activity, forwarding both the dialog
 * and the clicked index unchanged so the activity decides what each button means.
 */
package app.printing.observers;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.IJPrintingActivity;

/**
 * Dialog click listener forwarding to the printing activity
 */
public final class PrintingActivityClickListener implements DialogInterface.OnClickListener
{
	@NonNull
	public final IJPrintingActivity activity;

	public PrintingActivityClickListener(@NonNull final IJPrintingActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int index)
	{
		this.activity.onDialogClick(dialogInterface, index);
	}
}
