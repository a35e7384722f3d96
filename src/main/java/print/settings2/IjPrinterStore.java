/*
 * Narrows the printer manager to IjPrinter and sends saves either to the separate "printerv4_tmp"
 * preferences or to the parent's store, chosen by the public useTempPrefs flag. getCurrentPrinter
 * resets that flag to false, so saves made after reading the current printer go to the parent's
 * store.
 */
package print.settings2;

import android.content.Context;

import app.device.printer.PrinterManager;
import printer.device.DeviceInfo;

public class IjPrinterStore extends PrinterManager {
	public IjPrinterStore(Context context)
	{
		super(context);
	}

	@Override
	public void savePrinter(DeviceInfo printer)
	{
		// A printer that is not an IjPrinter becomes null, which saveSettings rejects with
		// IllegalArgumentException.
		IjPrinter ijp = printer instanceof IjPrinter ? (IjPrinter) printer : null;
		saveSettings(ijp,useTempPrefs);

	}

	@Override
	public IjPrinter getCurrentPrinter()
	{
		useTempPrefs = false;
		DeviceInfo lastPrinter = super.getCurrentPrinter();
			// Throws when the selected printer exists but is some other printer type; null passes
			// through.
			if( lastPrinter != null && !(lastPrinter instanceof IjPrinter) )
				throw new RuntimeException("Do not call this function if you are not sure that selected printer is an IJ printer");
			return lastPrinter instanceof IjPrinter ? (IjPrinter) lastPrinter : null;
	}


	public void saveSettings(IjPrinter current, boolean useTempPrefs) {
		if( current == null )
			throw new IllegalArgumentException("printer instance cannot be null");

		if( useTempPrefs ) {
			// Temporary settings go to their own private preferences file, not the parent's store.
			current.save(context.getSharedPreferences("printerv4_tmp", Context.MODE_PRIVATE));
		} else {
			super.savePrinter(current);
		}
	}

	public boolean useTempPrefs = false;
}
