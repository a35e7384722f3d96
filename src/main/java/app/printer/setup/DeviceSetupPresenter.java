/*
 * Fills a calendar-style settings view from a CategoryMenu built for the given campaign id and
 * decides whether to add the camera-connect category. attachView must come first: it sets the
 * view, pushes the saved folder path, the date filter state and both date summaries, then inspects
 * the current printer. detachView and onStop both unregister the view's package receiver, and
 * getDeviceInfo returns the current printer's display name.
 */
package app.printer.setup;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Calendar;

import app.notice.SettingsStore;
import app.presenter.BasePresenter;
import app.presenter.PresenterView;
import app.ui.contract.CalendarView;
import app.menu.CameraConnectVersionProvider;
import app.menu.CategoryMenu;
import printer.device.DeviceInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;

public class DeviceSetupPresenter extends BasePresenter {
    public CalendarView view;
    public CategoryMenu schedule;

    public DeviceSetupPresenter(int campaignId) {
        this.view = null;
        this.schedule = new CategoryMenu(campaignId);
    }

    @Override
    public void attachView(@NonNull PresenterView view) {
        // The cast throws ClassCastException if the attached view is not a CalendarView.
        this.view =  (CalendarView) view;
        this.view.updateFolderSummary(this.schedule.getSavedPath());
        final Calendar endDate = this.schedule.getEndDate();
        final Calendar startDate = this.schedule.getStartDate();
        // The filter shows as on when either date is set; an end date with no start date still
        // checks it.
        if ((null == endDate) && (null == startDate)) {
            this.view.setDateFilterChecked(false);
        } else {
            this.view.setDateFilterChecked(true);
        }
        this.view.updateEndDateSummary(endDate);
        this.view.updateStartDateSummary(startDate);
        boolean shows = false;
        // With no current printer, shows stays false and the category is not added.
        DeviceInfo device = new PrinterManager(MyApplication.getAppContext()).getCurrentPrinter();
        if (null != device) {
            // A version code of 0 or more shows the category at once; only a negative code falls
            // through to the per-printer test.
            if (0 > CameraConnectVersionProvider.getCameraConnectVersionCode()) {
                // Category 2, or category 1 with a PDR ID missing from the list, shows the warning
                int category = device.getDeviceCategory();
                boolean matches = false;
                if (2 == category) {
                    matches = true;
                } else if (1 == category) {
                    String pdrID;
                    if (device instanceof PrinterDevice) {
                        pdrID = ((PrinterDevice) device).getPdrID();
                    } else {
                        pdrID = null;
                    }
                    // A device that is not a PrinterDevice, or a null or empty pdrID, leaves
                    // matches false. Otherwise the first equal entry turns matches back off, so
                    // pdrID "A" against a list holding "A" hides the category.
                    if ((null != pdrID) && !pdrID.equals("")) {
                        matches = true;
                        for (String id : CameraConnectVersionProvider.SUPPORTED_VERSIONS) {
                            if (id.equals(pdrID)) {
                                matches = false;
                                break;
                            }
                        }
                    }
                }
                shows = matches;
            } else {
                shows = true;
            }
        }
        if (shows) {
            this.view.addCameraConnectCategory();
        }
    }

    @Override
    public void detachView() {
        this.view.unregisterPackageReceiver();
        this.view = null;
    }

    @Override
    public void onStop() {
        this.view.unregisterPackageReceiver();
    }

    @VisibleForTesting
    public String getDeviceInfo() {
        PrinterManager manager = new PrinterManager(MyApplication.getAppContext());
        DeviceInfo device = manager.getCurrentPrinter();
        // Builds a new PrinterManager on each call, so it reflects whichever printer is current at
        // that moment.
        return SettingsStore.getPrinterDisplayName(device);
    }

}
