/*
 * Receives the printer list loaded by PrinterListCache and stores it, unchanged, in the
 * presenter's foundDevices field, replacing any list stored there before.
 */
package app.printer.setup;

import androidx.annotation.NonNull;

import java.util.List;

import h.a.a.b.a.c.y.printerregistration.PrinterListCache;
import printer.device.DeviceInfo;

public class DeviceListListener
    implements PrinterListCache.PrinterListCallback {
  public final PrinterSelectPresenter presenter;

  public DeviceListListener(final PrinterSelectPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onPrintersLoaded(@NonNull List<DeviceInfo> printers) {
    presenter.foundDevices = printers;
  }
}
