/*
 * Specializes AbstractSender for HitBuilder, supplying a ResultBuilder created from the same core.
 */
package analytics.dispatch;

import analytics.hit.HitBuilder;

public final class ClientInfoSender extends AbstractSender<HitBuilder> {

    public ClientInfoSender(AnalyticsCore analyticsCore) {
        super(analyticsCore, new ResultBuilder(analyticsCore));
    }
}
