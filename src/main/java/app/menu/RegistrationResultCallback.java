/*
 * Receives the result of registering one found printer and reports it. onFound separates a
 * timeout, a cancel and a capability failure, each logged as an analytics event, from success. On
 * success it logs and saves the printer through the owning PrinterSearchFlow and may schedule a
 * printer-add campaign. It then refreshes the select screen and removes the pending timeout.
 */
package app.menu;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.UiThread;

import java.util.concurrent.atomic.AtomicBoolean;

import app.device.printer.PrinterDevice;
import app.printer.model.EventNames;
import app.printer.model.PrinterRegistration;
import app.printer.search.PrinterSearchStarter;
import app.notice.AnalyticsTracker;
import printer.device.DeviceInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public class RegistrationResultCallback implements PrinterSearchStarter.SearchCallback {
  public final Handler timeoutHandler;
  
  public final Runnable timeoutTask;
  
  /**
   * Set by PrinterSearchFlow.cancelTimeout and checked before result, so a cancel caused by the
   * timeout is reported as Timeout, not Cancel.
   */
  public final AtomicBoolean timedOut;
  
  public final PrinterSearchFlow owner;
  
  public RegistrationResultCallback(PrinterSearchFlow owner, Handler timeoutHandler, Runnable timeoutTask, AtomicBoolean timedOut) {
    this.owner = owner;
    this.timeoutHandler = timeoutHandler;
    this.timeoutTask = timeoutTask;
    this.timedOut = timedOut;
  }
  
  @Override
  @UiThread
  public void onFound(int result, DeviceInfo deviceInfo) {
    if (deviceInfo == null || result != 0) {
      if (this.timedOut.get()) {
        AnalyticsTracker.getInstance().sendEvent("PrinterRegistrationMainMenu", "Timeout", 1L);
        ((SelectActivity.PrinterSearchListener)this.owner.view).onStateChanged();
      } else if (result == 1) {
        AnalyticsTracker.getInstance().sendEvent("PrinterRegistrationMainMenu", "Cancel", 1L);
      } else {
        AnalyticsTracker.getInstance().sendEvent("PrinterRegistrationMainMenu", "FailedToGetCapability", 1L);
        ((SelectActivity.PrinterSearchListener)this.owner.view).onStateChanged();
      } 
      return;
    } 
    this.owner.searchManager.logConnectedPrinter(deviceInfo);
    this.owner.saveHistory(deviceInfo);
    if (this.owner.campaignNotifier != null) {
      PrinterRegistration registration = new PrinterRegistration();
      // A missing model name or serial falls back to Unknown. The serial is read only from a
      // PrinterDevice, so other device types always send Unknown.
      String modelName = deviceInfo.getModelName();
      if (TextUtils.isEmpty(modelName))
        modelName = "Unknown"; 
      String serialNumber = "Unknown";
      if (deviceInfo instanceof PrinterDevice) {
        serialNumber = ((PrinterDevice)deviceInfo).getProductSerialnumber();
        if (TextUtils.isEmpty(serialNumber))
          serialNumber = "Unknown"; 
      } 
      registration.setRegisteredPrinter(modelName, serialNumber);
      this.owner.campaignNotifier.scheduleCampaign(EventNames.printerAdd, registration);
    } 
    SelectActivity.hideFetchDialog(((SelectActivity.PrinterSearchListener)this.owner.view).activity);
    ((SelectActivity.PrinterSearchListener)this.owner.view).activity.handlePrinterState();
    AnalyticsTracker.getInstance().sendEvent("PrinterRegistrationMainMenu", "Success", 1L);
    // Stops the pending timeout so it cannot fire after a successful registration.
    this.timeoutHandler.removeCallbacks(this.timeoutTask);
  }
  
  @Override
  @UiThread
  public void onFailed(int reason) {}
}
