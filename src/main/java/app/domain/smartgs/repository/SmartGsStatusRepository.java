package app.domain.smartgs.repository;

import app.domain.velvanex.model.PrinterStatus;
import app.domain.velvanex.model.StatusCommand;
import app.domain.velvanex.model.StatusInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;

/**
 * Smart GS printer status: the reports made from status responses and the command to send next.
 */
public interface SmartGsStatusRepository {

    PrinterStatus createStatusReport(StatusCommand statusCommand, CLSSStatusResponseDevice device);

    void requestStatus();

    PrinterStatus createDeviceReport(StatusCommand statusCommand, CLSSStatusResponseDevice device);

    StatusInfo getDefaultState();
}
