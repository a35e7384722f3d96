/*
 * Opens a USB printer by scanning the attached devices the app already has permission for. It
 * takes the first printer-class interface that has a bulk OUT endpoint and can be opened and
 * claimed, and keeps that connection, interface and its endpoints in fields. read() and write()
 * then each do one bulk transfer with a one-second timeout. close() releases the claim and clears
 * the fields; open() calls it first, so reopening drops any previous device.
 */
package app.device.socket;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * The channel to a printer on USB: the first attached device with a printer-class interface
 * (class 7) the app may use; data goes over its bulk endpoints. The address given to open() is
 * not used.
 */
public class ContentSocket implements Transport {
    public static final int USB_CLASS_PRINTER = 7;
    public static final int TIMEOUT_MILLIS = 1000;

    public final Context context;
    public UsbDeviceConnection connection;
    public UsbInterface usbInterface;
    public UsbEndpoint endpointOut;
    /**
     * Stays null when the interface has no bulk IN endpoint; read() then returns null while
     * write() still works.
     */
    public UsbEndpoint endpointIn;

    public ContentSocket(Context context) {
        this.context = context;
    }

    /**
     * @return 0 when a printer was opened, -1 when none is attached or usable
     */
    @Override
    public int open(String address) {
        close();
        UsbManager manager = context == null ? null : (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return -1;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            // Devices without granted permission are skipped; permission is not requested here.
            if (!manager.hasPermission(device)) {
                continue;
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface intf = device.getInterface(i);
                if (intf.getInterfaceClass() != USB_CLASS_PRINTER) {
                    continue;
                }
                UsbEndpoint out = null;
                UsbEndpoint in = null;
                for (int e = 0; e < intf.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = intf.getEndpoint(e);
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        continue;
                    }
                    // When an interface has several bulk endpoints in one direction, the last one
                    // found is kept.
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        out = endpoint;
                    } else {
                        in = endpoint;
                    }
                }
                // An interface with no bulk OUT endpoint can't take print data, so the search
                // moves on to the next interface.
                if (out == null) {
                    continue;
                }
                UsbDeviceConnection conn = manager.openDevice(device);
                if (conn == null) {
                    continue;
                }
                // Passing force=true lets the claim detach a kernel driver bound to the interface.
                // If the claim fails, the connection is closed before the next interface is tried,
                // so no handle is left open.
                if (!conn.claimInterface(intf, true)) {
                    conn.close();
                    continue;
                }
                connection = conn;
                usbInterface = intf;
                endpointOut = out;
                endpointIn = in;
                return 0;
            }
        }
        return -1;
    }

    public boolean isOpen() {
        return connection != null;
    }

    @Override
    public void close() {
        // The interface is released before the connection that claimed it is closed.
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }
        connection = null;
        usbInterface = null;
        endpointOut = null;
        endpointIn = null;
    }

    @Override
    public byte[] read() {
        if (connection == null || endpointIn == null) {
            return null;
        }
        // Uses 16384 bytes when the endpoint reports a packet size, otherwise 4096. One transfer
        // may fill less, and the result is trimmed to the bytes received.
        byte[] buffer = new byte[endpointIn.getMaxPacketSize() > 0 ? 16384 : 4096];
        int n = connection.bulkTransfer(endpointIn, buffer, buffer.length, TIMEOUT_MILLIS);
        // A timeout or error (negative result) and a zero-length transfer both come back as null,
        // meaning no data.
        if (n <= 0) {
            return null;
        }
        byte[] data = new byte[n];
        System.arraycopy(buffer, 0, data, 0, n);
        return data;
    }

    @Override
    public int write(byte[] buffer, int offset, int count) {
        if (connection == null) {
            return -1;
        }
        // Returns the byte count bulkTransfer reports, or a negative value on failure or timeout.
        // Partial writes are passed back as-is and not retried.
        return connection.bulkTransfer(endpointOut, buffer, offset, count, TIMEOUT_MILLIS);
    }
}
