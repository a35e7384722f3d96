/*
 * Converts a pairing key hash between byte and string forms around native routines, and pulls the
 * text of one element out of an XML string.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.wifi;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class RemoteUiAccessService {
    public static byte[] makePairingKeyHashForValidation(byte[] decodedRasKey) {
        // The bytes become a String using the platform default charset, and the native result is
        // turned back into bytes the same way.
        return makePairingKeyHashForValidation(new String(decodedRasKey)).getBytes();
    }
    public static native String makePairingKeyHashForValidation(String decodedRasKey);
    public static native String generateAuthCode(String pairingKeyHash, String url);
    public static String generateAuthCode(byte[] pairingKeyHash, String url) {
        return generateAuthCode(new String(pairingKeyHash), url);
    }

    /**
     * Returns the text of the first element named targetTag whose very next event is text. A
     * matching element that holds a child element first is skipped and the scan goes on. The root
     * element's own name is never compared, because the loop moves past it before checking. Null
     * input or any parse exception yields null.
     */
    public static String getText(String xml, String targetTag) {
        if (xml == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, null);
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals(targetTag)) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        return parser.getText();
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }
}
/* vim:set expandtab shiftwidth=4: */
