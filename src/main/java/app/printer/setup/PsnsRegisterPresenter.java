/*
 * Runs a notification sign-up flow on view. On the first resume it shows a no-internet message or
 * the sign-up dialog, depending on connectivity. A granted camera permission starts a QR scan.
 * Registration progress and results come back through registrationStart and registerCallback.
 * Every path calls view without a null check, so it must be attached.
 */
package app.printer.setup;

import androidx.annotation.NonNull;

import app.notice.NotificationHelper;
import app.print.core.base.lib.logic.feature.contract.NotificationSignUpPresenter;
import app.print.core.base.lib.logic.feature.contract.NotificationSignUpView;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.PsnsRegister;

public class PsnsRegisterPresenter extends NotificationSignUpPresenter {
    public NotificationSignUpView view;
    public boolean started;

    @Override
    public void attachView(@NonNull NotificationSignUpView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // started is set here and not cleared in this class, so repeated onResume calls start
        // registration only once.
        if (!started) {
            reload();
            started = true;
        }
    }

    public void reload() {
        // Connectivity is checked through the application context, not through the view.
        if (!NotificationHelper.isNetworkConnected(MyApplication.getAppContext())) {
            this.view.showRequireInternet();
        } else {
            this.view.showSignUpDialog();
        }
    }

    @Override
    public void onCameraPermissionGranted() {
        this.view.startQrScan();
    }

    /**
     * Told by the registration service when it begins; the progress stays until the result.
     */
    public final class RegistrationStart {
        public void start() {
            PsnsRegisterPresenter.this.view.showProgress();
        }
    }

    public final RegistrationStart registrationStart = new RegistrationStart();

    public PsnsRegister.RegisterResultHandler registerCallback = new PsnsRegister.RegisterResultHandler() {
        {
            // The instance initializer stores this presenter in the handler's controller field as
            // soon as the anonymous class is built during presenter field initialization.
            controller = PsnsRegisterPresenter.this;
        }

        @Override
        public void onResult(int code) {
            // Progress is dismissed before any outcome, including unknown codes. Example: code 2
            // dismisses progress and then shows the same no-internet message that reload shows
            // offline.
            PsnsRegisterPresenter.this.view.dismissProgress();
            switch (code) {
                case 0: {
                    PsnsRegisterPresenter.this.view.showCompleteSetting();
                } break;

                case 1: {
                    PsnsRegisterPresenter.this.view.showFailureSetting();
                } break;

                case 2: {
                    PsnsRegisterPresenter.this.view.showRequireInternet();
                } break;

                case 4: {
                    PsnsRegisterPresenter.this.view.showNotificationDisabled();
                } break;

                // Unknown codes close the screen like code 3 (cancelled).
                default:
                case 3: {
                    PsnsRegisterPresenter.this.view.close();
                } break;

            }
        }
    };

}
