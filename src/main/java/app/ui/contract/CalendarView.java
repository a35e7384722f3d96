/*
 * Declares the calls a presenter makes on a screen with an image folder and an optional start and
 * end date filter. It also covers camera-connect entry points and registering and unregistering a
 * package receiver.
 */
package app.ui.contract;

import androidx.annotation.Nullable;

import app.presenter.PresenterView;

import java.util.Calendar;

public interface CalendarView extends PresenterView {
    void addCameraConnectCategory();

    void showFolderPicker();

    /**
     * Both camera-connect launch calls return a boolean the presenter can branch on.
     */
    boolean launchCameraConnectImport();

    boolean openCameraConnectStorePage();

    /**
     * Null is allowed here, as annotated, so a start date can be cleared.
     */
    void updateStartDateSummary(@Nullable Calendar calendar);

    void setDateFilterChecked(boolean checked);

    void setStartDate(Calendar calendar);

    void updateFolderSummary(String summary);

    void showWebBrowserNotFound();

    void showCameraConnectNavigation();

    void selectImageFolder(String path);

    void showCameraConnectSummary();

    void setEndDate(Calendar calendar);

    void registerPackageReceiver();

    void unregisterPackageReceiver();

    /**
     * Takes a nullable Calendar, as the start-date summary does, so the end date can be cleared
     * too.
     */
    void updateEndDateSummary(@Nullable Calendar calendar);
}
