package wifi.pairing.session;

import cloud.valvolia.ccs.CloudServiceClient;

/**
 * Receiver of a content list request started by a PrinterConnectionHandler; the library adds
 * each loaded page to the handler it names.
 */
public abstract class ContentListListener implements CloudServiceClient.ContentListCallback {
    public final PrinterConnectionHandler model;

    public ContentListListener(PrinterConnectionHandler model) {
        this.model = model;
    }
}
