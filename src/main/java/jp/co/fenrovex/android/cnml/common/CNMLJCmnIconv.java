package jp.co.fenrovex.android.cnml.common;

import androidx.annotation.Nullable;

import app.log.Log2;
import app.support.util.AppHelper;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * String character code conversion library
 * class CNMLJCmnIconv
 */
public final class CNMLJCmnIconv {
    /**
     * <p>Character code conversion function.
     *
     * @param  src        Target.
     * @param  srcEnc     Target Character encoding type.
     * @param  dstEnc     Result Destination character encoding method.
     * @param  maxBytes   Maximum number of bytes for return data. (0 or less: no limit)
     * @param  cutToken   String at which the result is cut off. If null or not found, the whole string is kept.
     * @return Encoded result.
     */
    @Nullable
    public static byte[] encodeString(@Nullable byte[]src, @Nullable String srcEnc,
                                      @Nullable String dstEnc, long maxBytes,
                                      @Nullable String cutToken) {
        if (src != null) {
            if (src.length == 0) {
                // An empty array is returned as is, the same instance. A null one comes back as
                // null at the end.
                return src;
            }
            // get local system character code
            String systemEnc = getDefaultEncode();
            // Missing encodings fall back to the system one
            if (srcEnc == null) {
                srcEnc = systemEnc;
            }
            if (dstEnc == null) {
                dstEnc = systemEnc;
            }

            String utf16Str;
            try {
                utf16Str = new String(src, srcEnc);
            } catch (UnsupportedEncodingException e) {
                Log2.printTrace(e);
                return null;
            }
        
            String dstStr;
            try {
                // Re-encode only when the encodings differ.
                if (!AppHelper.stringsEqual(srcEnc, dstEnc)) {
                    byte[]  bytes = utf16Str.getBytes(dstEnc);
                    // The string makes the round trip through dstEnc, so it holds what dstEnc can
                    // carry before it is cut and measured.
                    dstStr = new String(bytes, dstEnc);
                } else {
                    dstStr = utf16Str;
                }
            
                // Specified character cut.
                if (cutToken != null) {
                    int mCutPoint = dstStr.indexOf(cutToken);
                    if (mCutPoint >= 0) {
                        // Everything from the first occurrence of the token onward is dropped, and
                        // this happens before the byte limit is applied.
                        dstStr = dstStr.substring(0, mCutPoint);
                    }
                }
                // Drop trailing characters until the result fits maxBytes.
                if (maxBytes > 0L) {
                    // For example, with maxBytes 5 in UTF-8, "aあい" is 7 bytes; dropping "い" leaves
                    // 4 bytes and the loop stops. An empty string has 0 bytes, so the loop always
                    // ends.
                    while (dstStr.getBytes(dstEnc).length > maxBytes) {
                        dstStr = dstStr.substring(0, dstStr.length() - 1);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                Log2.printTrace(e);
                return null;
            }
            try {
                return dstStr != null ? dstStr.getBytes(dstEnc) : null;
            } catch (UnsupportedEncodingException e) {
                Log2.printTrace(e);
                return null;
            }
        }
        return src;
    }

    /*
     * system encoding
     */
    @Nullable
    public static String getDefaultEncode() {
        return  System.getProperty("file.encoding");
    }
}
