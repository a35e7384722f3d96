package app.printer.setup;

import androidx.annotation.NonNull;

import app.notice.NotificationHelper;
import app.presenter.PresenterView;
import app.ui.contract.CopyPresenter;
import app.ui.contract.CopyView;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.PsnsRegister;

/**
 * Presenter that starts registration once and maps result codes to view states.
 */
public class PsnsRegisterPresenter extends CopyPresenter {
    public CopyView view;
    public boolean started;

    @Override
    public void attachView(@NonNull PresenterView view) {
        this.view = (CopyView) view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // started is set here and not cleared in this class, so repeated onStop calls start
        // registration only once.
        if (!started) {
            this.view.startRegistration();
            started = true;
        }
    }

    @Override
    public void reload() {
        // Connectivity is checked before setup starts.
        if (!NotificationHelper.isNetworkConnected(MyApplication.getAppContext())) {
            this.view.showNoNetwork();
        } else {
            this.view.startSetup();
        }
    }

    /**
     * The view must be attached when a result arrives. Progress is hidden before every outcome.
     */
    public PsnsRegister.RegisterResultHandler registerCallback = new PsnsRegister.RegisterResultHandler() {
        @Override
        public void onResult(int code) {
            PsnsRegisterPresenter.this.view.hideProgress();
            switch (code) {
                case 0: {
                    PsnsRegisterPresenter.this.view.showSuccess();
                } break;

                case 1: {
                    PsnsRegisterPresenter.this.view.showRegistering();
                } break;

                case 2: {
                    PsnsRegisterPresenter.this.view.showNoNetwork();
                } break;

                case 4: {
                    PsnsRegisterPresenter.this.view.showCancelled();
                } break;

                // Unknown codes show the same error as code 3.
                default:
                case 3: {
                    PsnsRegisterPresenter.this.view.showError();
                } break;

            }
        }
    };

}
