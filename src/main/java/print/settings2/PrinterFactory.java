/*
 * Supplies IjPrinter instances to the PrinterFactories registry: a fresh one for device category
 * 3, and an upgraded one for a detected device whose model is not a JPEG-direct model and whose
 * capabilities parse with result 0. Every other case returns null.
 */
package print.settings2;

import androidx.annotation.Nullable;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterFactories;
import app.print.image.ImageUtil;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;

public class PrinterFactory implements PrinterFactories.PrinterFactory
{
	// qualified, as the inherited member type PrinterFactory shadows this class's simple name
	public static print.settings2.PrinterFactory instance = new print.settings2.PrinterFactory();
	@Override
	public @Nullable PrinterDevice createForCategory(int category) {
		if(3 == category)
			return new IjPrinter();

		return null;
	}

	@Override
	public @Nullable PrinterDevice loadFromTransport(PrinterDevice detected) {
		try
		{
			// A JPEG-direct model, or a failed model lookup, is declined with null.
			if(CLSSUtility.isSupportJpegDirect(detected.getModelName()))
				return null;
		}
		catch(CLSS_Exception ce)
		{
			return null;
		}
		IjPrinter betterDevice = new IjPrinter();
		// Device info is copied first because parseCapabilities reads the device id.
		ImageUtil.copyDeviceInfo(detected, betterDevice);

		if(betterDevice.parseCapabilities() == 0)
			return betterDevice;
		return null;
	}

}
