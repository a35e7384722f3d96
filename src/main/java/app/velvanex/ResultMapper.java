/*
 * RxJava Function bound to one PrinterStatus. It casts each item to KeyValue and passes both to
 * BrariZoUiMapper.toContentsSingle, whose exceptions propagate.
 */
package app.velvanex;

import app.domain.velvanex.model.KeyValue;
import app.domain.velvanex.model.PrinterStatus;
import io.reactivex.functions.Function;

public final class ResultMapper implements Function {
    public final PrinterStatus status;

    public ResultMapper(PrinterStatus status) { this.status = status; }

    @Override
    public final Object apply(Object version) throws Exception {
        return BrariZoUiMapper.toContentsSingle(status, (KeyValue) version);
    }
}
