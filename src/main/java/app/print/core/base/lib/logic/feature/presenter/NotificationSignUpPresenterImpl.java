package app.print.core.base.lib.logic.feature.presenter;

import android.os.Handler;
import android.os.Looper;

import app.notice.NotificationHelper;
import app.print.core.base.lib.logic.feature.contract.NotificationSignUpPresenter;
import app.print.core.base.lib.logic.feature.contract.NotificationSignUpView;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.PsnsRegister;

/**
 * First resume: the sign-up dialog, or the Internet error without a network. After a scan the
 * registration service runs with registerCallback: progress while it runs, then its result code
 * picks the dialog shown.
 */
public class NotificationSignUpPresenterImpl extends NotificationSignUpPresenter {
    public NotificationSignUpView view;
    public boolean started;
    public boolean registering;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Called on the registration service's thread; the view is updated on the main thread.
     */
    public final PsnsRegister.RegisterResultHandler registerCallback = new PsnsRegister.RegisterResultHandler() {
        {
            controller = NotificationSignUpPresenterImpl.this;
        }

        @Override
        public void onResult(final int code) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    registering = false;
                    PsnsRegister.registerInfo = null;
                    if (view == null) {
                        return;
                    }
                    view.dismissProgress();
                    switch (code) {
                        case 0:
                            view.showCompleteSetting();
                            break;
                        case 2:
                            view.showRequireInternet();
                            break;
                        case 3:
                            view.close();
                            break;
                        case 4:
                            view.showNotificationDisabled();
                            break;
                        default:
                            view.showFailureSetting();
                            break;
                    }
                }
            });
        }
    };

    /**
     * Started by the registration service when it begins: the progress is shown on the main
     * thread until the result arrives.
     */
    public final class RegistrationStart {
        public void start() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    registering = true;
                    if (view != null) {
                        view.showProgress();
                    }
                }
            });
        }
    }

    public final RegistrationStart atomicSecret = new RegistrationStart();

    @Override
    public void attachView(NotificationSignUpView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void onResume() {
        if (!started) {
            started = true;
            if (NotificationHelper.isNetworkConnected(MyApplication.getAppContext())) {
                view.showSignUpDialog();
            } else {
                view.showRequireInternet();
            }
        }
    }

    @Override
    public void onCameraPermissionGranted() {
        view.startQrScan();
    }
}
