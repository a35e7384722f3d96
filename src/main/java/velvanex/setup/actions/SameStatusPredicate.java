/*
 * Singleton BiPredicate that treats two PrinterStatus values as the same when their describeStatus
 * strings are equal. A non-PrinterStatus argument throws ClassCastException.
 */
package velvanex.setup.actions;

import io.reactivex.functions.BiPredicate;
import app.domain.velvanex.model.PrinterStatus;

public final class SameStatusPredicate
        implements BiPredicate {
    public static final SameStatusPredicate INSTANCE = new SameStatusPredicate();

    private SameStatusPredicate() {
    }

    @Override
    public final boolean test(Object t, Object u) {
        return VelvaNexSetupPresenter
                .isSameStatus((PrinterStatus) t, (PrinterStatus) u);
    }
}
