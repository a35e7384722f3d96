package app.ui.contract;

import app.presenter.BasePresenter;

/**
 * Presenter bound to RemoteView; every remote operation is abstract, so subclasses supply all
 * behaviour.
 */
public abstract class RemotePresenter extends BasePresenter<RemoteView> {
    public abstract void removeRemote(int i);

    public abstract void selectRemote(int i);

    public abstract void setRemoteConnected(boolean z);

    public abstract void setRemoteEnabled(boolean z, int i);

    public abstract void setRemoteMode(int i);

    public abstract void setRemoteName(int i, String str);

    public abstract void setRemoteRange(int i, int i2);

    public abstract void setRemoteVisible(boolean z);
}
