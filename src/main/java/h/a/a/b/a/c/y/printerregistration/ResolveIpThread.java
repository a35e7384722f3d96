/*
 * Checks on a background thread that a printer can be found on its network, then has IpResolver
 * post the resolution request to the printer's own IP. The address searched depends on the
 * connection type captured by the resolver.
 */
package h.a.a.b.a.c.y.printerregistration;

import android.content.Context;
import android.os.Process;

import app.print.image.ImageUtil;
import app.printer.search.PrinterFinder;
import app.device.printer.PrinterDevice;
import app.device.network.ConnectionTypeHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

public class ResolveIpThread extends Thread {
    public final IpResolver helper;

    public ResolveIpThread(IpResolver helper) {
        this.helper = helper;
    }

    // Sends the resolution request only when the printer answers on the network.
    @Override
    public void run() {
        // THREAD_PRIORITY_BACKGROUND is 10, below the default priority of 0.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        String host = null;
        // An interrupted search ends the thread without a request or a report.
        try {
            PrinterDevice printerInfo = helper.printerInfo;
            String address;
            // Direct connections search an address derived from the printer's IP, and Infra and AP
            // connections search the broadcast address. Any other type throws an uncaught
            // RuntimeException that ends the thread.
            switch (helper.connectionType) {
                case PrinterDevice.CONNECTION_TYPE_WFD:
                    String ip = printerInfo.getIpAddress();
                    host = ConnectionTypeHelper.getSearchAddress(ip);
                    break;
                case PrinterDevice.CONNECTION_TYPE_INFRA:
                case PrinterDevice.CONNECTION_TYPE_AP:
                    Context context = MyApplication.getAppContext();
                    address = ImageUtil.getBroadcastAddress(context);
                    host = address;
                    break;
                default:
                    throw new RuntimeException("unknown the connection type.");
            }
            // The search address is used only to find the printer; the request goes to the
            // printer's stored IP address.
            if ((new PrinterFinder()).findByMac(4000, host, printerInfo) != null) host = printerInfo.getIpAddress();
            else host = null;
            if (host != null) {
                address = host;
                IpResolver.requestResolution(helper, address);
            }
        } catch (InterruptedException ex) {
        }
    }
}
