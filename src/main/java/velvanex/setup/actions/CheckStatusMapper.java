package velvanex.setup.actions;

import io.reactivex.functions.Function;
import app.domain.velvanex.model.PrinterStatus;

/**
 * Maps a PrinterStatus through checkStatus; the presenter's uiMapper must be a
 * BrariZoUiMapperImpl.
 */
public final class CheckStatusMapper
        implements Function {
    public CheckStatusMapper(VelvaNexSetupPresenter velvaNexSetupPresenter) {
        this.velvaNexSetupPresenter = velvaNexSetupPresenter;
    }

    public final VelvaNexSetupPresenter velvaNexSetupPresenter;

    @Override
    public final Object apply(Object t) {
        return velvaNexSetupPresenter.checkStatus((PrinterStatus) t);
    }
}
