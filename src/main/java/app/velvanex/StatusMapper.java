/*
 * RxJava Function bound to one PrinterStatus. It casts each item to KeyValue and passes both to
 * BrariZoUiMapper.buildContentsInfo, whose exceptions propagate.
 */
package app.velvanex;

import app.domain.velvanex.model.KeyValue;
import app.domain.velvanex.model.PrinterStatus;
import io.reactivex.functions.Function;

public final class StatusMapper implements Function {
    public final PrinterStatus status;

    public StatusMapper(PrinterStatus status) { this.status = status; }

    @Override
    public final Object apply(Object resource) throws Exception {
        return BrariZoUiMapper.buildContentsInfo(status, (KeyValue) resource);
    }
}
