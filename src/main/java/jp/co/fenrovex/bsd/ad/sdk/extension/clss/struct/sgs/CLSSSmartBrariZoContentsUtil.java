/*
 * Bridges to native code for the contents parser. Each static method calls a JNI function and
 * turns a missing native library or a thrown exception into a CLSS_Exception.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;

public final class CLSSSmartBrariZoContentsUtil {
    /**
     * Message reported when a JNI call raises UnsatisfiedLinkError because the native library is
     * not linked.
     */
    public static final String STR_ERROR = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    public static CLSSSmartBrariZoContentsInfo getSmartBrariZoContentsInfo(String contents, String parameter, String option) throws CLSS_Exception {
        // The native call fills this empty object in place, and a return of 0 or more means
        // success. A negative return, say -5, is rethrown as an Exception whose toString,
        // "java.lang.Exception: -5", becomes the CLSS_Exception message.
        CLSSSmartBrariZoContentsInfo smartBrariZoContentsInfo = new CLSSSmartBrariZoContentsInfo();
        try {
            int ret = WrapperCLSSSmartBrariZoContentsInfo(contents, parameter, option, smartBrariZoContentsInfo);
            if (ret >= 0) {
                return smartBrariZoContentsInfo;
            }
            throw new Exception(String.valueOf(ret));
        } catch (UnsatisfiedLinkError e) {
            throw new CLSS_Exception(STR_ERROR);
        } catch (Exception e) {
            throw new CLSS_Exception(e.toString());
        }
    }

    public static int getVelvaNexContentsXmlVersion(String contents) throws CLSS_Exception {
        try {
            // The native value is returned unchecked, whether negative or not; only thrown
            // exceptions become a CLSS_Exception, with code -3.
            return WrapperCLSSVelvaNexContentsXmlVersion(contents);
        } catch (UnsatisfiedLinkError e) {
            throw new CLSS_Exception(STR_ERROR);
        } catch (Exception e) {
            throw new CLSS_Exception(e.toString(), -3);
        }
    }

    public static native int WrapperCLSSSmartBrariZoContentsInfo(String contents, String parameter, String option, CLSSSmartBrariZoContentsInfo info);

    public static native int WrapperCLSSVelvaNexContentsXmlVersion(String contents);
}
