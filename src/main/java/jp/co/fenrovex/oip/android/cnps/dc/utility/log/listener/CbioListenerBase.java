package jp.co.fenrovex.oip.android.cnps.dc.utility.log.listener;

/**
 * Super-interface of the listener. <br>
 *
 */
public interface CbioListenerBase {
}
