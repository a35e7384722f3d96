package standin.ext;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.fenrovex.bsd.ad.sdk.extension.wifi.RemoteUiAccessService;

/**
 * Stand-in for the remote UI pairing natives of sdk-extension (RemoteUiAccessService): the
 * pairing key hash is the hex SHA-256 of the key the printer gave; the authentication code for a
 * URL is the hex HMAC-SHA256 of the URL keyed with that hash.
 */
@Implements(RemoteUiAccessService.class)
public class ShadowRemoteUiAccessService {

    @Implementation
    protected static String makePairingKeyHashForValidation(String decodedRasKey) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(decodedRasKey.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Implementation
    protected static String generateAuthCode(String pairingKeyHash, String url) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(pairingKeyHash.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(url.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static String hex(byte[] data) {
        StringBuilder b = new StringBuilder();
        for (byte d : data) {
            b.append(String.format("%02x", d & 0xFF));
        }
        return b.toString();
    }
}
