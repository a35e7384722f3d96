package app.ui.contract;

import app.presenter.PresenterView;

/**
 * View contract the scan presenter drives; it fixes no call order.
 */
public interface ScanView extends PresenterView {
    void startScan();

    void showScanError(String str, String str2);

    void showProgress();

    void hideProgress();

    void finishScan();

    void resumeScan();

    void pauseScan();

    void setScanResult(String str, String str2);

    void showScanner();
}
