/*
 * Builds the locator request URL. It starts from the redirect server address supplied by FxStrUtil
 * and adds URL-encoded query parameters for function, channel, OS version, region, device, library
 * version, status and serial number. Region and library version are dropped when empty, while DEV
 * and SNO fall back to Unknown. An extra redirect parameter from CAPIRequestParam is appended
 * unencoded at the end. Any UnsupportedEncodingException is logged and turns the result into null.
 */
package jp.co.fenrovex.ij.libeishelper.capi;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;
import jp.co.fenrovex.ij.libeishelper.tools.EISLog;
import jp.co.fenrovex.ij.libeishelper.tools.FxStrUtil;

/**
 * CAPロケータへHTTPSリクエストをする際のURL.
 */
public class CAPIRequestURL {
    /**
     * Fixed FNC and CHA query values, sent on every request.
     */
    public static final String FNC = "UREG_AUTO";
    public static final String CHA = "CPIS";
    public static final String URLPARAM_UNKNOWN = "Unknown";

    /**
     * CAPIRequestURLを生成する
     * @return String URL(encode済み) 内部でエラーが起きたらnullで返す
     */
    public static @Nullable String create(CAPIRequestParam capiRequestParam){
        try {

            String libraryStr = FxStrUtil.getString(FxStrUtil.StrType.StrTypeRedirectServerURL);

            // OS version is "A" plus the release string, e.g. A14, the same form used inside the
            // user agent.
            StringBuilder OSVersionBuilder = new StringBuilder();
            OSVersionBuilder.append("A");
            OSVersionBuilder.append(android.os.Build.VERSION.RELEASE);
            String OSVersionStr = OSVersionBuilder.toString();

            // STS always starts with LAN: an sts of "_OK" gives LAN_OK, and an empty sts gives
            // plain LAN.
            StringBuilder stsBuilder = new StringBuilder();
            stsBuilder.append("LAN");
            stsBuilder.append(capiRequestParam.getSts());
            String stsStr = stsBuilder.toString();

            StringBuilder builder = new StringBuilder();
            builder.append(libraryStr);
            builder.append("?");

            builder.append("FNC=");
            builder.append(URLEncoder.encode(FNC, "UTF-8"));
            builder.append("&");

            builder.append("CHA=");
            builder.append(URLEncoder.encode(CHA, "UTF-8"));
            builder.append("&");

            builder.append("OSV=");
            builder.append(URLEncoder.encode(OSVersionStr, "UTF-8"));
            builder.append("&");

            // Each parameter up to STS ends with its own &, so the next one can follow directly;
            // SNO comes last and has no trailing separator.
            if (CommonUtil.isNullOrEmpty(capiRequestParam.getDeviceRegion()) == false) {
                builder.append("RES=");
                builder.append(URLEncoder.encode(capiRequestParam.getDeviceRegion(), "UTF-8"));
                builder.append("&");
            }

            if (CommonUtil.isNullOrEmpty(capiRequestParam.getModelId()) == false) {
                builder.append("DEV=");
                builder.append(URLEncoder.encode(capiRequestParam.getModelId(), "UTF-8"));
                builder.append("&");
            } else {
                builder.append("DEV=");
                builder.append(URLEncoder.encode(URLPARAM_UNKNOWN, "UTF-8"));
                builder.append("&");
            }

            if (CommonUtil.isNullOrEmpty(capiRequestParam.getLibVersion()) == false) {
                builder.append("SFV=");
                builder.append(URLEncoder.encode(capiRequestParam.getLibVersion(), "UTF-8"));
                builder.append("&");
            }

            builder.append("STS=");
            builder.append(URLEncoder.encode(stsStr, "UTF-8"));
            builder.append("&");

            if (CommonUtil.isNullOrEmpty(capiRequestParam.getSerialNo()) == false) {
                builder.append("SNO=");
                builder.append(URLEncoder.encode(capiRequestParam.getSerialNo(), "UTF-8"));
            } else {
                builder.append("SNO=");
                builder.append(URLEncoder.encode(URLPARAM_UNKNOWN, "UTF-8"));
            }

            // Added raw, without URLEncoder, so it must already be in query-string form. It brings
            // its own leading & because SNO left none; a value of X=1 ends the URL with &X=1.
            if (CommonUtil.isNullOrEmpty(capiRequestParam.getCPISRedirectParam()) == false) {
                builder.append("&");
                builder.append(capiRequestParam.getCPISRedirectParam());
            }

            return builder.toString();
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this null path is not expected.
            EISLog.d(CommonUtil.exceptionToString(e));
            return null;
        }
    }
}
