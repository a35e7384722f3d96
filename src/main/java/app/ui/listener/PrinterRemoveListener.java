/*
 * Runs when the user confirms removing a printer from the selection list. It may first record that
 * trimming was discarded and report this to the caller through the activity result. It then drops
 * the entry at the given position from the printer list, the adapter and the network components.
 * Finally it moves the checked selection and schedules a removal event with the printer's model
 * name and serial number. In trimming mode the shared ExclusiveFlag guards the work; if it cannot
 * be taken, an alert is shown and nothing is removed.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.device.printer.PrinterDevice;
import app.notice.AnalyticsTracker;
import app.notice.ExclusiveFlag;
import app.notice.SettingsStore;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.model.EventNames;
import app.printer.model.PrinterRegistration;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterSelectActivity;
import printer.device.DeviceInfo;

public class PrinterRemoveListener implements OnClickListener {
	public final boolean trimming;
	public final DeviceInfo printer;
	public final int position;
	public final PrinterSelectActivity activity;

	public PrinterRemoveListener(PrinterSelectActivity activity, boolean trimming, DeviceInfo printer, int position) {
		this.activity = activity;
		this.trimming = trimming;
		this.printer = printer;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String printerName;
		String strSerialNo;

		try {
			// The flag is only tried in trimming mode; when taken, it stays held until the release
			// after the list updates.
			if (this.trimming && !ExclusiveFlag.tryAcquire()) {
				// Flag is already held elsewhere
				new AlertDialogBuilder(this.activity)
						.setMessage(R.string.stMsgTrimmingDuringPrintPrinterRemove)
						.setPositiveButton(2131821172, null)
						.show();

				return;
			}

			// Clearing clearTrimming after setting the result stops a later removal from recording
			// and returning it again.
			if (this.activity.clearTrimming && this.trimming) {
				// Store event
				SettingsStore store = SettingsStore.getInstance();

				store.putInt("TrimingRemoveOK", 1);
				store.initStorage();

				// Tell the caller to clear trimming
				Intent intent = new Intent();
				intent.putExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", true);
				this.activity.setResult(Activity.RESULT_OK, intent);

				this.activity.clearTrimming = false;
			}

			// Unknown covers a null printer, an empty model name, and a printer that is not a
			// PrinterDevice or has an empty serial.
			printerName = "Unknown";
			strSerialNo = "Unknown";

			if (this.printer != null) {
				printerName = this.printer.getModelName();
				if (TextUtils.isEmpty(printerName)) {
					printerName = "Unknown";
				}
			}

			if (this.printer instanceof PrinterDevice) {
				strSerialNo = ((PrinterDevice) this.printer).getProductSerialnumber();
				if (TextUtils.isEmpty(strSerialNo)) {
					strSerialNo = "Unknown";
				}
			}

			PrinterRegistration properties = new PrinterRegistration();

			properties.values.put("RemovedPrinterName", printerName);
			properties.values.put("RemovedPrinterSerialNumber", strSerialNo);

			// Remove printer from list
			this.activity.printers.remove(this.position);
			this.activity.adapter.names.remove(this.position);
			this.activity.adapter.icons.remove(this.position);

			this.activity.adapter.notifyDataSetChanged();
			this.activity.networkComponents.removePrinter(this.printer);

			// Update the selection
			if (this.trimming) {
				ExclusiveFlag.release();

				{
					// In trimming mode the selection resets to the first entry, which is selected
					// in the network components only if the flag can be taken again.
					this.activity.checkedPosition = 0;

					if (this.activity.printers.size() > 0) {
						if (ExclusiveFlag.tryAcquire()) {
							this.activity.networkComponents.selectPrinter(this.activity.printers.get(this.activity.checkedPosition));

							// Store event
							SettingsStore store = SettingsStore.getInstance();

							store.putInt("SwitchPrinters", 1);
							store.initStorage();

							ExclusiveFlag.release();
						}

						this.activity.listView.setItemChecked(this.activity.checkedPosition, true);
					} else {
						// No printers left: show the empty view
						AnalyticsTracker.setCustomDimension(1, "none");
						AnalyticsTracker.setCustomDimension(2, "none");

						this.activity.emptyView.setVisibility(View.VISIBLE);
						this.activity.emptyView.setEnabled(true);
					}
				}
			} else {
				// Removing a row above the checked one shifts it up. For example, removing
				// position 1 while 3 is checked gives 2, which is the same printer. Removing the
				// checked row keeps the index, so the next row becomes checked.
				if (position < this.activity.checkedPosition) {
					this.activity.checkedPosition--;
				}

				this.activity.listView.setItemChecked(this.activity.checkedPosition, true);
			}

			this.activity.appHelper.scheduleCampaign(EventNames.printerRemove, properties);
		} catch (Exception e) {
			e.toString();
		}
	}
}
