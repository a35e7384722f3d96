/*
 * Encodes a printer's details with DeliveryPrinterInfo and inserts them as one row through the
 * content resolver at CapabilityUris.CAPABILITY_URI. The row carries a fixed version of 2 and an
 * _id of 0, plus the encoded data and parms. The encoding takes the device, its scanner type, a
 * fixed package name and the Android ID.
 */
package app.velvanex;

import android.content.ContentValues;
import android.provider.Settings;

import androidx.annotation.NonNull;

import ij.IJPrinterCapabilityProvider2;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.util.DeliveryPrinterInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

import app.device.printer.CapabilityUris;
import app.device.printer.PrinterDevice;
import provider.ContentResolverSource;
import provider.ContentSource;

public class PrinterDataStore {
    public ContentSource contentSource;

    public PrinterDataStore(@NonNull ContentSource contentSource) {
        this.contentSource = contentSource;
    }

    public void storeDevice(@NonNull PrinterDevice printerDevice) {
        // The cast requires a ContentResolverSource; any other ContentSource throws
        // ClassCastException here.
        ContentResolverSource source = (ContentResolverSource) this.contentSource;
        new IJPrinterCapabilityProvider2();
        String androidId = Settings.Secure.getString(source.resolver, "android_id");
        ContentValues values = new ContentValues();
        values.clear();
        values.put("version", Integer.valueOf(2));
        values.put("_id", Integer.valueOf(0));
        // Only an IjCsPrinterExtension reports a scanner type; every other device is encoded with
        // 0.
        int scannerType = printerDevice instanceof IjCsPrinterExtension ? ((IjCsPrinterExtension) printerDevice).getScannerType() : 0;
        ContentValues rowValues;
        try {
            DeliveryPrinterInfo encoded = new DeliveryPrinterInfo().setEncodeParms(printerDevice, scannerType, "jp.co.fenrovex.bsd.ad.pixmaprint", androidId).excecuteEncode();
            values.put("data", encoded.mData);
            values.put("parms", encoded.mParms);
            rowValues = values;
        } catch (Exception e) {
            // encoding failed: the row is inserted without values
            rowValues = null;
        }
        // Any exception from the insert is caught and dropped, so storeDevice returns normally
        // whether or not a row was written.
        try {
            source.resolver.insert(CapabilityUris.CAPABILITY_URI, rowValues);
        } catch (Exception e) {
        }
    }
}
