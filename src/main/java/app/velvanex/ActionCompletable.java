package app.velvanex;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsInfo;

/**
 * Every call to a() maps the same captured info into the emitter it is given.
 */
public final class ActionCompletable implements g.a.q {
    public final CLSSSmartBrariZoContentsInfo info;

    public ActionCompletable(CLSSSmartBrariZoContentsInfo info) { this.info = info; }

    @Override
    public final void a(g.a.o emitter) {
        BrariZoUiMapper.mapUiModel(info, emitter);
    }
}
